/*
 * Models the reply to editing a wish plan as plain nested data with no behaviour of its own. A
 * top-level code and status wrap a ResultBean, which pairs the ParamsBean filter values with a
 * PlanBean. The plan fans out from PlanBean to its list of ListBean groups, each holding
 * UniversityBean entries, each of which holds MajorBean entries. Every getter returns its field as
 * stored and every setter overwrites it. Lists are therefore shared by reference rather than
 * copied, and a caller that edits a returned list edits this object. Unset references stay null,
 * and unset numbers and flags stay 0 or false.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * 定位志愿专案修改返回参数
 */

public class ModifyPlan {

    /**
     * Numeric result code that nothing here checks or interprets; it reads 0 if never set, so a
     * real 0 cannot be told apart from a missing value.
     */
    private int code;
    /**
     * Payload holder; it is null until setResult is called, so callers chaining
     * getResult().getPlan() must check for null first.
     */
    private ResultBean result;
    /**
     * Second int marker kept apart from code; it is likewise 0 when unset.
     */
    private int status;

    public int getCode() {
        return code;
    }

    public ResultBean getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Static nested, so it can be created without a ModifyPlan instance, for example new
     * ModifyPlan.ResultBean(), and then attached with setResult.
     */
    public static class ResultBean {

        /**
         * The filter values the plan was built with, kept apart from the generated plan itself.
         */
        private ParamsBean params;
        /**
         * The generated plan; it is independent of params, so changing one never updates the
         * other.
         */
        private PlanBean plan;

        public ParamsBean getParams() {
            return params;
        }

        public PlanBean getPlan() {
            return plan;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public void setPlan(PlanBean plan) {
            this.plan = plan;
        }

        /**
         * All filter values are Strings, including score and the id fields. Any parsing is left to
         * the caller, and a missing value is null rather than 0.
         */
        public static class ParamsBean {

            private String projectId;
            /**
             * Score as text; a caller converting it must handle null and non-numeric input itself.
             */
            private String score;
            private String subjectId;
            private String subjectName;
            /**
             * Plural-named id fields such as this one are still single Strings; how several ids
             * would be packed into one is not defined in this class.
             */
            private String majorIds;
            private String universityTypeIds;
            private String levelIds;
            private String provinceIds;
            /**
             * locationId and locationName are stored separately, and nothing keeps the name in
             * step with the id.
             */
            private String locationId;
            private String locationName;
            private String universityTagIds;

            public String getProjectId() {
                return projectId;
            }

            public String getScore() {
                return score;
            }

            public String getSubjectId() {
                return subjectId;
            }

            public String getSubjectName() {
                return subjectName;
            }

            public String getMajorIds() {
                return majorIds;
            }

            public String getUniversityTypeIds() {
                return universityTypeIds;
            }

            public String getLevelIds() {
                return levelIds;
            }

            public String getProvinceIds() {
                return provinceIds;
            }

            public String getLocationId() {
                return locationId;
            }

            public String getLocationName() {
                return locationName;
            }

            public String getUniversityTagIds() {
                return universityTagIds;
            }

            public void setProjectId(String projectId) {
                this.projectId = projectId;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public void setSubjectId(String subjectId) {
                this.subjectId = subjectId;
            }

            public void setSubjectName(String subjectName) {
                this.subjectName = subjectName;
            }

            public void setMajorIds(String majorIds) {
                this.majorIds = majorIds;
            }

            public void setUniversityTypeIds(String universityTypeIds) {
                this.universityTypeIds = universityTypeIds;
            }

            public void setLevelIds(String levelIds) {
                this.levelIds = levelIds;
            }

            public void setProvinceIds(String provinceIds) {
                this.provinceIds = provinceIds;
            }

            public void setLocationId(String locationId) {
                this.locationId = locationId;
            }

            public void setLocationName(String locationName) {
                this.locationName = locationName;
            }

            public void setUniversityTagIds(String universityTagIds) {
                this.universityTagIds = universityTagIds;
            }
        }

        /**
         * The plan body: an int id, a String traceId and the grouped list of ListBean entries.
         */
        public static class PlanBean {

            /**
             * Numeric id, 0 when unset, unlike the String ids held in ParamsBean.
             */
            private int id;
            private String traceId;
            /**
             * Groups in the order supplied; null until set, and an empty list is kept exactly as
             * given.
             */
            private List<ListBean> list;

            public int getId() {
                return id;
            }

            public String getTraceId() {
                return traceId;
            }

            /**
             * Returns the stored list itself, so adding or removing groups through it changes this
             * plan.
             */
            public List<ListBean> getList() {
                return list;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setTraceId(String traceId) {
                this.traceId = traceId;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /**
             * One group of the plan: an int level with its levelName, two stored counts and the
             * universities under it.
             */
            public static class ListBean {

                /**
                 * The int level and its display name are set separately, and nothing ties the two
                 * together.
                 */
                private int level;
                private String levelName;
                /**
                 * majorNum and universityNum are stored values, not computed from the university
                 * list. They can differ from university.size() or from the real number of majors
                 * if set that way.
                 */
                private int majorNum;
                private int universityNum;
                /**
                 * Typed as Object, so any value can be stored; a reader must check its runtime
                 * type before casting.
                 */
                private Object adviceTypeIds;
                /**
                 * Universities of this group, shared by reference like the other list getters.
                 */
                private List<UniversityBean> university;

                public int getLevel() {
                    return level;
                }

                public String getLevelName() {
                    return levelName;
                }

                public int getMajorNum() {
                    return majorNum;
                }

                public int getUniversityNum() {
                    return universityNum;
                }

                public Object getAdviceTypeIds() {
                    return adviceTypeIds;
                }

                public List<UniversityBean> getUniversity() {
                    return university;
                }

                public void setLevel(int level) {
                    this.level = level;
                }

                public void setLevelName(String levelName) {
                    this.levelName = levelName;
                }

                public void setMajorNum(int majorNum) {
                    this.majorNum = majorNum;
                }

                public void setUniversityNum(int universityNum) {
                    this.universityNum = universityNum;
                }

                public void setAdviceTypeIds(Object adviceTypeIds) {
                    this.adviceTypeIds = adviceTypeIds;
                }

                public void setUniversity(List<UniversityBean> university) {
                    this.university = university;
                }

                /**
                 * One university entry with its match data, numeric scores, flags and its own list
                 * of majors.
                 */
                public static class UniversityBean {

                    private String universityId;
                    /**
                     * Stored as a String, the same type MajorBean uses for its
                     * universityRelationshipId.
                     */
                    private String universityRelationshipId;
                    private String code;
                    private String name;
                    private String logo;
                    /**
                     * matchedTypeIds/Names and matchedProvinceIds/Names form id-and-name pairs
                     * held as separate Strings; setting one never updates its partner.
                     */
                    private String matchedTypeIds;
                    private String matchedTypeNames;
                    private String matchedProvinceIds;
                    private String matchedProvinceNames;
                    /**
                     * Plain ints with no range check: enrollment, probability and adviceType
                     * accept any int, including negatives, and read 0 when unset.
                     */
                    private int enrollment;
                    private int probability;
                    private int adviceType;
                    /**
                     * Flags default to false, so an unset flag reads the same as an explicit
                     * false.
                     */
                    private boolean compensatory;
                    private boolean matched;
                    /**
                     * A stored position value; nothing re-sorts the list by it, so index and the
                     * actual list position can differ.
                     */
                    private int index;
                    private boolean obeyDispensing;
                    /**
                     * Majors under this university; null until setMajor is called.
                     */
                    private List<MajorBean> major;

                    public String getUniversityId() {
                        return universityId;
                    }

                    public String getUniversityRelationshipId() {
                        return universityRelationshipId;
                    }

                    public String getCode() {
                        return code;
                    }

                    public String getName() {
                        return name;
                    }

                    public String getLogo() {
                        return logo;
                    }

                    public String getMatchedTypeIds() {
                        return matchedTypeIds;
                    }

                    public String getMatchedTypeNames() {
                        return matchedTypeNames;
                    }

                    public String getMatchedProvinceIds() {
                        return matchedProvinceIds;
                    }

                    public String getMatchedProvinceNames() {
                        return matchedProvinceNames;
                    }

                    public int getEnrollment() {
                        return enrollment;
                    }

                    public int getProbability() {
                        return probability;
                    }

                    public int getAdviceType() {
                        return adviceType;
                    }

                    public boolean isCompensatory() {
                        return compensatory;
                    }

                    public boolean isMatched() {
                        return matched;
                    }

                    public int getIndex() {
                        return index;
                    }

                    public List<MajorBean> getMajor() {
                        return major;
                    }

                    public boolean isObeyDispensing() {
                        return obeyDispensing;
                    }

                    public void setObeyDispensing(boolean obeyDispensing) {
                        this.obeyDispensing = obeyDispensing;
                    }

                    public void setUniversityId(String universityId) {
                        this.universityId = universityId;
                    }

                    public void setUniversityRelationshipId(String universityRelationshipId) {
                        this.universityRelationshipId = universityRelationshipId;
                    }

                    public void setCode(String code) {
                        this.code = code;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public void setLogo(String logo) {
                        this.logo = logo;
                    }

                    public void setMatchedTypeIds(String matchedTypeIds) {
                        this.matchedTypeIds = matchedTypeIds;
                    }

                    public void setMatchedTypeNames(String matchedTypeNames) {
                        this.matchedTypeNames = matchedTypeNames;
                    }

                    public void setMatchedProvinceIds(String matchedProvinceIds) {
                        this.matchedProvinceIds = matchedProvinceIds;
                    }

                    public void setMatchedProvinceNames(String matchedProvinceNames) {
                        this.matchedProvinceNames = matchedProvinceNames;
                    }

                    public void setEnrollment(int enrollment) {
                        this.enrollment = enrollment;
                    }

                    public void setProbability(int probability) {
                        this.probability = probability;
                    }

                    public void setAdviceType(int adviceType) {
                        this.adviceType = adviceType;
                    }

                    public void setCompensatory(boolean compensatory) {
                        this.compensatory = compensatory;
                    }

                    public void setMatched(boolean matched) {
                        this.matched = matched;
                    }

                    public void setIndex(int index) {
                        this.index = index;
                    }

                    public void setMajor(List<MajorBean> major) {
                        this.major = major;
                    }

                    /**
                     * One major entry under a university, with its own probability, advice type,
                     * flags and index, stored separately from those of UniversityBean.
                     */
                    public static class MajorBean {

                        private String majorId;
                        /**
                         * Held as an int while majorId and universityRelationshipId are Strings,
                         * so these ids cannot be compared directly without conversion.
                         */
                        private int majorRelationshipId;
                        private String code;
                        private String name;
                        private String matchedMajorIds;
                        private String matchedMajorNames;
                        /**
                         * tuition and schoolSystem are kept as text, so no numeric parsing happens
                         * here.
                         */
                        private String tuition;
                        private String schoolSystem;
                        private int enrollment;
                        private int probability;
                        /**
                         * The major carries its own university ids, set independently of the
                         * enclosing UniversityBean; nothing here checks that they match its
                         * parent.
                         */
                        private String universityId;
                        private String universityRelationshipId;
                        private int adviceType;
                        private boolean compensatory;
                        private boolean matched;
                        /**
                         * Like the university's index, this is a stored value and is not derived
                         * from the position in the major list.
                         */
                        private int index;
                        private String languageRequirement;

                        public String getMajorId() {
                            return majorId;
                        }

                        public int getMajorRelationshipId() {
                            return majorRelationshipId;
                        }

                        public String getCode() {
                            return code;
                        }

                        public String getName() {
                            return name;
                        }

                        public String getMatchedMajorIds() {
                            return matchedMajorIds;
                        }

                        public String getMatchedMajorNames() {
                            return matchedMajorNames;
                        }

                        public String getTuition() {
                            return tuition;
                        }

                        public String getSchoolSystem() {
                            return schoolSystem;
                        }

                        public int getEnrollment() {
                            return enrollment;
                        }

                        public int getProbability() {
                            return probability;
                        }

                        public String getUniversityId() {
                            return universityId;
                        }

                        public String getUniversityRelationshipId() {
                            return universityRelationshipId;
                        }

                        public int getAdviceType() {
                            return adviceType;
                        }

                        public boolean isCompensatory() {
                            return compensatory;
                        }

                        public boolean isMatched() {
                            return matched;
                        }

                        public int getIndex() {
                            return index;
                        }

                        public String getLanguageRequirement() {
                            return languageRequirement;
                        }

                        public void setMajorId(String majorId) {
                            this.majorId = majorId;
                        }

                        public void setMajorRelationshipId(int majorRelationshipId) {
                            this.majorRelationshipId = majorRelationshipId;
                        }

                        public void setCode(String code) {
                            this.code = code;
                        }

                        public void setName(String name) {
                            this.name = name;
                        }

                        public void setMatchedMajorIds(String matchedMajorIds) {
                            this.matchedMajorIds = matchedMajorIds;
                        }

                        public void setMatchedMajorNames(String matchedMajorNames) {
                            this.matchedMajorNames = matchedMajorNames;
                        }

                        public void setTuition(String tuition) {
                            this.tuition = tuition;
                        }

                        public void setSchoolSystem(String schoolSystem) {
                            this.schoolSystem = schoolSystem;
                        }

                        public void setEnrollment(int enrollment) {
                            this.enrollment = enrollment;
                        }

                        public void setProbability(int probability) {
                            this.probability = probability;
                        }

                        public void setUniversityId(String universityId) {
                            this.universityId = universityId;
                        }

                        public void setUniversityRelationshipId(String universityRelationshipId) {
                            this.universityRelationshipId = universityRelationshipId;
                        }

                        public void setAdviceType(int adviceType) {
                            this.adviceType = adviceType;
                        }

                        public void setCompensatory(boolean compensatory) {
                            this.compensatory = compensatory;
                        }

                        public void setMatched(boolean matched) {
                            this.matched = matched;
                        }

                        public void setIndex(int index) {
                            this.index = index;
                        }

                        public void setLanguageRequirement(String languageRequirement) {
                            this.languageRequirement = languageRequirement;
                        }
                    }
                }
            }
        }
    }
}

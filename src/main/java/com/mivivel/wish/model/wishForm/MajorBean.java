/*
 * Holds one major offered by a school in a wish form, with display data, ordering values, an
 * admission estimate and a group of adjustment flags. It is linked to its school and to its
 * school-major record only by string IDs. Most fields are public; the four adjustment fields are
 * private and reachable only through their accessors. No method validates or derives a value, so
 * ranges and consistency rest with whoever fills the bean, for example that universityId matches
 * the owning UniversityBean.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;

/**
 * 学校下专业对象<br>
 * 属性数据结构为：<br>
 * majorRelationshipId: xxx,<br>
 * universityRelationshipId: xxx,<br>
 * universityId: xxx,<br>
 * majorId: xxx,                      // 专业的ID<br>
 * name: xxx,<br>
 * code: xxx,                         // 专业代码<br>
 * adviceType: xxx,<br>
 * languageRequirement: xxx,          // 语言要求<br>
 * tuition: xxx,                      // 学费<br>
 * schoolSystem: xxx,                 // 学制<br>
 * probability: xxx,<br>
 * index: xxx,<br>
 * moveIndex: xxx,<br>
 * predictedLineComplete: xxx,        // 预测线差<br>
 * enrollment: xxx,                   // 预测招生人数<br>
 * matched: xxx,<br>
 * matchedMajorIds: xxx,<br>
 * matchedMajorNames: xxx,<br>
 * compensatory: xxx<br>
 */
public class MajorBean implements Serializable{
    /**
     * 学校专业记录的ID
     */
    public String majorRelationshipId;

    /**
     * 学校专业所属学校记录的ID
     */
    public String universityRelationshipId;

    /**
     * 学校专业所属学校的ID
     */
    public String universityId;

    /**
     * 专业的ID
     */
    public String majorId;

    /**
     * 专业名称
     */
    public String name;

    /**
     * 专业代码
     */
    public String code;

    /**
     * Plain int with no range check here; its meaning comes from the code that sets it.
     */
    public int adviceType;

    /**
     * 学校专业的语言要求
     */
    public String languageRequirement;

    /**
     * 选科要求
     */
    public String majorCourseRequirement;

    /**
     * 学费
     */
    public String tuition;

    /**
     * 学制
     */
    public String schoolSystem;

    /**
     * 录取概率
     */
    public int probability;
    
    /**
     * 顺序值
     */
    public int index;

    /**
     * Kept apart from index, and nothing here ties the two together, so changing one leaves the
     * other as it was.
     */
    public int moveIndex;

    /**
     * 预测线差
     */
    public int predictedLineComplete;

    /**
     * 预测招生人数
     */
    public int enrollment;

    //--------------------------调剂字段Begin--------------------------
    private boolean matched;

    /**
     * The IDs stay one unparsed String; any separator format is chosen and read by callers, and
     * the field stays null until its setter runs.
     */
    private String matchedMajorIds;

    /**
     * Held as a String parallel to matchedMajorIds; nothing checks that the names line up with the
     * IDs.
     */
    private String matchedMajorNames;

    /**
     * Defaults to false, as does matched, until a setter changes it.
     */
    private boolean compensatory;
    //--------------------------调剂字段End--------------------------

    public String getMajorRelationshipId() {
        return majorRelationshipId;
    }

    public void setMajorRelationshipId(String majorRelationshipId) {
        this.majorRelationshipId = majorRelationshipId;
    }

    public String getUniversityRelationshipId() {
        return universityRelationshipId;
    }

    /**
     * Not compared with universityId; the two IDs can be set independently of each other.
     */
    public void setUniversityRelationshipId(String universityRelationshipId) {
        this.universityRelationshipId = universityRelationshipId;
    }

    public String getUniversityId() {
        return universityId;
    }

    public void setUniversityId(String universityId) {
        this.universityId = universityId;
    }

    public String getMajorId() {
        return majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(int adviceType) {
        this.adviceType = adviceType;
    }

    public String getLanguageRequirement() {
        return languageRequirement;
    }

    public void setLanguageRequirement(String languageRequirement) {
        this.languageRequirement = languageRequirement;
    }

    public String getTuition() {
        return tuition;
    }

    public void setTuition(String tuition) {
        this.tuition = tuition;
    }

    public String getSchoolSystem() {
        return schoolSystem;
    }

    public void setSchoolSystem(String schoolSystem) {
        this.schoolSystem = schoolSystem;
    }

    public int getProbability() {
        return probability;
    }

    /**
     * Accepts any int, including negative values or values above 100; no clamping happens here.
     */
    public void setProbability(int probability) {
        this.probability = probability;
    }

    /**
     * The index is stored, not computed; nothing here keeps indexes unique or contiguous within a
     * school's major list.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMoveIndex() {
        return moveIndex;
    }

    public void setMoveIndex(int moveIndex) {
        this.moveIndex = moveIndex;
    }

    public int getPredictedLineComplete() {
        return predictedLineComplete;
    }

    public void setPredictedLineComplete(int predictedLineComplete) {
        this.predictedLineComplete = predictedLineComplete;
    }

    public int getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(int enrollment) {
        this.enrollment = enrollment;
    }

    /**
     * Boolean accessors use the is prefix, so JavaBeans-style mappers expose this as the property
     * matched.
     */
    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public String getMatchedMajorIds() {
        return matchedMajorIds;
    }

    public void setMatchedMajorIds(String matchedMajorIds) {
        this.matchedMajorIds = matchedMajorIds;
    }

    public String getMatchedMajorNames() {
        return matchedMajorNames;
    }

    public void setMatchedMajorNames(String matchedMajorNames) {
        this.matchedMajorNames = matchedMajorNames;
    }

    public boolean isCompensatory() {
        return compensatory;
    }

    public void setCompensatory(boolean compensatory) {
        this.compensatory = compensatory;
    }
}

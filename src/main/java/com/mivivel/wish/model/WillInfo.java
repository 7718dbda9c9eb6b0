/*
 * Holds an applicant's stated preferences as three lists of names: provinces, university types and
 * majors. Each list has its own one-field class with a getter. The lists therefore differ in type
 * even though each entry only carries a name.
 */
package com.mivivel.wish.model;

import java.util.List;

/**
 * @类描述: 报考意愿（意向地区、院校类型、专业）
 */

public class WillInfo {
    public List<ProvinceBean> province;
    public List<UniversityTypeBean> universityType;
    public List<MajorBean> major;

    public List<ProvinceBean> getProvince() {
        return province;
    }

    public List<UniversityTypeBean> getUniversityType() {
        return universityType;
    }

    public List<MajorBean> getMajor() {
        return major;
    }

    public static class ProvinceBean {
        public String name;

        public String getName() {
            return name;
        }
    }

    public static class UniversityTypeBean {
        public String name;

        public String getName() {
            return name;
        }
    }

    public static class MajorBean {
        public String name;

        public String getName() {
            return name;
        }
    }
}

/*
 * Holds one school inside a wish-form tier: identifiers, code, name, logo, an adjustment flag,
 * prediction values, an order value, adjustment-match fields and the list of its MajorBean
 * entries. Public fields sit beside getters and setters, while the six matching fields are private
 * and reachable only through accessors. Nothing here checks that nested majors share this
 * universityId, or that enrollment and probability make sense. The code that fills the bean must
 * keep those links.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 意愿单下学校的数据结构<br>
 * 数据结构如下：<br>
 * universityId: xxx,<br>
 * universityRelationshipId: xxx,<br>
 * code: xxx,<br>
 * name: xxx,<br>
 * logo: xxx,<br>
 * obeyDispensing: xxx,<br>
 * adviceType: xxx,<br>
 * predictedLineComplete: xxx, // 预测线差<br>
 * probability: xxx,<br>
 * enrollment: xxx,            // 预测招生人数<br>
 * index: xxx,<br>
 * matched: xxx,<br>
 * matchedProvinceIds: xxx,<br>
 * matchedProvinceNames: xxx,<br>
 * matchedTypeIds: xxx,<br>
 * matchedTypeNames: xxx,<br>
 * compensatory: xxx,<br>
 * major: [          // 这个学校下的专业列表<br>
 * 　　...<br>
 * ]<br>
 */
public class UniversityBean implements Serializable{
    /**
     * 学校ID。
     */
    public String universityId;

    /**
     * Separate from universityId; MajorBean carries the same pair, and nothing here checks that a
     * major's values match its school's.
     */
    public String universityRelationshipId;

    /**
     * 学校代码
     */
    public String code;

    /**
     * 学校名
     */
    public String name;

    /**
     * 学校的logo
     */
    public String logo;

    /**
     * 服从调剂标志。
     */
    public boolean obeyDispensing;

    /**
     * Plain int with no range check; getAdviceType returns any value set here unchanged.
     */
    public int adviceType;

    /**
     * 预测线差
     */
    public int predictedLineComplete;

    /**
     * 录取几率
     */
    public int probability;

    /**
     * 预期招生人数
     */
    public int enrollment;

    /**
     * 顺序标志
     */
    public int index;


    //--------------------------调剂字段Begin--------------------------
    private boolean matched;

    /**
     * Province and type matches are each kept as an ID string plus a name string; neither is
     * parsed, and nothing checks that the two stay aligned.
     */
    private String matchedProvinceIds;

    private String matchedProvinceNames;

    private String matchedTypeIds;

    private String matchedTypeNames;

    /**
     * Defaults to false, like matched, until its setter is called.
     */
    private boolean compensatory;
    //--------------------------调剂字段End--------------------------

    public List<MajorBean> major = new ArrayList<>();

    public String getUniversityId() {
        return universityId;
    }

    public void setUniversityId(String universityId) {
        this.universityId = universityId;
    }

    public String getUniversityRelationshipId() {
        return universityRelationshipId;
    }

    public void setUniversityRelationshipId(String universityRelationshipId) {
        this.universityRelationshipId = universityRelationshipId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isObeyDispensing() {
        return obeyDispensing;
    }

    /**
     * Stores the dispensing flag as given; it is false for a new bean.
     */
    public void setObeyDispensing(boolean obeyDispensing) {
        this.obeyDispensing = obeyDispensing;
    }

    public int getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(int adviceType) {
        this.adviceType = adviceType;
    }

    public int getPredictedLineComplete() {
        return predictedLineComplete;
    }

    public void setPredictedLineComplete(int predictedLineComplete) {
        this.predictedLineComplete = predictedLineComplete;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public int getEnrollment() {
        return enrollment;
    }

    public void setEnrollment(int enrollment) {
        this.enrollment = enrollment;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The index is stored, not computed; nothing keeps index values unique or ordered across the
     * schools in a tier.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returned under the JavaBeans is prefix, so bean mappers see a property named matched.
     */
    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public String getMatchedProvinceIds() {
        return matchedProvinceIds;
    }

    public void setMatchedProvinceIds(String matchedProvinceIds) {
        this.matchedProvinceIds = matchedProvinceIds;
    }

    public String getMatchedProvinceNames() {
        return matchedProvinceNames;
    }

    public void setMatchedProvinceNames(String matchedProvinceNames) {
        this.matchedProvinceNames = matchedProvinceNames;
    }

    public String getMatchedTypeIds() {
        return matchedTypeIds;
    }

    public void setMatchedTypeIds(String matchedTypeIds) {
        this.matchedTypeIds = matchedTypeIds;
    }

    public String getMatchedTypeNames() {
        return matchedTypeNames;
    }

    public void setMatchedTypeNames(String matchedTypeNames) {
        this.matchedTypeNames = matchedTypeNames;
    }

    public boolean isCompensatory() {
        return compensatory;
    }

    public void setCompensatory(boolean compensatory) {
        this.compensatory = compensatory;
    }

    /**
     * Returns the field's own list reference, so edits made through it change this bean.
     */
    public List<MajorBean> getMajor() {
        return major;
    }

    /**
     * Swaps in the given reference. A new bean starts with an empty ArrayList, so getMajor returns
     * non-null unless null is passed here.
     */
    public void setMajor(List<MajorBean> major) {
        this.major = major;
    }
}

/*
 * Top-level container that pairs the parameters a wish form was created from with the resulting
 * plan and the membership data.
 */
package com.mivivel.wish.model.wishForm;

import java.io.Serializable;

/**
 * 意愿单数据的根节点数据结构：<br>
 * {<br>
 * params: {                            // ParamsBean<br>
 *  　　...<br>
 * }<br>
 * plan:{                               // PlanBean<br>
 *  　　...<br>
 * }<br>
 * }<br>
 */
public class ResultBean implements Serializable{
    public ParamsBean params;

    public PlanBean plan;

    // 会员信息
    public MembershipBean membership;

    /**
     * Membership has only a getter here; it is assigned through the public field.
     */
    public MembershipBean getMembership() {
        return membership;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public PlanBean getPlan() {
        return plan;
    }

    public void setPlan(PlanBean plan) {
        this.plan = plan;
    }
}

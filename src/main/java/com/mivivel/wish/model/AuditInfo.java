/*
 * Holds a wish table's audit answer: the status code, membership, the insurance period with its
 * availability flag, and the report as named groups of messages. Each field has a getter that
 * returns it unchanged.
 */
package com.mivivel.wish.model;

import com.mivivel.wish.model.wishForm.MembershipBean;

import java.util.List;

/**
 * @类描述: 志愿表审核信息（审核状态、会员、参保时间、审核报告）
 */

public class AuditInfo {
    /**
     * 15 未提交, 16 审核中, 29 审核完成
     */
    public int auditStatus;
    public MembershipBean membership;
    /**
     * Start and end are kept as raw long values; no conversion is done here.
     */
    public long insuranceStartTime;
    public long insuranceEndTime;
    public boolean insuranceAvaliable;
    /**
     * 审核报告：分组，每组若干条意见
     */
    public List<DatasBean> datas;

    public int getAuditStatus() {
        return auditStatus;
    }

    public MembershipBean getMembership() {
        return membership;
    }

    public long getInsuranceStartTime() {
        return insuranceStartTime;
    }

    public long getInsuranceEndTime() {
        return insuranceEndTime;
    }

    public boolean isInsuranceAvaliable() {
        return insuranceAvaliable;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    /**
     * One named group of the report, holding its messages as DataBean entries.
     */
    public static class DatasBean {
        public String name;
        public List<DataBean> data;

        public String getName() {
            return name;
        }

        public List<DataBean> getData() {
            return data;
        }
    }

    /**
     * One message in a report group.
     */
    public static class DataBean {
        public String message;

        public String getMessage() {
            return message;
        }
    }
}

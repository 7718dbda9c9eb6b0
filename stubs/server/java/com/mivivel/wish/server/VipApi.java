// Stands in for the app's server: the per-feature VIP restrictions (project, data readiness, membership, free uses left) of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONObject;

/**
 * 权限：按功能类型 type（1 数据、2 专业数据、3 院校概率、5 专业概率、7 方案、8 模拟填报、9 冲稳保、10 审核、11 建议、12 保障……）
 * 给出用户省份的项目、数据是否就绪、会员等级与剩余免费次数。会员只能由已支付的订单得到，这里没有。
 */
public class VipApi implements Api {

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/admission/vip/restrictions/show.json", this::restrictions);
        server.route("/api/3.0/admission/vip/restrictions/show.json", this::restrictions);
    }

    Object restrictions(Req req) {
        JSONObject user = req.user();
        int type = req.intParam("type", 1);
        JSONObject project = Admissions.project(store, user);
        JSONObject data = new JSONObject(true);
        data.put("admissionReady", project == null ? 0 : project.getIntValue("admissionReady"));
        data.put("predictedLineReady", project == null ? 0 : project.getIntValue("predictedLineReady"));
        JSONObject result = new JSONObject(true);
        result.put("type", type);
        result.put("project", Admissions.projectView(project));
        result.put("data", data);
        result.put("membership", Admissions.membership(store, user, type));
        return result;
    }
}

// Stands in for the app's server: the user's score cards (current/mock score and the real gaokao score) in the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONObject;

/**
 * 成绩：当前（模拟）成绩单可随时改；高考成绩单只能填一次（页面提示“保存后高考成绩不能再修改”）。
 * 存在用户的 _report、_ncee 里；account/mine.json 的 reportCard 与用户的 score 取当前成绩单。
 */
public class ScoreApi implements Api {

    static final String[] SUBJECT_FIELDS = {"phy", "history", "bio", "chem", "geo", "politics"};

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/biz/report.json", this::fillReport);
        server.route("/api/2.0/biz/report/show.json", req -> card("reportCard", req.user().get("_ncee")));
        server.route("/api/2.0/biz/ncee/report/fill.json", this::fillNcee);
        server.route("/api/2.0/biz/ncee/report/show.json", req -> card("nceeReportCard", req.user().get("_ncee")));
        server.route("/api/3.0/biz/ncee/report/show.json", req -> card("nceeReportCard", req.user().get("_ncee")));
    }

    private static JSONObject card(String name, Object card) {
        JSONObject result = new JSONObject();
        result.put(name, card);
        return result;
    }

    /** 从表单读一张成绩单：总分必填且不超过项目满分，位次可为 0 */
    private JSONObject readCard(Req req, JSONObject user) {
        JSONObject project = Admissions.project(store, user);
        int max = project == null ? 750 : project.getIntValue("totalScore");
        int total = req.intParam("total", -1);
        if (total <= 0 || total > max) {
            throw new ApiException("请输入1-" + max + "之间的总分");
        }
        int rank = req.intParam("rank", 0);
        if (rank < 0) {
            throw new ApiException("位次不正确");
        }
        JSONObject card = new JSONObject(true);
        card.put("id", user.getString("id") + "-" + System.nanoTime());
        card.put("userId", user.getString("id"));
        card.put("total", total);
        card.put("rank", rank);
        for (String k : SUBJECT_FIELDS) {
            card.put(k, req.intParam(k, 0));
        }
        String choice = req.param("choice");
        card.put("choice", choice);
        card.put("choiceTotal", choice == null ? 0 : choice.split(",").length);
        return card;
    }

    Object fillReport(Req req) {
        JSONObject user = req.user();
        JSONObject card = readCard(req, user);
        synchronized (user) {
            user.put("_report", card);
        }
        return card("reportCard", card);
    }

    Object fillNcee(Req req) {
        JSONObject user = req.user();
        JSONObject card = readCard(req, user);
        synchronized (user) {
            if (user.get("_ncee") != null) {
                throw new ApiException("高考成绩已保存，不能再修改");
            }
            user.put("_ncee", card);
        }
        return card("nceeReportCard", card);
    }
}

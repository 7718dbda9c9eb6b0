// Stands in for the app's server: the home page data (score competitiveness, enrollment chart, banners) of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 首页：竞争力（用户分数与本省本科类院校预测最低分相比：优势 advantage 低 20 分以上、可直报 direct 低 5-20 分、
 * 持平 equal 相差 5 分以内、冲高 high 高 5-20 分，各是多少所院校）、今年各批次的招生计划数、按位置的横幅（banners.json）。
 */
public class HomeApi implements Api {

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/home/analyse/compete.json", this::compete);
        server.route("/api/3.0/home/analyse/compete.json", this::compete);
        server.route("/api/2.0/home/analyse/enrollment.json", this::enrollment);
        server.route("/api/3.0/home/analyse/enrollment.json", this::enrollment);
        server.route("/api/2.0/home/banners.json", this::banners);
        server.route("/api/3.0/home/banners.json", this::banners);
    }

    Object compete(Req req) {
        JSONObject user = req.user();
        JSONObject project = Admissions.project(store, user);
        JSONObject card = Admissions.scoreCard(store, user);
        if (card == null) {
            card = user.getJSONObject("_report");
        }
        int score = card == null ? 0 : card.getIntValue("total");
        int advantage = 0;
        int direct = 0;
        int equal = 0;
        int high = 0;
        if (score > 0) {
            for (JSONObject row : Admissions.rows(store, user, null, 0)) {
                int diff = Admissions.predictedMin(store, row) - score;
                if (diff <= -20) {
                    advantage++;
                } else if (diff <= -5) {
                    direct++;
                } else if (diff < 5) {
                    equal++;
                } else if (diff < 20) {
                    high++;
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("score", score);
        result.put("totalScore", project == null ? 750 : project.getIntValue("totalScore"));
        result.put("advantage", advantage);
        result.put("direct", direct);
        result.put("equal", equal);
        result.put("high", high);
        result.put("rank", card != null && card.getIntValue("rank") > 0);
        return result;
    }

    /** 今年本省本科类各批次的计划招生数 */
    Object enrollment(Req req) {
        JSONObject user = req.user();
        JSONObject project = Admissions.project(store, user);
        JSONArray datas = new JSONArray();
        if (project != null) {
            for (Object o : project.getJSONArray("levels")) {
                JSONObject level = (JSONObject) o;
                int count = 0;
                for (JSONObject row : Admissions.rows(store, user, null, level.getIntValue("level"))) {
                    count += row.getIntValue("plan");
                }
                JSONObject d = new JSONObject(true);
                d.put("name", level.getString("levelName"));
                d.put("count", count);
                datas.add(d);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("title", Admissions.planYear(store) + "年" + user.getString("province") + AccountApi.SUBJECTS[user.getIntValue("subjectId")] + "招生计划");
        result.put("datas", datas);
        return result;
    }

    Object banners(Req req) {
        req.user();
        int position = req.intParam("position", 10);
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.seedArray("banners.json")) {
            JSONObject b = (JSONObject) o;
            if (b.getIntValue("position") == position) {
                out.add(b);
            }
        }
        out.sort(Comparator.comparingInt((JSONObject b) -> -b.getIntValue("weight")));
        JSONObject result = new JSONObject();
        result.put("banners", out);
        return result;
    }
}

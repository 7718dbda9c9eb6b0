// Stands in for the app's server: the major-interest test (questions, scoring of the answers, the stored report with recommended majors and jobs) of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 霍兰德职业兴趣测评：四个部分（themeType 2 偏好、3 特长、4 兴趣、5 能力）的题目按科类给出（种子 exams.json），
 * 提交的答案按服务端的选项分值计入每题的类型（examType 1..6 = R S I A C E），结果按用户存下；
 * 报告给出各类型得分与满分，以及得分率最高的三个类型的推荐专业与职业（种子 exam_types.json）。
 */
public class ExamApi implements Api {

    static final String[] THEMES = {"2", "3", "4", "5"};

    private Store store;
    /** 用户 id -> 最近一次提交的结果 */
    private final Map<String, JSONObject> results = new HashMap<>();

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/exam/exams.json", this::exams);
        server.route("/api/2.0/exam/submit.json", this::submit);
        server.route("/api/2.0/exam/report.json", this::report);
        server.route("/api/2.0/exam/jobs.json", this::jobs);
    }

    private JSONObject typeOf(int examType) {
        return RegionApi.find(store.seedArray("exam_types.json"), "examType", String.valueOf(examType));
    }

    /** 一个部分的题目：通用的（subjectType 0）和该科类的 */
    private List<JSONObject> questions(int themeType, int subjectType) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.seedArray("exams.json")) {
            JSONObject q = (JSONObject) o;
            int s = q.getIntValue("subjectType");
            if (q.getIntValue("themeType") == themeType && (s == 0 || s == subjectType)) {
                out.add(q);
            }
        }
        return out;
    }

    private static JSONObject questionView(JSONObject q) {
        JSONObject item = new JSONObject(true);
        item.put("id", q.getIntValue("id"));
        item.put("title", q.getString("title"));
        item.put("examType", q.getIntValue("examType"));
        item.put("themeType", q.getIntValue("themeType"));
        item.put("status", 1);
        JSONArray options = new JSONArray();
        JSONArray seed = q.getJSONArray("options");
        for (int i = 0; i < seed.size(); i++) {
            JSONObject option = new JSONObject(true);
            option.put("id", q.getIntValue("id") * 10 + i + 1);
            option.put("content", seed.getJSONArray(i).getString(0));
            option.put("score", seed.getJSONArray(i).getIntValue(1));
            option.put("examId", q.getIntValue("id"));
            option.put("examType", q.getIntValue("examType"));
            option.put("themeType", q.getIntValue("themeType"));
            option.put("status", 1);
            options.add(option);
        }
        item.put("optionVOs", options);
        return item;
    }

    private static int themeType(String value) {
        for (String t : THEMES) {
            if (t.equals(value)) {
                return Integer.parseInt(t);
            }
        }
        throw new ApiException("测评类型不正确");
    }

    Object exams(Req req) {
        JSONObject user = req.user();
        int themeType = themeType(req.need("themeType", "缺少参数themeType"));
        int subjectType = req.intParam("subjectType", user.getIntValue("subjectId"));
        JSONArray exams = new JSONArray();
        for (JSONObject q : questions(themeType, subjectType)) {
            exams.add(questionView(q));
        }
        JSONObject result = new JSONObject();
        result.put("exams", exams);
        return result;
    }

    /**
     * answer：{"2": [{examId, id(选项), ...}], "3": ..., "4": ..., "5": ...}，四个部分都要有作答。
     * 分值取服务端题目的选项分；每类型的满分是该类型各题（用户科类的题目和答过的题目）的最高选项分之和。
     */
    Object submit(Req req) {
        JSONObject user = req.user();
        JSONObject answer;
        try {
            answer = JSON.parseObject(req.need("answer", "请先完成测评"));
        } catch (JSONException | ClassCastException e) {
            throw new ApiException("答案格式错误");
        }
        Map<Integer, Integer> score = new LinkedHashMap<>();
        Map<Integer, Integer> maxScore = new LinkedHashMap<>();
        for (int t = 1; t <= 6; t++) {
            score.put(t, 0);
            maxScore.put(t, 0);
        }
        for (String theme : THEMES) {
            JSONArray list = answer.getJSONArray(theme);
            if (list == null || list.isEmpty()) {
                throw new ApiException("请完成全部测评后再提交");
            }
            Map<Integer, JSONObject> served = new LinkedHashMap<>();
            for (JSONObject q : questions(Integer.parseInt(theme), user.getIntValue("subjectId"))) {
                served.put(q.getIntValue("id"), q);
            }
            Map<Integer, Integer> chosen = new HashMap<>();
            for (int i = 0; i < list.size(); i++) {
                JSONObject a = list.getJSONObject(i);
                int examId = a.getIntValue("examId");
                JSONObject q = RegionApi.find(store.seedArray("exams.json"), "id", String.valueOf(examId));
                int option = a.getIntValue("id") - examId * 10 - 1;
                if (q == null || !theme.equals(q.getString("themeType"))
                        || option < 0 || option >= q.getJSONArray("options").size()) {
                    throw new ApiException("答案与题目不符，请重新测评");
                }
                served.put(examId, q);
                chosen.put(examId, q.getJSONArray("options").getJSONArray(option).getIntValue(1));
            }
            for (JSONObject q : served.values()) {
                int type = q.getIntValue("examType");
                int best = 0;
                for (Object o : q.getJSONArray("options")) {
                    best = Math.max(best, ((JSONArray) o).getIntValue(1));
                }
                maxScore.merge(type, best, Integer::sum);
                score.merge(type, chosen.getOrDefault(q.getIntValue("id"), 0), Integer::sum);
            }
        }
        JSONObject result = new JSONObject(true);
        JSONObject s = new JSONObject(true);
        JSONObject m = new JSONObject(true);
        for (int t = 1; t <= 6; t++) {
            String letter = typeOf(t).getString("type");
            s.put(letter, score.get(t));
            m.put(letter, maxScore.get(t));
        }
        result.put("complete", true);
        result.put("score", s);
        result.put("maxScore", m);
        result.put("dateCreated", System.currentTimeMillis());
        synchronized (this) {
            results.put(user.getString("id"), result);
        }
        return result;
    }

    /** 报告；没有提交过时为空对象 */
    Object report(Req req) {
        JSONObject user = req.user();
        JSONObject stored;
        synchronized (this) {
            stored = results.get(user.getString("id"));
        }
        JSONObject report = new JSONObject(true);
        if (stored == null) {
            return report;
        }
        JSONArray scores = new JSONArray();
        List<JSONObject> types = new ArrayList<>();
        for (Object o : store.seedArray("exam_types.json")) {
            JSONObject type = (JSONObject) o;
            String letter = type.getString("type");
            JSONObject bean = new JSONObject(true);
            bean.put("type", letter);
            bean.put("score", stored.getJSONObject("score").getIntValue(letter));
            bean.put("maxScore", stored.getJSONObject("maxScore").getIntValue(letter));
            scores.add(bean);
            types.add(type);
        }
        // 得分率从高到低；相同时按种子顺序
        types.sort((a, b) -> Double.compare(ratio(stored, b.getString("type")), ratio(stored, a.getString("type"))));
        JSONObject majors = new JSONObject(true);
        JSONObject jobs = new JSONObject(true);
        for (JSONObject type : types.subList(0, 3)) {
            majors.put(type.getString("type"), type.getJSONArray("majors"));
            jobs.put(type.getString("type"), job(type));
        }
        report.put("scores", scores);
        report.put("recommendMajors", majors);
        report.put("recommendJobs", jobs);
        report.put("dateCreated", stored.getLongValue("dateCreated"));
        return report;
    }

    private static double ratio(JSONObject stored, String letter) {
        int max = stored.getJSONObject("maxScore").getIntValue(letter);
        return max == 0 ? 0 : stored.getJSONObject("score").getIntValue(letter) / (double) max;
    }

    private static JSONObject job(JSONObject type) {
        JSONObject item = new JSONObject(true);
        item.put("id", type.getIntValue("id"));
        item.put("name", type.getString("name"));
        item.put("content", type.getString("content"));
        item.put("examType", type.getIntValue("examType"));
        return item;
    }

    /** 六个类型的说明与典型职业 */
    Object jobs(Req req) {
        JSONArray jobs = new JSONArray();
        for (Object o : store.seedArray("exam_types.json")) {
            jobs.add(job((JSONObject) o));
        }
        JSONObject result = new JSONObject();
        result.put("jobs", jobs);
        return result;
    }
}

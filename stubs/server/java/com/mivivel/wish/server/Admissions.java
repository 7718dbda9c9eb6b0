// Stands in for the app's server: the shared admission model of the server replacement (province projects, batch lines, admission rows, the user's score, membership, and the probability computed from them).
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * 录取数据与预测，供各组接口共用。
 * <ul>
 * <li>项目：每个开通的省份一个（projects.json），带批次、数据是否就绪、是否收费；用户的项目按其省份。</li>
 * <li>批次线：lines[省份][科类][年份][批次]。录取行（admissions.json）：院校 u、省份 p、科类 s、批次 l、今年计划数 plan、
 * 历年 y = [年份, 计划, 录取, 最低分, 最高分, 平均分, 最低位次, 投档数]。</li>
 * <li>计划侧院校 id = 院校库 id 后接批次（如 1001 在批次 11 为 "100111"）。</li>
 * <li>预测：今年最低分 = 最近一年批次线 + 近三年（最低分 - 批次线）的加权平均（0.5/0.3/0.2）；
 * 概率 = 1/(1+e^-(分数-预测最低分)/8)，限于 1..99；建议类型 1 冲（&lt;35）、2 稳（&lt;65）、3 保（&lt;85）、4 垫。</li>
 * <li>会员：用户 memberLevel &gt;= 2 才是会员（只有已支付的订单能给，这里从不发生）；非会员每类功能有限的免费次数（freeUses）。</li>
 * </ul>
 */
public final class Admissions {

    private Admissions() {
    }

    static JSONObject meta(Store store) {
        return store.seedObject("projects.json");
    }

    /** 今年（招生计划的年份） */
    static int planYear(Store store) {
        return meta(store).getIntValue("planYear");
    }

    /** 用户省份的项目，没有时为 null */
    static JSONObject project(Store store, JSONObject user) {
        return RegionApi.find(meta(store).getJSONArray("projects"), "provinceId", String.valueOf(user.getIntValue("provinceId")));
    }

    /** 客户端读的 project：{id, name, description, charging, simulateDatasource, collegeEntranceDatasource} */
    static JSONObject projectView(JSONObject project) {
        if (project == null) {
            return null;
        }
        JSONObject view = new JSONObject(true);
        for (String k : new String[]{"id", "name", "description", "charging", "simulateDatasource", "collegeEntranceDatasource"}) {
            view.put(k, project.get(k));
        }
        return view;
    }

    /** 录取保障的时间窗 {开始, 结束}（毫秒）：batches.json 的 insure 是相对今天的天数，两头的日子整天都算 */
    static long[] insureWindow(Store store) {
        JSONObject insure = store.seedObject("batches.json").getJSONObject("insure");
        LocalDate today = LocalDate.now(MemberApi.ZONE);
        return new long[]{today.plusDays(insure.getIntValue("start")).atStartOfDay(MemberApi.ZONE).toInstant().toEpochMilli(),
                today.plusDays(insure.getIntValue("end") + 1).atStartOfDay(MemberApi.ZONE).toInstant().toEpochMilli() - 1};
    }

    static boolean isVip(JSONObject user) {
        return user.getIntValue("memberLevel") >= 2;
    }

    /** 某类功能剩余的免费次数 */
    static int remain(Store store, JSONObject user, int type) {
        int free = meta(store).getJSONObject("freeUses").getIntValue(String.valueOf(type));
        synchronized (user) {
            JSONObject used = user.getJSONObject("_used");
            return Math.max(0, free - (used == null ? 0 : used.getIntValue(String.valueOf(type))));
        }
    }

    /** 用掉一次免费次数；会员不限；没有剩余时为 false */
    static boolean use(Store store, JSONObject user, int type) {
        if (isVip(user)) {
            return true;
        }
        synchronized (user) {
            if (remain(store, user, type) <= 0) {
                return false;
            }
            JSONObject used = user.getJSONObject("_used");
            if (used == null) {
                used = new JSONObject();
                user.put("_used", used);
            }
            used.put(String.valueOf(type), used.getIntValue(String.valueOf(type)) + 1);
            return true;
        }
    }

    /** membership：同时满足 MemberShip{level, experience, charging} 与 PermissionItem{level, remain, unlimit} */
    static JSONObject membership(Store store, JSONObject user, int type) {
        JSONObject project = project(store, user);
        JSONObject m = new JSONObject(true);
        m.put("level", user.getIntValue("memberLevel"));
        m.put("experience", false);
        m.put("charging", project == null || project.getIntValue("charging") == 1);
        m.put("unlimit", isVip(user));
        m.put("remain", remain(store, user, type));
        return m;
    }

    /** v3 的 MemberShip{level, charging, isExperience} */
    static JSONObject membershipV3(Store store, JSONObject user) {
        JSONObject project = project(store, user);
        JSONObject m = new JSONObject(true);
        m.put("level", user.getIntValue("memberLevel"));
        m.put("charging", project == null || project.getIntValue("charging") == 1);
        m.put("isExperience", false);
        return m;
    }

    /** 预测用的成绩单：项目以高考成绩为准时用高考成绩，否则用当前成绩 */
    static JSONObject scoreCard(Store store, JSONObject user) {
        JSONObject project = project(store, user);
        boolean ncee = project != null && project.getIntValue("collegeEntranceDatasource") == 1;
        return user.getJSONObject(ncee ? "_ncee" : "_report");
    }

    /** 成绩完整度：有总分为 100，否则 0 */
    static int transcriptComplete(Store store, JSONObject user) {
        JSONObject card = scoreCard(store, user);
        return card != null && card.getIntValue("total") > 0 ? 100 : 0;
    }

    static int predictedLineComplete(Store store, JSONObject user) {
        JSONObject project = project(store, user);
        return project != null && project.getIntValue("predictedLineReady") == 1 ? 100 : 0;
    }

    /** 用户的总分，没有时为 0 */
    static int score(Store store, JSONObject user) {
        JSONObject card = scoreCard(store, user);
        return card == null ? 0 : card.getIntValue("total");
    }

    /** 批次线；没有时为 0 */
    static int line(Store store, int province, int subject, int year, int level) {
        JSONObject p = meta(store).getJSONObject("lines").getJSONObject(String.valueOf(province));
        JSONObject s = p == null ? null : p.getJSONObject(String.valueOf(subject));
        JSONObject y = s == null ? null : s.getJSONObject(String.valueOf(year));
        return y == null ? 0 : y.getIntValue(String.valueOf(level));
    }

    /** 某省某科类的录取行；refId、level 为 null/0 时不按它筛 */
    static List<JSONObject> rows(Store store, int province, int subject, String refId, int level) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.seedArray("admissions.json")) {
            JSONObject r = (JSONObject) o;
            if (r.getIntValue("p") == province && r.getIntValue("s") == subject
                    && (refId == null || refId.equals(r.getString("u")))
                    && (level == 0 || r.getIntValue("l") == level)) {
                out.add(r);
            }
        }
        return out;
    }

    /** 用户省份、科类下的录取行 */
    static List<JSONObject> rows(Store store, JSONObject user, String refId, int level) {
        return rows(store, user.getIntValue("provinceId"), user.getIntValue("subjectId"), refId, level);
    }

    /** 今年的预测最低分 */
    static int predictedMin(Store store, JSONObject row) {
        double[] weights = {0.5, 0.3, 0.2};
        JSONArray years = row.getJSONArray("y");
        double gap = 0;
        double sum = 0;
        int latestLine = 0;
        for (int i = 0; i < years.size() && i < weights.length; i++) {
            JSONArray y = years.getJSONArray(i);
            int line = line(store, row.getIntValue("p"), row.getIntValue("s"), y.getIntValue(0), row.getIntValue("l"));
            if (i == 0) {
                latestLine = line;
            }
            gap += weights[i] * (y.getIntValue(3) - line);
            sum += weights[i];
        }
        return (int) Math.round(latestLine + gap / sum);
    }

    static int probability(int score, int predictedMin) {
        double p = 100.0 / (1 + Math.exp(-(score - predictedMin) / 8.0));
        return (int) Math.max(1, Math.min(99, Math.round(p)));
    }

    static int adviceType(int probability) {
        return probability < 35 ? 1 : probability < 65 ? 2 : probability < 85 ? 3 : 4;
    }

    /** 用户对某录取行的概率；没有成绩时为 null */
    static Integer probability(Store store, JSONObject user, JSONObject row) {
        int score = score(store, user);
        return score <= 0 ? null : probability(score, predictedMin(store, row));
    }

    static String planId(String refId, int level) {
        return refId + level;
    }

    static String refId(String planId) {
        return planId.length() > 2 ? planId.substring(0, planId.length() - 2) : planId;
    }

    static int levelOf(String planId) {
        return planId.length() > 2 ? Integer.parseInt(planId.substring(planId.length() - 2)) : 0;
    }

    /** 项目里某批次的名字 */
    static String levelName(JSONObject project, int level) {
        if (project != null) {
            JSONObject l = RegionApi.find(project.getJSONArray("levels"), "level", String.valueOf(level));
            if (l != null) {
                return l.getString("levelName");
            }
        }
        return "";
    }
}

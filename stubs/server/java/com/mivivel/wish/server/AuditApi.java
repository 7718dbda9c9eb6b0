// Stands in for the app's server: the audit of wish tables, the advice and alternatives it gives, admission insurance and the filing preferences (报考意愿) in the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * 审核：提交的方案（连同所交的 program）先待审核（11），过 {@link #step()} 后审核中（13），再过一段审核完：
 * 按用户的成绩与各院校的预测最低分逐个志愿看（空缺、没有计划、概率与该志愿的冲稳保不符、保底不稳、
 * 不服从调剂、专业概率过低、专业没填满），每个院校志愿最多一条建议；有建议为审核未通过（15），没有为通过（19）。
 * 审核的步长默认 60 秒，可用系统属性 wish.server.auditStep（毫秒）改。
 * 录取保障（参保，29）：只有会员（已支付的订单才给，这里没有）在保障时间窗（batches.json 的 insure）里给审核通过的方案参保。
 */
public class AuditApi implements Api {

    /** v3 参保列表里不是会员时的 status */
    static final int NOT_VIP = 810103;

    private final PlanApi plans;
    private Store store;
    /** 用户 id -> 报考意愿 {provinceIds, universityTypes, majors} */
    private final Map<String, JSONObject> wills = new HashMap<>();

    public AuditApi(PlanApi plans) {
        this.plans = plans;
        plans.auditor = this::advance;
    }

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/apply4college/audit/plan/submit.json", this::submit);
        server.route("/api/2.0/apply4college/audit/plan/suggestion.json", this::suggestion);
        server.route("/api/2.0/apply4college/audit/plan/recommend/university.json", this::recommendUniversities);
        server.route("/api/2.0/apply4college/audit/plan/recommend/major.json", this::recommendMajors);
        server.route("/api/3.0/apply4college/plan/auditInfo.json", this::auditInfo);
        server.route("/api/2.0/apply4college/insurance/plan/submit.json", this::insure);
        server.route("/api/3.0/apply4college/insurance/plan/submit.json", this::insure);
        server.route("/api/3.0/apply4college/insurance/plan/index.json", this::insured);
        server.route("/api/3.0/apply4college/insurance/plan/show.json", this::insuredPlan);
        server.route("/api/3.0/willDesire/show.json", this::showWill);
        server.route("/api/3.0/willDesire/save.json", this::saveWill);
    }

    static long step() {
        return Long.getLong("wish.server.auditStep", 60_000L);
    }

    // ---------------------------------------------------------------- 审核

    /** 按时间推进审核状态；审核完时算出建议 */
    void advance(JSONObject user, JSONObject plan) {
        int status = plan.getIntValue("status");
        if (status != 11 && status != 13) {
            return;
        }
        long start = plan.getLongValue("auditStartTime");
        long now = System.currentTimeMillis();
        if (now - start >= step()) {
            plan.put("status", 13);
            plan.put("auditOperationTime", start + step());
        }
        if (now - start >= 2 * step()) {
            JSONArray suggestions = advise(user, plan);
            plan.put("suggestions", suggestions);
            plan.put("status", suggestions.isEmpty() ? 19 : 15);
            plan.put("auditEndTime", start + 2 * step());
            plan.put("msg", suggestions.isEmpty() ? "方案合理，审核通过" : "有" + suggestions.size() + "条修改建议，请按建议调整后重新提交");
        }
    }

    /** 逐个院校志愿给出建议 {universityIndex, majorIndex, type, code 1 院校/2 专业, message, status} */
    JSONArray advise(JSONObject user, JSONObject plan) {
        int score = Admissions.score(store, user);
        JSONArray out = new JSONArray();
        for (Object b : plan.getJSONArray("program")) {
            JSONObject batch = (JSONObject) b;
            int level = batch.getIntValue("level");
            JSONObject layout = plans.layout(user, level);
            Map<Integer, JSONObject> slots = new HashMap<>();
            for (Object c : batch.getJSONArray("university")) {
                slots.put(((JSONObject) c).getIntValue("index"), (JSONObject) c);
            }
            int n = layout.getIntValue("universityNum");
            for (int i = 0; i < n; i++) {
                int type = plans.adviceOf(user, level, i);
                JSONObject slot = slots.get(i);
                String message = null;
                int code = 1;
                int majorIndex = -1;
                JSONObject row = slot == null ? null : AdmissionApi.row(store, user, slot.getString("universityId"), level);
                if (slot == null) {
                    message = "第" + (i + 1) + "志愿空缺，平行志愿不要留空";
                } else if (row == null) {
                    message = "该校今年在本批次没有招生计划";
                } else {
                    int p = Admissions.probability(score, Admissions.predictedMin(store, row));
                    JSONObject u = AdmissionApi.university(store, row);
                    if (p < PredictApi.RANGES[1][0]) {
                        message = u.getString("name") + "录取概率仅" + p + "%，几乎没有录取可能，建议换一所";
                    } else if (Admissions.adviceType(p) < type) {
                        message = u.getString("name") + "录取概率" + p + "%，作为“" + AdmissionApi.ADVICE_NAMES[type] + "”志愿偏低，建议换一所";
                    } else if (i == n - 1 && p < PredictApi.RANGES[3][0]) {
                        message = u.getString("name") + "录取概率" + p + "%，保底志愿不够稳，建议换一所";
                    } else {
                        code = 2;
                        JSONArray majors = slot.getJSONArray("major");
                        if (!slot.getBooleanValue("obeyDispensing")) {
                            message = "不服从专业调剂有退档风险，建议服从调剂";
                        } else if (majors.size() < Math.min(layout.getIntValue("majorNum"), u.getJSONArray("majors").size())) {
                            message = "专业没有填满，建议填满" + Math.min(layout.getIntValue("majorNum"), u.getJSONArray("majors").size()) + "个专业";
                        }
                        for (int j = 0; message == null && j < majors.size(); j++) {
                            JSONObject m = majors.getJSONObject(j);
                            int mp = Admissions.probability(score, AdmissionApi.majorMin(store, row, AdmissionApi.offered(u, m.getString("majorId"))));
                            if (mp < PredictApi.RANGES[1][0]) {
                                majorIndex = m.getIntValue("index");
                                message = AdmissionApi.majorName(store, m.getString("majorId")) + "录取概率仅" + mp + "%，建议换一个专业";
                            }
                        }
                    }
                }
                if (message != null) {
                    JSONObject s = new JSONObject(true);
                    s.put("id", plan.getIntValue("id") * 100 + out.size() + 1);
                    s.put("userId", user.getString("id"));
                    s.put("planId", plan.getIntValue("id"));
                    s.put("timestamp", System.currentTimeMillis());
                    s.put("level", level);
                    s.put("type", type);
                    s.put("code", code);
                    s.put("universityIndex", i);
                    s.put("majorIndex", majorIndex);
                    s.put("message", message);
                    s.put("status", 0);
                    out.add(s);
                }
            }
        }
        return out;
    }

    /** 提交审核：有 id 时提交该方案（带 program 时先存下），否则按 program 新建一个 */
    Object submit(Req req) {
        JSONObject user = req.user();
        JSONArray program = req.param("program") == null ? null : plans.parseProgram(user, req.param("program"));
        synchronized (plans) {
            JSONObject plan;
            if (req.param("id") != null) {
                plan = plans.plan(user, req.param("id"));
            } else {
                if (program == null) {
                    throw new ApiException("志愿方案不能为空");
                }
                plan = plans.newPlan(user, program);
            }
            PlanApi.checkEditable(plan);
            if (program != null) {
                PlanApi.store(plan, program);
            }
            boolean empty = true;
            for (Object b : plan.getJSONArray("program")) {
                empty &= ((JSONObject) b).getJSONArray("university").isEmpty();
            }
            if (empty) {
                throw new ApiException("志愿方案不能为空");
            }
            long now = System.currentTimeMillis();
            plan.put("completed", true);
            plan.put("status", 11);
            plan.put("auditStartTime", now);
            plan.put("auditOperationTime", 0);
            plan.put("auditEndTime", 0);
            plan.put("auditCount", plan.getIntValue("auditCount") + 1);
            plan.put("msg", "已提交，等待专家审核");
            plan.remove("suggestions");
            JSONObject result = new JSONObject(true);
            result.put("id", plan.getIntValue("id"));
            result.put("status", 11);
            return result;
        }
    }

    /** 审核完的方案的建议 */
    Object suggestion(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plans.plan(user, req.param("id"));
        synchronized (plans) {
            JSONArray list = plan.getJSONArray("suggestions");
            if (list == null) {
                throw new ApiException(plan.getIntValue("status") <= 1 ? "方案还没有提交审核" : "方案正在审核中，请稍后再看");
            }
            JSONObject result = new JSONObject(true);
            result.put("list", list);
            return result;
        }
    }

    /** 该批次最近审核完的方案 */
    private JSONObject audited(JSONObject user, int level) {
        JSONObject found = null;
        for (JSONObject plan : plans.plans(user)) {
            if (plan.getJSONArray("suggestions") != null && (level == 0 || plan.getIntValue("level") == level)
                    && (found == null || plan.getLongValue("auditEndTime") > found.getLongValue("auditEndTime"))) {
                found = plan;
            }
        }
        if (found == null) {
            throw new ApiException("没有审核完的方案");
        }
        return found;
    }

    private static JSONObject slotOf(JSONObject plan, int level, int index) {
        for (Object b : plan.getJSONArray("program")) {
            JSONObject batch = (JSONObject) b;
            if (level == 0 || batch.getIntValue("level") == level) {
                for (Object c : batch.getJSONArray("university")) {
                    if (((JSONObject) c).getIntValue("index") == index) {
                        return (JSONObject) c;
                    }
                }
            }
        }
        return null;
    }

    /** 被提了建议的院校志愿的替代院校：方案里没有的，概率在该志愿那一类区间里、离区间中点近的在前，最多 10 所 */
    Object recommendUniversities(Req req) {
        JSONObject user = req.user();
        int level = req.intParam("levelId", 0);
        int index = req.intParam("universityIndex", 0);
        int score = Admissions.score(store, user);
        synchronized (plans) {
            JSONObject plan = audited(user, level);
            level = level == 0 ? plan.getIntValue("level") : level;
            int type = plans.adviceOf(user, level, index);
            Set<String> used = new HashSet<>();
            for (Object b : plan.getJSONArray("program")) {
                for (Object c : ((JSONObject) b).getJSONArray("university")) {
                    used.add(((JSONObject) c).getString("universityId"));
                }
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject row : Admissions.rows(store, user, null, level)) {
                if (!used.contains(AdmissionApi.planId(row))) {
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparingInt(r -> PlanApi.distance(Admissions.probability(score, Admissions.predictedMin(store, r)), type)));
            JSONArray list = new JSONArray();
            for (JSONObject row : AdmissionApi.slice(rows, 0, 10)) {
                JSONObject item = plans.collegeItem(user, row);
                item.put("index", index);
                item.put("major", new JSONArray());
                // BaoKaoRecommCollege 读 university* 这几个名字
                item.put("universityName", item.getString("name"));
                item.put("universityCode", item.getString("code"));
                item.put("universityEnrollment", item.getString("enrollment"));
                item.put("universityProbability", item.getString("probability"));
                item.put("universityAdviceType", item.get("adviceType"));
                list.add(item);
            }
            JSONObject result = new JSONObject(true);
            result.put("total", list.size());
            result.put("list", list);
            return result;
        }
    }

    /** 被提了建议的专业的替代：同校方案里没有的、概率不低于“稳”的专业，概率高的在前 */
    Object recommendMajors(Req req) {
        JSONObject user = req.user();
        int level = req.intParam("levelId", 0);
        int score = Admissions.score(store, user);
        synchronized (plans) {
            JSONObject plan = audited(user, level);
            JSONObject slot = slotOf(plan, level, req.intParam("universityIndex", 0));
            if (slot == null) {
                throw new ApiException("该志愿没有院校");
            }
            JSONObject row = AdmissionApi.row(store, user, slot.getString("universityId"), level);
            if (row == null) {
                throw new ApiException("该校今年在本批次没有招生计划");
            }
            JSONObject u = AdmissionApi.university(store, row);
            Set<String> chosen = new HashSet<>();
            for (Object m : slot.getJSONArray("major")) {
                chosen.add(((JSONObject) m).getString("majorId"));
            }
            int up = Admissions.probability(score, Admissions.predictedMin(store, row));
            List<JSONObject> list = new ArrayList<>();
            JSONArray offered = u.getJSONArray("majors");
            for (int i = 0; i < offered.size(); i++) {
                JSONArray m = offered.getJSONArray(i);
                int mp = Admissions.probability(score, AdmissionApi.majorMin(store, row, m));
                if (chosen.contains(m.getString(0)) || mp < PredictApi.RANGES[2][0]) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.put("key", m.getString(0));
                item.put("universityId", AdmissionApi.planId(row));
                item.put("universityName", u.getString("name"));
                item.put("universityCode", u.getString("code"));
                item.put("logo", AdmissionApi.logo(u));
                item.put("unversityProbability", String.valueOf(up));
                item.put("univeristyAdviceType", String.valueOf(Admissions.adviceType(up)));
                item.put("universityEnrollment", String.valueOf(row.getIntValue("plan")));
                item.put("majorId", m.getString(0));
                item.put("majorCode", m.getString(0));
                item.put("majorName", AdmissionApi.majorName(store, m.getString(0)));
                item.put("majorProbability", String.valueOf(mp));
                item.put("majorAdviceType", String.valueOf(Admissions.adviceType(mp)));
                item.put("majorEnrollment", String.valueOf(AdmissionApi.majorEnrollment(row, offered.size(), i)));
                list.add(item);
            }
            list.sort(Comparator.comparingInt(i -> -i.getIntValue("majorProbability")));
            JSONObject result = new JSONObject(true);
            result.put("list", new JSONArray(new ArrayList<>(list)));
            return result;
        }
    }

    /** v3 审核报告：审核状态、会员、参保时间窗，以及按方案算出的建议（按院校分组） */
    Object auditInfo(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plans.plan(user, req.param("id"));
        synchronized (plans) {
            JSONArray suggestions = plan.getJSONArray("suggestions");
            if (suggestions == null) {
                suggestions = advise(user, plan);
            }
            Map<Integer, JSONObject> groups = new TreeMap<>();
            for (Object o : suggestions) {
                JSONObject s = (JSONObject) o;
                JSONObject slot = slotOf(plan, s.getIntValue("level"), s.getIntValue("universityIndex"));
                JSONObject u = slot == null ? null : LibraryApi.university(store, AdmissionApi.ref(store, slot.getString("universityId")));
                JSONObject group = groups.computeIfAbsent(s.getIntValue("universityIndex"), k -> {
                    JSONObject g = new JSONObject(true);
                    g.put("name", "第" + (k + 1) + "志愿" + (u == null ? "" : " " + u.getString("name")));
                    g.put("data", new JSONArray());
                    return g;
                });
                JSONObject d = new JSONObject(true);
                d.put("message", s.getString("message"));
                group.getJSONArray("data").add(d);
            }
            long[] insure = Admissions.insureWindow(store);
            long start = insure[0];
            long end = insure[1];
            long now = System.currentTimeMillis();
            JSONObject result = new JSONObject(true);
            result.put("auditStatus", PlanApi.v3Status(plan));
            result.put("membership", Admissions.membership(store, user, 10));
            result.put("insuranceStartTime", start);
            result.put("insuranceEndTime", end);
            result.put("insuranceAvaliable", Admissions.isVip(user) && plan.getIntValue("status") == 19 && now >= start && now <= end);
            result.put("datas", new JSONArray(new ArrayList<>(groups.values())));
            return result;
        }
    }

    // ---------------------------------------------------------------- 录取保障

    /** 参保：会员、方案审核通过、在保障时间窗里 */
    Object insure(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plans.plan(user, req.param("id"));
        synchronized (plans) {
            if (!Admissions.isVip(user)) {
                throw new ApiException("录取保障是VIP服务，请先开通VIP");
            }
            if (plan.getIntValue("status") == 29) {
                throw new ApiException("该方案已参保");
            }
            if (plan.getIntValue("status") != 19) {
                throw new ApiException("只有审核通过的方案才能参保");
            }
            long[] insure = Admissions.insureWindow(store);
            long now = System.currentTimeMillis();
            if (now < insure[0] || now > insure[1]) {
                throw new ApiException("不在参保时间内");
            }
            plan.put("status", 29);
            plan.put("insuranceTime", now);
            JSONObject result = new JSONObject(true);
            result.put("id", plan.getIntValue("id"));
            result.put("status", 29);
            return result;
        }
    }

    /** v3 参保列表：不是会员时 status 810103 */
    Object insured(Req req) {
        JSONObject user = req.user();
        if (!Admissions.isVip(user)) {
            JSONObject env = new JSONObject(true);
            env.put("status", NOT_VIP);
            env.put("code", NOT_VIP);
            env.put("msg", "录取保障是VIP服务，请先开通VIP");
            env.put("result", null);
            return new Raw(200, "application/json;charset=utf-8",
                    JSON.toJSONString(env, SerializerFeature.WriteMapNullValue)
                            .getBytes(StandardCharsets.UTF_8));
        }
        JSONArray datas = new JSONArray();
        for (JSONObject plan : plans.plans(user)) {
            if (plan.getIntValue("status") == 29) {
                JSONObject item = plans.item(user, plan);
                JSONObject d = new JSONObject(true);
                for (String k : new String[]{"id", "name", "level", "levelName"}) {
                    d.put(k, item.get(k));
                }
                d.put("insuranceTime", plan.getLongValue("insuranceTime"));
                d.put("insuranceAmount", null);
                datas.add(d);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("datas", datas);
        return result;
    }

    /** 一个参保方案的内容 */
    Object insuredPlan(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plans.plan(user, req.param("id"));
        synchronized (plans) {
            if (plan.getIntValue("status") != 29) {
                throw new ApiException("该方案没有参保");
            }
            return plans.view(user, plan, plan.getJSONArray("program"));
        }
    }

    // ---------------------------------------------------------------- 报考意愿

    /** 报考意愿：意向地区、院校类型与专业（逗号分隔的 id 存下，显示名字） */
    Object showWill(Req req) {
        JSONObject user = req.user();
        JSONObject will;
        synchronized (wills) {
            will = wills.getOrDefault(user.getString("id"), new JSONObject());
        }
        JSONObject result = new JSONObject(true);
        result.put("province", named(will.getString("provinceIds"), id -> RegionApi.find(store.seedArray("provinces.json"), "id", id)));
        result.put("universityType", named(will.getString("universityTypes"),
                id -> RegionApi.find(store.seedObject("features.json").getJSONArray("universityTypes"), "id", id)));
        result.put("major", named(will.getString("majors"), id -> LibraryApi.major(store, id)));
        return result;
    }

    private static JSONArray named(String ids, Function<String, JSONObject> find) {
        JSONArray out = new JSONArray();
        for (String id : PlanApi.split(ids)) {
            JSONObject found = find.apply(id);
            if (found != null) {
                JSONObject item = new JSONObject(true);
                item.put("id", found.get("id"));
                item.put("name", found.getString("name"));
                out.add(item);
            }
        }
        out.sort(Comparator.comparing(o -> ((JSONObject) o).getString("id")));
        return out;
    }

    /** 存一项报考意愿：universityTypes、provinceIds 或 majors 之一 */
    Object saveWill(Req req) {
        JSONObject user = req.user();
        JSONObject result = new JSONObject(true);
        synchronized (wills) {
            JSONObject will = wills.computeIfAbsent(user.getString("id"), k -> new JSONObject());
            for (String k : new String[]{"universityTypes", "provinceIds", "majors"}) {
                if (req.params.containsKey(k)) {
                    will.put(k, req.param(k, ""));
                    result.put(k, will.getString(k));
                }
            }
        }
        if (result.isEmpty()) {
            throw new ApiException("请选择报考意愿");
        }
        return result;
    }
}

// Stands in for the app's server: the wish tables (志愿表) of the server replacement, stored per user (v2 and v3), their recommendation and the college and major search inside the editor.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * 志愿表：每个用户的方案存在这里，存什么（program：批次 level、院校 university[index, universityId, obeyDispensing, major[index, majorId]]）
 * 就给回什么，显示时按用户的成绩补上院校与专业的名字、计划数与概率（见 {@link Admissions}、{@link AdmissionApi}）。
 * <ul>
 * <li>推荐：每批次的志愿布局（batches.json：志愿数、专业数、各志愿的冲稳保）里，每个志愿取用户概率落在该类区间
 * （{@link PredictApi#RANGES}）、离区间中点最近、还没用过的院校，专业按意向专业在前、难的在前取满。</li>
 * <li>快速方案（universityRecommend）与 AI 方案是 source 1 的草稿，保存（update isCompleted=1）后才在列表里；
 * 已保存的方案再推荐（modify）时推荐结果放在 work 里，保存时才替换 program。</li>
 * <li>状态：0/1 已保存，11 待审核，13 审核中，15 审核未通过，19 审核通过，29 已参保（审核见 {@link AuditApi}）；
 * v3 显示为 15 未审核、16 审核中，审核完的（15、19、29）为其本身。审核中与已参保的方案不能改、不能删。</li>
 * </ul>
 * 计划侧院校 id 为院校库 id 后接批次（见 {@link Admissions#planId}）。
 */
public class PlanApi implements Api {

    private Store store;
    /** 用户 id -> 方案 id -> 方案 */
    private final Map<String, Map<Integer, JSONObject>> plans = new HashMap<>();
    private int nextId = 1001;
    /** 读方案前调用（审核按时间推进状态） */
    BiConsumer<JSONObject, JSONObject> auditor = (user, plan) -> {
    };

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/apply4college/recommend/universityRecommend.json", req -> quick(req, 2));
        server.route("/api/3.0/apply4college/recommend/universityRecommend.json", req -> quick(req, 3));
        server.route("/api/2.0/apply4college/recommend/university.json", this::recommend);
        server.route("/api/2.0/biz/apply4college/recommend/universityList.json", this::universityList);
        server.route("/api/2.0/biz/apply4college/recommend/selectUniversity.json", this::selectUniversity);
        server.route("/api/2.0/biz/apply4college/recommend/admissionTrendOfUniversity.json", this::trend);
        server.route("/api/2.0/apply4college/search/university/index.json", req -> searchUniversities(req, false));
        server.route("/api/2.0/apply4college/search/universityLine.json", req -> searchUniversities(req, true));
        server.route("/api/2.0/apply4college/search/majorLine.json", this::majorLine);
        server.route("/api/2.0/admission/university/to/refUniversity.json", this::refUniversity);
        server.route("/api/2.0/apply4college/plan/index.json", req -> index(req, 2));
        server.route("/api/3.0/apply4college/plan/index.json", req -> index(req, 3));
        server.route("/api/2.0/apply4college/plan/show.json", this::show);
        server.route("/api/3.0/apply4college/plan/show.json", this::show);
        server.route("/api/2.0/apply4college/plan/save.json", this::save);
        server.route("/api/2.0/apply4college/plan/update.json", req -> update(req, 2));
        server.route("/api/3.0/apply4college/plan/update.json", req -> update(req, 3));
        server.route("/api/2.0/apply4college/plan/modify.json", this::modify);
        server.route("/api/3.0/apply4college/plan/modify.json", this::modify);
        server.route("/api/2.0/apply4college/plan/delete.json", this::delete);
        server.route("/api/3.0/apply4college/plan/updateOfIndex.json", this::updateOfIndex);
        server.route("/api/3.0/apply4college/plan/lastUpdated.json", this::lastUpdated);
        server.route("/api/3.0/apply4college/plan/getMajors.json", this::getMajors);
        server.route("/api/3.0/apply4college/plan/getMajors", this::getMajors);
    }

    // ---------------------------------------------------------------- 方案的存取（AuditApi、DocumentApi 也用）

    synchronized List<JSONObject> plans(JSONObject user) {
        List<JSONObject> out = new ArrayList<>(plans.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>()).values());
        for (JSONObject plan : out) {
            auditor.accept(user, plan);
        }
        return out;
    }

    /** 用户的方案；没有时失败 */
    synchronized JSONObject plan(JSONObject user, String id) {
        JSONObject plan = null;
        if (id != null && id.matches("\\d+")) {
            plan = plans.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>()).get(Integer.parseInt(id));
        }
        if (plan == null) {
            throw new ApiException("方案不存在");
        }
        auditor.accept(user, plan);
        return plan;
    }

    private synchronized JSONObject create(JSONObject user, int version, int source, int level) {
        long now = System.currentTimeMillis();
        JSONObject plan = new JSONObject(true);
        plan.put("id", nextId++);
        plan.put("version", version);
        plan.put("source", source);
        plan.put("completed", false);
        plan.put("status", 0);
        plan.put("level", level);
        plan.put("dateCreated", now);
        plan.put("lastUpdated", now);
        plan.put("auditCount", 0);
        plan.put("params", params(user, null, String.valueOf(level)));
        plan.put("program", new JSONArray());
        plans.computeIfAbsent(user.getString("id"), k -> new LinkedHashMap<>()).put(plan.getIntValue("id"), plan);
        return plan;
    }

    /** 按 program 新建一个已保存的 v2 方案（没保存就提交审核时） */
    synchronized JSONObject newPlan(JSONObject user, JSONArray program) {
        int level = program.isEmpty() ? 0 : program.getJSONObject(0).getIntValue("level");
        JSONObject plan = create(user, 2, 2, level);
        plan.put("name", Admissions.levelName(Admissions.project(store, user), level) + "方案" + plan.getIntValue("id"));
        plan.put("completed", true);
        return plan;
    }

    /** 审核中或已参保的方案不能改 */
    static void checkEditable(JSONObject plan) {
        int status = plan.getIntValue("status");
        if (status == 11 || status == 13) {
            throw new ApiException("方案正在审核中，不能修改");
        }
        if (status == 29) {
            throw new ApiException("方案已参保，不能修改");
        }
    }

    /** 正在编辑的志愿：再推荐过的 work，否则 program */
    static JSONArray editable(JSONObject plan) {
        JSONArray work = plan.getJSONArray("work");
        return work != null ? work : plan.getJSONArray("program");
    }

    /** 保存 program：清掉 work；审核过的方案改了就回到已保存（建议作废） */
    static void store(JSONObject plan, JSONArray program) {
        plan.put("program", program);
        plan.remove("work");
        plan.put("lastUpdated", System.currentTimeMillis());
        if (plan.getIntValue("status") > 1) {
            plan.put("status", 1);
            plan.remove("suggestions");
        }
    }

    /** 把一个志愿放进批次：同位置或同院校的旧志愿让开，按位置排 */
    private static void place(JSONArray colleges, JSONObject slot) {
        for (int i = colleges.size() - 1; i >= 0; i--) {
            JSONObject c = colleges.getJSONObject(i);
            if (c.getIntValue("index") == slot.getIntValue("index") || c.getString("universityId").equals(slot.getString("universityId"))) {
                colleges.remove(i);
            }
        }
        colleges.add(slot);
        colleges.sort(Comparator.comparingInt(c -> ((JSONObject) c).getIntValue("index")));
    }

    private static JSONObject idOf(JSONObject plan) {
        JSONObject result = new JSONObject(true);
        result.put("id", plan.getIntValue("id"));
        return result;
    }

    /** 方案的参数：成绩、批次与偏好 */
    private JSONObject params(JSONObject user, Req req, String levelIds) {
        JSONObject project = Admissions.project(store, user);
        JSONObject params = new JSONObject(true);
        params.put("projectId", project == null ? null : project.getString("id"));
        params.put("subjectId", user.getString("subjectId"));
        params.put("subjectName", AccountApi.SUBJECTS[Math.min(AccountApi.SUBJECTS.length - 1, user.getIntValue("subjectId"))]);
        params.put("score", String.valueOf(Admissions.score(store, user)));
        params.put("levelIds", levelIds);
        for (String k : new String[]{"majorIds", "universityTypeIds", "universityTagIds", "provinceIds"}) {
            String v = req == null ? null : req.param(k);
            params.put(k, v == null || "-1".equals(v) ? "" : v);
        }
        params.put("locationId", user.getString("provinceId"));
        params.put("locationName", user.getString("province"));
        return params;
    }

    /** 客户端发来的 program（JSON 数组）：只留批次、院校与专业的位置、id 与服从调剂，并查院校与专业都有 */
    JSONArray parseProgram(JSONObject user, String json) {
        JSONArray in;
        try {
            in = JSON.parseArray(json);
        } catch (Exception e) {
            throw new ApiException("志愿方案格式错误");
        }
        JSONArray program = new JSONArray();
        for (Object b : in) {
            JSONObject batch = (JSONObject) b;
            JSONObject out = new JSONObject(true);
            out.put("level", batch.getIntValue("level"));
            JSONArray colleges = new JSONArray();
            JSONArray list = batch.getJSONArray("university");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject c = slot(user, batch.getIntValue("level"), list.getJSONObject(i));
                if (c != null) {
                    colleges.add(c);
                }
            }
            out.put("university", colleges);
            program.add(out);
        }
        return program;
    }

    /** 一个院校志愿：{index, universityId, obeyDispensing, major[{index, majorId}]}；没有院校时为 null */
    JSONObject slot(JSONObject user, int level, JSONObject c) {
        String universityId = c.getString("universityId");
        if (universityId == null || universityId.isEmpty()) {
            return null;
        }
        JSONObject row = AdmissionApi.row(store, user, universityId, level);
        if (row == null) {
            throw new ApiException("院校今年在该批次没有招生计划");
        }
        JSONObject u = AdmissionApi.university(store, row);
        JSONObject out = new JSONObject(true);
        out.put("index", c.getIntValue("index"));
        out.put("universityId", AdmissionApi.planId(row));
        out.put("obeyDispensing", c.getBooleanValue("obeyDispensing"));
        JSONArray majors = new JSONArray();
        JSONArray list = c.getJSONArray("major");
        for (int i = 0; list != null && i < list.size(); i++) {
            String majorId = list.getJSONObject(i).getString("majorId");
            if (majorId == null || majorId.isEmpty()) {
                continue;
            }
            if (AdmissionApi.offered(u, majorId) == null) {
                throw new ApiException(u.getString("name") + "没有开设这个专业");
            }
            JSONObject m = new JSONObject(true);
            m.put("index", list.getJSONObject(i).getIntValue("index"));
            m.put("majorId", majorId);
            majors.add(m);
        }
        out.put("major", majors);
        return out;
    }

    // ---------------------------------------------------------------- 显示

    /** 方案的显示：{plan{id, traceId, lastUpdated, list[批次]}, params}，同时满足 WishInfo 与 ResultBean */
    JSONObject view(JSONObject user, JSONObject plan, JSONArray program) {
        JSONObject body = new JSONObject(true);
        body.put("id", plan.getIntValue("id"));
        body.put("traceId", plan.getString("id"));
        body.put("lastUpdated", plan.getLongValue("lastUpdated"));
        body.put("list", batches(user, plan, program));
        JSONObject params = new JSONObject(true);
        params.putAll(plan.getJSONObject("params"));
        JSONObject result = new JSONObject(true);
        result.put("plan", body);
        result.put("params", params);
        result.put("membership", Admissions.membership(store, user, 7));
        return result;
    }

    JSONArray batches(JSONObject user, JSONObject plan, JSONArray program) {
        JSONObject project = Admissions.project(store, user);
        JSONArray list = new JSONArray();
        for (int b = 0; b < program.size(); b++) {
            JSONObject batch = program.getJSONObject(b);
            int level = batch.getIntValue("level");
            JSONObject layout = layout(user, level);
            JSONObject out = new JSONObject(true);
            out.put("index", b);
            out.put("level", level);
            out.put("levelName", Admissions.levelName(project, level));
            out.put("universityNum", layout.getIntValue("universityNum"));
            out.put("majorNum", layout.getIntValue("majorNum"));
            out.put("adviceTypeIds", layout.getString("adviceTypeIds"));
            out.put("status", v3Status(plan));
            out.put("statusName", statusName(plan));
            JSONArray colleges = new JSONArray();
            for (Object c : batch.getJSONArray("university")) {
                colleges.add(college(user, plan, level, (JSONObject) c));
            }
            out.put("university", colleges);
            list.add(out);
        }
        return list;
    }

    /** 一个院校志愿的显示：院校名字、代码、计划数、概率与所填专业 */
    JSONObject college(JSONObject user, JSONObject plan, int level, JSONObject slot) {
        JSONObject row = AdmissionApi.row(store, user, slot.getString("universityId"), level);
        JSONObject u = LibraryApi.university(store, AdmissionApi.ref(store, slot.getString("universityId")));
        int score = Admissions.score(store, user);
        int relation = plan.getIntValue("id") * 100 + slot.getIntValue("index");
        Integer p = row == null ? null : AdmissionApi.probability(score, Admissions.predictedMin(store, row));
        JSONObject out = new JSONObject(true);
        out.put("index", slot.getIntValue("index"));
        out.put("universityId", slot.getString("universityId"));
        out.put("refUniversityId", u == null ? null : u.getString("id"));
        out.put("universityRelationshipId", relation);
        out.put("name", u == null ? "" : u.getString("name"));
        out.put("code", u == null ? "" : u.getString("code"));
        out.put("logo", u == null ? null : AdmissionApi.logo(u));
        out.put("obeyDispensing", slot.getBooleanValue("obeyDispensing"));
        out.put("enrollment", row == null ? 0 : row.getIntValue("plan"));
        out.put("probability", p);
        out.put("adviceType", p == null ? null : Admissions.adviceType(p));
        out.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
        out.put("level", level);
        JSONArray majors = new JSONArray();
        for (Object o : slot.getJSONArray("major")) {
            JSONObject m = (JSONObject) o;
            majors.add(major(user, row, u, m.getString("majorId"), m.getIntValue("index"), slot.getString("universityId"), relation));
        }
        out.put("major", majors);
        return out;
    }

    /** 一个专业的显示（MajorBean、WishMajorItem、SelectedMajorInfo 的字段） */
    JSONObject major(JSONObject user, JSONObject row, JSONObject u, String majorId, int index, String universityId, Integer relation) {
        JSONArray offered = u == null ? null : u.getJSONArray("majors");
        JSONArray m = u == null ? null : AdmissionApi.offered(u, majorId);
        int score = Admissions.score(store, user);
        Integer p = row == null || m == null ? null : AdmissionApi.probability(score, AdmissionApi.majorMin(store, row, m));
        JSONObject out = new JSONObject(true);
        out.put("index", index);
        out.put("majorId", majorId);
        out.put("universityId", universityId);
        out.put("universityRelationshipId", relation);
        out.put("majorRelationshipId", relation == null ? null : relation * 100 + index);
        out.put("name", AdmissionApi.majorName(store, majorId));
        out.put("code", majorId);
        out.put("tuition", m == null ? null : m.getString(1));
        out.put("schoolSystem", m == null ? null : m.getIntValue(2) + "年");
        out.put("enrollment", row == null || m == null ? 0 : AdmissionApi.majorEnrollment(row, offered.size(), AdmissionApi.indexOf(u, majorId)));
        out.put("probability", p);
        out.put("adviceType", p == null ? null : Admissions.adviceType(p));
        out.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
        return out;
    }

    /** 方案在列表里的一项（WishPlanItem 与 WishTabInfo.ListBean） */
    JSONObject item(JSONObject user, JSONObject plan) {
        JSONObject out = new JSONObject(true);
        for (String k : new String[]{"id", "name", "source", "status", "level", "dateCreated", "lastUpdated", "auditStartTime",
                "auditOperationTime", "auditEndTime", "auditCount", "msg"}) {
            out.put(k, plan.get(k));
        }
        out.put("levelName", Admissions.levelName(Admissions.project(store, user), plan.getIntValue("level")));
        out.put("type", 2);
        if (plan.getIntValue("version") == 3) {
            out.put("status", v3Status(plan));
            out.put("statusName", statusName(plan));
        }
        return out;
    }

    /** v3 的审核状态：15 未审核（或审核未通过）、16 审核中，审核完的为其本身（15、19、29） */
    static int v3Status(JSONObject plan) {
        int status = plan.getIntValue("status");
        return status <= 1 ? 15 : status == 11 || status == 13 ? 16 : status;
    }

    static String statusName(JSONObject plan) {
        switch (plan.getIntValue("status")) {
            case 11:
                return "待审核";
            case 13:
                return "审核中";
            case 15:
                return "审核未通过";
            case 19:
                return "审核通过";
            case 29:
                return "已参保";
            default:
                return "未审核";
        }
    }

    // ---------------------------------------------------------------- 推荐

    /** 该省该批次的志愿布局 {universityNum, majorNum, adviceTypeIds} */
    JSONObject layout(JSONObject user, int level) {
        return AdmissionApi.slots(store, user.getIntValue("provinceId"), level);
    }

    /** 某志愿（从 0 起）该是哪一类：1 冲、2 稳、3 保、4 垫 */
    int adviceOf(JSONObject user, int level, int index) {
        String[] advice = layout(user, level).getString("adviceTypeIds").split(",");
        return Integer.parseInt(advice[Math.max(0, Math.min(advice.length - 1, index))].trim());
    }

    private JSONObject user(Req req) {
        JSONObject user = req.user();
        if (Admissions.project(store, user) == null) {
            throw new ApiException(410202, "你所在的省份暂未开通，数据源准备中");
        }
        return user;
    }

    private int score(JSONObject user) {
        int score = Admissions.score(store, user);
        if (score <= 0) {
            throw new ApiException("请先完善成绩");
        }
        return score;
    }

    /** levelId（或 levelIds 的第一个）；没有时取第一个有录取数据的批次 */
    private int level(Req req, JSONObject user) {
        String v = req.param("levelId", req.param("levelIds", ""));
        String first = v.split(",")[0].trim();
        if (first.matches("\\d+")) {
            return Integer.parseInt(first);
        }
        List<JSONObject> levels = AdmissionApi.levelsWithRows(store, user);
        if (levels.isEmpty()) {
            throw new ApiException("没有可以填报的批次");
        }
        return levels.get(0).getIntValue("level");
    }

    /** 按参数里的院校所在省份、类型、标签与（style 2 时）意向专业筛选的录取行 */
    private List<JSONObject> candidates(JSONObject user, int level, JSONObject params, boolean byMajors) {
        Set<String> provinces = split(params.getString("provinceIds"));
        Set<String> types = split(params.getString("universityTypeIds"));
        Set<String> tags = split(params.getString("universityTagIds"));
        Set<String> majors = byMajors ? split(params.getString("majorIds")) : new HashSet<>();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level)) {
            JSONObject u = AdmissionApi.university(store, row);
            if ((!provinces.isEmpty() && !provinces.contains(u.getString("provinceId")))
                    || (!types.isEmpty() && !types.contains(u.getString("universityTypeId")))
                    || (!tags.isEmpty() && !any(u.getJSONArray("tagIds"), tags))) {
                continue;
            }
            if (!majors.isEmpty() && !LibraryApi.offers(u, majors)) {
                continue;
            }
            out.add(row);
        }
        return out;
    }

    static Set<String> split(String v) {
        Set<String> out = new HashSet<>();
        for (String s : v == null ? new String[0] : v.split(",")) {
            if (!s.trim().isEmpty() && !"-1".equals(s.trim())) {
                out.add(s.trim());
            }
        }
        return out;
    }

    private static boolean any(JSONArray values, Set<String> wanted) {
        for (Object v : values) {
            if (wanted.contains(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    /** 离该类区间中点的距离，区间外的排在区间里的后面 */
    static int distance(int probability, int advice) {
        int[] band = PredictApi.RANGES[advice];
        int d = Math.abs(probability - (band[0] + band[1]) / 2);
        return probability >= band[0] && probability <= band[1] ? d : 1000 + d;
    }

    /** 为一个批次推荐一张表 */
    JSONObject recommendBatch(JSONObject user, int level, JSONObject params, boolean byMajors) {
        int score = score(user);
        JSONObject layout = layout(user, level);
        String[] advice = layout.getString("adviceTypeIds").split(",");
        List<JSONObject> rows = candidates(user, level, params, byMajors);
        Set<String> preferred = split(params.getString("majorIds"));
        JSONArray colleges = new JSONArray();
        for (int i = 0; i < layout.getIntValue("universityNum") && !rows.isEmpty(); i++) {
            int type = Integer.parseInt(advice[Math.min(i, advice.length - 1)].trim());
            rows.sort(Comparator.comparingInt(r -> distance(Admissions.probability(score, Admissions.predictedMin(store, r)), type)));
            JSONObject row = rows.remove(0);
            JSONObject slot = new JSONObject(true);
            slot.put("index", i);
            slot.put("universityId", AdmissionApi.planId(row));
            slot.put("obeyDispensing", true);
            slot.put("major", pickMajors(row, layout.getIntValue("majorNum"), preferred));
            colleges.add(slot);
        }
        JSONObject batch = new JSONObject(true);
        batch.put("level", level);
        batch.put("university", colleges);
        return batch;
    }

    /** 院校里取 n 个专业：意向专业先取，再取分差小（好录）的；取到的按分差从大到小排（难的在前） */
    JSONArray pickMajors(JSONObject row, int n, Set<String> preferred) {
        JSONObject u = AdmissionApi.university(store, row);
        List<JSONArray> offered = new ArrayList<>();
        for (Object o : u.getJSONArray("majors")) {
            offered.add((JSONArray) o);
        }
        offered.sort(Comparator.comparingInt((JSONArray m) -> preferred.stream().anyMatch(m.getString(0)::startsWith) ? 0 : 1)
                .thenComparingInt(m -> m.getIntValue(3)));
        offered = new ArrayList<>(offered.subList(0, Math.min(n, offered.size())));
        offered.sort(Comparator.comparingInt(m -> -m.getIntValue(3)));
        JSONArray majors = new JSONArray();
        for (int j = 0; j < n && j < offered.size(); j++) {
            JSONObject m = new JSONObject(true);
            m.put("index", j);
            m.put("majorId", offered.get(j).getString(0));
            majors.add(m);
        }
        return majors;
    }

    /** 快速方案（2.0）与 AI 方案（3.0）：该批次的推荐放进草稿（或已保存方案的 work） */
    Object quick(Req req, int version) {
        JSONObject user = user(req);
        int level = level(req, user);
        JSONObject plan = null;
        if (req.param("id") != null && !"0".equals(req.param("id"))) {
            plan = plan(user, req.param("id"));
        }
        synchronized (this) {
            if (plan == null) {
                for (JSONObject p : plans(user)) {
                    if (p.getIntValue("version") == version && p.getIntValue("source") == 1 && !p.getBooleanValue("completed")
                            && p.getIntValue("level") == level) {
                        plan = p;
                    }
                }
            }
            if (plan == null) {
                plan = create(user, version, 1, level);
            }
            checkEditable(plan);
            plan.put("params", params(user, null, String.valueOf(level)));
            JSONArray program = new JSONArray();
            program.add(recommendBatch(user, level, plan.getJSONObject("params"), false));
            plan.put(plan.getBooleanValue("completed") ? "work" : "program", program);
            return view(user, plan, program);
        }
    }

    /** 智能填报：按分数（style 1）或偏好（style 2）为所选批次推荐整张表（VIP，或用掉一次免费次数） */
    Object recommend(Req req) {
        JSONObject user = user(req);
        score(user);
        if (!AdmissionApi.mayPredict(store, user) && !Admissions.use(store, user, 7)) {
            throw new ApiException("智能填报是VIP服务，请先开通VIP");
        }
        String levelIds = req.param("levelIds", String.valueOf(level(req, user)));
        boolean byMajors = "2".equals(req.param("style"));
        synchronized (this) {
            JSONObject plan = create(user, 2, 1, Integer.parseInt(levelIds.split(",")[0].trim()));
            plan.put("params", params(user, req, levelIds));
            JSONArray program = new JSONArray();
            for (String l : split(levelIds)) {
                program.add(recommendBatch(user, Integer.parseInt(l), plan.getJSONObject("params"), byMajors));
            }
            program.sort(Comparator.comparingInt(b -> ((JSONObject) b).getIntValue("level")));
            plan.put("program", program);
            return view(user, plan, program);
        }
    }

    /** 已保存方案按现在的成绩再推荐一次（结果进 work，保存时才替换） */
    Object modify(Req req) {
        JSONObject user = user(req);
        JSONObject plan = plan(user, req.param("id"));
        synchronized (this) {
            checkEditable(plan);
            plan.getJSONObject("params").put("score", String.valueOf(Admissions.score(store, user)));
            JSONArray program = new JSONArray();
            for (Object b : plan.getJSONArray("program")) {
                program.add(recommendBatch(user, ((JSONObject) b).getIntValue("level"), plan.getJSONObject("params"), false));
            }
            if (program.isEmpty()) {
                program.add(recommendBatch(user, level(req, user), plan.getJSONObject("params"), false));
            }
            plan.put(plan.getBooleanValue("completed") ? "work" : "program", program);
            return view(user, plan, program);
        }
    }

    /** 一个志愿的候选院校：概率在该志愿那一类区间里、离区间中点近的在前，分页 */
    Object universityList(Req req) {
        JSONObject user = user(req);
        int level = level(req, user);
        int score = score(user);
        int type = adviceOf(user, level, req.intParam("willingIndex", 1) - 1);
        List<JSONObject> rows = Admissions.rows(store, user, null, level);
        rows.sort(Comparator.comparingInt(r -> distance(Admissions.probability(score, Admissions.predictedMin(store, r)), type)));
        JSONArray list = new JSONArray();
        for (JSONObject row : AdmissionApi.slice(rows, AdmissionApi.page(req), AdmissionApi.size(req))) {
            list.add(collegeItem(user, row));
        }
        JSONObject result = new JSONObject(true);
        result.put("total", rows.size());
        result.put("list", list);
        return result;
    }

    /** 候选院校（RecommendSchoolInfo.ListBean 与 WishCollegeItem） */
    JSONObject collegeItem(JSONObject user, JSONObject row) {
        JSONObject u = AdmissionApi.university(store, row);
        Integer p = AdmissionApi.probability(Admissions.score(store, user), Admissions.predictedMin(store, row));
        JSONObject item = new JSONObject(true);
        item.put("universityId", AdmissionApi.planId(row));
        item.put("refUniversityId", u.getString("id"));
        item.put("name", u.getString("name"));
        item.put("code", u.getString("code"));
        item.put("logo", AdmissionApi.logo(u));
        item.put("location", u.getIntValue("provinceId"));
        JSONArray tags = new JSONArray();
        String[] names = u.getString("tags").split(",");
        for (int i = 0; i < names.length && i < u.getJSONArray("tagIds").size(); i++) {
            JSONObject tag = new JSONObject(true);
            tag.put("id", u.getJSONArray("tagIds").getIntValue(i));
            tag.put("name", names[i]);
            tags.add(tag);
        }
        item.put("tags", tags);
        item.put("enrollment", row.getIntValue("plan"));
        item.put("probability", p);
        item.put("adviceType", p == null ? null : Admissions.adviceType(p));
        item.put("level", row.getIntValue("l"));
        item.put("obeyDispensing", true);
        return item;
    }

    /** 把院校放进方案某志愿（从 1 起），专业按推荐取满；outer=1 时回整张表，否则回这个志愿 */
    Object selectUniversity(Req req) {
        JSONObject user = user(req);
        JSONObject plan = plan(user, req.param("id"));
        int level = level(req, user);
        int index = req.intParam("willingIndex", 1) - 1;
        JSONObject row = AdmissionApi.row(store, user, req.need("universityId", "请选择院校"), level);
        if (row == null) {
            throw new ApiException("院校今年在该批次没有招生计划");
        }
        synchronized (this) {
            checkEditable(plan);
            JSONArray program = editable(plan);
            JSONObject batch = null;
            for (Object b : program) {
                if (((JSONObject) b).getIntValue("level") == level) {
                    batch = (JSONObject) b;
                }
            }
            if (batch == null) {
                batch = new JSONObject(true);
                batch.put("level", level);
                batch.put("university", new JSONArray());
                program.add(batch);
            }
            JSONObject slot = new JSONObject(true);
            slot.put("index", index);
            slot.put("universityId", AdmissionApi.planId(row));
            slot.put("obeyDispensing", true);
            slot.put("major", pickMajors(row, layout(user, level).getIntValue("majorNum"), split(plan.getJSONObject("params").getString("majorIds"))));
            place(batch.getJSONArray("university"), slot);
            plan.put("lastUpdated", System.currentTimeMillis());
            return "1".equals(req.param("outer")) ? view(user, plan, program) : college(user, plan, level, slot);
        }
    }

    /** 院校在该批次历年的录取数与最低分线差 */
    Object trend(Req req) {
        JSONObject user = user(req);
        JSONObject row = AdmissionApi.row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        JSONArray datas = new JSONArray();
        if (row != null) {
            for (Object o : row.getJSONArray("y")) {
                JSONArray y = (JSONArray) o;
                JSONObject d = new JSONObject(true);
                d.put("year", y.getIntValue(0));
                d.put("luqushu", y.getIntValue(2));
                d.put("zuidixiancha", y.getIntValue(3) - AdmissionApi.line(store, row, y.getIntValue(0)));
                datas.add(d);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("universityId", req.param("universityId"));
        result.put("datas", datas);
        return result;
    }

    // ---------------------------------------------------------------- 编辑器里的搜索

    /** 该批次的院校：按名称、冲稳保（adviceTypes）筛，按排名（universityLine 按概率从高到低），分页 */
    Object searchUniversities(Req req, boolean byLine) {
        JSONObject user = user(req);
        int level = level(req, user);
        int score = Admissions.score(store, user);
        Set<String> advice = split(req.param("adviceTypes"));
        String keyword = req.param("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level)) {
            JSONObject u = AdmissionApi.university(store, row);
            Integer p = AdmissionApi.probability(score, Admissions.predictedMin(store, row));
            if ((keyword == null || u.getString("name").contains(keyword))
                    && (advice.isEmpty() || (p != null && advice.contains(String.valueOf(Admissions.adviceType(p)))))) {
                found.add(row);
            }
        }
        if (byLine && score > 0) {
            found.sort(Comparator.comparingInt(r -> Admissions.predictedMin(store, r)));
        } else {
            found.sort(Comparator.comparingInt(r -> AdmissionApi.university(store, r).getIntValue("generalRank")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : AdmissionApi.slice(found, AdmissionApi.page(req), AdmissionApi.size(req))) {
            list.add(collegeItem(user, row));
        }
        JSONObject result = new JSONObject(true);
        result.put("total", found.size());
        result.put("list", list);
        return result;
    }

    /** 院校在该批次的专业：按名称、所给专业 id 筛，分页（WishMajorInfo） */
    Object majorLine(Req req) {
        JSONObject user = user(req);
        JSONObject row = AdmissionApi.row(store, user, req.need("universityId", "缺少参数universityId"), level(req, user));
        if (row == null) {
            throw new ApiException("院校今年在该批次没有招生计划");
        }
        JSONObject u = AdmissionApi.university(store, row);
        Set<String> ids = split(req.param("majorIds"));
        String keyword = req.param("keyword");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : u.getJSONArray("majors")) {
            String majorId = ((JSONArray) o).getString(0);
            JSONObject m = major(user, row, u, majorId, 0, AdmissionApi.planId(row), null);
            if ((ids.isEmpty() || ids.contains(majorId)) && (keyword == null || m.getString("name").contains(keyword))) {
                m.put("majorRejected", 0);
                found.add(m);
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("total", found.size());
        result.put("list", new JSONArray(new ArrayList<>(AdmissionApi.slice(found, AdmissionApi.page(req), AdmissionApi.size(req)))));
        return result;
    }

    Object refUniversity(Req req) {
        req.user();
        String id = req.need("universityId", "缺少参数universityId");
        JSONObject u = LibraryApi.university(store, AdmissionApi.ref(store, id));
        if (u == null) {
            throw new ApiException("院校不存在");
        }
        JSONObject result = new JSONObject(true);
        result.put("universityId", id);
        result.put("refUniversityId", u.getString("id"));
        result.put("name", u.getString("name"));
        return result;
    }

    // ---------------------------------------------------------------- 方案

    /** 我的方案（保存过的；v3 的自选方案边填边存也列出），可按批次（levelId）或来源（source）筛，新的在前 */
    Object index(Req req, int version) {
        JSONObject user = req.user();
        int level = req.intParam("levelId", 0);
        int source = req.intParam("source", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject plan : plans(user)) {
            if (plan.getIntValue("version") == version && (plan.getBooleanValue("completed") || plan.getIntValue("source") == 2)
                    && (level == 0 || plan.getIntValue("level") == level) && (source == 0 || plan.getIntValue("source") == source)) {
                list.add(item(user, plan));
            }
        }
        list.sort(Comparator.comparingLong(p -> -p.getLongValue("lastUpdated")));
        JSONObject result = new JSONObject(true);
        result.put("total", list.size());
        if (version == 3) {
            result.put("membership", Admissions.membershipV3(store, user));
        }
        result.put("list", new JSONArray(new ArrayList<>(list)));
        return result;
    }

    Object show(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plan(user, req.param("id"));
        synchronized (this) {
            return view(user, plan, plan.getJSONArray("program"));
        }
    }

    /** 保存完整编辑器的方案：有 id 时改它，否则新建 */
    Object save(Req req) {
        JSONObject user = req.user();
        JSONArray program = parseProgram(user, req.need("program", "志愿方案不能为空"));
        String name = req.need("name", "请输入方案名称");
        String levelIds = req.param("levelIds", req.param("levelId", ""));
        JSONObject plan = req.param("id") == null ? null : plan(user, req.param("id"));
        synchronized (this) {
            if (plan == null) {
                plan = create(user, 2, req.intParam("source", 1), program.isEmpty() ? 0 : program.getJSONObject(0).getIntValue("level"));
            }
            checkEditable(plan);
            plan.put("name", name);
            plan.put("source", req.intParam("source", plan.getIntValue("source")));
            plan.put("completed", true);
            JSONObject params = params(user, req, levelIds.isEmpty() ? plan.getString("level") : levelIds);
            plan.put("params", params);
            store(plan, program);
            return idOf(plan);
        }
    }

    /** 快速方案、AI 方案与 v3 自选方案：isCompleted=0 且没有 id 时新建并回 id；有 program 时保存 */
    Object update(Req req, int version) {
        JSONObject user = req.user();
        String id = req.param("id");
        JSONObject plan = id == null || "0".equals(id) ? null : plan(user, id);
        JSONArray program = req.param("program") == null ? null : parseProgram(user, req.param("program"));
        synchronized (this) {
            if (plan == null) {
                plan = create(user, version, req.intParam("source", 2), level(req, user));
            }
            checkEditable(plan);
            if (program != null) {
                store(plan, program);
            }
            if ("1".equals(req.param("isCompleted"))) {
                plan.put("completed", true);
            }
            plan.putIfAbsent("name", Admissions.levelName(Admissions.project(store, user), plan.getIntValue("level"))
                    + (plan.getIntValue("source") == 1 ? "推荐方案" : "自选方案") + plan.getIntValue("id"));
            plan.put("lastUpdated", System.currentTimeMillis());
            return idOf(plan);
        }
    }

    /** v3：把一个志愿（singlePlanStr）写进方案的第 willingIndex 个（从 1 起） */
    Object updateOfIndex(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plan(user, req.param("id"));
        int level = level(req, user);
        int index = req.intParam("willingIndex", 1) - 1;
        JSONObject single;
        try {
            single = JSON.parseObject(req.need("singlePlanStr", "请选择院校"));
        } catch (Exception e) {
            throw new ApiException("志愿格式错误");
        }
        single.put("index", index);
        JSONObject slot = slot(user, level, single);
        if (slot == null) {
            throw new ApiException("请选择院校");
        }
        synchronized (this) {
            checkEditable(plan);
            JSONArray program = plan.getJSONArray("program");
            JSONObject batch = program.isEmpty() ? null : program.getJSONObject(0);
            if (batch == null) {
                batch = new JSONObject(true);
                batch.put("level", level);
                batch.put("university", new JSONArray());
                program.add(batch);
            }
            place(batch.getJSONArray("university"), slot);
            store(plan, program);
            return idOf(plan);
        }
    }

    Object delete(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plan(user, req.param("id"));
        synchronized (this) {
            int status = plan.getIntValue("status");
            if (status == 11 || status == 13 || status == 29) {
                throw new ApiException(status == 29 ? "已参保的方案不能删除" : "审核中的方案不能删除");
            }
            plans.get(user.getString("id")).remove(plan.getIntValue("id"));
            return idOf(plan);
        }
    }

    /** v3：AI 方案与自选方案各自最后修改的时间（没有时为 0） */
    Object lastUpdated(Req req) {
        JSONObject user = req.user();
        long ai = 0;
        long custom = 0;
        for (JSONObject plan : plans(user)) {
            if (plan.getIntValue("version") != 3) {
                continue;
            }
            if (plan.getIntValue("source") == 1 && plan.getBooleanValue("completed")) {
                ai = Math.max(ai, plan.getLongValue("lastUpdated"));
            } else if (plan.getIntValue("source") == 2) {
                custom = Math.max(custom, plan.getLongValue("lastUpdated"));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("aiLastUpdated", ai);
        result.put("customLastUpdated", custom);
        return result;
    }

    /** v3：方案第 willingIndex 个志愿（从 1 起）已选的专业 */
    Object getMajors(Req req) {
        JSONObject user = req.user();
        JSONObject plan = plan(user, req.param("id"));
        int index = req.intParam("willingIndex", 1) - 1;
        JSONArray majors = new JSONArray();
        synchronized (this) {
            for (Object b : plan.getJSONArray("program")) {
                JSONObject batch = (JSONObject) b;
                for (Object c : batch.getJSONArray("university")) {
                    JSONObject slot = (JSONObject) c;
                    if (slot.getIntValue("index") == index) {
                        majors = college(user, plan, batch.getIntValue("level"), slot).getJSONArray("major");
                    }
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("majors", majors);
        return result;
    }
}

// Stands in for the app's server: the v3 admission prediction (batches, standing per batch, predicted colleges and majors, per-slot ranges and candidates, one college's prediction, analyses, evaluation, unlocking a college) in the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * v3 录取预测：按用户的省份、科类与存下的成绩，从录取行与批次线（见 {@link Admissions}，院校与专业的计算同 {@link AdmissionApi}）算出
 * 各批次的位置、各院校（或院校的专业）的预测分数区间、位次区间与概率、每个志愿推荐的概率区间与候选院校、单个院校的预测详解与分析图表。
 * <p>
 * 收费项目里，预测详解只对会员、已付费解锁该院校的用户（解锁只由已支付的订单给，这里不会发生），或用一次免费次数（功能类型 16）
 * 查看过该院校的用户可见；其余的行不给区间。解锁一所院校的商品（biz/item/university/item.json）只建未支付的订单。
 */
public class PredictApi implements Api {

    /** 各建议类型推荐的概率区间（与 Admissions.adviceType 的分界一致）：1 冲、2 稳、3 保、4 垫 */
    static final int[][] RANGES = {{0, 0}, {10, 35}, {35, 65}, {65, 85}, {85, 99}};
    static final int FREE_TYPE = 16;

    private final PlanApi plans;
    private Store store;
    /** 用户 id -> 用免费次数看过的计划侧院校 id */
    private final Map<String, Set<String>> viewed = new HashMap<>();
    /** 用户 id -> 解锁院校的订单 {id, universityId, price, status, dateCreated} */
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private long nextOrderId = 7000001;

    public PredictApi(PlanApi plans) {
        this.plans = plans;
    }

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/3.0/apply4college/custom/levels.json", this::levels);
        server.route("/api/3.0/apply4college/custom/index.json", this::standing);
        server.route("/api/3.0/apply4college/custom/flatUniversities.json", req -> flat(req, false, null));
        server.route("/api/3.0/apply4college/custom/flatMajorUniversities.json", req -> flat(req, true, null));
        server.route("/api/3.0/apply4college/predict/searchUniversity.json",
                req -> flat(req, false, req.need("keyword", "请输入院校名称")));
        server.route("/api/3.0/apply4college/predict/searchMajorUniversity.json",
                req -> flat(req, true, req.need("keyword", "请输入专业名称")));
        server.route("/api/3.0/apply4college/predict/recommendRange.json", this::recommendRange);
        server.route("/api/3.0/apply4college/predict/universityPredictDetail.json", this::predictDetail);
        server.route("/api/3.0/apply4college/predict/universityWithWillingIndex.json", req -> candidates(req, false));
        server.route("/api/3.0/apply4college/predict/majorUniversityWithWillingIndex.json", req -> candidates(req, true));
        server.route("/api/3.0/university/evaluation.json", this::evaluation);
        server.route("/api/3.0/biz/apply4college/recommend/enrollmentOfUniversity.json", this::enrollment);
        server.route("/api/2.0/biz/apply4college/recommend/enrollmentOfUniversity.json", this::enrollment);
        server.route("/api/3.0/biz/apply4college/recommend/admissionAnalyse.json", this::admissionAnalyse);
        server.route("/api/3.0/biz/apply4college/recommend/admissionAnalyseV2.json", this::admissionAnalyseV2);
        server.route("/api/3.0/biz/apply4college/recommend/dataAnalyse.json", this::dataAnalyse);
        server.route("/api/3.0/biz/item/university/item.json", this::unlockItem);
        server.route("/api/3.0/universityRecord/index.json", this::records);
    }

    // ---------------------------------------------------------------- 共用

    private JSONObject user(Req req) {
        JSONObject user = req.user();
        if (Admissions.project(store, user) == null) {
            throw new ApiException(410202, "你所在的省份暂未开通，数据源准备中");
        }
        return user;
    }

    private synchronized boolean paid(JSONObject user, String planId) {
        for (JSONObject order : orders.getOrDefault(user.getString("id"), new ArrayList<>())) {
            if (order.getString("universityId").equals(planId) && MemberApi.PAID.equals(order.getString("status"))) {
                return true;
            }
        }
        return false;
    }

    /** 能看该院校的预测详解：免费项目、会员、已付费解锁或用免费次数看过 */
    private boolean visible(JSONObject user, String planId) {
        if (AdmissionApi.mayPredict(store, user) || paid(user, planId)) {
            return true;
        }
        synchronized (this) {
            return viewed.getOrDefault(user.getString("id"), new HashSet<>()).contains(planId);
        }
    }

    private JSONObject row(Req req, JSONObject user) {
        JSONObject row = AdmissionApi.row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        if (row == null) {
            throw new ApiException(410202, "该院校在本批次的录取数据准备中");
        }
        return row;
    }

    /** 近几年（最低分 - 当年批次线）加上今年参考的批次线，得到的预测最低分区间 [低, 高] */
    private int[] scoreRange(JSONObject row, int offset) {
        int latest = AdmissionApi.line(store, row, row.getJSONArray("y").getJSONArray(0).getIntValue(0));
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (Object o : row.getJSONArray("y")) {
            JSONArray y = (JSONArray) o;
            int v = latest + y.getIntValue(3) - AdmissionApi.line(store, row, y.getIntValue(0)) + offset;
            low = Math.min(low, v);
            high = Math.max(high, v);
        }
        return new int[]{low, high};
    }

    /** 近几年最低位次的区间 [小, 大] */
    private static int[] positionRange(JSONObject row) {
        int low = Integer.MAX_VALUE;
        int high = Integer.MIN_VALUE;
        for (Object o : row.getJSONArray("y")) {
            int v = ((JSONArray) o).getIntValue(6);
            low = Math.min(low, v);
            high = Math.max(high, v);
        }
        return new int[]{low, high};
    }

    private static String range(int[] r, String unit) {
        return r[0] == r[1] ? r[0] + unit : r[0] + "-" + r[1] + unit;
    }

    /** 概率区间：分数对预测区间高、低两端的概率 */
    private static String probabilityRange(int score, int[] scores) {
        if (score <= 0) {
            return "-";
        }
        int low = Admissions.probability(score, scores[1]);
        int high = Admissions.probability(score, scores[0]);
        return low == high ? low + "%" : low + "%-" + high + "%";
    }

    private JSONArray tags(JSONObject u) {
        JSONArray out = new JSONArray();
        for (Object id : u.getJSONArray("tagIds")) {
            JSONObject tag = RegionApi.find(store.seedObject("features.json").getJSONArray("universityTags"), "id", String.valueOf(id));
            if (tag != null) {
                JSONObject item = new JSONObject(true);
                item.put("id", tag.getIntValue("id"));
                item.put("name", tag.getString("name"));
                out.add(item);
            }
        }
        return out;
    }

    /** 解锁一所院校的价格（分） */
    private JSONObject unlock() {
        return store.seedObject("batches.json").getJSONObject("unlock");
    }

    /** 省份、类型、标签筛选（provinceIds、universityTypeIds、universityTagIds：逗号分隔的 id，空时不筛） */
    private static boolean filtered(JSONObject u, Req req) {
        Set<String> provinces = LibraryApi.ids(req, "provinceIds");
        Set<String> types = LibraryApi.ids(req, "universityTypeIds");
        Set<String> tags = LibraryApi.ids(req, "universityTagIds");
        if (!provinces.isEmpty() && !provinces.contains(u.getString("provinceId"))) {
            return false;
        }
        if (!types.isEmpty() && !types.contains(u.getString("universityTypeId"))) {
            return false;
        }
        if (tags.isEmpty()) {
            return true;
        }
        for (Object t : u.getJSONArray("tagIds")) {
            if (tags.contains(String.valueOf(t))) {
                return true;
            }
        }
        return false;
    }

    /** 批次的志愿布局 */
    private JSONObject slots(JSONObject user, int level) {
        return AdmissionApi.slots(store, user.getIntValue("provinceId"), level);
    }

    private int level(Req req, JSONObject user) {
        int level = req.intParam("levelId", 0);
        if (level <= 0) {
            List<JSONObject> levels = AdmissionApi.levelsWithRows(store, user);
            level = levels.isEmpty() ? 0 : levels.get(0).getIntValue("level");
        }
        return level;
    }

    // ---------------------------------------------------------------- 批次与位置

    /** 预测的批次标签：用户项目里有录取数据的批次，及每个志愿可填的专业数 */
    Object levels(Req req) {
        JSONObject user = user(req);
        JSONArray details = new JSONArray();
        for (JSONObject level : AdmissionApi.levelsWithRows(store, user)) {
            JSONObject item = new JSONObject(true);
            item.put("level", level.getIntValue("level"));
            item.put("levelName", level.getString("levelName"));
            item.put("planId", 0);
            item.put("majorCount", slots(user, level.getIntValue("level")).getIntValue("majorNum"));
            details.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("details", details);
        return result;
    }

    /** 用户在各批次的位置：超线分、超线的计划数；评价取分数够得着的最高批次（都够不着时取最低批次） */
    Object standing(Req req) {
        JSONObject user = user(req);
        JSONObject card = Admissions.scoreCard(store, user);
        int score = Admissions.score(store, user);
        int rank = card == null ? 0 : card.getIntValue("rank");
        JSONArray datas = new JSONArray();
        JSONObject chosen = null;
        for (JSONObject level : AdmissionApi.levelsWithRows(store, user)) {
            int l = level.getIntValue("level");
            int line = AdmissionApi.latestLine(store, user, l);
            int over = 0;
            int colleges = 0;
            if (score > 0) {
                for (JSONObject row : Admissions.rows(store, user, null, l)) {
                    if (Admissions.predictedMin(store, row) <= score) {
                        over += row.getIntValue("plan");
                        colleges++;
                    }
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("level", l);
            item.put("levelName", level.getString("levelName"));
            item.put("originLevel", l);
            item.put("score", score);
            item.put("overLine", score > 0 ? score - line : 0);
            item.put("rank", rank);
            item.put("overEnrollment", over);
            item.put("inEnrollment", over > 0);
            item.put("_line", line);
            item.put("_colleges", colleges);
            datas.add(item);
            if (chosen == null || score > 0 && score >= line && chosen.getIntValue("overLine") < 0) {
                chosen = item;
            }
        }
        JSONObject envaluation = new JSONObject(true);
        if (chosen != null) {
            int overLine = chosen.getIntValue("overLine");
            envaluation.put("score", String.valueOf(score));
            envaluation.put("scoreName", "我的分数");
            envaluation.put("levelLine", String.valueOf(chosen.getIntValue("_line")));
            envaluation.put("levelLineName", chosen.getString("levelName") + "线");
            envaluation.put("overLine", score <= 0 ? "-" : (overLine >= 0 ? "+" : "") + overLine);
            envaluation.put("rank", rank > 0 ? String.valueOf(rank) : "-");
            envaluation.put("rankName", "我的位次");
            envaluation.put("enrollmentCount", String.valueOf(chosen.getIntValue("overEnrollment")));
            envaluation.put("enrollmentCountName", "超线计划");
            envaluation.put("overEnrollmentLineName", "可报院校" + chosen.getIntValue("_colleges") + "所");
        }
        for (Object o : datas) {
            ((JSONObject) o).remove("_line");
            ((JSONObject) o).remove("_colleges");
        }
        JSONObject result = new JSONObject(true);
        result.put("datas", datas);
        result.put("envaluation", envaluation);
        result.put("membership", Admissions.membershipV3(store, user));
        return result;
    }

    // ---------------------------------------------------------------- 预测列表

    /** PredictSchoolInfo 的一行：院校（major 不为 null 时为院校的一个专业）；看不到详解的行不给区间 */
    private JSONObject predictItem(JSONObject user, JSONObject row, JSONArray major) {
        JSONObject project = Admissions.project(store, user);
        JSONObject u = AdmissionApi.university(store, row);
        String planId = AdmissionApi.planId(row);
        boolean visible = visible(user, planId);
        int[] scores = scoreRange(row, major == null ? 0 : major.getIntValue(3));
        JSONObject item = new JSONObject(true);
        item.put("universityId", planId);
        item.put("refUniversityId", u.getString("id"));
        item.put("code", u.getString("code"));
        item.put("level", row.getIntValue("l"));
        item.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
        item.put("logo", AdmissionApi.logo(u));
        item.put("universityTypeName", u.getString("universityTypeName"));
        item.put("tags", tags(u));
        item.put("price", unlock().getIntValue("price") / 100.0);
        item.put("visible", visible);
        item.put("hasRight", visible);
        item.put("name", major == null ? u.getString("name") : AdmissionApi.majorName(store, major.getString(0)));
        item.put("universityEnrollmentName", major == null ? null : u.getString("name"));
        if (visible) {
            item.put("scoreRange", range(scores, "分"));
            item.put("positionRange", range(positionRange(row), "位"));
            item.put("probability", probabilityRange(Admissions.score(store, user), scores));
        } else {
            item.put("scoreRange", "**");
            item.put("positionRange", "**");
            item.put("probability", "**");
        }
        item.put("_min", scores[0] + scores[1]);
        return item;
    }

    /**
     * 预测的院校（或院校的专业）：某批次按省份、类型、标签筛（flat），或所有批次按关键字搜（keyword：院校名或专业名）；
     * 预测最低分高的在前，分页。range 是用户录取概率在 10%-90% 之间的预测分数段。
     */
    Object flat(Req req, boolean majors, String keyword) {
        JSONObject user = user(req);
        int level = keyword == null ? level(req, user) : 0;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level)) {
            JSONObject u = AdmissionApi.university(store, row);
            if (!filtered(u, req)) {
                continue;
            }
            if (!majors) {
                if (keyword == null || u.getString("name").contains(keyword)) {
                    found.add(predictItem(user, row, null));
                }
                continue;
            }
            for (Object o : u.getJSONArray("majors")) {
                JSONArray m = (JSONArray) o;
                if (keyword == null || AdmissionApi.majorName(store, m.getString(0)).contains(keyword)) {
                    found.add(predictItem(user, row, m));
                }
            }
        }
        found.sort(Comparator.comparingInt(i -> -i.getIntValue("_min")));
        JSONArray list = new JSONArray();
        for (JSONObject item : AdmissionApi.slice(found, AdmissionApi.page(req), AdmissionApi.size(req))) {
            item.remove("_min");
            list.add(item);
        }
        int score = Admissions.score(store, user);
        JSONObject result = new JSONObject(true);
        result.put("list", list);
        result.put("total", found.size());
        result.put("range", score <= 0 ? "请先完善成绩" : "预测分数线" + (score - 18) + "-" + (score + 18) + "分的院校与你的分数最匹配");
        result.put("showPredictedScore", Admissions.predictedLineComplete(store, user) < 100);
        return result;
    }

    // ---------------------------------------------------------------- 志愿的推荐区间与候选

    /** 批次里每个志愿推荐的概率区间（按 batches.json 里该志愿的冲稳保）、落在区间里的院校数，及用户该批次自选方案里已填的院校与专业 */
    Object recommendRange(Req req) {
        JSONObject user = user(req);
        int level = level(req, user);
        int planId = req.intParam("planId", 0);
        int score = Admissions.score(store, user);
        String[] advice = slots(user, level).getString("adviceTypeIds").split(",");
        List<JSONObject> rows = Admissions.rows(store, user, null, level);
        JSONObject table = null;
        for (JSONObject p : plans.plans(user)) {
            if (p.getIntValue("version") == 3 && p.getIntValue("source") == 2 && p.getIntValue("level") == level
                    && (table == null || p.getLongValue("lastUpdated") >= table.getLongValue("lastUpdated"))) {
                table = p;
            }
        }
        Map<Integer, JSONObject> chosen = new HashMap<>();
        synchronized (plans) {
            for (Object b : table == null ? new JSONArray() : table.getJSONArray("program")) {
                for (Object c : ((JSONObject) b).getJSONArray("university")) {
                    chosen.put(((JSONObject) c).getIntValue("index"), plans.college(user, table, level, (JSONObject) c));
                }
            }
        }
        JSONArray datas = new JSONArray();
        for (int i = 0; i < advice.length; i++) {
            int[] band = RANGES[Integer.parseInt(advice[i].trim())];
            int count = 0;
            for (JSONObject row : rows) {
                Integer p = AdmissionApi.probability(score, Admissions.predictedMin(store, row));
                if (p != null && p >= band[0] && p <= band[1]) {
                    count++;
                }
            }
            JSONObject item = new JSONObject(true);
            item.put("planId", planId);
            item.put("willingIndex", i + 1);
            item.put("min", band[0]);
            item.put("max", band[1]);
            item.put("universityNum", count);
            JSONObject college = chosen.get(i);
            item.put("isSelected", college != null);
            item.put("universityName", college == null ? null : college.getString("name"));
            item.put("unversityId", college == null ? null : college.getString("universityId"));
            item.put("universityRelationshipId", college == null ? null : college.getString("refUniversityId"));
            JSONArray majors = new JSONArray();
            for (Object o : college == null ? new JSONArray() : college.getJSONArray("major")) {
                JSONObject m = (JSONObject) o;
                JSONObject major = new JSONObject(true);
                major.put("name", m.getString("name"));
                major.put("code", m.getString("code"));
                major.put("majorIndex", m.getIntValue("index"));
                major.put("enrollment", m.getIntValue("enrollment"));
                majors.add(major);
            }
            item.put("majors", majors);
            datas.add(item);
        }
        JSONObject membership = Admissions.membership(store, user, FREE_TYPE);
        JSONObject result = new JSONObject(true);
        result.put("planId", planId > 0 ? String.valueOf(planId) : null);
        result.put("memberShip", membership);
        result.put("datas", datas);
        return result;
    }

    /** "61%-70%" -> {61, 70}；空或“按推荐”时为 null */
    private static int[] parseRange(String s) {
        if (s == null || !s.contains("-")) {
            return null;
        }
        String[] parts = s.replace("%", "").split("-");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 一个志愿的候选院校（或院校的专业）：用户概率落在所选区间（没选时为该志愿推荐的区间）里，按省份、类型、标签筛，概率低的在前，分页 */
    Object candidates(Req req, boolean majors) {
        JSONObject user = user(req);
        int level = level(req, user);
        int score = Admissions.score(store, user);
        if (score <= 0) {
            throw new ApiException("请先完善成绩");
        }
        int[] band = parseRange(req.param("probabilityRange"));
        if (band == null) {
            String[] advice = slots(user, level).getString("adviceTypeIds").split(",");
            int index = Math.max(1, Math.min(advice.length, req.intParam("willingIndex", 1)));
            band = RANGES[Integer.parseInt(advice[index - 1].trim())];
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level)) {
            JSONObject u = AdmissionApi.university(store, row);
            if (!filtered(u, req)) {
                continue;
            }
            JSONArray offered = u.getJSONArray("majors");
            for (int i = 0; i < (majors ? offered.size() : 1); i++) {
                JSONArray m = majors ? offered.getJSONArray(i) : null;
                int min = m == null ? Admissions.predictedMin(store, row) : AdmissionApi.majorMin(store, row, m);
                int p = Admissions.probability(score, min);
                if (p < band[0] || p > band[1]) {
                    continue;
                }
                int[] scores = scoreRange(row, m == null ? 0 : m.getIntValue(3));
                JSONObject item = new JSONObject(true);
                item.put("universityId", AdmissionApi.planId(row));
                item.put("refUniversityId", u.getString("id"));
                item.put("name", m == null ? u.getString("name") : u.getString("name") + "·" + AdmissionApi.majorName(store, m.getString(0)));
                item.put("code", u.getString("code"));
                item.put("logo", AdmissionApi.logo(u));
                item.put("location", u.getIntValue("provinceId"));
                item.put("tags", tags(u));
                item.put("probability", p);
                item.put("adviceType", Admissions.adviceType(p));
                item.put("pridictRange", range(scores, "分"));
                item.put("enrollment", m == null ? row.getIntValue("plan") : AdmissionApi.majorEnrollment(row, offered.size(), i));
                item.put("majorId", m == null ? null : m.getString(0));
                found.add(item);
            }
        }
        found.sort(Comparator.comparingInt(i -> i.getIntValue("probability")));
        JSONObject result = new JSONObject(true);
        result.put("list", new JSONArray(new ArrayList<>(AdmissionApi.slice(found, AdmissionApi.page(req), AdmissionApi.size(req)))));
        result.put("total", found.size());
        result.put("showPredictedScore", Admissions.predictedLineComplete(store, user) < 100);
        return result;
    }

    // ---------------------------------------------------------------- 一所院校

    /**
     * 一所院校的预测详解：预测分数、位次、概率区间与建议，历年录取人数、线差、位次及其波动与系数。
     * 看不到时只给 visible=false；useFreeTimes=1 时用掉一次免费次数（功能类型 16）后记为看过，没有次数时失败。
     */
    Object predictDetail(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        String planId = AdmissionApi.planId(row);
        if (!visible(user, planId) && req.intParam("useFreeTimes", 0) == 1) {
            if (!Admissions.use(store, user, FREE_TYPE)) {
                throw new ApiException("免费次数已用完，开通VIP或解锁后查看");
            }
            synchronized (this) {
                viewed.computeIfAbsent(user.getString("id"), k -> new HashSet<>()).add(planId);
            }
        }
        boolean visible = visible(user, planId);
        JSONObject result = new JSONObject(true);
        result.put("visible", visible);
        result.put("showPredictedScore", Admissions.predictedLineComplete(store, user) < 100);
        if (!visible) {
            result.put("advice", "解锁后查看该院校的录取预测");
            result.put("positionRange", "**");
            result.put("scoreRange", "**");
            result.put("probabilityRange", "**");
            result.put("mLevelData", new JSONArray());
            result.put("hLevelData", new JSONArray());
            return result;
        }
        int score = Admissions.score(store, user);
        int[] scores = scoreRange(row, 0);
        result.put("positionRange", range(positionRange(row), "位"));
        result.put("scoreRange", range(scores, "分"));
        result.put("probabilityRange", probabilityRange(score, scores));
        if (score <= 0) {
            result.put("advice", "完善成绩后给出填报建议");
        } else {
            int p = Admissions.probability(score, Admissions.predictedMin(store, row));
            int diff = score - Admissions.predictedMin(store, row);
            result.put("advice", "你的分数比该校预测最低分" + (diff >= 0 ? "高" + diff : "低" + (-diff)) + "分，录取概率约" + p
                    + "%，建议作为“" + AdmissionApi.ADVICE_NAMES[Admissions.adviceType(p)] + "”的志愿");
        }
        // 历年：从早到晚，波动为与上一年的差
        JSONArray years = row.getJSONArray("y");
        JSONArray mLevel = new JSONArray();
        JSONArray hLevel = new JSONArray();
        double sumAdmitted = 0;
        double sumGap = 0;
        double sumRank = 0;
        for (Object o : years) {
            JSONArray y = (JSONArray) o;
            sumAdmitted += y.getIntValue(2);
            sumGap += y.getIntValue(3) - AdmissionApi.line(store, row, y.getIntValue(0));
            sumRank += y.getIntValue(6);
        }
        int n = years.size();
        JSONArray previous = null;
        for (int i = n - 1; i >= 0; i--) {
            JSONArray y = years.getJSONArray(i);
            int gap = y.getIntValue(3) - AdmissionApi.line(store, row, y.getIntValue(0));
            JSONObject m = new JSONObject(true);
            m.put("year", y.getString(0));
            m.put("luqurenshu", y.getString(2));
            m.put("zuidixiancha", String.valueOf(gap));
            m.put("zuidiweici", y.getString(6));
            if (previous == null) {
                m.put("renshubodong", "-");
                m.put("xianchabodong", "-");
                m.put("weicibodong", "-");
            } else {
                int prevGap = previous.getIntValue(3) - AdmissionApi.line(store, row, previous.getIntValue(0));
                m.put("renshubodong", signed(y.getIntValue(2) - previous.getIntValue(2)));
                m.put("xianchabodong", signed(gap - prevGap));
                m.put("weicibodong", signed(y.getIntValue(6) - previous.getIntValue(6)));
            }
            mLevel.add(m);
            JSONObject h = new JSONObject(true);
            h.put("year", y.getString(0));
            h.put("luquxishu", String.format("%.2f", y.getIntValue(2) / (sumAdmitted / n)));
            h.put("xianchaxishu", String.format("%.2f", sumGap == 0 ? 1.0 : gap / (sumGap / n)));
            h.put("weicixishu", String.format("%.2f", y.getIntValue(6) / (sumRank / n)));
            h.put("paimingxishu", String.format("%.2f", y.getIntValue(2) / (double) y.getIntValue(1)));
            hLevel.add(h);
            previous = y;
        }
        result.put("mLevelData", mLevel);
        result.put("hLevelData", hLevel);
        return result;
    }

    private static String signed(int v) {
        return v > 0 ? "+" + v : String.valueOf(v);
    }

    /** 院校的评价：从院校库算出所在地区、排名、热门专业（分差最高的三个）、就业、地区优势、属性 */
    Object evaluation(Req req) {
        JSONObject u = LibraryApi.university(store, AdmissionApi.ref(store, req.need("id", "缺少参数id")));
        if (u == null) {
            throw new ApiException("院校不存在");
        }
        List<JSONArray> majors = new ArrayList<>();
        for (Object o : u.getJSONArray("majors")) {
            majors.add((JSONArray) o);
        }
        majors.sort(Comparator.comparingInt(m -> -m.getIntValue(3)));
        StringBuilder hot = new StringBuilder();
        for (int i = 0; i < majors.size() && i < 3; i++) {
            hot.append(i > 0 ? "、" : "").append(AdmissionApi.majorName(store, majors.get(i).getString(0)));
        }
        int inProvince = 0;
        int better = 0;
        for (JSONObject other : LibraryApi.universities(store)) {
            if (other.getIntValue("provinceId") == u.getIntValue("provinceId")) {
                inProvince++;
                if (other.getIntValue("generalRank") < u.getIntValue("generalRank")) {
                    better++;
                }
            }
        }
        int job = u.getIntValue("jobRating");
        JSONObject data = new JSONObject(true);
        data.put("name", u.getString("name"));
        data.put("area", u.getString("province") + u.getString("city"));
        data.put("rank", "综合排名第" + u.getIntValue("generalRank") + "位");
        data.put("hotMajors", hot.toString());
        data.put("employmentStatus", "就业评分" + job + "（" + (job >= 80 ? "优" : job >= 60 ? "良" : "一般") + "）");
        data.put("regionAdvantage", "在" + u.getString("province") + "收录的" + inProvince + "所院校中排第" + (better + 1) + "位");
        data.put("props", u.getString("universityTypeName") + "类，" + u.getString("tags"));
        data.put("status", 1);
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }

    /** 院校在该批次今年招生的专业与概率（fill=1 为填志愿时选专业，同样的数据） */
    Object enrollment(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        JSONObject u = AdmissionApi.university(store, row);
        int score = Admissions.score(store, user);
        JSONArray offered = u.getJSONArray("majors");
        JSONArray majors = new JSONArray();
        for (int i = 0; i < offered.size(); i++) {
            JSONArray m = offered.getJSONArray(i);
            String name = AdmissionApi.majorName(store, m.getString(0));
            Integer p = AdmissionApi.probability(score, AdmissionApi.majorMin(store, row, m));
            JSONObject item = new JSONObject(true);
            item.put("id", m.getString(0));
            item.put("code", m.getString(0));
            item.put("name", name);
            item.put("shortName", name);
            item.put("enrollment", AdmissionApi.majorEnrollment(row, offered.size(), i));
            item.put("tuition", m.getString(1));
            item.put("schoolSystem", m.getIntValue(2) + "年");
            item.put("probability", p == null ? 0 : p);
            item.put("adviceType", p == null ? 0 : Admissions.adviceType(p));
            item.put("transcriptComplete", Admissions.transcriptComplete(store, user));
            item.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
            majors.add(item);
        }
        Integer p = AdmissionApi.probability(score, Admissions.predictedMin(store, row));
        JSONObject university = new JSONObject(true);
        university.put("code", u.getString("code"));
        university.put("name", u.getString("name"));
        university.put("enrollment", row.getIntValue("plan"));
        university.put("probability", p == null ? 0 : p);
        JSONObject result = new JSONObject(true);
        result.put("total", majors.size());
        result.put("university", university);
        result.put("majors", majors);
        return result;
    }

    // ---------------------------------------------------------------- 分析图表

    static final int[] GRAPH_POINTS = {10, 30, 50, 70, 90, 99};

    /** 录取概率为 10%、30%……99% 时要的分数（概率模型的反函数），及用户的分数 */
    private JSONObject graph(JSONObject user, JSONObject row) {
        int min = Admissions.predictedMin(store, row);
        JSONArray datas = new JSONArray();
        for (int p : GRAPH_POINTS) {
            JSONObject d = new JSONObject(true);
            d.put("name", p + "%");
            d.put("value", (int) Math.round(min + 8 * Math.log(p / (100.0 - p))));
            datas.add(d);
        }
        JSONObject userPos = new JSONObject(true);
        userPos.put("name", "我的分数");
        userPos.put("value", Admissions.score(store, user));
        JSONObject graph = new JSONObject(true);
        graph.put("datas", datas);
        graph.put("userPos", userPos);
        return graph;
    }

    private String comment(JSONObject user, JSONObject row) {
        int score = Admissions.score(store, user);
        int min = Admissions.predictedMin(store, row);
        if (score <= 0) {
            return "该校今年预测最低分" + min + "分，完善成绩后可看到你的位置";
        }
        int p = Admissions.probability(score, min);
        return "你的分数" + score + "分，该校今年预测最低分" + min + "分，录取概率约" + p + "%，属于“"
                + AdmissionApi.ADVICE_NAMES[Admissions.adviceType(p)] + "”";
    }

    Object admissionAnalyse(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        JSONObject graph = graph(user, row);
        graph.put("comment", comment(user, row));
        JSONArray weici = new JSONArray();
        JSONArray years = row.getJSONArray("y");
        for (int i = years.size() - 1; i >= 0; i--) {
            JSONObject w = new JSONObject(true);
            w.put("year", years.getJSONArray(i).getIntValue(0));
            w.put("zuidiweici", years.getJSONArray(i).getIntValue(6));
            weici.add(w);
        }
        JSONObject result = new JSONObject(true);
        result.put("analysisGraph", graph);
        result.put("luquweici", weici);
        return result;
    }

    Object admissionAnalyseV2(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        JSONArray years = row.getJSONArray("y");
        JSONArray latest = years.getJSONArray(0);
        JSONArray oldest = years.getJSONArray(years.size() - 1);
        JSONArray comments = new JSONArray();
        comments.add(commentItem("录取概率", comment(user, row)));
        comments.add(commentItem("分数走势", oldest.getIntValue(0) + "年最低分" + oldest.getIntValue(3) + "分，"
                + latest.getIntValue(0) + "年最低分" + latest.getIntValue(3) + "分，线差由"
                + (oldest.getIntValue(3) - AdmissionApi.line(store, row, oldest.getIntValue(0))) + "分变为"
                + (latest.getIntValue(3) - AdmissionApi.line(store, row, latest.getIntValue(0))) + "分"));
        int plan = row.getIntValue("plan");
        comments.add(commentItem("计划变化", Admissions.planYear(store) + "年计划招生" + plan + "人，比"
                + latest.getIntValue(0) + "年" + (plan >= latest.getIntValue(1) ? "多" : "少") + Math.abs(plan - latest.getIntValue(1)) + "人"));
        JSONObject result = new JSONObject(true);
        result.put("analysisGraph", graph(user, row));
        result.put("comments", comments);
        return result;
    }

    private static JSONObject commentItem(String title, String content) {
        JSONObject c = new JSONObject(true);
        c.put("title", title);
        c.put("content", content);
        return c;
    }

    /** 四条历年走势：计划数（含今年）、最低分、录取数、投档数；fencha 为用户分数与预测最低分的差 */
    Object dataAnalyse(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        JSONArray years = row.getJSONArray("y");
        JSONArray plan = new JSONArray();
        JSONArray minScore = new JSONArray();
        JSONArray admitted = new JSONArray();
        JSONArray submitted = new JSONArray();
        for (int i = years.size() - 1; i >= 0; i--) {
            JSONArray y = years.getJSONArray(i);
            plan.add(point(y.getIntValue(0), y.getIntValue(1)));
            minScore.add(point(y.getIntValue(0), y.getIntValue(3)));
            admitted.add(point(y.getIntValue(0), y.getIntValue(2)));
            submitted.add(point(y.getIntValue(0), y.getIntValue(7)));
        }
        plan.add(point(Admissions.planYear(store), row.getIntValue("plan")));
        int score = Admissions.score(store, user);
        JSONObject result = new JSONObject(true);
        result.put("fencha", score <= 0 ? 0 : score - Admissions.predictedMin(store, row));
        result.put("jihuafenxi", plan);
        result.put("luqufenshufenxi", minScore);
        result.put("luqushufenxi", admitted);
        result.put("toudangfenxi", submitted);
        return result;
    }

    private static JSONObject point(int year, int value) {
        JSONObject p = new JSONObject(true);
        p.put("year", year);
        p.put("value", value);
        return p;
    }

    // ---------------------------------------------------------------- 解锁院校

    /** 解锁一所院校的商品：为该用户、该院校建（或沿用）一张未支付的订单，价格在 batches.json */
    Object unlockItem(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(req, user);
        String planId = AdmissionApi.planId(row);
        JSONObject unlock = unlock();
        JSONObject order = null;
        synchronized (this) {
            List<JSONObject> list = orders.computeIfAbsent(user.getString("id"), k -> new ArrayList<>());
            for (JSONObject o : list) {
                if (o.getString("universityId").equals(planId)) {
                    order = o;
                }
            }
            if (order == null) {
                order = new JSONObject(true);
                order.put("id", nextOrderId++);
                order.put("universityId", planId);
                order.put("price", unlock.getLongValue("price"));
                order.put("status", MemberApi.UNPAID);
                order.put("dateCreated", System.currentTimeMillis());
                list.add(order);
            }
        }
        JSONObject serve = new JSONObject(true);
        serve.put("id", order.getLongValue("id"));
        serve.put("price", unlock.getLongValue("price"));
        serve.put("originPrice", unlock.getIntValue("originPrice"));
        serve.put("canDeductedAmount", 0);
        serve.put("deductedPrice", unlock.getIntValue("price"));
        serve.put("deductibleAmount", 0);
        serve.put("dataServiceId", unlock.getString("dataServiceId"));
        serve.put("levelId", row.getIntValue("l"));
        serve.put("provinceId", user.getIntValue("provinceId"));
        serve.put("bought", MemberApi.PAID.equals(order.getString("status")) ? 1 : 0);
        serve.put("agentTag", 0);
        JSONObject result = new JSONObject();
        result.put("serve", serve);
        return result;
    }

    /** 该用户这张未支付的解锁订单，没有时为 null（MemberApi 为它下单签名） */
    synchronized JSONObject unpaidUnlock(String userId, String id) {
        for (JSONObject order : orders.getOrDefault(userId, new ArrayList<>())) {
            if (order.getString("id").equals(id) && MemberApi.UNPAID.equals(order.getString("status"))) {
                return order;
            }
        }
        return null;
    }

    /** 用户已付费解锁的院校（只有已支付的订单算），解锁期限在 batches.json */
    Object records(Req req) {
        JSONObject user = user(req);
        JSONObject project = Admissions.project(store, user);
        long days = store.seedObject("batches.json").getJSONObject("unlock").getLongValue("days");
        JSONArray universities = new JSONArray();
        List<JSONObject> list;
        synchronized (this) {
            list = new ArrayList<>(orders.getOrDefault(user.getString("id"), new ArrayList<>()));
        }
        for (JSONObject order : list) {
            if (!MemberApi.PAID.equals(order.getString("status"))) {
                continue;
            }
            String planId = order.getString("universityId");
            JSONObject u = LibraryApi.university(store, Admissions.refId(planId));
            JSONObject row = AdmissionApi.row(store, user, planId, 0);
            int level = Admissions.levelOf(planId);
            JSONObject item = new JSONObject(true);
            item.put("universityId", planId);
            item.put("refUniversityId", u.getString("id"));
            item.put("name", u.getString("name"));
            item.put("code", u.getString("code"));
            item.put("logo", AdmissionApi.logo(u));
            item.put("level", level);
            item.put("levelName", Admissions.levelName(project, level));
            item.put("enrollment", row == null ? 0 : row.getIntValue("plan"));
            item.put("location", u.getIntValue("provinceId"));
            item.put("province", u.getString("province"));
            item.put("provinceId", user.getIntValue("provinceId"));
            item.put("subjectId", user.getIntValue("subjectId"));
            item.put("subject", AccountApi.SUBJECTS[user.getIntValue("subjectId")]);
            item.put("dateRightEnd", order.getLongValue("datePaid") + days * 24 * 3600 * 1000);
            universities.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("universities", universities);
        return result;
    }
}

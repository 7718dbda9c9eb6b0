// Stands in for the app's server: admission look-ups, predictions, this year's enrollment plans, 冲稳保 strategies and the batches a score reaches (v2 API) in the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 录取数据与预测（admission）：院校与专业的联想、历年录取与投档、分专业录取、院校/专业的录取概率（收费项目里非会员每次用掉一次免费次数）、
 * 相近院校与专业推荐、今年的招生计划（按院校、按专业，按批次、省份、标签、类型与冲稳保筛选、分页）、批次与能报的批次。
 * 全部按用户的省份与科类，从录取行与批次线（见 {@link Admissions}）和用户存下的成绩算出。
 * 计划侧院校 id 为院校库 id 后接批次；专业计划行 id 为 “计划侧院校 id-专业 id”。
 * 每批次的志愿数、每志愿专业数与各志愿的冲稳保在种子 batches.json。
 */
public class AdmissionApi implements Api {

    static final String[] ADVICE_NAMES = {"", "冲", "稳", "保", "垫"};

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/admission/suggestion/autocomplete/university.json", this::suggestUniversities);
        server.route("/api/2.0/admission/suggestion/autocomplete/major.json", this::suggestMajors);
        server.route("/api/2.0/admission/data/luqu/university.json", this::luqu);
        server.route("/api/2.0/admission/data/luqu/university/major/index.json", this::luquMajors);
        server.route("/api/2.0/admission/data/luqu/university/major/show.json", this::luquMajor);
        server.route("/api/2.0/admission/predicted/probability/university/show.json", req -> predict(req, false));
        server.route("/api/2.0/admission/predicted/probability/major/show.json", req -> predict(req, true));
        server.route("/api/2.0/admission/recommend/university/index.json", this::recommendUniversities);
        server.route("/api/2.0/admission/recommend/major/index.json", this::recommendMajors);
        server.route("/api/2.0/admission/search/university/index.json", this::searchUniversities);
        server.route("/api/2.0/admission/search/university/show.json", this::universityPlan);
        server.route("/api/2.0/admission/search/major/index.json", this::searchMajors);
        server.route("/api/2.0/admission/search/major/show.json", this::majorPlan);
        server.route("/api/2.0/data4college/project/level.json", this::levels);
        server.route("/api/2.0/apply4college/recommend/potentialLevel.json", this::levels);
    }

    // ---------------------------------------------------------------- 共用（PredictApi 也用）

    /** 院校库 id：传入的是院校库 id 时原样，是计划侧 id 时去掉批次 */
    static String ref(Store store, String id) {
        if (id == null || LibraryApi.university(store, id) != null) {
            return id;
        }
        return Admissions.refId(id);
    }

    /** 用户省份、科类下该院校（院校库或计划侧 id）在该批次的录取行；level 为 0 时取计划侧 id 里的批次，再没有时取第一个 */
    static JSONObject row(Store store, JSONObject user, String universityId, int level) {
        if (universityId == null) {
            return null;
        }
        String ref = ref(store, universityId);
        if (level <= 0 && !ref.equals(universityId)) {
            level = Admissions.levelOf(universityId);
        }
        List<JSONObject> rows = Admissions.rows(store, user, ref, 0);
        for (JSONObject r : rows) {
            if (r.getIntValue("l") == level) {
                return r;
            }
        }
        return level <= 0 && !rows.isEmpty() ? rows.get(0) : null;
    }

    /** 能看概率：免费项目或会员 */
    static boolean mayPredict(Store store, JSONObject user) {
        JSONObject project = Admissions.project(store, user);
        return project != null && (project.getIntValue("charging") == 0 || Admissions.isVip(user));
    }

    static JSONObject university(Store store, JSONObject row) {
        return LibraryApi.university(store, row.getString("u"));
    }

    static String planId(JSONObject row) {
        return Admissions.planId(row.getString("u"), row.getIntValue("l"));
    }

    static String logo(JSONObject u) {
        return LibraryApi.item(u).getString("logo");
    }

    static String majorName(Store store, String majorId) {
        JSONObject leaf = LibraryApi.major(store, majorId);
        return leaf == null ? majorId : leaf.getString("name");
    }

    /** 院校的计划数平分给各专业，余数给前面的专业 */
    static int majorEnrollment(JSONObject row, int count, int index) {
        int plan = row.getIntValue("plan");
        return plan / count + (index < plan % count ? 1 : 0);
    }

    /** 该校在该批次、某专业的预测最低分：院校预测最低分 + 专业分差 */
    static int majorMin(Store store, JSONObject row, JSONArray major) {
        return Admissions.predictedMin(store, row) + major.getIntValue(3);
    }

    /** 用户分数对预测最低分的概率；没有成绩时为 null */
    static Integer probability(int score, int min) {
        return score <= 0 ? null : Admissions.probability(score, min);
    }

    static int line(Store store, JSONObject row, int year) {
        return Admissions.line(store, row.getIntValue("p"), row.getIntValue("s"), year, row.getIntValue("l"));
    }

    /** 历年一行的投档：y 见 {@link Admissions} */
    static JSONObject toudang(JSONArray y, int line) {
        JSONObject t = new JSONObject(true);
        t.put("year", y.getIntValue(0));
        t.put("picixian", String.valueOf(line));
        t.put("jihuashu", y.getString(1));
        t.put("toudangshu", y.getString(7));
        t.put("toudangbili", String.format("%.2f", y.getIntValue(7) / (double) y.getIntValue(1)));
        t.put("zuigaofen", y.getString(4));
        t.put("zuigaoxiancha", String.valueOf(y.getIntValue(4) - line));
        t.put("zuidifen", y.getString(3));
        t.put("zuidiweici", y.getString(6));
        t.put("zuidixiancha", String.valueOf(y.getIntValue(3) - line));
        return t;
    }

    /** 该批次今年要参考的批次线：最近一年的 */
    static int latestLine(Store store, JSONObject user, int level) {
        int year = Admissions.planYear(store) - 1;
        for (int y = year; y > year - 5; y--) {
            int line = Admissions.line(store, user.getIntValue("provinceId"), user.getIntValue("subjectId"), y, level);
            if (line > 0) {
                return line;
            }
        }
        return 0;
    }

    /** 用户项目里有录取行的批次 */
    static List<JSONObject> levelsWithRows(Store store, JSONObject user) {
        JSONObject project = Admissions.project(store, user);
        List<JSONObject> out = new ArrayList<>();
        if (project != null) {
            for (Object o : project.getJSONArray("levels")) {
                JSONObject level = (JSONObject) o;
                if (!Admissions.rows(store, user, null, level.getIntValue("level")).isEmpty()) {
                    out.add(level);
                }
            }
        }
        return out;
    }

    /** 种子 batches.json 里该省该批次的志愿布局：先找省份与批次都对上的，再找省份对上的，再找通用的 */
    static JSONObject slots(Store store, int provinceId, int level) {
        JSONObject best = null;
        int bestScore = -1;
        for (Object o : store.seedObject("batches.json").getJSONArray("slots")) {
            JSONObject s = (JSONObject) o;
            int p = s.getIntValue("provinceId");
            int l = s.getIntValue("level");
            if ((p != 0 && p != provinceId) || (l != 0 && l != level)) {
                continue;
            }
            int score = (p != 0 ? 2 : 0) + (l != 0 ? 1 : 0);
            if (score > bestScore) {
                best = s;
                bestScore = score;
            }
        }
        return best;
    }

    static int page(Req req) {
        return Math.max(0, req.intParam("p", 0));
    }

    static int size(Req req) {
        return Math.max(1, req.intParam("s", 20));
    }

    static <T> List<T> slice(List<T> list, int p, int s) {
        return list.subList(Math.min(list.size(), p * s), Math.min(list.size(), (p + 1) * s));
    }

    private JSONObject user(Req req) {
        JSONObject user = req.user();
        if (Admissions.project(store, user) == null) {
            throw new ApiException(410202, "你所在的省份暂未开通，数据源准备中");
        }
        return user;
    }

    /** 结果里共有的用户信息 */
    static void common(Store store, JSONObject result, JSONObject user, int type) {
        result.put("transcriptComplete", Admissions.transcriptComplete(store, user));
        result.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
        result.put("project", Admissions.projectView(Admissions.project(store, user)));
        result.put("membership", Admissions.membership(store, user, type));
    }

    /** 筛选项：批次、院校所在省份、院校标签 */
    private void filters(JSONObject result, JSONObject user, List<JSONObject> rows) {
        JSONArray levels = new JSONArray();
        for (JSONObject level : levelsWithRows(store, user)) {
            JSONObject item = new JSONObject(true);
            item.put("level", level.getIntValue("level"));
            item.put("levelName", level.getString("levelName"));
            levels.add(item);
        }
        Map<Integer, JSONObject> locations = new LinkedHashMap<>();
        for (JSONObject row : rows) {
            JSONObject u = university(store, row);
            JSONObject item = new JSONObject(true);
            item.put("id", u.getIntValue("provinceId"));
            item.put("name", u.getString("province"));
            locations.putIfAbsent(u.getIntValue("provinceId"), item);
        }
        JSONArray tags = new JSONArray();
        for (Object o : store.seedObject("features.json").getJSONArray("universityTags")) {
            JSONObject t = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("id", t.getIntValue("id"));
            item.put("name", t.getString("name"));
            tags.add(item);
        }
        result.put("levels", levels);
        result.put("locations", new JSONArray(new ArrayList<>(locations.values())));
        result.put("tags", tags);
    }

    /** 按院校所在省份、类型、标签、名称筛选录取行（参数为空时不筛） */
    private static boolean matches(JSONObject u, String provinceId, String typeId, String tagId, String keyword) {
        if (provinceId != null && !"-1".equals(provinceId) && !provinceId.equals(u.getString("provinceId"))) {
            return false;
        }
        if (typeId != null && !"-1".equals(typeId) && !typeId.equals(u.getString("universityTypeId"))) {
            return false;
        }
        if (tagId != null && !"-1".equals(tagId) && !u.getJSONArray("tagIds").contains(Integer.valueOf(tagId))) {
            return false;
        }
        return keyword == null || u.getString("name").contains(keyword);
    }

    // ---------------------------------------------------------------- 联想

    /** 院校联想：用户省份、科类下有录取数据的院校，名字含关键字，每个批次一项 */
    Object suggestUniversities(Req req) {
        JSONObject user = user(req);
        String keyword = req.need("keyword", "请输入院校名称");
        JSONObject project = Admissions.project(store, user);
        JSONArray list = new JSONArray();
        for (JSONObject row : Admissions.rows(store, user, null, 0)) {
            JSONObject u = university(store, row);
            if (u != null && u.getString("name").contains(keyword)) {
                list.add(collegeItem(project, u, row));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("total", list.size());
        result.put("list", list);
        return result;
    }

    /** EnrollCollegeItem：id 为院校库 id，universityId 为计划侧 id */
    private JSONObject collegeItem(JSONObject project, JSONObject u, JSONObject row) {
        JSONObject item = new JSONObject(true);
        item.put("id", u.getString("id"));
        item.put("universityId", planId(row));
        item.put("name", u.getString("name"));
        item.put("universityName", u.getString("name"));
        item.put("code", u.getString("code"));
        item.put("level", row.getIntValue("l"));
        item.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
        item.put("logo", logo(u));
        item.put("enrollment", row.getIntValue("plan"));
        return item;
    }

    /** 专业联想：用户省份、科类下有录取数据的院校开设的专业，名字含关键字：list[key 专业 id, value 名字] */
    Object suggestMajors(Req req) {
        JSONObject user = user(req);
        String keyword = req.need("keyword", "请输入专业名称");
        Map<String, String> found = new LinkedHashMap<>();
        for (JSONObject row : Admissions.rows(store, user, null, 0)) {
            for (Object o : university(store, row).getJSONArray("majors")) {
                String id = ((JSONArray) o).getString(0);
                String name = majorName(store, id);
                if (name.contains(keyword)) {
                    found.putIfAbsent(id, name);
                }
            }
        }
        List<Map.Entry<String, String>> entries = new ArrayList<>(found.entrySet());
        int p = page(req);
        int s = size(req);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : slice(entries, p, s)) {
            JSONObject item = new JSONObject(true);
            item.put("key", e.getKey());
            item.put("value", e.getValue());
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("list", list);
        result.put("hasNext", (p + 1) * s < entries.size());
        return result;
    }

    // ---------------------------------------------------------------- 历年录取

    /** 院校在该批次历年的录取与投档，及有录取数据的专业 */
    Object luqu(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        JSONArray luqu = new JSONArray();
        JSONArray toudang = new JSONArray();
        JSONArray majors = new JSONArray();
        if (row != null) {
            for (Object o : row.getJSONArray("y")) {
                JSONArray y = (JSONArray) o;
                int year = y.getIntValue(0);
                int line = line(store, row, year);
                JSONObject l = new JSONObject(true);
                l.put("id", planId(row) + "-" + year);
                l.put("year", year);
                l.put("picixian", String.valueOf(line));
                l.put("luqushu", y.getString(2));
                l.put("luquzhiyuan", y.getIntValue(2) >= y.getIntValue(1) ? "第一志愿" : "征集志愿");
                l.put("zuigaofen", y.getString(4));
                l.put("zuigaoxiancha", String.valueOf(y.getIntValue(4) - line));
                l.put("zuidifen", y.getString(3));
                l.put("zuidixiancha", String.valueOf(y.getIntValue(3) - line));
                luqu.add(l);
                toudang.add(toudang(y, line));
            }
            majors = majorKeys(university(store, row));
        }
        JSONObject result = new JSONObject(true);
        result.put("luqu", luqu);
        result.put("toudang", toudang);
        result.put("majorLuquName", majors);
        return result;
    }

    private JSONArray majorKeys(JSONObject u) {
        JSONArray out = new JSONArray();
        for (Object o : u.getJSONArray("majors")) {
            String id = ((JSONArray) o).getString(0);
            JSONObject item = new JSONObject(true);
            item.put("key", id);
            item.put("value", majorName(store, id));
            out.add(item);
        }
        return out;
    }

    /** 院校在该批次有录取数据的专业：list[key, value] */
    Object luquMajors(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        JSONObject result = new JSONObject(true);
        result.put("list", row == null ? new JSONArray() : majorKeys(university(store, row)));
        return result;
    }

    /** 某专业在该校该批次历年的录取：分数 = 院校分数 + 专业分差（同 CollegeDataApi），录取数按专业平分 */
    Object luquMajor(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        String key = req.need("key", "请选择专业");
        JSONArray list = new JSONArray();
        if (row != null) {
            JSONArray offered = university(store, row).getJSONArray("majors");
            for (int i = 0; i < offered.size(); i++) {
                JSONArray m = offered.getJSONArray(i);
                if (!m.getString(0).equals(key)) {
                    continue;
                }
                for (Object o : row.getJSONArray("y")) {
                    JSONArray y = (JSONArray) o;
                    int line = line(store, row, y.getIntValue(0));
                    int min = CollegeDataApi.majorValue(y, m, offered.size(), i, "zuidifen");
                    int max = CollegeDataApi.majorValue(y, m, offered.size(), i, "zuigaofen");
                    int avg = CollegeDataApi.majorValue(y, m, offered.size(), i, "pingjunfen");
                    JSONObject item = new JSONObject(true);
                    item.put("year", y.getIntValue(0));
                    item.put("picixian", String.valueOf(line));
                    item.put("luqushu", String.valueOf(CollegeDataApi.majorValue(y, m, offered.size(), i, "luqushu")));
                    item.put("originalSubject", row.getIntValue("s"));
                    item.put("originalSubjectName", AccountApi.SUBJECTS[row.getIntValue("s")]);
                    item.put("zuigaofen", String.valueOf(max));
                    item.put("zuigaoxiancha", String.valueOf(max - line));
                    item.put("zuidifen", String.valueOf(min));
                    item.put("zuidixiancha", String.valueOf(min - line));
                    item.put("pingjunfen", String.valueOf(avg));
                    item.put("pingjunxiancha", String.valueOf(avg - line));
                    if (m.getIntValue(3) == 0) {
                        item.put("zuidiweici", y.getString(6));
                    }
                    list.add(item);
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("list", list);
        return result;
    }

    // ---------------------------------------------------------------- 录取概率

    /**
     * 用户对一所院校（或院校里一个专业计划行）的录取概率。收费项目里非会员每次用掉一次免费次数（3 院校、5 专业），没有了就失败。
     */
    Object predict(Req req, boolean major) {
        JSONObject user = user(req);
        String id = req.param("id");
        String universityId = req.param("universityId", id);
        String majorId = null;
        if (major) {
            if (id == null || !id.contains("-")) {
                throw new ApiException("请选择专业");
            }
            universityId = id.substring(0, id.indexOf('-'));
            majorId = id.substring(id.indexOf('-') + 1);
        }
        JSONObject row = row(store, user, universityId, 0);
        if (row == null) {
            throw new ApiException(410202, "该院校的录取数据准备中");
        }
        int score = Admissions.score(store, user);
        if (score <= 0) {
            throw new ApiException("请先完善成绩");
        }
        int min = Admissions.predictedMin(store, row);
        if (major) {
            JSONArray m = offered(university(store, row), majorId);
            if (m == null) {
                throw new ApiException("该院校今年没有这个专业的计划");
            }
            min = majorMin(store, row, m);
        }
        JSONObject project = Admissions.project(store, user);
        if (project.getIntValue("charging") == 1 && !Admissions.use(store, user, major ? 5 : 3)) {
            throw new ApiException("免费次数已用完，开通VIP可继续查看");
        }
        int probability = Admissions.probability(score, min);
        JSONObject result = new JSONObject(true);
        result.put("probability", probability);
        result.put("adviceType", Admissions.adviceType(probability));
        result.put("transcriptComplete", Admissions.transcriptComplete(store, user));
        result.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
        result.put("project", Admissions.projectView(project));
        return result;
    }

    /** 院校开设的某专业 [专业 id, 学费, 学制, 分差]，没有时为 null */
    static JSONArray offered(JSONObject u, String majorId) {
        for (Object o : u.getJSONArray("majors")) {
            if (((JSONArray) o).getString(0).equals(majorId)) {
                return (JSONArray) o;
            }
        }
        return null;
    }

    static int indexOf(JSONObject u, String majorId) {
        JSONArray majors = u.getJSONArray("majors");
        for (int i = 0; i < majors.size(); i++) {
            if (majors.getJSONArray(i).getString(0).equals(majorId)) {
                return i;
            }
        }
        return -1;
    }

    /** 同批次的其他院校：用户概率不低于所选院校的，预测最低分与所选院校最接近的在前，最多 10 所 */
    Object recommendUniversities(Req req) {
        JSONObject user = user(req);
        JSONObject chosen = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        JSONArray list = new JSONArray();
        if (chosen != null) {
            JSONObject project = Admissions.project(store, user);
            int score = Admissions.score(store, user);
            int chosenMin = Admissions.predictedMin(store, chosen);
            List<JSONObject> others = new ArrayList<>();
            for (JSONObject r : Admissions.rows(store, user, null, chosen.getIntValue("l"))) {
                if (r != chosen && (score <= 0 || Admissions.predictedMin(store, r) <= chosenMin)) {
                    others.add(r);
                }
            }
            others.sort(Comparator.comparingInt(r -> Math.abs(Admissions.predictedMin(store, r) - chosenMin)));
            for (JSONObject r : slice(others, 0, 10)) {
                list.add(collegeItem(project, university(store, r), r));
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("total", list.size());
        result.put("list", list);
        return result;
    }

    /** 同批次其他院校的同一专业（不够时加同一专业类的）：用户概率不低于所选的，预测最低分最接近的在前，最多 10 个 */
    Object recommendMajors(Req req) {
        JSONObject user = user(req);
        String majorId = req.need("majorId", "缺少参数majorId");
        JSONObject chosen = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        JSONObject leaf = LibraryApi.major(store, majorId);
        List<JSONObject> items = new ArrayList<>();
        if (chosen != null && leaf != null) {
            JSONArray m = offered(university(store, chosen), majorId);
            int chosenMin = m == null ? Admissions.predictedMin(store, chosen) : majorMin(store, chosen, m);
            int score = Admissions.score(store, user);
            for (JSONObject r : Admissions.rows(store, user, null, chosen.getIntValue("l"))) {
                if (r == chosen) {
                    continue;
                }
                JSONObject u = university(store, r);
                for (Object o : u.getJSONArray("majors")) {
                    JSONArray om = (JSONArray) o;
                    JSONObject other = LibraryApi.major(store, om.getString(0));
                    boolean same = om.getString(0).equals(majorId);
                    if (other == null || !same && !other.getString("parentId").equals(leaf.getString("parentId"))) {
                        continue;
                    }
                    int min = majorMin(store, r, om);
                    if (score > 0 && min > chosenMin) {
                        continue;
                    }
                    JSONObject item = majorPlanItem(user, r, u, om);
                    item.put("_order", (same ? 0 : 1000) + Math.abs(min - chosenMin));
                    items.add(item);
                }
            }
        }
        items.sort(Comparator.comparingInt(i -> i.getIntValue("_order")));
        JSONArray list = new JSONArray();
        for (JSONObject item : slice(items, 0, 10)) {
            item.remove("_order");
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("total", list.size());
        result.put("list", list);
        common(store, result, user, 5);
        return result;
    }

    // ---------------------------------------------------------------- 今年的招生计划

    /** 有概率时的建议类型，可看预测时带上概率 */
    private static void advice(JSONObject item, Integer probability, boolean predict) {
        if (probability != null) {
            item.put("adviceType", Admissions.adviceType(probability));
            if (predict) {
                item.put("probability", probability);
            }
        }
    }

    /** 按院校排名与批次排好的一页，带筛选项 */
    private JSONObject rankedPage(Req req, JSONObject user, List<JSONObject> found, List<JSONObject> all, Set<String> adviceTypes) {
        found.sort(Comparator.comparingInt(i -> i.getIntValue("_rank")));
        JSONArray list = new JSONArray();
        for (JSONObject item : slice(found, page(req), size(req))) {
            item.remove("_rank");
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("total", found.size());
        result.put("list", list);
        filters(result, user, all);
        common(store, result, user, adviceTypes.isEmpty() ? 1 : 9);
        return result;
    }

    /** 冲稳保筛选：adviceTypes 为逗号分隔的建议类型；用户没有成绩时筛不出 */
    private static boolean adviceMatches(Set<String> adviceTypes, Integer probability) {
        return adviceTypes.isEmpty()
                || probability != null && adviceTypes.contains(String.valueOf(Admissions.adviceType(probability)));
    }

    /** 按院校分页的招生计划（PlanCollege、PlanSearch、Strategy） */
    Object searchUniversities(Req req) {
        JSONObject user = user(req);
        JSONObject project = Admissions.project(store, user);
        int level = req.intParam("levelId", 0);
        Set<String> adviceTypes = LibraryApi.ids(req, "adviceTypes");
        boolean predict = mayPredict(store, user);
        int score = Admissions.score(store, user);
        List<JSONObject> all = Admissions.rows(store, user, null, 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level < 0 ? 0 : level)) {
            JSONObject u = university(store, row);
            if (!matches(u, req.param("provinceId"), req.param("universityTypeId"), req.param("tagId"), req.param("keyword"))) {
                continue;
            }
            Integer probability = probability(score, Admissions.predictedMin(store, row));
            if (!adviceMatches(adviceTypes, probability)) {
                continue;
            }
            JSONObject item = new JSONObject(true);
            item.put("id", planId(row));
            item.put("universityId", planId(row));
            item.put("name", u.getString("name"));
            item.put("code", u.getString("code"));
            item.put("logo", logo(u));
            item.put("level", row.getIntValue("l"));
            item.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
            item.put("enrollment", row.getIntValue("plan"));
            item.put("transcriptComplete", Admissions.transcriptComplete(store, user));
            advice(item, probability, predict);
            item.put("_rank", u.getIntValue("generalRank") * 100 + row.getIntValue("l"));
            found.add(item);
        }
        return rankedPage(req, user, found, all, adviceTypes);
    }

    /** 一所院校在该批次的计划与各专业的计划 */
    Object universityPlan(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        if (row == null) {
            throw new ApiException("该院校今年在本批次没有招生计划");
        }
        JSONObject u = university(store, row);
        boolean predict = mayPredict(store, user);
        int score = Admissions.score(store, user);
        JSONObject project = Admissions.project(store, user);
        String levelName = Admissions.levelName(project, row.getIntValue("l"));
        JSONArray offered = u.getJSONArray("majors");
        JSONArray majors = new JSONArray();
        for (int i = 0; i < offered.size(); i++) {
            JSONArray m = offered.getJSONArray(i);
            JSONObject item = new JSONObject(true);
            item.put("id", m.getString(0));
            item.put("code", m.getString(0));
            item.put("name", majorName(store, m.getString(0)));
            item.put("majorName", majorName(store, m.getString(0)));
            item.put("universityName", u.getString("name"));
            item.put("levelName", levelName);
            item.put("enrollment", String.valueOf(majorEnrollment(row, offered.size(), i)));
            item.put("tuition", m.getString(1));
            item.put("schoolSystem", m.getString(2));
            item.put("transcriptComplete", Admissions.transcriptComplete(store, user));
            Integer probability = probability(score, majorMin(store, row, m));
            advice(item, probability, predict);
            majors.add(item);
        }
        JSONObject majorList = new JSONObject(true);
        majorList.put("total", majors.size());
        majorList.put("list", majors);
        Integer probability = probability(score, Admissions.predictedMin(store, row));
        JSONObject result = new JSONObject(true);
        result.put("university", planUniversity(row, u, predict ? probability : null));
        result.put("majors", majorList);
        if (predict) {
            result.put("probability", probability);
        }
        result.put("adviceType", probability == null ? 0 : Admissions.adviceType(probability));
        common(store, result, user, 1);
        return result;
    }

    private JSONObject planUniversity(JSONObject row, JSONObject u, Integer probability) {
        JSONObject university = new JSONObject(true);
        university.put("id", planId(row));
        university.put("name", u.getString("name"));
        university.put("code", u.getString("code"));
        university.put("enrollment", row.getIntValue("plan"));
        university.put("probability", probability);
        return university;
    }

    /** MajorPlanItem：一所院校在一个批次的一个专业计划 */
    private JSONObject majorPlanItem(JSONObject user, JSONObject row, JSONObject u, JSONArray m) {
        JSONObject project = Admissions.project(store, user);
        JSONArray offered = u.getJSONArray("majors");
        String name = majorName(store, m.getString(0));
        JSONObject item = new JSONObject(true);
        item.put("id", planId(row) + "-" + m.getString(0));
        item.put("universityId", planId(row));
        item.put("universityName", u.getString("name"));
        item.put("logo", logo(u));
        item.put("majorId", m.getString(0));
        item.put("name", name);
        item.put("majorName", name);
        item.put("code", m.getString(0));
        item.put("level", row.getIntValue("l"));
        item.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
        item.put("enrollment", majorEnrollment(row, offered.size(), offered.indexOf(m)));
        item.put("universityEnrollment", String.valueOf(row.getIntValue("plan")));
        item.put("tuition", m.getString(1));
        item.put("schoolSystem", m.getString(2));
        item.put("transcriptComplete", Admissions.transcriptComplete(store, user));
        item.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
        Integer probability = probability(Admissions.score(store, user), majorMin(store, row, m));
        advice(item, probability, mayPredict(store, user));
        return item;
    }

    /** 按专业分页的招生计划：专业名含关键字（PlanSelectCollege、ProbabilitySelectCollege） */
    Object searchMajors(Req req) {
        JSONObject user = user(req);
        int level = req.intParam("levelId", 0);
        String keyword = req.param("keyword");
        Set<String> adviceTypes = LibraryApi.ids(req, "adviceTypes");
        int score = Admissions.score(store, user);
        List<JSONObject> all = Admissions.rows(store, user, null, 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Admissions.rows(store, user, null, level < 0 ? 0 : level)) {
            JSONObject u = university(store, row);
            if (!matches(u, req.param("provinceId"), req.param("universityTypeId"), req.param("tagId"), null)) {
                continue;
            }
            for (Object o : u.getJSONArray("majors")) {
                JSONArray m = (JSONArray) o;
                if (keyword != null && !majorName(store, m.getString(0)).contains(keyword)) {
                    continue;
                }
                if (!adviceMatches(adviceTypes, probability(score, majorMin(store, row, m)))) {
                    continue;
                }
                JSONObject item = majorPlanItem(user, row, u, m);
                item.put("_rank", u.getIntValue("generalRank") * 100 + row.getIntValue("l"));
                found.add(item);
            }
        }
        return rankedPage(req, user, found, all, adviceTypes);
    }

    /** 一所院校在该批次一个专业的计划，带院校的计划与概率 */
    Object majorPlan(Req req) {
        JSONObject user = user(req);
        JSONObject row = row(store, user, req.need("universityId", "缺少参数universityId"), req.intParam("levelId", 0));
        String majorId = req.need("majorId", "缺少参数majorId");
        JSONObject u = row == null ? null : university(store, row);
        JSONArray m = u == null ? null : offered(u, majorId);
        if (m == null) {
            throw new ApiException("该院校今年在本批次没有这个专业的计划");
        }
        JSONObject item = majorPlanItem(user, row, u, m);
        item.put("schoolSystem", String.valueOf(m.getIntValue(2)));
        boolean predict = mayPredict(store, user);
        Integer probability = probability(Admissions.score(store, user), Admissions.predictedMin(store, row));
        item.put("university", planUniversity(row, u, predict ? probability : null));
        item.put("project", Admissions.projectView(Admissions.project(store, user)));
        item.put("membership", Admissions.membership(store, user, 1));
        return item;
    }

    // ---------------------------------------------------------------- 批次

    /**
     * 用户项目的各批次：能否报（分数 score 参数或存下的成绩不低于最近一年的批次线）、推荐（能报的最高批次）、
     * 有计划的院校数与专业数、志愿布局（batches.json）、录取保障的时间窗。
     */
    Object levels(Req req) {
        JSONObject user = user(req);
        JSONObject project = Admissions.project(store, user);
        int score = Admissions.score(store, user);
        String typed = req.param("score");
        if (typed != null && typed.matches("\\d+(\\.\\d+)?")) {
            score = (int) Math.round(Double.parseDouble(typed));
        }
        long[] insure = Admissions.insureWindow(store);
        JSONArray detail = new JSONArray();
        boolean recommended = false;
        for (Object o : project.getJSONArray("levels")) {
            JSONObject level = (JSONObject) o;
            int l = level.getIntValue("level");
            List<JSONObject> rows = Admissions.rows(store, user, null, l);
            int majors = 0;
            for (JSONObject row : rows) {
                majors += university(store, row).getJSONArray("majors").size();
            }
            int line = latestLine(store, user, l);
            boolean available = score > 0 && line > 0 && score >= line && !rows.isEmpty();
            JSONObject slots = slots(store, user.getIntValue("provinceId"), l);
            JSONObject item = new JSONObject(true);
            item.put("level", l);
            item.put("levelName", level.getString("levelName"));
            item.put("universityCount", rows.size());
            item.put("majorCount", majors);
            item.put("available", available);
            item.put("recommend", available && !recommended);
            recommended |= available;
            item.put("universityNum", slots.getIntValue("universityNum"));
            item.put("majorNum", slots.getIntValue("majorNum"));
            item.put("adviceTypeIds", slots.getString("adviceTypeIds"));
            item.put("insureStartTime", insure[0]);
            item.put("insureEndTime", insure[1]);
            detail.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("score", score);
        result.put("detail", detail);
        return result;
    }
}

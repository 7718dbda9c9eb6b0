// Stands in for the app's server: a university's admission data for the user's province and subject type (history, plan, admission chart, one major) in the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 院校数据（data4college）：按用户的省份与科类，从录取行（见 {@link Admissions}）算出历年投档/录取表、分专业录取表、
 * 今年招生计划与各专业、录取图表与录取概率、某专业在该校各批次的计划与概率。
 * 专业的分数 = 院校分数 + 该专业的分差（universities.json 的 majors），录取数按专业平分院校的录取数。
 * 收费项目里非会员拿不到概率（VIP 检查在服务端同样有效）。
 */
public class CollegeDataApi implements Api {

    /** 分专业录取表可选的列 */
    static final String[][] COLUMNS = {{"zuidifen", "最低分"}, {"zuigaofen", "最高分"}, {"pingjunfen", "平均分"}, {"luqushu", "录取数"}};

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/data4college/university/history/index.json", this::history);
        server.route("/api/2.0/data4college/university/enrollment/index.json", this::enrollment);
        server.route("/api/2.0/data4college/university/luqu/index.json", this::luqu);
        server.route("/api/2.0/data4college/university/major/detail.json", this::majorDetail);
    }

    private JSONObject university(Req req) {
        String id = req.param("refUniversityId");
        // 志愿表里看院校时只给计划侧的 universityId
        JSONObject u = LibraryApi.university(store, id != null ? id : AdmissionApi.ref(store, req.need("universityId", "缺少参数refUniversityId")));
        if (u == null) {
            throw new ApiException("院校不存在");
        }
        return u;
    }

    /** 该校在用户省份、科类的各批次：EnrollTypeItem{university, universityName, levelName, level} */
    private JSONArray enrollmentTypes(JSONObject user, JSONObject u, List<JSONObject> rows) {
        JSONObject project = Admissions.project(store, user);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject t = new JSONObject(true);
            t.put("university", Admissions.planId(u.getString("id"), row.getIntValue("l")));
            t.put("universityName", u.getString("name"));
            t.put("level", row.getIntValue("l"));
            t.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
            out.add(t);
        }
        return out;
    }

    /** 选中的批次：levelId，或计划侧 universityId 里的批次，否则第一个 */
    private static JSONObject selected(Req req, List<JSONObject> rows) {
        int level = req.intParam("levelId", -1);
        String planId = req.param("universityId");
        if (level <= 0 && planId != null) {
            level = Admissions.levelOf(planId);
        }
        for (JSONObject row : rows) {
            if (row.getIntValue("l") == level) {
                return row;
            }
        }
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---------------------------------------------------------------- 历年投档、录取与分专业录取

    Object history(Req req) {
        JSONObject user = req.user();
        JSONObject u = university(req);
        List<JSONObject> rows = Admissions.rows(store, user, u.getString("id"), 0);
        JSONObject row = selected(req, rows);
        JSONObject result = new JSONObject(true);
        JSONArray toudang = new JSONArray();
        JSONArray luqu = new JSONArray();
        JSONArray years = new JSONArray();
        if (row != null) {
            for (Object o : row.getJSONArray("y")) {
                JSONArray y = (JSONArray) o;
                int year = y.getIntValue(0);
                int line = AdmissionApi.line(store, row, year);
                years.add(year);
                toudang.add(AdmissionApi.toudang(y, line));
                JSONObject l = new JSONObject(true);
                l.put("year", year);
                l.put("picixian", String.valueOf(line));
                l.put("luqushu", y.getString(2));
                l.put("luquzhiyuan", y.getIntValue(2) >= y.getIntValue(1) ? "第一志愿" : "征集志愿");
                l.put("zuigaofen", y.getString(4));
                l.put("zuidifen", y.getString(3));
                l.put("zuigaoxiancha", String.valueOf(y.getIntValue(4) - line));
                l.put("zuidixiancha", String.valueOf(y.getIntValue(3) - line));
                luqu.add(l);
            }
        }
        // 分专业：第 p 页，每页 s 个专业，每个专业一行，各年一格
        String column = req.param("column", COLUMNS[0][0]);
        int p = Math.max(0, req.intParam("p", 0));
        int s = Math.max(1, req.intParam("s", 15));
        JSONArray majors = new JSONArray();
        if (row != null) {
            JSONArray offered = u.getJSONArray("majors");
            for (int i = p * s; i < offered.size() && i < (p + 1) * s; i++) {
                JSONArray m = offered.getJSONArray(i);
                JSONArray cells = new JSONArray();
                for (Object o : row.getJSONArray("y")) {
                    JSONArray y = (JSONArray) o;
                    JSONObject cell = new JSONObject(true);
                    cell.put("year", y.getIntValue(0));
                    cell.put("value", String.valueOf(majorValue(y, m, offered.size(), i, column)));
                    cells.add(cell);
                }
                JSONObject item = new JSONObject(true);
                item.put("name", AdmissionApi.majorName(store, m.getString(0)));
                item.put("value", cells);
                majors.add(item);
            }
        }
        JSONArray columns = new JSONArray();
        for (String[] c : COLUMNS) {
            JSONObject item = new JSONObject(true);
            item.put("value", c[0]);
            item.put("name", c[1]);
            columns.add(item);
        }
        if (!"false".equals(req.param("include"))) {
            result.put("toudang", toudang);
            result.put("luqu", luqu);
            result.put("column", columns);
            result.put("enrollmentType", enrollmentTypes(user, u, rows));
        }
        result.put("years", years);
        result.put("major", majors);
        AdmissionApi.common(store, result, user, 1);
        return result;
    }

    /** 某专业某年的一格：最低分 = 院校最低分 + 分差，最高分不超过院校最高分，录取数平分 */
    static int majorValue(JSONArray year, JSONArray major, int majorCount, int index, String column) {
        int min = year.getIntValue(3) + major.getIntValue(3);
        int max = Math.max(min, year.getIntValue(4) - (18 - major.getIntValue(3)) / 2);
        switch (column) {
            case "zuigaofen":
                return max;
            case "pingjunfen":
                return min + (max - min) / 3;
            case "luqushu":
                int admitted = year.getIntValue(2);
                return admitted / majorCount + (index < admitted % majorCount ? 1 : 0);
            default:
                return min;
        }
    }

    // ---------------------------------------------------------------- 今年招生计划

    Object enrollment(Req req) {
        JSONObject user = req.user();
        JSONObject u = university(req);
        List<JSONObject> rows = Admissions.rows(store, user, u.getString("id"), 0);
        JSONObject row = selected(req, rows);
        boolean predict = AdmissionApi.mayPredict(store, user);
        JSONObject result = new JSONObject(true);
        result.put("enrollmentType", enrollmentTypes(user, u, rows));
        JSONArray majors = new JSONArray();
        JSONObject university = new JSONObject(true);
        university.put("id", u.getString("id"));
        university.put("name", u.getString("name"));
        university.put("code", u.getString("code"));
        if (row != null) {
            JSONArray offered = u.getJSONArray("majors");
            int plan = row.getIntValue("plan");
            int min = Admissions.predictedMin(store, row);
            int score = Admissions.score(store, user);
            for (int i = 0; i < offered.size(); i++) {
                JSONArray m = offered.getJSONArray(i);
                JSONObject item = new JSONObject(true);
                item.put("id", m.getString(0));
                item.put("code", m.getString(0));
                item.put("name", AdmissionApi.majorName(store, m.getString(0)));
                item.put("enrollment", String.valueOf(AdmissionApi.majorEnrollment(row, offered.size(), i)));
                item.put("tuition", m.getString(1));
                item.put("schoolSystem", m.getIntValue(2) + "年");
                item.put("transcriptComplete", Admissions.transcriptComplete(store, user));
                if (predict && score > 0) {
                    int probability = Admissions.probability(score, min + m.getIntValue(3));
                    item.put("probability", probability);
                    item.put("adviceType", Admissions.adviceType(probability));
                }
                majors.add(item);
            }
            university.put("enrollment", String.valueOf(plan));
            university.put("level", row.getIntValue("l"));
            university.put("levelName", Admissions.levelName(Admissions.project(store, user), row.getIntValue("l")));
            if (predict && score > 0) {
                university.put("probability", Admissions.probability(score, min));
            }
        }
        result.put("university", university);
        result.put("majors", majors);
        result.put("total", majors.size());
        AdmissionApi.common(store, result, user, 1);
        return result;
    }

    // ---------------------------------------------------------------- 录取图表与概率

    Object luqu(Req req) {
        JSONObject user = req.user();
        JSONObject u = university(req);
        List<JSONObject> rows = Admissions.rows(store, user, u.getString("id"), 0);
        JSONObject row = selected(req, rows);
        JSONObject result = new JSONObject(true);
        JSONArray data = new JSONArray();
        if (row != null) {
            JSONArray ys = row.getJSONArray("y");
            for (int i = ys.size() - 1; i >= 0; i--) {
                JSONArray y = ys.getJSONArray(i);
                JSONObject d = new JSONObject(true);
                d.put("year", y.getIntValue(0));
                d.put("picixian", AdmissionApi.line(store, row, y.getIntValue(0)));
                d.put("luqushu", y.getIntValue(2));
                d.put("zuidifen", y.getIntValue(3));
                d.put("jihuashu", y.getIntValue(1));
                data.add(d);
            }
            Integer probability = AdmissionApi.mayPredict(store, user) ? Admissions.probability(store, user, row) : null;
            result.put("probability", probability);
            result.put("adviceType", probability == null ? 0 : Admissions.adviceType(probability));
        }
        result.put("data", data);
        result.put("enrollmentType", enrollmentTypes(user, u, rows));
        AdmissionApi.common(store, result, user, 1);
        return result;
    }

    // ---------------------------------------------------------------- 某专业在该校

    Object majorDetail(Req req) {
        JSONObject user = req.user();
        JSONObject u = university(req);
        String majorId = req.need("refMajorId", "缺少参数refMajorId");
        JSONArray major = null;
        JSONArray offered = u.getJSONArray("majors");
        int index = 0;
        for (int i = 0; i < offered.size(); i++) {
            if (offered.getJSONArray(i).getString(0).equals(majorId)) {
                major = offered.getJSONArray(i);
                index = i;
            }
        }
        if (major == null) {
            throw new ApiException("该校没有开设这个专业");
        }
        String majorName = AdmissionApi.majorName(store, majorId);
        JSONObject project = Admissions.project(store, user);
        boolean predict = AdmissionApi.mayPredict(store, user);
        int score = Admissions.score(store, user);
        JSONArray list = new JSONArray();
        for (JSONObject row : Admissions.rows(store, user, u.getString("id"), 0)) {
            JSONObject item = new JSONObject(true);
            item.put("level", row.getIntValue("l"));
            item.put("levelName", Admissions.levelName(project, row.getIntValue("l")));
            item.put("universityName", u.getString("name"));
            item.put("majorName", majorName);
            item.put("majorShortName", majorName);
            item.put("code", majorId);
            item.put("enrollment", AdmissionApi.majorEnrollment(row, offered.size(), index));
            if (predict && score > 0) {
                int probability = Admissions.probability(score, Admissions.predictedMin(store, row) + major.getIntValue(3));
                item.put("probability", probability);
                item.put("adviceType", Admissions.adviceType(probability));
            }
            item.put("predictedLineComplete", Admissions.predictedLineComplete(store, user));
            list.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("list", list);
        AdmissionApi.common(store, result, user, 1);
        return result;
    }
}

// Stands in for the app's server: the university and major library of the server replacement (lists, filters, search, details, hot lists).
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 院校库与专业库：院校分页列表（按省份、专业、类型、标签筛）、按名称、按专业找院校、院校详情与开设专业、
 * 院校类型与标签、专业目录树（本科/专科）、专业详情、按名称搜专业、热门院校与专业（按被查看的次数）。
 * 种子：universities.json、majors.json、features.json。
 */
public class LibraryApi implements Api {

    private Store store;
    private final Map<String, Integer> universityViews = new ConcurrentHashMap<>();
    private final Map<String, Integer> majorViews = new ConcurrentHashMap<>();

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/university/university.json", this::universities);
        server.route("/api/2.0/university/universityByName.json", this::byName);
        server.route("/api/2.0/university/universityByMajor.json", this::byMajor);
        server.route("/api/2.0/university/detail.json", this::detail);
        server.route("/api/3.0/university/getDetail.json", this::detail);
        server.route("/api/2.0/university/majors.json", this::universityMajors);
        server.route("/api/2.0/biz/universityFeature.json", req -> store.seedObject("features.json"));
        server.route("/api/3.0/biz/universityFeatureV2.json", req -> store.seedObject("features.json"));
        server.route("/api/2.0/biz/majors.json", this::majorTree);
        server.route("/api/2.0/biz/major.json", this::major);
        server.route("/api/2.0/biz/search/majors.json", this::searchMajors);
        server.route("/api/2.0/admission/hot/university/index.json", req -> hot(universityViews, universities(store)));
        server.route("/api/2.0/admission/hot/major/index.json", req -> hot(majorViews, leaves(store, 0)));
    }

    // ---------------------------------------------------------------- 共用

    static List<JSONObject> universities(Store store) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : store.seedArray("universities.json")) {
            out.add((JSONObject) o);
        }
        return out;
    }

    static JSONObject university(Store store, String id) {
        return id == null ? null : RegionApi.find(store.seedArray("universities.json"), "id", id);
    }

    /** 专业目录里的叶子（专业），diploma 为 0 时不筛；每项加 parentName、category */
    static List<JSONObject> leaves(Store store, int diploma) {
        List<JSONObject> out = new ArrayList<>();
        for (Object c : store.seedArray("majors.json")) {
            JSONObject category = (JSONObject) c;
            if (diploma != 0 && category.getIntValue("diploma") != diploma) {
                continue;
            }
            for (Object s : category.getJSONArray("subList")) {
                JSONObject sub = (JSONObject) s;
                for (Object l : sub.getJSONArray("subList")) {
                    JSONObject leaf = new JSONObject(true);
                    leaf.putAll((JSONObject) l);
                    leaf.put("parentId", sub.getString("id"));
                    leaf.put("parentName", sub.getString("name"));
                    leaf.put("diploma", category.getIntValue("diploma"));
                    out.add(leaf);
                }
            }
        }
        return out;
    }

    static JSONObject major(Store store, String id) {
        for (JSONObject leaf : leaves(store, 0)) {
            if (leaf.getString("id").equals(id)) {
                return leaf;
            }
        }
        return null;
    }

    /** 逗号分隔的 id，空时为空集合 */
    static Set<String> ids(Req req, String name) {
        String v = req.param(name);
        Set<String> out = new HashSet<>();
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty() && !"-1".equals(s.trim())) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** 院校开设的专业 id */
    static Set<String> majorIds(JSONObject university) {
        Set<String> out = new HashSet<>();
        for (Object o : university.getJSONArray("majors")) {
            out.add(((JSONArray) o).getString(0));
        }
        return out;
    }

    /** CollegeItem */
    static JSONObject item(JSONObject u) {
        JSONObject item = new JSONObject(true);
        for (String k : new String[]{"id", "code", "name", "city", "province", "provinceId", "tags", "summary", "generalRank",
                "universityTypeId", "universityTypeName", "teacher", "student"}) {
            item.put(k, u.get(k));
        }
        item.put("logo", "https://res.app.example/logo/" + u.getString("id") + ".png");
        return item;
    }

    /** 第 p 页（从 0 起），每页 s 条：{university, hasNext} */
    static JSONObject page(Req req, List<JSONObject> list) {
        int p = Math.max(0, req.intParam("p", 0));
        int s = Math.max(1, req.intParam("s", 20));
        list.sort(Comparator.comparingInt(u -> u.getIntValue("generalRank")));
        JSONArray out = new JSONArray();
        for (int i = p * s; i < list.size() && i < (p + 1) * s; i++) {
            out.add(item(list.get(i)));
        }
        JSONObject result = new JSONObject(true);
        result.put("university", out);
        result.put("hasNext", (p + 1) * s < list.size());
        return result;
    }

    // ---------------------------------------------------------------- 院校

    Object universities(Req req) {
        Set<String> provinces = ids(req, "provinceIds");
        Set<String> majors = ids(req, "majorIds");
        Set<String> types = ids(req, "universityTypeIds");
        Set<String> tags = ids(req, "tagIds");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : universities(store)) {
            if (!provinces.isEmpty() && !provinces.contains(u.getString("provinceId"))) {
                continue;
            }
            if (!types.isEmpty() && !types.contains(u.getString("universityTypeId"))) {
                continue;
            }
            if (!tags.isEmpty() && !hasAny(u.getJSONArray("tagIds"), tags)) {
                continue;
            }
            if (!majors.isEmpty() && !offers(u, majors)) {
                continue;
            }
            list.add(u);
        }
        return page(req, list);
    }

    /** 院校开设其中某个专业；给的是门类或专业类的 id 时，开设其下任一专业即可 */
    static boolean offers(JSONObject university, Set<String> majorIds) {
        for (String offered : majorIds(university)) {
            for (String wanted : majorIds) {
                if (offered.startsWith(wanted)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasAny(JSONArray values, Set<String> wanted) {
        for (Object v : values) {
            if (wanted.contains(String.valueOf(v))) {
                return true;
            }
        }
        return false;
    }

    Object byName(Req req) {
        String name = req.need("name", "请输入院校名称");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : universities(store)) {
            if (u.getString("name").contains(name)) {
                list.add(u);
            }
        }
        return page(req, list);
    }

    Object byMajor(Req req) {
        Set<String> majors = ids(req, "majorIds");
        if (majors.isEmpty()) {
            throw new ApiException("请选择专业");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : universities(store)) {
            if (offers(u, majors)) {
                list.add(u);
            }
        }
        return page(req, list);
    }

    Object detail(Req req) {
        JSONObject u = university(store, req.need("id", "缺少参数id"));
        if (u == null) {
            throw new ApiException("院校不存在");
        }
        universityViews.merge(u.getString("id"), 1, Integer::sum);
        JSONObject detail = item(u);
        for (Map.Entry<String, Object> e : u.entrySet()) {
            if (!"majors".equals(e.getKey()) && !"tagIds".equals(e.getKey())) {
                detail.putIfAbsent(e.getKey(), e.getValue());
            }
        }
        detail.put("studentCount", String.valueOf(u.getIntValue("student")));
        detail.put("job", u.getIntValue("jobRating"));
        JSONObject result = new JSONObject();
        result.put("university", detail);
        return result;
    }

    /** 院校开设的专业，按专业类分组：majors[{id, code, name, subList[...]}] */
    Object universityMajors(Req req) {
        JSONObject u = university(store, req.need("universityId", "缺少参数universityId"));
        if (u == null) {
            throw new ApiException("院校不存在");
        }
        Set<String> offered = majorIds(u);
        Map<String, JSONObject> groups = new java.util.LinkedHashMap<>();
        for (JSONObject leaf : leaves(store, 0)) {
            if (!offered.contains(leaf.getString("id"))) {
                continue;
            }
            JSONObject group = groups.computeIfAbsent(leaf.getString("parentId"), k -> {
                JSONObject g = new JSONObject(true);
                g.put("id", k);
                g.put("code", k);
                g.put("name", leaf.getString("parentName"));
                g.put("isParent", 1);
                g.put("subList", new JSONArray());
                return g;
            });
            JSONObject child = new JSONObject(true);
            child.put("id", leaf.getString("id"));
            child.put("code", leaf.getString("code"));
            child.put("name", leaf.getString("name"));
            child.put("parentId", leaf.getString("parentId"));
            child.put("schoolSystem", leaf.getString("schoolSystem"));
            group.getJSONArray("subList").add(child);
        }
        JSONObject result = new JSONObject();
        result.put("majors", new JSONArray(new ArrayList<>(groups.values())));
        return result;
    }

    // ---------------------------------------------------------------- 专业

    /** 专业目录树：门类 > 类 > 专业（level 1..3），diploma 1 本科（默认）或 2 专科 */
    Object majorTree(Req req) {
        int diploma = req.intParam("diploma", 1);
        JSONArray out = new JSONArray();
        for (Object c : store.seedArray("majors.json")) {
            JSONObject category = (JSONObject) c;
            if (category.getIntValue("diploma") == diploma) {
                out.add(node(category, null, 1));
            }
        }
        JSONObject result = new JSONObject();
        result.put("majors", out);
        return result;
    }

    private static JSONObject node(JSONObject src, String parentId, int level) {
        JSONObject n = new JSONObject(true);
        n.put("id", src.getString("id"));
        n.put("code", src.getString("code"));
        n.put("name", src.getString("name"));
        n.put("level", level);
        n.put("parentId", parentId);
        JSONArray subs = src.getJSONArray("subList");
        n.put("isParent", subs == null ? 0 : 1);
        if (subs != null) {
            JSONArray out = new JSONArray();
            for (Object s : subs) {
                out.add(node((JSONObject) s, src.getString("id"), level + 1));
            }
            n.put("subList", out);
        }
        return n;
    }

    Object major(Req req) {
        JSONObject leaf = major(store, req.need("id", "缺少参数id"));
        if (leaf == null) {
            throw new ApiException("专业不存在");
        }
        majorViews.merge(leaf.getString("id"), 1, Integer::sum);
        JSONObject detail = new JSONObject(true);
        for (String k : new String[]{"id", "code", "summary", "mustCourse", "jobProspect", "salary"}) {
            detail.put(k, leaf.get(k));
        }
        detail.put("direction", leaf.getString("parentName"));
        // 在某院校里看时，带上该院校的学制与学费
        JSONObject u = LibraryApi.university(store, req.param("universityId"));
        JSONArray list = new JSONArray();
        if (u != null) {
            for (Object o : u.getJSONArray("majors")) {
                JSONArray m = (JSONArray) o;
                if (m.getString(0).equals(leaf.getString("id"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("id", leaf.getString("id"));
                    item.put("name", leaf.getString("name"));
                    item.put("universityName", u.getString("name"));
                    item.put("tuition", m.getString(1));
                    item.put("schoolSystem", m.getIntValue(2) + "年");
                    list.add(item);
                }
            }
        }
        JSONObject result = new JSONObject(true);
        result.put("majorDetail", detail);
        result.put("list", list);
        JSONObject user = req.userOrNull();
        result.put("transcriptComplete", user == null ? 0 : Admissions.transcriptComplete(store, user));
        return result;
    }

    Object searchMajors(Req req) {
        String name = req.param("name", "");
        int diploma = req.intParam("diploma", 0);
        int p = Math.max(0, req.intParam("p", 0));
        int s = Math.max(1, req.intParam("s", 20));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject leaf : leaves(store, diploma)) {
            if (leaf.getString("name").contains(name)) {
                found.add(leaf);
            }
        }
        JSONArray out = new JSONArray();
        for (int i = p * s; i < found.size() && i < (p + 1) * s; i++) {
            JSONObject leaf = found.get(i);
            JSONObject item = new JSONObject(true);
            for (String k : new String[]{"id", "code", "name", "parentId", "parentName", "diploma"}) {
                item.put(k, leaf.get(k));
            }
            item.put("level", 3);
            out.add(item);
        }
        JSONObject result = new JSONObject(true);
        result.put("majors", out);
        result.put("hasNext", (p + 1) * s < found.size());
        return result;
    }

    /** 热门：查看次数多的在前，同样多时按原顺序；取前 10 个名字 */
    private static Object hot(Map<String, Integer> views, List<JSONObject> items) {
        JSONObject[] sorted = items.toArray(new JSONObject[0]);
        Arrays.sort(sorted, Comparator.comparingInt((JSONObject o) -> -views.getOrDefault(o.getString("id"), 0)));
        JSONArray names = new JSONArray();
        for (int i = 0; i < sorted.length && i < 10; i++) {
            names.add(sorted[i].getString("name"));
        }
        JSONObject result = new JSONObject(true);
        result.put("total", names.size());
        result.put("list", names);
        return result;
    }
}

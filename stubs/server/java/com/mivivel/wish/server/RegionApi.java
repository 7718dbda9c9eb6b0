// Stands in for the app's server: the place lists (provinces, cities, districts, high schools, nations) of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 地区与学校：省份、某省的城市、某城市的区县、某区县的高中、民族。
 * 种子：provinces.json [{id,name,status}]，cities.json {省份id: [{code,name}]}，
 * districts.json {城市code: [{id,code,name}]}，schools.json {区县code: [{id,code,name}]}，nations.json [{nationId,nation}]。
 */
public class RegionApi implements Api {

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/biz/province.json", this::provinces);
        server.route("/api/3.0/biz/province.json", this::provinces);
        server.route("/api/2.0/biz/cities.json", req -> list("cities", store.seedObject("cities.json"), req));
        server.route("/api/2.0/biz/districts.json", req -> list("districts", store.seedObject("districts.json"), req));
        server.route("/api/2.0/biz/school.json", req -> list("schools", store.seedObject("schools.json"), req));
        server.route("/api/2.0/biz/nations.json", this::nations);
    }

    /** status=1 时只列开通服务的省份 */
    Object provinces(Req req) {
        boolean onlyOpen = "1".equals(req.param("status"));
        JSONArray out = new JSONArray();
        for (Object o : store.seedArray("provinces.json")) {
            JSONObject p = (JSONObject) o;
            if (!onlyOpen || p.getIntValue("status") == 1) {
                JSONObject item = new JSONObject(true);
                item.put("id", p.getIntValue("id"));
                item.put("name", p.getString("name"));
                out.add(item);
            }
        }
        JSONObject result = new JSONObject();
        result.put("provinces", out);
        return result;
    }

    /** 上一级 id 下的列表 */
    private Object list(String name, JSONObject byParent, Req req) {
        String id = req.need("id", "缺少参数id");
        JSONArray items = byParent.getJSONArray(id);
        JSONObject result = new JSONObject();
        result.put(name, items == null ? new JSONArray() : items);
        return result;
    }

    Object nations(Req req) {
        JSONArray out = new JSONArray();
        for (Object o : store.seedArray("nations.json")) {
            JSONObject n = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("id", n.getIntValue("nationId"));
            item.put("nationId", n.getIntValue("nationId"));
            item.put("nation", n.getString("nation"));
            out.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("nations", out);
        return result;
    }

    /** 数组里 key 的值等于 value 的项 */
    static JSONObject find(JSONArray array, String key, String value) {
        for (Object o : array) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    /** 按学校 id 找 {学校, 区县, 城市, 省份}；找不到为 null */
    static JSONObject[] school(Store store, String schoolId) {
        for (Map.Entry<String, Object> d : store.seedObject("schools.json").entrySet()) {
            JSONObject school = find((JSONArray) d.getValue(), "id", schoolId);
            if (school == null) {
                continue;
            }
            for (Map.Entry<String, Object> c : store.seedObject("districts.json").entrySet()) {
                JSONObject district = find((JSONArray) c.getValue(), "code", d.getKey());
                if (district == null) {
                    continue;
                }
                for (Map.Entry<String, Object> p : store.seedObject("cities.json").entrySet()) {
                    JSONObject city = find((JSONArray) p.getValue(), "code", c.getKey());
                    if (city != null) {
                        JSONObject province = find(store.seedArray("provinces.json"), "id", p.getKey());
                        return new JSONObject[]{school, district, city, province};
                    }
                }
            }
        }
        return null;
    }
}

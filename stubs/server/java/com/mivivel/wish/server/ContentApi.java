// Stands in for the app's server: live broadcasts, news articles and their pages, the user's favourites and the pushed messages of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 内容：直播（种子 broadcasts.json，状态由开播时间算出）、资讯（种子 news.json，按分类、标题分页）与资讯页面、
 * 每个用户的收藏、推送消息（种子 messages.json，每个用户的已读状态）。列表只给全国的和用户所在省份的内容。
 */
public class ContentApi implements Api {

    /** 收藏的类型：1 视频，4 资讯 */
    static final Map<Integer, String> ITEM_TYPES = Map.of(1, "视频", 4, "资讯");

    private Store store;
    /** 用户 id -> 收藏，新的在前 */
    private final Map<String, List<JSONObject>> favourites = new HashMap<>();
    /** 用户 id -> 读过的消息 id */
    private final Map<String, Set<Integer>> readMessages = new HashMap<>();
    private int nextFavouriteId = 1;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/biz/broadcasts.json", this::broadcasts);
        server.route("/api/2.0/biz/broadcast.json", this::broadcast);
        server.route("/api/2.0/biz/getNewsList.json", this::newsList);
        server.route("/api/2.0/biz/getNews.json", this::news);
        server.route("/news.html", this::newsPage);
        server.route("/api/2.0/biz/addCollection.json", this::addFavourite);
        server.route("/api/2.0/biz/delConnection.json", this::deleteFavourite);
        server.route("/api/2.0/biz/getCollectionList.json", this::favouriteList);
        server.route("/api/3.0/msg/messages.json", req -> messages(req, true));
        server.route("/api/3.0/msg/msgAll.json", req -> messages(req, false));
    }

    /** 第 p 页（从 0 起）、每页 s 条：{name: 本页, hasNext} */
    static JSONObject page(JSONArray all, int p, int s, String name) {
        if (p < 0 || s <= 0) {
            throw new ApiException("分页参数错误");
        }
        int from = (int) Math.min((long) p * s, all.size());
        int to = (int) Math.min((long) from + s, all.size());
        JSONObject result = new JSONObject(true);
        result.put(name, new JSONArray(all.subList(from, to)));
        result.put("hasNext", to < all.size());
        return result;
    }

    /** 简单的 HTML 页面 */
    static Raw html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
        return new Raw(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** 种子里全国的（provinceId 0）和该省的，按 key 从新到旧 */
    private JSONArray forProvince(String seed, int provinceId, String key) {
        JSONArray out = new JSONArray();
        for (Object o : store.seedArray(seed)) {
            JSONObject item = (JSONObject) o;
            if (item.getIntValue("provinceId") == 0 || item.getIntValue("provinceId") == provinceId) {
                out.add(item);
            }
        }
        out.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue(key), ((JSONObject) a).getLongValue(key)));
        return out;
    }

    // ---------------------------------------------------------------- 直播

    /** 状态：2 未开始，1 直播中，3 已结束 */
    private static JSONObject broadcastView(JSONObject b) {
        JSONObject item = new JSONObject(true);
        for (String k : new String[]{"id", "title", "summary", "anchorId", "anchorName", "anchorIntroduce",
                "broadcastTime", "provinceId", "broadCastConversationId", "dateCreated"}) {
            item.put(k, b.get(k));
        }
        long start = b.getLongValue("broadcastTime");
        long now = System.currentTimeMillis();
        item.put("status", now < start ? 2 : now < start + b.getLongValue("minutes") * 60000 ? 1 : 3);
        item.put("timestamp", now);
        return item;
    }

    /** mine=1：用户自己主讲的直播 */
    Object broadcasts(Req req) {
        JSONObject user = req.user();
        boolean mine = "1".equals(req.param("mine"));
        JSONArray all = new JSONArray();
        for (Object o : forProvince("broadcasts.json", user.getIntValue("provinceId"), "broadcastTime")) {
            JSONObject b = (JSONObject) o;
            if (!mine || user.getString("id").equals(b.getString("anchorId"))) {
                all.add(broadcastView(b));
            }
        }
        return page(all, req.intParam("p", 0), req.intParam("s", 20), "broadcasts");
    }

    Object broadcast(Req req) {
        JSONObject user = req.user();
        JSONObject b = RegionApi.find(forProvince("broadcasts.json", user.getIntValue("provinceId"), "broadcastTime"),
                "id", req.need("id", "缺少参数id"));
        if (b == null) {
            throw new ApiException("直播不存在");
        }
        JSONObject result = new JSONObject();
        result.put("broadcast", broadcastView(b));
        return result;
    }

    // ---------------------------------------------------------------- 资讯

    private static JSONObject newsView(JSONObject n) {
        JSONObject item = new JSONObject(true);
        for (String k : new String[]{"id", "title", "categoryId", "category", "provinceId", "dateCreated"}) {
            item.put(k, n.get(k));
        }
        item.put("lastUpdated", n.getLongValue("dateCreated"));
        return item;
    }

    /** 按分类（categoryId）或标题关键字（title）分页，新的在前 */
    Object newsList(Req req) {
        JSONObject user = req.user();
        int categoryId = req.intParam("categoryId", 0);
        String title = req.param("title");
        JSONArray all = new JSONArray();
        for (Object o : forProvince("news.json", user.getIntValue("provinceId"), "dateCreated")) {
            JSONObject n = (JSONObject) o;
            if ((categoryId == 0 || n.getIntValue("categoryId") == categoryId)
                    && (title == null || n.getString("title").contains(title))) {
                all.add(newsView(n));
            }
        }
        return page(all, req.intParam("p", 0), req.intParam("s", 10), "list");
    }

    private JSONObject findNews(String id) {
        return RegionApi.find(store.seedArray("news.json"), "id", id);
    }

    /** 一篇资讯，带用户是否收藏了它 */
    Object news(Req req) {
        JSONObject user = req.user();
        String id = req.need("id", "缺少参数id");
        JSONObject n = findNews(id);
        if (n == null) {
            throw new ApiException("资讯不存在");
        }
        JSONObject item = newsView(n);
        item.put("content", n.getString("content"));
        item.put("contentUrl", "");
        item.put("shareUrl", "http://" + req.header("Host") + "/news.html?id=" + id);
        item.put("collectionStatus", favourite(user.getString("id"), id, 4) == null ? 0 : 1);
        return item;
    }

    /** 资讯的网页（分享出去的链接）；不带 id 时列出全部 */
    Object newsPage(Req req) {
        String id = req.param("id");
        if (id == null) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Object o : store.seedArray("news.json")) {
                JSONObject n = (JSONObject) o;
                sb.append("<li><a href=\"/news.html?id=").append(n.getString("id")).append("\">")
                        .append(escape(n.getString("title"))).append("</a></li>");
            }
            return html("资讯", sb.append("</ul>").toString());
        }
        JSONObject n = findNews(id);
        if (n == null) {
            return new Raw(404, "text/plain;charset=utf-8", "资讯不存在".getBytes(StandardCharsets.UTF_8));
        }
        return html(n.getString("title"), n.getString("content"));
    }

    // ---------------------------------------------------------------- 收藏

    private synchronized JSONObject favourite(String userId, String itemId, int itemType) {
        for (JSONObject f : favourites.getOrDefault(userId, new ArrayList<>())) {
            if (f.getString("itemId").equals(itemId) && f.getIntValue("itemType") == itemType) {
                return f;
            }
        }
        return null;
    }

    private int itemType(Req req) {
        int itemType = req.intParam("itemType", 0);
        if (!ITEM_TYPES.containsKey(itemType)) {
            throw new ApiException("收藏类型不正确");
        }
        return itemType;
    }

    Object addFavourite(Req req) {
        String userId = req.user().getString("id");
        String itemId = req.need("itemId", "缺少参数itemId");
        int itemType = itemType(req);
        JSONObject item = itemType == 4 ? findNews(itemId) : RegionApi.find(store.seedArray("videos.json"), "id", itemId);
        if (item == null) {
            throw new ApiException("收藏的内容不存在");
        }
        synchronized (this) {
            JSONObject f = favourite(userId, itemId, itemType);
            if (f == null) {
                f = new JSONObject(true);
                f.put("id", String.valueOf(nextFavouriteId++));
                f.put("itemId", itemId);
                f.put("itemType", itemType);
                f.put("typeName", ITEM_TYPES.get(itemType));
                f.put("title", req.param("title", item.getString("title")));
                f.put("userId", userId);
                favourites.computeIfAbsent(userId, k -> new ArrayList<>()).add(0, f);
            }
            f.put("lastUpdated", System.currentTimeMillis());
            return f;
        }
    }

    Object deleteFavourite(Req req) {
        String userId = req.user().getString("id");
        String itemId = req.need("itemId", "缺少参数itemId");
        int itemType = itemType(req);
        synchronized (this) {
            JSONObject f = favourite(userId, itemId, itemType);
            if (f == null) {
                throw new ApiException("没有收藏该内容");
            }
            favourites.get(userId).remove(f);
            return f;
        }
    }

    /** 收藏列表，可按 itemType 筛选，新的在前 */
    Object favouriteList(Req req) {
        String userId = req.user().getString("id");
        int itemType = req.intParam("itemType", 0);
        JSONArray all = new JSONArray();
        synchronized (this) {
            for (JSONObject f : favourites.getOrDefault(userId, new ArrayList<>())) {
                if (itemType == 0 || f.getIntValue("itemType") == itemType) {
                    all.add(f);
                }
            }
        }
        return page(all, req.intParam("p", 0), req.intParam("s", 10), "collections");
    }

    // ---------------------------------------------------------------- 消息

    /** 已发出的消息（全国的和本省的），新的在前；markRead 时回复后记为已读 */
    Object messages(Req req, boolean markRead) {
        JSONObject user = req.user();
        String userId = user.getString("id");
        long now = System.currentTimeMillis();
        JSONArray datas = new JSONArray();
        synchronized (this) {
            Set<Integer> read = readMessages.computeIfAbsent(userId, k -> new HashSet<>());
            for (Object o : forProvince("messages.json", user.getIntValue("provinceId"), "time")) {
                JSONObject m = (JSONObject) o;
                if (m.getLongValue("time") > now) {
                    continue;
                }
                JSONObject item = new JSONObject(true);
                item.putAll(m);
                item.remove("provinceId");
                String c = m.getString("c");
                if (c.startsWith("/")) {
                    item.put("c", "http://" + req.header("Host") + c);
                }
                item.put("readed", read.contains(m.getIntValue("id")) ? 1 : 0);
                datas.add(item);
            }
            if (markRead) {
                for (Object o : datas) {
                    read.add(((JSONObject) o).getIntValue("id"));
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("datas", datas);
        return result;
    }
}

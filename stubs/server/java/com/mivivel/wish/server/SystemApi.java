// Stands in for the app's server: server time and the app-update check of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONObject;

/**
 * 系统：服务器时间（需登录）、版本检查（种子 release.json 是最新发布的版本）。
 */
public class SystemApi implements Api {

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/sys/time/now.json", this::now);
        server.route("/api/2.0/system/checkUpdate.json", this::checkUpdate);
    }

    Object now(Req req) {
        req.user();
        JSONObject result = new JSONObject();
        result.put("sysTime", System.currentTimeMillis());
        return result;
    }

    /** v 是客户端的 versionCode；比最新发布的 buildVersion 小时要更新 */
    Object checkUpdate(Req req) {
        int v = req.intParam("v", 0);
        JSONObject release = store.seedObject("release.json");
        boolean update = v < release.getIntValue("buildVersion");
        // 低于最低可用版本时强制更新
        int force = update && v < release.getIntValue("minBuildVersion") ? 1 : 0;
        JSONObject appInfo = new JSONObject(true);
        appInfo.put("version", release.getString("version"));
        appInfo.put("buildVersion", release.getIntValue("buildVersion"));
        appInfo.put("updateUrl", release.getString("updateUrl"));
        appInfo.put("force", force);
        JSONObject result = new JSONObject(true);
        result.put("update", update);
        result.put("force", force);
        result.put("appInfo", appInfo);
        return result;
    }
}

// Stands in for the app's server: the diagnostic text and the customer-service contact (and its page) of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 支持：诊断信息（这次请求的会话、用户与客户端，供排查问题）、客服联系方式（Retrofit 的 contactUs，
 * 经 ServerApi.BaseUrl 到达 /captcha-api/api/3.0/contactUs.json；种子 support.json）与客服页面。
 */
public class SupportApi implements Api {

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/tools/diagnostic.json", this::diagnostic);
        server.route("/captcha-api/api/3.0/contactUs.json", this::contactUs);
        server.route("/api/3.0/contactUs.json", this::contactUs);
        server.route("/kefu.html", this::kefuPage);
    }

    Object diagnostic(Req req) {
        JSONObject user = req.user();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone(MemberApi.ZONE));
        StringBuilder sb = new StringBuilder();
        sb.append("服务器时间：").append(time.format(new Date())).append('\n');
        sb.append("用户：").append(user.getString("id"));
        String mobile = user.getString("mobile");
        if (mobile != null && mobile.length() == 11) {
            sb.append("（").append(mobile, 0, 3).append("****").append(mobile.substring(7)).append("）");
        }
        sb.append('\n');
        sb.append("省份：").append(user.getString("province") == null ? "未设置" : user.getString("province"))
                .append("，科类：").append(user.getString("subject") == null ? "未设置" : user.getString("subject")).append('\n');
        sb.append("服务器：").append(req.header("Host")).append('\n');
        String agent = req.header("custom-agent");
        JSONObject client = null;
        try {
            client = agent == null ? null : JSON.parseObject(agent);
        } catch (RuntimeException e) {
            // 不是 JSON 时原样显示
        }
        if (client != null) {
            sb.append("客户端：").append(client.getString("platform")).append(' ')
                    .append(client.getString("version")).append('（').append(client.getString("buildVersion")).append("）\n");
            sb.append("设备：").append(client.getString("mode")).append("，系统 ").append(client.getString("systemVersion"));
        } else {
            sb.append("客户端：").append(agent == null ? "未知" : agent);
        }
        JSONObject result = new JSONObject();
        result.put("diagnostic", sb.toString());
        return result;
    }

    /** 客服联系方式；地址指向本服务的页面 */
    Object contactUs(Req req) {
        JSONObject support = store.seedObject("support.json");
        String host = "http://" + req.header("Host");
        JSONObject result = new JSONObject(true);
        result.put("kefuUrl", host + support.getString("kefuPath"));
        result.put("homePage", host + support.getString("homePage"));
        result.put("telephone", support.getString("telephone"));
        return result;
    }

    Object kefuPage(Req req) {
        JSONObject support = store.seedObject("support.json");
        return ContentApi.html("在线客服", "<p>客服电话：" + ContentApi.escape(support.getString("telephone")) + "</p>"
                + "<p>服务时间：" + ContentApi.escape(support.getString("hours")) + "</p>"
                + "<p>邮箱：" + ContentApi.escape(support.getString("email")) + "</p>");
    }
}

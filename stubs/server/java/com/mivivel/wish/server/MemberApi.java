// Stands in for the app's server: membership cards, orders and their payment signing, card activation, rewards for sharing and inviting, and the paid lecture videos of the server replacement.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * 会员与订单：在售的会员卡（种子 cards.json，按用户省份）、微信/支付宝下单签名（会员卡与付费视频）、激活卡、
 * 安装渠道的赠送、分享与邀请奖励金、付费视频（种子 videos.json）。
 * 下单只建未支付的订单：支付替身从不付款，这里也没有任何把订单改成已支付的途径，所以用户不会因此成为会员或买到视频。
 * 设置（商户号、奖励金额、渠道赠送）在种子 member.json。
 */
public class MemberApi implements Api {

    static final String UNPAID = "UNPAID";
    static final String PAID = "PAID";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private final SecureRandom random = new SecureRandom();
    /** 微信签名用的商户密钥，每次启动新生成 */
    private final String wxKey = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    private KeyPair aliKeys;
    private Store store;
    /** 解锁院校的订单在 PredictApi，下单签名时在这里找 */
    private final PredictApi predict;

    MemberApi(PredictApi predict) {
        this.predict = predict;
    }

    /** 用户 id -> 订单 */
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    /** 用户 id -> 分享记录（含奖励金 money） */
    private final Map<String, List<JSONObject>> shares = new HashMap<>();
    /** 用户 id -> 邀请来的用户 {mobile, dateCreated, money} */
    private final Map<String, List<JSONObject>> invites = new HashMap<>();
    /** 分享码 -> {userId, used} */
    private final Map<String, JSONObject> shareCodes = new HashMap<>();
    /** 已领取渠道赠送的用户 */
    private final Set<String> giftClaimed = new HashSet<>();
    /** 视频 id -> 播放次数（种子的 pv 之上） */
    private final Map<String, Integer> views = new HashMap<>();

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/biz/item/serves.json", req -> serves(req, false));
        server.route("/api/3.0/biz/item/serves.json", req -> serves(req, true));
        server.route("/api/2.0/trade/pay/wx/sign.json", req -> wxSign(req, "card"));
        server.route("/api/2.0/trade/pay/wx/video/sign.json", req -> wxSign(req, "video"));
        server.route("/api/2.0/trade/pay/ali/sign.json", req -> aliSign(req, "card"));
        server.route("/api/2.0/trade/pay/ali/video/sign.json", req -> aliSign(req, "video"));
        server.route("/api/3.0/wishCard/appBind.json", this::appBind);
        server.route("/api/3.0/account/channel.json", this::channel);
        server.route("/api/3.0/deduction/getAmount.json", this::amount);
        server.route("/api/3.0/deduction/getMyInviteUser.json", this::inviteUsers);
        server.route("/api/2.0/biz/doShare.json", this::logShare);
        server.route("/api/3.0/biz/doShare.json", this::shareLink);
        server.route("/api/3.0/biz/doShareSuccess.json", this::shareSuccess);
        server.route("/share.html", this::sharePage);
        server.route("/api/2.0/biz/videos.json", this::videos);
        server.route("/api/2.0/biz/video.json", this::video);
    }

    private JSONObject settings() {
        return store.seedObject("member.json");
    }

    // ---------------------------------------------------------------- 会员卡

    /** 用户省份在售的卡：每种服务取本省的卡，没有时取全国的卡 */
    List<JSONObject> cardsFor(JSONObject user) {
        int provinceId = user.getIntValue("provinceId");
        Map<Integer, JSONObject> byService = new TreeMap<>();
        for (Object o : store.seedArray("cards.json")) {
            JSONObject card = (JSONObject) o;
            int p = card.getIntValue("provinceId");
            JSONObject old = byService.get(card.getIntValue("service"));
            if (p == provinceId || p == 0 && (old == null || old.getIntValue("provinceId") != provinceId)) {
                byService.put(card.getIntValue("service"), card);
            }
        }
        return new ArrayList<>(byService.values());
    }

    Object serves(Req req, boolean v3) {
        JSONObject user = req.user();
        double balance = balance(user.getString("id"));
        JSONArray serves = new JSONArray();
        for (JSONObject card : cardsFor(user)) {
            JSONObject item = new JSONObject(true);
            item.put("id", card.getLongValue("id"));
            item.put("name", card.getString("name"));
            item.put("price", card.getLongValue("price"));
            item.put("service", card.getIntValue("service"));
            item.put("provinceId", card.getIntValue("provinceId"));
            item.put("agentTag", card.getIntValue("agentTag"));
            item.put("bought", isMember(user.getString("id"), card.getIntValue("service")) ? 1 : 0);
            if (v3) {
                item.put("originPrice", card.getLongValue("originPrice"));
                // 可抵扣（分）：奖励金余额与该卡抵扣上限中较小的
                item.put("canDeductedAmount", Math.min(Math.round(balance * 100), card.getLongValue("maxDeduct")));
            }
            serves.add(item);
        }
        JSONObject result = new JSONObject();
        result.put("serves", serves);
        return result;
    }

    /** 是否已开通某种服务：只有已支付的会员卡订单算 */
    synchronized boolean isMember(String userId, int service) {
        for (JSONObject order : orders.getOrDefault(userId, new ArrayList<>())) {
            if (PAID.equals(order.getString("status")) && "card".equals(order.getString("kind"))
                    && order.getIntValue("service") == service) {
                return true;
            }
        }
        return false;
    }

    /** 是否已买到视频：已支付的视频订单，或已开通任一会员 */
    synchronized boolean ownsVideo(String userId, String videoId) {
        for (JSONObject order : orders.getOrDefault(userId, new ArrayList<>())) {
            if (PAID.equals(order.getString("status")) && ("card".equals(order.getString("kind"))
                    || videoId.equals(order.getString("itemId")))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- 下单与签名

    /** 为会员卡或视频建一张未支付的订单 */
    private JSONObject createOrder(Req req, String kind, String payType) {
        JSONObject user = req.user();
        String userId = user.getString("id");
        String id = req.need("id", "缺少参数id");
        JSONObject order = new JSONObject(true);
        if ("card".equals(kind)) {
            JSONObject card = null;
            for (JSONObject c : cardsFor(user)) {
                if (c.getString("id").equals(id)) {
                    card = c;
                }
            }
            JSONObject unlock = card == null ? predict.unpaidUnlock(userId, id) : null;
            if (unlock != null) {
                // 解锁一所院校：biz/item/university/item.json 建的未支付订单
                kind = "university";
                order.put("subject", "解锁院校录取预测");
                order.put("amount", unlock.getLongValue("price"));
            } else if (card == null) {
                throw new ApiException("该会员卡不存在或不在您所在的省份销售");
            } else {
                if (isMember(userId, card.getIntValue("service"))) {
                    throw new ApiException("您已开通该服务");
                }
                order.put("service", card.getIntValue("service"));
                order.put("subject", card.getString("name"));
                order.put("amount", card.getLongValue("price"));
            }
        } else {
            JSONObject video = visibleVideo(user, id);
            if (ownsVideo(userId, id)) {
                throw new ApiException("您已购买该视频");
            }
            order.put("subject", video.getString("title"));
            order.put("amount", video.getLongValue("price"));
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        time.setTimeZone(TimeZone.getTimeZone(ZONE));
        order.put("orderNo", time.format(new Date(now)) + String.format("%06d", random.nextInt(1000000)));
        order.put("userId", userId);
        order.put("kind", kind);
        order.put("itemId", id);
        order.put("payType", payType);
        order.put("status", UNPAID);
        order.put("deducted", 0);
        order.put("dateCreated", now);
        order.put("expiresAt", now + settings().getLongValue("orderMinutes") * 60000);
        synchronized (this) {
            orders.computeIfAbsent(userId, k -> new ArrayList<>()).add(order);
        }
        return order;
    }

    /** 微信 APP 支付的调起参数，按 key 排序拼接后加商户密钥取 MD5 */
    Object wxSign(Req req, String kind) {
        JSONObject order = createOrder(req, kind, "wx");
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("appid", settings().getString("wxAppId"));
        fields.put("partnerid", settings().getString("wxPartnerId"));
        // The prepay id is built here from the order number and random hex, whereas a WeChat Pay
        // merchant server gets it back from WeChat's unified order call, so the app is handed an
        // id WeChat never issued.
        fields.put("prepayid", "wx" + order.getString("orderNo") + Long.toHexString(random.nextInt() & 0xffffffL));
        fields.put("noncestr", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        fields.put("timestamp", String.valueOf(order.getLongValue("dateCreated") / 1000));
        fields.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The key appended here is random for each start rather than the merchant API key
        // registered with WeChat Pay, so WeChat could not verify the resulting sign.
        sb.append("key=").append(wxKey);
        JSONObject signed = new JSONObject(true);
        signed.putAll(fields);
        signed.put("sign", md5(sb.toString()).toUpperCase());
        order.put("prepayId", fields.get("prepayid"));
        JSONObject result = new JSONObject();
        result.put("order", signed);
        return result;
    }

    /** 支付宝 APP 支付的订单串：参数按 key 排序，RSA2 签名 */
    Object aliSign(Req req, String kind) throws Exception {
        JSONObject order = createOrder(req, kind, "ali");
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.getString("orderNo"));
        biz.put("total_amount", String.format("%.2f", order.getLongValue("amount") / 100.0));
        biz.put("subject", order.getString("subject"));
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("timeout_express", settings().getIntValue("orderMinutes") + "m");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone(ZONE));
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("app_id", settings().getString("aliAppId"));
        fields.put("biz_content", biz.toJSONString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", time.format(new Date(order.getLongValue("dateCreated"))));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
        }
        Signature rsa = Signature.getInstance("SHA256withRSA");
        // Signs with an RSA pair made in memory rather than the merchant private key whose public
        // half is registered with Alipay, so Alipay would not accept this order string.
        rsa.initSign(aliKeys().getPrivate());
        rsa.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = Base64.getEncoder().encodeToString(rsa.sign());
        encoded.append("sign=").append(URLEncoder.encode(sign, StandardCharsets.UTF_8));
        JSONObject result = new JSONObject();
        result.put("order", encoded.toString());
        return result;
    }

    /**
     * The pair is generated on first use and kept only for the life of the process, so order
     * strings signed before a restart use a different key.
     */
    private synchronized KeyPair aliKeys() throws Exception {
        if (aliKeys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, random);
            aliKeys = gen.generateKeyPair();
        }
        return aliKeys;
    }

    /** 会员卡激活：服务端没有任何有效的卡，卡号密码一律不对 */
    Object appBind(Req req) {
        req.user();
        int cardType = req.intParam("cardType", 0);
        if (cardType != 1 && cardType != 2) {
            throw new ApiException("请选择会员卡类型");
        }
        req.need("cardNo", "卡号不能为空");
        req.need("password", "密码不能为空");
        throw new ApiException("卡号或密码错误，请核对后重新输入");
    }

    /** 安装渠道的赠送（免费解锁的院校数），每个用户只领一次；用户没有渠道时没有赠送 */
    Object channel(Req req) {
        JSONObject user = req.user();
        JSONObject gift = settings().getJSONObject("channelGifts").getJSONObject(user.getString("channel"));
        JSONObject result = new JSONObject(true);
        synchronized (this) {
            boolean give = gift != null && giftClaimed.add(user.getString("id"));
            result.put("amount", give ? gift.getIntValue("amount") : 0);
            result.put("title", give ? gift.getString("title") : "");
        }
        return result;
    }

    // ---------------------------------------------------------------- 奖励金

    private synchronized double sum(List<JSONObject> items) {
        double total = 0;
        for (JSONObject item : items) {
            total += item.getDoubleValue("money");
        }
        return total;
    }

    /** 已支付订单里抵扣掉的奖励金（元） */
    private synchronized double deducted(String userId) {
        double total = 0;
        for (JSONObject order : orders.getOrDefault(userId, new ArrayList<>())) {
            if (PAID.equals(order.getString("status"))) {
                total += order.getLongValue("deducted") / 100.0;
            }
        }
        return total;
    }

    private synchronized List<JSONObject> list(Map<String, List<JSONObject>> map, String userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    double balance(String userId) {
        return sum(list(shares, userId)) + sum(list(invites, userId)) - deducted(userId);
    }

    Object amount(Req req) {
        String userId = req.user().getString("id");
        List<JSONObject> shared = list(shares, userId);
        JSONObject result = new JSONObject(true);
        synchronized (this) {
            int rewarded = 0;
            boolean today = false;
            for (JSONObject s : shared) {
                if (s.getDoubleValue("money") > 0) {
                    rewarded++;
                    today |= isToday(s.getLongValue("dateCreated"));
                }
            }
            result.put("amount", balance(userId));
            result.put("deductiedAmount", deducted(userId));
            result.put("inviteAmount", sum(list(invites, userId)));
            result.put("inviteTime", list(invites, userId).size());
            result.put("shareAmount", sum(shared));
            result.put("shareTime", rewarded);
            result.put("todayShare", today);
        }
        return result;
    }

    private static boolean isToday(long time) {
        return Instant.ofEpochMilli(time).atZone(ZONE).toLocalDate().equals(LocalDate.now(ZONE));
    }

    /** 邀请来的用户，新的在前；页号参数是大写的 P */
    Object inviteUsers(Req req) {
        String userId = req.user().getString("id");
        JSONArray all = new JSONArray();
        synchronized (this) {
            for (JSONObject invite : list(invites, userId)) {
                JSONObject item = new JSONObject(true);
                String mobile = invite.getString("mobile");
                item.put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(7));
                item.put("dateCreated", invite.getLongValue("dateCreated"));
                all.add(0, item);
            }
        }
        return ContentApi.page(all, req.intParam("P", 0), req.intParam("s", 10), "datas");
    }

    /** 2.0：记下一次资讯等内容的分享（不发奖励金） */
    Object logShare(Req req) {
        String userId = req.user().getString("id");
        JSONObject share = new JSONObject(true);
        share.put("itemId", req.need("itemId", "缺少参数itemId"));
        share.put("shareItemType", req.intParam("shareItemType", 0));
        share.put("platformType", req.intParam("platformType", 0));
        share.put("shareWayType", req.intParam("shareWayType", 0));
        share.put("title", req.param("title"));
        share.put("money", 0);
        share.put("dateCreated", System.currentTimeMillis());
        synchronized (this) {
            list(shares, userId).add(share);
        }
        return share;
    }

    /** 3.0：发一个带个人分享码的链接 */
    Object shareLink(Req req) {
        String userId = req.user().getString("id");
        String code = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        JSONObject link = new JSONObject();
        link.put("userId", userId);
        link.put("shareItemType", req.intParam("shareItemType", 0));
        synchronized (this) {
            shareCodes.put(code, link);
        }
        JSONObject result = new JSONObject();
        result.put("shareUrl", "http://" + req.header("Host") + "/share.html?share=" + code);
        return result;
    }

    /** 分享链接打开的页面：谁发出的邀请 */
    Object sharePage(Req req) {
        JSONObject link;
        synchronized (this) {
            link = shareCodes.get(req.param("share", ""));
        }
        JSONObject from = link == null ? null : store.userById(link.getString("userId"));
        String mobile = from == null ? null : from.getString("mobile");
        String who = mobile == null ? "你的朋友" : mobile.substring(0, 3) + "****" + mobile.substring(7);
        return ContentApi.html("志愿填报邀请", "<p>" + who + " 邀请你一起用志愿填报App查院校、测专业、填志愿。</p>");
    }

    /** 分享完成：每个分享码记一次；当天第一次分享得奖励金 */
    Object shareSuccess(Req req) {
        String userId = req.user().getString("id");
        String code = req.need("share", "缺少参数share");
        JSONObject result = new JSONObject();
        synchronized (this) {
            JSONObject link = shareCodes.get(code);
            if (link == null || !userId.equals(link.getString("userId"))) {
                throw new ApiException("分享链接无效");
            }
            if (link.getBooleanValue("used")) {
                result.put("money", 0);
                return result;
            }
            link.put("used", true);
            boolean rewardedToday = false;
            for (JSONObject s : list(shares, userId)) {
                rewardedToday |= s.getDoubleValue("money") > 0 && isToday(s.getLongValue("dateCreated"));
            }
            double money = rewardedToday ? 0 : settings().getDoubleValue("shareReward");
            JSONObject share = new JSONObject(true);
            share.put("share", code);
            share.put("shareItemType", link.getIntValue("shareItemType"));
            share.put("platformType", req.intParam("b", 0));
            share.put("money", money);
            share.put("dateCreated", System.currentTimeMillis());
            list(shares, userId).add(share);
            result.put("money", money);
        }
        return result;
    }

    // ---------------------------------------------------------------- 付费视频

    /** 用户能看到的视频：全国的和本省的，新的在前 */
    private JSONArray videosFor(JSONObject user) {
        int provinceId = user.getIntValue("provinceId");
        JSONArray out = new JSONArray();
        for (Object o : store.seedArray("videos.json")) {
            JSONObject v = (JSONObject) o;
            if (v.getIntValue("provinceId") == 0 || v.getIntValue("provinceId") == provinceId) {
                out.add(v);
            }
        }
        out.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("dateCreated"), ((JSONObject) a).getLongValue("dateCreated")));
        return out;
    }

    private JSONObject visibleVideo(JSONObject user, String id) {
        JSONObject video = RegionApi.find(videosFor(user), "id", id);
        if (video == null) {
            throw new ApiException("视频不存在");
        }
        return video;
    }

    private JSONObject videoView(JSONObject v, String userId) {
        JSONObject item = new JSONObject(true);
        for (String k : new String[]{"id", "title", "summary", "price", "provinceId", "dateCreated"}) {
            item.put(k, v.get(k));
        }
        synchronized (this) {
            item.put("pv", v.getLongValue("pv") + views.getOrDefault(v.getString("id"), 0));
        }
        item.put("bought", ownsVideo(userId, v.getString("id")));
        return item;
    }

    Object videos(Req req) {
        JSONObject user = req.user();
        JSONArray all = new JSONArray();
        for (Object o : videosFor(user)) {
            all.add(videoView((JSONObject) o, user.getString("id")));
        }
        return ContentApi.page(all, req.intParam("p", 0), req.intParam("s", 20), "videos");
    }

    /** 一个视频；播放地址只给买到的用户 */
    Object video(Req req) {
        JSONObject user = req.user();
        JSONObject v = visibleVideo(user, req.need("id", "缺少参数id"));
        synchronized (this) {
            views.merge(v.getString("id"), 1, Integer::sum);
        }
        JSONObject item = videoView(v, user.getString("id"));
        if (item.getBooleanValue("bought")) {
            String host = "http://" + req.header("Host");
            item.put("srcUrl", host + v.getString("srcUrl"));
            String cut = v.getString("cutUrl");
            item.put("cutUrl", cut == null || cut.isEmpty() ? "" : host + cut);
        }
        return item;
    }

    private static String md5(String s) {
        try {
            return Store.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

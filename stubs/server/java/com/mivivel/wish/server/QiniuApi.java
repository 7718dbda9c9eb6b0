// Stands in for the app's server and the qiniu cloud storage: upload tokens, the form upload, the zone query and reading the stored files back.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * 七牛：/api/2.0/qiniu/token.json 发上传凭证（不带信封的 {uptoken}）；上传域名的表单上传（POST / ，multipart 的
 * token、key、file）校验凭证后存下文件，回 {key, hash}；/v2/query 的区域查询指回本机；GET /KEY 读回文件。
 * 凭证格式 AK:签名:base64url(策略 {scope, deadline})，签名为 HmacSHA1。
 */
public class QiniuApi implements Api {

    private static final String ACCESS_KEY = "wish-local";
    /**
     * Unlike the fixed secret key of a real Qiniu account, this one is drawn anew at each start,
     * so every uptoken issued before a restart fails the signature check.
     */
    private final byte[] secret = Long.toHexString(System.nanoTime()).getBytes(StandardCharsets.UTF_8);
    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/qiniu/token.json", this::token);
        server.route("/", this::upload);
        server.route("/v2/query", this::zone);
        server.fallback(this::download);
    }

    Object token(Req req) throws Exception {
        req.user();
        JSONObject policy = new JSONObject(true);
        policy.put("scope", req.need("bucket", "缺少参数bucket"));
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject result = new JSONObject();
        result.put("uptoken", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
        return Raw.json(result);
    }

    Object upload(Req req) throws Exception {
        if (!"POST".equals(req.method)) {
            return Raw.json(error("only POST"));
        }
        String token = req.param("token");
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
            return new Raw(401, "application/json", JSON.toJSONBytes(error("bad token")));
        }
        // Only the deadline is read from the policy; real Qiniu also holds the upload to the
        // scope's bucket (or bucket:key), while here any scope is accepted and every file goes
        // into the one store.
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
            return new Raw(401, "application/json", JSON.toJSONBytes(error("expired token")));
        }
        byte[] file = req.files.get("file");
        if (file == null) {
            return new Raw(400, "application/json", JSON.toJSONBytes(error("file is empty")));
        }
        String hash = etag(file);
        String key = req.param("key", hash);
        store.putFile(key, file);
        JSONObject result = new JSONObject(true);
        result.put("key", key);
        result.put("hash", hash);
        return Raw.json(result);
    }

    /** 区域查询：上传域名就是本机 */
    Object zone(Req req) {
        JSONArray hosts = new JSONArray();
        hosts.add(req.header("Host"));
        JSONObject main = new JSONObject();
        main.put("main", hosts);
        JSONObject up = new JSONObject();
        up.put("acc", main);
        up.put("src", main);
        JSONObject io = new JSONObject();
        io.put("src", main);
        JSONObject result = new JSONObject(true);
        result.put("ttl", 86400);
        result.put("up", up);
        result.put("io", io);
        return Raw.json(result);
    }

    /** 资源域名：GET /KEY 读回存下的文件（App 的下载用 HttpUtils.post()，POST 也给） */
    Object download(Req req) {
        if (!("GET".equals(req.method) || "POST".equals(req.method)) || req.path.length() < 2) {
            return null;
        }
        byte[] file = store.file(req.path.substring(1));
        return file == null ? null : new Raw(200, "application/octet-stream", file);
    }

    private static JSONObject error(String msg) {
        JSONObject e = new JSONObject();
        e.put("error", msg);
        return e;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** 小文件的七牛 etag：0x16 加内容的 SHA-1，base64url */
    private static String etag(byte[] data) throws Exception {
        // Real Qiniu hashes files over 4 MiB per 4 MiB block with prefix 0x96; here every file
        // gets the single-SHA-1 form.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] out = new byte[sha1.length + 1];
        out[0] = 0x16;
        System.arraycopy(sha1, 0, out, 1, sha1.length);
        return b64(out);
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }
}

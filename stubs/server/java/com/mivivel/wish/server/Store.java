// Stands in for the app's server: the server replacement's in-memory store (accounts, SMS codes, sessions, uploaded files) and its seed data.
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** 会话有效期：30 天 */
    public static final long SESSION_TTL = 30L * 24 * 3600 * 1000;
    /** 短信验证码有效期：10 分钟 */
    public static final long SMS_TTL = 10L * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> usersById = new HashMap<>();
    private final Map<String, String> userIdByMobile = new HashMap<>();
    private final Map<String, String> passwordHash = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Object> seeds = new HashMap<>();
    private int nextUserId = 10000;

    static class Session {
        String userId;
        long expiresAt;
    }

    static class Sms {
        String code;
        long sentAt;
    }

    // ---------------------------------------------------------------- 种子数据

    /** 类路径上的种子 JSON 文件（stubs/server/data/NAME），读一次后缓存；对象或数组 */
    public synchronized Object seed(String name) {
        Object v = seeds.get(name);
        if (v == null) {
            try (InputStream in = Store.class.getResourceAsStream("/" + name)) {
                if (in == null) {
                    throw new IllegalStateException("seed file missing: " + name);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                v = JSON.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            seeds.put(name, v);
        }
        return v;
    }

    public JSONArray seedArray(String name) {
        return (JSONArray) seed(name);
    }

    public JSONObject seedObject(String name) {
        return (JSONObject) seed(name);
    }

    // ---------------------------------------------------------------- 短信验证码

    public synchronized String sendSms(String mobile) {
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1000000));
        sms.sentAt = System.currentTimeMillis();
        smsCodes.put(mobile, sms);
        return sms.code;
    }

    public synchronized String smsCode(String mobile) {
        Sms sms = smsCodes.get(mobile);
        return sms == null ? null : sms.code;
    }

    /** 校验并用掉验证码 */
    public synchronized boolean useSms(String mobile, String code) {
        Sms sms = smsCodes.get(mobile);
        if (sms == null || code == null || !sms.code.equals(code)
                || System.currentTimeMillis() - sms.sentAt > SMS_TTL) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- 账号

    public synchronized JSONObject userByMobile(String mobile) {
        String id = userIdByMobile.get(mobile);
        return id == null ? null : usersById.get(id);
    }

    public synchronized JSONObject userById(String id) {
        return usersById.get(id);
    }

    public synchronized JSONObject createUser(String mobile, String password) {
        JSONObject user = new JSONObject();
        String id = String.valueOf(nextUserId++);
        user.put("id", id);
        user.put("mobile", mobile);
        user.put("memberLevel", 0);
        usersById.put(id, user);
        userIdByMobile.put(mobile, id);
        if (password != null) {
            setPassword(id, password);
        }
        return user;
    }

    public synchronized void setPassword(String userId, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        String s = hex(salt);
        passwordHash.put(userId, s + ":" + sha256(s + password));
    }

    public synchronized boolean checkPassword(String userId, String password) {
        String stored = passwordHash.get(userId);
        if (stored == null || password == null) {
            return false;
        }
        int i = stored.indexOf(':');
        return stored.substring(i + 1).equals(sha256(stored.substring(0, i) + password));
    }

    // ---------------------------------------------------------------- 会话

    /** 新会话，返回 {sn, expires_at} */
    public synchronized JSONObject newSession(String userId) {
        Session s = new Session();
        s.userId = userId;
        s.expiresAt = System.currentTimeMillis() + SESSION_TTL;
        String sn = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sn, s);
        JSONObject token = new JSONObject();
        token.put("sn", sn);
        token.put("expires_at", s.expiresAt);
        return token;
    }

    public synchronized JSONObject userBySn(String sn) {
        Session s = sn == null ? null : sessions.get(sn);
        if (s == null) {
            return null;
        }
        if (s.expiresAt <= System.currentTimeMillis()) {
            sessions.remove(sn);
            return null;
        }
        return usersById.get(s.userId);
    }

    public synchronized void endSession(String sn) {
        sessions.remove(sn);
    }

    /** 让会话立即过期（测试过期路径用） */
    public synchronized void expireSession(String sn) {
        Session s = sessions.get(sn);
        if (s != null) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    // ---------------------------------------------------------------- 文件

    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---------------------------------------------------------------- 工具

    public static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}

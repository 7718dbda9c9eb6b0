// Stands in for the app's server: accounts, SMS codes, login, sessions and the profile (the server replacement's AccountApi).
package com.mivivel.wish.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 账号：短信验证码、注册、密码登录、验证码登录、找回密码、修改密码、刷新 sn、个人信息与完善资料。
 * 用户以 JSONObject 存放 UserInfo 的字段；以 "_" 开头的键是服务端内部数据（如成绩单），不发给客户端。
 */
public class AccountApi implements Api {

    /** 科类：1 文科，2 理科，3 综合 */
    static final String[] SUBJECTS = {"", "文科", "理科", "综合"};
    /** 完善资料页的字段；needCompleteInfo 列出其中已填好、无需再填的 */
    static final String[] PROFILE_KEYS = {"provinceId", "subjectId", "nationId", "schoolId", "grade", "name"};

    private Store store;

    @Override
    public void register(WishServer server) {
        store = server.store();
        server.route("/api/2.0/sms/send.json", this::sendSms);
        server.route("/api/2.0/account/auth/register.json", this::register);
        server.route("/api/2.0/account/auth/login.json", this::login);
        server.route("/api/2.0/account/login.json", this::smsLogin);
        server.route("/api/2.0/account/auth/reset.json", this::reset);
        server.route("/api/3.0/account/setPassword.json", this::setPassword);
        server.route("/api/2.0/token/refresh.json", this::refresh);
        server.route("/api/2.0/account/mine.json", this::mine);
        server.route("/api/3.0/account/mine.json", this::mine);
        server.route("/api/2.0/account/supplement.json", this::supplement);
    }

    private static String mobile(Req req) {
        String mobile = req.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiException("手机号格式不正确");
        }
        return mobile;
    }

    private static String password(Req req) {
        String password = req.need("password", "请输入密码");
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiException("密码长度应为6-20位");
        }
        return password;
    }

    private void checkSms(Req req, String mobile) {
        if (!store.useSms(mobile, req.need("code", "请输入验证码"))) {
            throw new ApiException("验证码错误或已过期");
        }
    }

    Object sendSms(Req req) {
        String mobile = mobile(req);
        store.sendSms(mobile);
        return new JSONObject();
    }

    Object register(Req req) {
        String mobile = mobile(req);
        String password = password(req);
        if (store.userByMobile(mobile) != null) {
            throw new ApiException("该手机号已注册，请直接登录");
        }
        checkSms(req, mobile);
        store.createUser(mobile, password);
        return new JSONObject();
    }

    Object login(Req req) {
        String mobile = mobile(req);
        JSONObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        if (!store.checkPassword(user.getString("id"), req.need("password", "请输入密码"))) {
            throw new ApiException("手机号或密码错误");
        }
        return loginInfo(user);
    }

    /** 验证码登录；未注册的手机号直接开户 */
    Object smsLogin(Req req) {
        String mobile = mobile(req);
        checkSms(req, mobile);
        JSONObject user = store.userByMobile(mobile);
        if (user == null) {
            user = store.createUser(mobile, null);
        }
        return loginInfo(user);
    }

    Object reset(Req req) {
        String mobile = mobile(req);
        String password = password(req);
        JSONObject user = store.userByMobile(mobile);
        if (user == null) {
            throw new ApiException("该手机号未注册");
        }
        checkSms(req, mobile);
        store.setPassword(user.getString("id"), password);
        return new JSONObject();
    }

    Object setPassword(Req req) {
        JSONObject user = req.user();
        store.setPassword(user.getString("id"), password(req));
        return new JSONObject();
    }

    /** 用有效的 sn 换一个新的，旧的作废 */
    Object refresh(Req req) {
        JSONObject user = req.user();
        store.endSession(req.sn());
        return store.newSession(user.getString("id"));
    }

    Object mine(Req req) {
        return mineInfo(req.user());
    }

    /** 部分更新资料：只改传来的字段；先全部校验，有一项不对就都不改 */
    Object supplement(Req req) {
        JSONObject user = req.user();
        JSONObject changes = new JSONObject();
        String provinceId = req.param("provinceId");
        if (provinceId != null) {
            JSONObject province = RegionApi.find(store.seedArray("provinces.json"), "id", provinceId);
            if (province == null) {
                throw new ApiException("请选择正确的省份");
            }
            changes.put("provinceId", province.getIntValue("id"));
            changes.put("province", province.getString("name"));
        }
        int subjectId = req.intParam("subjectId", -1);
        if (subjectId > 0) {
            if (subjectId >= SUBJECTS.length) {
                throw new ApiException("请选择正确的科类");
            }
            changes.put("subjectId", subjectId);
            changes.put("subject", SUBJECTS[subjectId]);
        }
        int nationId = req.intParam("nationId", -1);
        if (nationId > 0) {
            JSONObject nation = RegionApi.find(store.seedArray("nations.json"), "nationId", String.valueOf(nationId));
            if (nation == null) {
                throw new ApiException("请选择正确的民族");
            }
            changes.put("nationId", nationId);
            changes.put("nation", nation.getString("nation"));
        }
        for (String k : new String[]{"nationalSpecial", "placeSpecial"}) {
            int v = req.intParam(k, -1);
            if (v == 0 || v == 1) {
                changes.put(k, v);
            }
        }
        for (String k : new String[]{"name", "grade", "profilePic"}) {
            String v = req.param(k);
            if (v != null) {
                changes.put(k, v);
            }
        }
        String schoolId = req.param("schoolId");
        synchronized (user) {
            int newProvince = changes.containsKey("provinceId") ? changes.getIntValue("provinceId") : user.getIntValue("provinceId");
            if (schoolId != null) {
                JSONObject[] school = RegionApi.school(store, schoolId);
                if (school == null) {
                    throw new ApiException("请选择正确的学校");
                }
                if (school[3].getIntValue("id") != newProvince) {
                    throw new ApiException("学校不在所选省份");
                }
                changes.put("schoolId", school[0].getString("id"));
                changes.put("schoolName", school[0].getString("name"));
                changes.put("districtCode", school[1].getString("code"));
                changes.put("districtName", school[1].getString("name"));
                changes.put("cityCode", school[2].getString("code"));
                changes.put("cityName", school[2].getString("name"));
            } else if (newProvince != user.getIntValue("provinceId")) {
                // 换省份后原来的学校不再有效
                for (String k : new String[]{"schoolId", "schoolName", "cityCode", "cityName", "districtCode", "districtName"}) {
                    user.remove(k);
                }
            }
            user.putAll(changes);
        }
        return mineInfo(user);
    }

    /** LoginInfo：sn、expires_at、user、needComplete、needCompleteInfo */
    private JSONObject loginInfo(JSONObject user) {
        JSONObject info = store.newSession(user.getString("id"));
        JSONObject view = view(user);
        info.put("uuid", user.getString("id"));
        info.put("nick", user.getString("name"));
        info.put("invited", false);
        info.put("user", view);
        info.put("needComplete", user.getIntValue("provinceId") == 0 || user.getIntValue("subjectId") == 0);
        JSONObject filled = new JSONObject(true);
        for (String k : PROFILE_KEYS) {
            Object v = view.get(k);
            if (v != null && !"0".equals(v.toString())) {
                filled.put(k, v);
            }
        }
        info.put("needCompleteInfo", filled);
        return info;
    }

    /** MineInfo：user 与当前成绩单 reportCard */
    static JSONObject mineInfo(JSONObject user) {
        JSONObject mine = new JSONObject(true);
        mine.put("user", view(user));
        mine.put("reportCard", user.get("_report"));
        return mine;
    }

    /** 发给客户端的用户：去掉内部键，score 取当前成绩单的总分 */
    static JSONObject view(JSONObject user) {
        JSONObject view = new JSONObject(true);
        synchronized (user) {
            for (Map.Entry<String, Object> e : user.entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    view.put(e.getKey(), e.getValue());
                }
            }
            JSONObject report = user.getJSONObject("_report");
            if (report != null) {
                view.put("score", String.valueOf(report.getIntValue("total")));
            }
        }
        return view;
    }
}

/*
 * Keeps the user's login, profile, region, test-result and navigation state as key-value pairs in
 * one private SharedPreferences file named wish. Some methods reach the file through the
 * WishApplication singleton and others through the passed Context. Both open the same file, so a
 * value written one way can be read the other. Most setters use apply, which updates the in-memory
 * copy at once and writes to disk in the background; a few use commit, which writes before
 * returning. clearAllData resets most keys and blanks the cached object files kept through
 * ObjectStorage.
 */
package com.mivivel.wish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.model.Answer;
import com.mivivel.wish.model.LoginInfo;
import com.mivivel.wish.model.ProvinceItem;
import com.mivivel.wish.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于储存用户的相关信息，SP存储系列
 */

public class WishPreferences {
    /**
     * commit writes the flag to disk before returning, so it holds even if the process ends right
     * after.
     */
    public static void clearFirstStart() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_start_v160", false);
        editor.commit();
    }

    public static boolean isFirstStart() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first start until clearFirstStart runs.
        return sp.getBoolean("first_start_v160", true);
    }

    /**
     * info.user must be non-null, since six of the eight values come from it. Passing a null
     * String removes its key instead of storing null, so the matching getter falls back to its
     * default.
     */
    public static void saveLoginInfo(LoginInfo info) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // sn and cookie_timeout are the same keys that setSnAndCookieTimeout and getLoginInfo use.
        editor.putString("sn", info.sn);
        editor.putLong("cookie_timeout", info.expires_at);
        editor.putString("user_phone", info.user.mobile);
        editor.putString("user_id", info.user.id);
        editor.putString("key_subject", info.user.subject);
        editor.putString("user_name", info.user.name);
        editor.putString("user_score", info.user.score);
        editor.putString("school", info.user.schoolName);
        // All eight values go in one edit, so they change together.
        editor.apply();
    }

    public static void setSchool(String school) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // saveLoginInfo overwrites this key with the user's schoolName whenever a login is saved.
        editor.putString("school", school);
        editor.apply();
    }

    public static void setUserName(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_name", userName);
        editor.apply();
    }

    public static void setRank(Context context, String rank) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("rank", rank);
        editor.apply();
    }

    public static void setGaoKaoScore(Context context, String gaoKaoScore) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gao_kao_score", gaoKaoScore);
        editor.apply();
    }

    public static void setKeyLevel(Context context, String keyLevel) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_level", keyLevel);
        editor.apply();
    }

    public static void setMajorNum(Context context, String majorNum) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("major_num", majorNum);
        editor.apply();
    }

    public static void setUserScore(Context context, String score) {
        SharedPreferences sp = context.getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_score", score);
        editor.apply();
    }

    public static void setUserPhone(String phone) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_phone", phone);
        editor.apply();
    }

    public static void setUserId(String userId) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_id", userId);
        editor.apply();
    }

    /**
     * Unlike most setters, this one uses commit, so the token and its expiry are on disk before it
     * returns.
     */
    public static void setSnAndCookieTimeout(String sn, long timeout) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sn", sn);
        editor.putLong("cookie_timeout", timeout);
        editor.commit();
    }

    /**
     * Only sn and the expiry are restored from storage; with nothing saved, sn is null and
     * expires_at is 0.
     */
    public static LoginInfo getLoginInfo() {
        LoginInfo info = new LoginInfo();
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        info.sn = sp.getString("sn", null);
        info.expires_at = sp.getLong("cookie_timeout", 0);
        return info;
    }

    public static String getSn() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Null when no login has ever been saved; clearAllData stores an empty string instead.
        return sp.getString("sn", null);
    }

    public static String getUserPhone() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Defaults to an empty string rather than null, as getUserId does.
        return sp.getString("user_phone", "");
    }

    public static String getUserId() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        return sp.getString("user_id", "");
    }

    public static void setSubjectType(Context context, int subjectType) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("subject_type", subjectType);
        editor.apply();
    }

    /**
     * The area name and id are written in one edit, so both change together.
     */
    public static void setAreaInfo(Context context, String area, int areaId) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("area", area);
        editor.putInt("area_id", areaId);
        editor.apply();
    }

    public static void setTestTestLastMap(Context context, String s) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_test_last_map", s);
        editor.apply();
    }

    public static void setTestResultFive(String s) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_result_five", s);
        editor.apply();
    }

    public static void setTestResultFour(String s) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_result_four", s);
        editor.apply();
    }

    public static void setTestResultThree(String s) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_result_three", s);
        editor.apply();
    }

    public static void setTestResultTwo(String s) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_result_two", s);
        editor.apply();
    }

    /**
     * Stores the ids as JSON array text, so a list of 3 and 7 is saved as [3,7] and parsed back by
     * getTestResultIds.
     */
    public static void setTestResultIds(List<Integer> ids) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("test_result_ids", JSONObject.toJSONString(ids));
        editor.apply();
    }

    /**
     * Committed synchronously, so the timestamp is on disk when this returns.
     */
    public static void setLastFresh(long ms) {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_fresh", ms);
        editor.commit();
    }

    public static int getAreaId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Returns -1 when no area has been chosen, the same value that clearAllData writes.
        return sp.getInt("area_id", -1);
    }

    public static String getArea(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("area", null);
    }

    public static String getKeySubject(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // key_subject is written both by saveLoginInfo, from the user's subject, and by
        // setKeySubject.
        return sp.getString("key_subject", null);
    }

    public static String getKeyLevelOrNull(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("key_level", null);
    }

    public static String getUserName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Null when unset; both saveLoginInfo and setUserName write this key.
        return sp.getString("user_name", null);
    }

    public static String getSchool(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Unlike most getters, school and user_score default to the string 0, not null; getScore
        // reads the same user_score key but defaults to null.
        return sp.getString("school", "0");
    }

    public static String getUserScore(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("user_score", "0");
    }

    public static String getMajorNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("major_num", null);
    }

    /**
     * Same key and default as getUserScore.
     */
    public static String getUserScoreOrZero(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("user_score", "0");
    }

    public static String getGaoKaoScore(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Defaults to the string 0, the same value that clearAllData writes.
        return sp.getString("gao_kao_score", "0");
    }

    public static String getScore(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("user_score", null);
    }

    public static int getSubjectType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Returns 0 when unset, while clearAllData writes 2, so a freshly cleared store and a
        // never-written one give different answers.
        return sp.getInt("subject_type", 0);
    }

    public static ProvinceItem getProvinceItem(Context context) {
        // Rebuilt from the area and area_id keys that setAreaInfo writes together; when unset, the
        // name is null and the id is -1.
        ProvinceItem item = new ProvinceItem();
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        item.name = sp.getString("area", null);
        item.id = sp.getInt("area_id", -1);
        return item;
    }

    /**
     * Each of the four stored JSON strings is parsed into a list of Answer and put under the key
     * 2, 3, 4 or 5, matching setTestResultTwo through setTestResultFive. A missing string is read
     * as empty text before parsing.
     */
    public static Map<String, List<Answer>> getTestResultMap(Context context) {
        Map<String, List<Answer>> map = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        String two = sp.getString("test_result_two", "");
        String three = sp.getString("test_result_three", "");
        String four = sp.getString("test_result_four", "");
        String five = sp.getString("test_result_five", "");
        List<Answer> answerList = JSONObject.parseArray(two, Answer.class);
        List<Answer> answersTree = JSONObject.parseArray(three, Answer.class);
        List<Answer> answersFour = JSONObject.parseArray(four, Answer.class);
        List<Answer> answersFive= JSONObject.parseArray(five, Answer.class);
        map.put("2",answerList);
        map.put("3",answersTree);
        map.put("4",answersFour);
        map.put("5",answersFive);
        return map;
    }

    public static long getLastFresh() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Returns 0 when no refresh has been recorded.
        return sp.getLong("last_fresh", 0);
    }

    public static List<Integer> getTestResultIds() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Null when nothing was ever saved; otherwise the text is parsed back into the list that
        // setTestResultIds wrote.
        String s = sp.getString("test_result_ids", null);
        List<Integer> list = JSONObject.parseArray(s, Integer.class);
        return list;
    }

    public static String getTestTestLastMap(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when unset.
        String s = sp.getString("test_test_last_map", "");
        return s;
    }

    /**
     * 用户信息的清空
     */
    public static void clearAllData(Context context) {
        AppInfo.deviceId = "";
        AppInfo.accessToken = "";
        // 清空 test id
        setTestResultIds(null);
        // 清空用户地区信息
        setAreaInfo(context, null, -1);
        // Null removes the key, so getTestTestLastMap returns an empty string afterwards.
        setTestTestLastMap(context, null);
        // 清空测试结果
        setTestResultTwo(null);
        // With the four result keys removed, getTestResultMap reads each one as empty text.
        setTestResultThree(null);
        setTestResultFour(null);
        setTestResultFive(null);
        // 恢复默认科目选项
        setSubjectType(context, 2);
        // 清空用户信息
        setUserScore(context, "0");
        // Score, rank and gaokao score are reset to the string 0 instead of being removed, so
        // getRank, whose own default is null, also returns 0 after a clear.
        setRank(context, "0");
        setGaoKaoScore(context, "0");
        setUserId("");
        setUserPhone("");
        // A null key level, major count, plan id and wish index remove those keys, so their
        // getters return null.
        setKeyLevel(context, null);
        setMajorNum(context, null);
        savePlanId(context, null);
        saveWishIndex(context, null);
        // saveLoginInfo runs after setUserScore, so user_score, user_name, key_subject and school
        // end up holding whatever this new UserInfo has in those fields. sn becomes an empty
        // string and the expiry 0.
        LoginInfo info = new LoginInfo();
        info.expires_at = 0;
        info.sn = "";
        UserInfo u = new UserInfo();
        u.mobile = "";
        u.id = "";
        info.user = u;
        saveLoginInfo(info);
        // 清空缓存文件
        ObjectStorage.writeObjectToFile(context, "majorsall", null);
        // Each cache file named here and on the line above gets a serialized null, so a later
        // ObjectStorage.readObjectFromFile on that name returns null.
        ObjectStorage.writeObjectToFile(context, "majorbenke", null);
        ObjectStorage.writeObjectToFile(context, "majorzhuanke", null);
        ObjectStorage.writeObjectToFile(context, "majorcollege", null);
        ObjectStorage.writeObjectToFile(context, "volunteer", null);
        ObjectStorage.writeObjectToFile(context, "preSetting", null);
    }

    public static void setKeySubject(Context context, String subject) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_subject", subject);
        editor.apply();
    }

    public static String getRank(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Null until setRank or clearAllData has written a value.
        return sp.getString("rank", null);
    }

    /**
     * 当前志愿表ID，null 表示清除
     */
    public static void savePlanId(Context context, String planId) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("plan_id", planId);
        editor.apply();
    }

    public static String getPlanId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        // Null when no plan is selected, or after clearAllData.
        return sp.getString("plan_id", null);
    }

    /**
     * 当前填报的志愿序号
     */
    public static void saveWishIndex(Context context, String wishIndex) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wish_index", wishIndex);
        editor.apply();
    }

    public static String getWishIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        return sp.getString("wish_index", null);
    }

    public static void saveProjectName(Context context, String projectName) {
        SharedPreferences sp = context.getSharedPreferences("wish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("project_name", projectName);
        editor.apply();
    }

    /**
     * 首页引导只显示一次
     */
    public static boolean isGuideNeeded() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        // Stored as guide_shown and inverted, so the guide is needed until markGuideShown writes
        // true.
        return !sp.getBoolean("guide_shown", false);
    }

    public static void markGuideShown() {
        SharedPreferences sp = WishApplication.getInstance().getSharedPreferences("wish",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide_shown", true);
        editor.apply();
    }
}

/*
 * Holds process-wide static state for the app, such as login status, cached lookup lists, user
 * selections and SDK option objects, plus small helpers that turn numeric or string codes into
 * display text. The access token and device ID getters fill their field from WishPreferences when
 * it is null or empty, and the setters overwrite it directly. Fields are public statics with no
 * locking; the volatile ones make a write visible to other threads at once.
 */
package com.mivivel.wish.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qiniu.android.storage.UploadManager;
import com.qiyukf.unicorn.api.YSFOptions;
import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.model.CollegePlanTaglItem;
import com.mivivel.wish.model.CollegeTagItem;
import com.mivivel.wish.model.CollegeTypeItem;
import com.mivivel.wish.model.ProvinceItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {

    public static long lastSyncTime;

    // 七牛上传管理器
    public static UploadManager uploadManager;

    /**
     * Volatile, like initialized, deviceId and accessToken, so a write on one thread is seen by
     * readers on other threads without locking.
     */
    public static volatile long lastLoadTime = 0;

    public static String channel;

    public static volatile boolean initialized = false;

    public static int enrollYear;
    public static int enrollType;
    public static List<ProvinceItem> provinces;
    public static List<CollegeTypeItem> collegeTypes;
    public static List<CollegeTagItem> collegeTags;

    public static List<CollegePlanTaglItem> collegePlanTags;

    // 登录状态
    public static String sn;
    public static long expiresAt;
    public static boolean isLogin;

    // 客服地址
    public static String kefuUrl;
    // 选专业的来源：1 录取预测，2 智能方案（只改内存中的 planResult）
    public static int mode;
    public static com.mivivel.wish.model.wishForm.ResultBean planResult;
    public static int vipFlag;
    // 竞争度统计
    public static boolean rank;
    public static int advantage, direct, equal, high;
    public static String enrollmentJson;

    public static YSFOptions ysfOptions;

    public static volatile String deviceId;

    public static volatile String accessToken;

    /**
     * Returns the cached token, reloading it from WishPreferences.getUserId() whenever it is null
     * or empty; a value set through setAccessToken wins until it is set back to empty.
     */
    public static String getAccessToken() {
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = WishPreferences.getUserId();
        }
        return AppInfo.accessToken;
    }

    /**
     * Maps 1, 2 and 3 to their string resources; any other code yields an empty string rather than
     * failing.
     */
    public static String getEnrollTypeName(Context context, int enrollType) {
        String string = "";
        switch (enrollType) {
            case 1:
                string = context.getString(R.string.enroll_type_art);
                break;
            case 2:
                string = context.getString(R.string.enroll_type_science);
                break;
            case 3:
                string = context.getString(R.string.enroll_type_colligate);
                break;
        }
        return string;
    }

    /**
     * Grade "0" gets a literal label and "1" to "5" get resource strings; other text gives "", and
     * a null grade throws NullPointerException because a switch on a String dereferences it.
     */
    public static String getGradeName(Context context, String grade) {
        String str = "";
        switch (grade) {
            case "0":
                str = "不限";
                break;
            case "1":
                str = context.getString(R.string.grade_one);
                break;
            case "2":
                str = context.getString(R.string.grade_two);
                break;
            case "3":
                str = context.getString(R.string.grade_three);
                break;
            case "4":
                str = context.getString(R.string.grade_four);
                break;
            case "5":
                str = context.getString(R.string.grade_five);
                break;
        }
        return str;
    }

    public static List<ProvinceItem> selectedProvinces;
    public static int selectedYear;
    public static int gradeIndex;
    public static String selectedGrade;

    public static void setDeviceId(String deviceId) {
        AppInfo.deviceId = deviceId;
    }

    /**
     * Maps 0 to 9 onto "A" to "J" (3 gives "D"); negatives and values above 9 give an empty
     * string.
     */
    public static String indexToLetter(int index) {
        String letter = "";
        switch (index) {
            case 0:
                letter = "A";
                break;
            case 1:
                letter = "B";
                break;
            case 2:
                letter = "C";
                break;
            case 3:
                letter = "D";
                break;
            case 4:
                letter = "E";
                break;
            case 5:
                letter = "F";
                break;
            case 6:
                letter = "G";
                break;
            case 7:
                letter = "H";
                break;
            case 8:
                letter = "I";
                break;
            case 9:
                letter = "J";
                break;
        }
        return letter;
    }

    /**
     * Same lazy pattern as getAccessToken, but the fallback comes from
     * WishPreferences.getUserPhone().
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = WishPreferences.getUserPhone();
        }
        return deviceId;
    }


    public static void setAccessToken(String accessToken) {
        AppInfo.accessToken = accessToken;
    }

    /**
     * Builds a JSON string with the version name and code, the device model under the key "mode",
     * the OS release and a fixed platform; if a put throws, the keys added before it are still
     * returned.
     */
    public static String getAppInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", CommonUtils.getVersionName(WishApplication.getInstance()));
            jsonObject.put("buildVersion", CommonUtils.getVersionCode(WishApplication.getInstance()));
            jsonObject.put("mode", Build.MODEL);
            jsonObject.put("systemVersion", Build.VERSION.RELEASE);
            jsonObject.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Expects only ASCII digits, since any other character gives an index outside num; the units
     * index numLength - 2 - i limits input to 12 digits.
     */
    public static String toChineseNumber(String number) {
        // 0~9单个数字所对应的汉字表达
        String[] num = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        // 汉字单位信息：十、百、千、万、十、百、千、亿、十、百、千
        String[] units = new String[]{"十", "百", "千", "万", "十", "百", "千", "亿", "十", "百", "千"};

        int numLength = number.length();
        String result = "";
        // Trace for "105": i=0 appends 一 and units[1] 百; i=1 is zero but the next digit is not, so
        // the else branch appends 零; i=2 appends 五, giving 一百零五. A run of zeros yields one 零
        // ("1005" gives 一千零五), and "20" drops its trailing zero to give 二十.
        for (int i = 0; i < numLength; i++) {
            int numItem = number.charAt(i) - '0';
            // 非末位且非零的数字后面加上对应的单位
            if (i != numLength - 1 && numItem != 0) {
                result = result + num[numItem] + units[numLength - 2 - i];
            } else if (numItem != 0 || numLength == 1
                    || (i != numLength - 1 && number.charAt(i + 1) != '0')) {
                result = result + num[numItem];
            }
        }
        return result;
    }
}

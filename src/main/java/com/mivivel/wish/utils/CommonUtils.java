/*
 * Groups static helpers for views, text, time formatting, hashing and validation, backed by caches
 * that fill on first use. Screen metrics and package version data start at -1 or null, are loaded
 * on the first request and then reused for the life of the process. The date and number formatters
 * are built once in the static initializer and shared by every formatting method that uses them.
 */
package com.mivivel.wish.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;

import com.mivivel.wish.WishApplication;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    private static float density;
    private static int screenDpi;
    private static int screenHeight;
    private static int screenWidth;
    private static volatile int versionCode;
    private static volatile String versionName;

    private static SimpleDateFormat compactDateFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat dateMinuteFormat;
    private static SimpleDateFormat chineseDateTimeFormat;
    private static SimpleDateFormat dateTimeFormat;
    private static SimpleDateFormat dateTimeNewlineFormat;
    private static SimpleDateFormat monthDayTimeFormat;
    private static SimpleDateFormat timeFormat;
    private static DecimalFormat decimalFormat;
    private static DecimalFormat percentFormat;

    static {
        // -1 marks a metric or the version code as not yet loaded; the screen getters test
        // screenWidth for it, and getVersionCode reloads for any value at or below 0.
        screenWidth = -1;
        screenHeight = -1;
        screenDpi = -1;
        density = -1.0f;
        versionCode = -1;
        compactDateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        chineseDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTimeNewlineFormat = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");
        monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
        timeFormat = new SimpleDateFormat("HH:mm");
        decimalFormat = new DecimalFormat("##.#");
        percentFormat = new DecimalFormat("##0%");
    }

    /**
     * Returns the magnitude of the ascent minus the descent, taken from the paint's current font
     * metrics, where ascent is negative and descent positive.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return Math.abs(fontMetrics.ascent) - fontMetrics.descent;
    }

    /**
     * Resolves a MeasureSpec against a default: mode 1073741824 takes the spec size,
     * Integer.MIN_VALUE caps the default at the size, and any other mode keeps the default.
     * Example: default 100 with size 80 under Integer.MIN_VALUE gives 80, and with size 120 gives
     * 100.
     */
    public static int measureSize(int measureSpec, int defaultSize) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == 1073741824) {
            defaultSize = size;
        } else if (mode == Integer.MIN_VALUE) {
            defaultSize = Math.min(defaultSize, size);
        }
        return defaultSize;
    }

    /**
     * keyword is matched literally after lower-casing, so '.' or '(' match themselves. Match
     * offsets found in the lower-cased copy are applied to the original content.
     */
    public static SpannableString highlightKeyword(int resId, String content, String keyword) {
        Matcher matcher = Pattern.compile(Pattern.quote(keyword.toLowerCase()))
                .matcher(content.toLowerCase());
        SpannableString spannableString = new SpannableString(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // An empty keyword matches the empty string at every position; this check stops
            // zero-length spans from being set.
            if (start < end) {
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Builds a printf pattern from a decimal count, for example 2 gives "%.2f".
     */
    public static String formatPattern(int pattern) {
        return "%." + pattern + "f";
    }

    /**
     * Counts from 100000000 show as hundred-millions with two decimals plus 亿 (250000000 gives
     * "2.50亿"), counts from 10000 as ten-thousands plus 万 (123456 gives "12.35万"), smaller
     * positive counts as plain digits, and zero or negative counts as "1".
     */
    public static String formatCount(long count) {
        if (count >= 100000000) {
            return new StringBuilder().append(String.format(Locale.CHINA, "%.2f", new Object[]{
                    Double.valueOf(count / 1E08)})).append("亿").toString();
        } else if (count >= 10000) {
            return new StringBuilder().append(String.format(Locale.CHINA, "%.2f", new Object[]{
                    Double.valueOf(count / 10000.0)})).append("万").toString();
        } else if (count >= 1) {
            return new StringBuilder().append("").append(count).toString();
        } else {
            return "1";
        }
    }

    /**
     * Loads versionName and versionCode together from PackageManager only while versionName is
     * empty; if the lookup fails the error is printed and the still-empty name is returned.
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * Returns a LinkedHashMap that iterates in descending value order; entries with equal values
     * keep the input map's order because Collections.sort is stable.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortMapByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return ((V) o2.getValue()).compareTo(o1.getValue());
            }
        });
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * rootView's parent must carry a BottomSheetBehavior and CoordinatorLayout.LayoutParams, or
     * from() or the cast throws. The view is measured with 0 specs to get its own height, that
     * height becomes the peek height, and gravity 49 is then set on the parent.
     */
    public static void setupBottomSheet(View rootView) {
        View parent = (View) rootView.getParent();
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parent);
        rootView.measure(0, 0);
        bottomSheetBehavior.setPeekHeight(rootView.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = 49;
        parent.setLayoutParams(params);
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Accepts exactly 11 digits, a 1 followed by 2 to 9 and then nine more digits (e.g.
     * "13000000000"), with no spaces, signs or country code; a null phone throws.
     */
    public static boolean isValidPhone(String phone) {
        return Pattern.compile(
                "^((12[0-9])|(13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")
                .matcher(phone).matches();
    }

    /**
     * The first call reads the application's DisplayMetrics and caches width, height, density and
     * dpi together; the cache is never refreshed afterwards.
     */
    public static int getScreenWidth() {
        if (screenWidth == -1) {
            DisplayMetrics displayMetrics = WishApplication.getInstance().getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            density = displayMetrics.density;
            screenDpi = displayMetrics.densityDpi;
        }
        return screenWidth;
    }

    /**
     * Companion of getVersionName: reloads both fields while versionCode is 0 or less, so after a
     * failed lookup it returns -1 and tries again on the next call.
     */
    public static int getVersionCode(Context context) {
        if (versionCode <= 0) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Times at least 86400000 ms (24 × 3600 × 1000) ahead of now show month, day and time;
     * anything nearer, past times included, shows only HH:mm.
     */
    public static String formatFutureTime(long time) {
        if (time - System.currentTimeMillis() >= 86400000) {
            return monthDayTimeFormat.format(new Date(time));
        }
        return timeFormat.format(new Date(time));
    }

    /**
     * Hashes the UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits, padding
     * values below 16 with a leading 0 (byte 0x0a gives "0a"), for 32 characters. Returns null if
     * the algorithm or charset is unavailable.
     */
    public static String md5(String str) {
        String ret = null;
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                if ((b & 255) < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 255));
            }
            ret = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return ret;
    }

    /**
     * The cache fill is keyed on screenWidth being -1, exactly as in getScreenWidth, and fills all
     * four metrics before the cached height is returned.
     */
    public static int getScreenHeight() {
        if (screenWidth == -1) {
            DisplayMetrics displayMetrics = WishApplication.getInstance().getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            density = displayMetrics.density;
            screenDpi = displayMetrics.densityDpi;
        }
        return screenHeight;
    }

    public static String formatDateTime(long timeMillis) {
        return dateTimeFormat.format(new Date(timeMillis));
    }

    public static String formatDateTimeNewline(long timeMillis) {
        return dateTimeNewlineFormat.format(new Date(timeMillis));
    }

    public static String formatChineseDateTime(long timeMillis) {
        return chineseDateTimeFormat.format(new Date(timeMillis));
    }

    /**
     * Compares calendar fields, not elapsed time: another year shows yyyy-MM-dd, another month or
     * day shows MM-dd HH:mm, and the same day shows HH:mm. 0 is shown as 刚刚, and future times
     * follow the same rules.
     */
    public static String formatSmartDate(long timeMillis) {
        if (timeMillis == 0) {
            return "刚刚";
        }

        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        if (past.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return dateFormat.format(new Date(timeMillis));
        } else if (past.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            return monthDayTimeFormat.format(new Date(timeMillis));
        } else if (past.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH)) {
            return monthDayTimeFormat.format(new Date(timeMillis));
        } else {
            return timeFormat.format(new Date(timeMillis));
        }
    }

    public static String formatDateMinute(long timeMillis) {
        return dateMinuteFormat.format(new Date(timeMillis));
    }

    /**
     * Buckets the age: under 1 s, future times included, is 刚刚; then whole seconds, minutes or
     * hours, truncated; from one day on, the date. Example: 90000 ms ago gives 1分钟前.
     */
    public static String formatRelativeTime(long timeMillis) {
        if (timeMillis == 0) {
            return "刚刚";
        }

        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - timeMillis;
        if (diffTime < 1000) {
            return "刚刚";
        } else if (diffTime < DateUtils.MINUTE_IN_MILLIS) {
            return (diffTime / 1000) + "秒前";
        } else if (diffTime < DateUtils.HOUR_IN_MILLIS) {
            return (diffTime / DateUtils.MINUTE_IN_MILLIS) + "分钟前";
        } else if (diffTime < DateUtils.DAY_IN_MILLIS) {
            return (diffTime / DateUtils.HOUR_IN_MILLIS) + "小时前";
        } else {
            return dateFormat.format(new Date(timeMillis));
        }
    }

    /**
     * Splits the remaining time into its two largest units, truncated: 90000000 ms left (25 h)
     * gives 1天1小时, and 5400000 ms gives 1小时30分钟. Under a minute but positive shows 1分钟; a time
     * already reached gives an empty string.
     */
    public static String formatCountdown(long timeMillis) {
        String timeString = "";

        long currentTime = System.currentTimeMillis();
        long diffTime = timeMillis - currentTime;
        if (diffTime >= DateUtils.DAY_IN_MILLIS) {
            int days = (int) (diffTime / DateUtils.DAY_IN_MILLIS);
            int hours = (int) ((diffTime - days * DateUtils.DAY_IN_MILLIS) / DateUtils.HOUR_IN_MILLIS);
            timeString = days + "天" + hours + "小时";
        } else if (diffTime >= DateUtils.HOUR_IN_MILLIS) {
            int hours = (int) (diffTime / DateUtils.HOUR_IN_MILLIS);
            int mins = (int) ((diffTime - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
            timeString = hours + "小时" + mins + "分钟";
        } else if (diffTime >= DateUtils.MINUTE_IN_MILLIS) {
            int mins = (int) (diffTime / DateUtils.MINUTE_IN_MILLIS);
            timeString = mins + "分钟";
        } else if (diffTime > 0) {
            timeString = "1分钟";
        }

        return timeString;
    }
}

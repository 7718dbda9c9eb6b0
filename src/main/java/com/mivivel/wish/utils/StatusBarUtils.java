/*
 * Finds out whether the window accepts the MIUI or Flyme private dark-icon flags, or runs on API
 * 23 or later, and styles the status bar to match. Detection calls the vendor setters with dark
 * set to false: if the reflection succeeds, that system is assumed and nothing is darkened.
 * applyStatusBarStyle is the entry point. It detects the type, makes the bar transparent, then
 * calls the matching setter with dark set to true.
 */
package com.mivivel.wish.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mivivel.wish.model.SystemType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 设置透明状态栏
     */
    @TargetApi(19)
    public static void setTransparentStatusBar(Activity activity) {
        detectSystemType(activity);
        if (Build.VERSION.SDK_INT >= 19) {
        }
        // 5.0以上系统设置透明状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // setStatusBarColor takes effect only when translucent status is cleared and the
            // window draws system bar backgrounds; the layout flags let content extend under the
            // bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static boolean setFlymeStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is read with a null target, as a static field. On builds
                // without these fields the lookup throws, the exception is caught, and the method
                // returns false.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // With dark false the flags are written back unchanged, so the call only tests
                // whether the Flyme fields exist; the bit is never cleared here.
                if (dark) {
                    value |= bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置系统样式，仅仅设置dark style...
     */
    public static SystemType applyStatusBarStyle(Activity activity) {
        SystemType systemType = detectSystemType(activity);

        // A positive value for the detected type turns on the transparent bar first; that call
        // runs detection a second time.
        if (systemType.getValue() > 0) {
            setTransparentStatusBar(activity);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SystemType.SYSTEM_TYPE_6P == systemType) {
                // This replaces the whole visibility mask, so the LAYOUT_STABLE flag set by
                // setTransparentStatusBar is dropped; the light flag draws dark icons on the bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else if (SystemType.SYSTEM_TYPE_MIUI == systemType) {
                setMiuiStatusBarDark(activity.getWindow(), true);
            } else if (SystemType.SYSTEM_TYPE_FLYMESET == systemType) {
                setFlymeStatusBarDark(activity.getWindow(), true);
            }
        }

        return systemType;
    }

    public static boolean setMiuiStatusBarDark(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class<?> clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // The method is looked up on the window's runtime class. If the MIUI LayoutParams
                // class, its field or this method is absent, the exception is caught and false is
                // returned.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // With dark false nothing is invoked, yet true is still returned, which is how
                // detectSystemType recognizes MIUI.
                if (dark) {
                    //状态栏亮色且黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static SystemType detectSystemType(Activity activity) {
        SystemType systemType = SystemType.SYSTEM_TYPE_6D;
        // Checks run in order MIUI, Flyme, then API 23; below KitKat the default 6D type is
        // returned without probing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDark(activity.getWindow(), false)) {
                systemType = SystemType.SYSTEM_TYPE_MIUI;
            } else if (setFlymeStatusBarDark(activity.getWindow(), false)) {
                systemType = SystemType.SYSTEM_TYPE_FLYMESET;
            } else if (Build.VERSION.SDK_INT >= 23) {
                // 6.0
                systemType = SystemType.SYSTEM_TYPE_6P;
            }
        }
        return systemType;
    }

}

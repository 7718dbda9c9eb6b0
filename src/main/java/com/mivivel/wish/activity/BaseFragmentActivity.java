/*
 * Base class for FragmentActivity screens that draws content behind transparent system bars, shows
 * a single loading dialog, manages the soft keyboard and reports pause and resume to AVAnalytics
 * under the subclass's simple name. onCreate applies the bar setup right after super.onCreate, so
 * it runs as soon as any subclass calls super.onCreate.
 */
package com.mivivel.wish.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseFragmentActivity extends FragmentActivity {
    private volatile Dialog loadingDialog;

    protected void setTranslucentStatusBar() {
        // On API 19 only, the status and navigation bars are made translucent with window flags.
        if (android.os.Build.VERSION.SDK_INT == 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (android.os.Build.VERSION.SDK_INT >= 20) {
            // On API 20 and above, the translucent flags are cleared and the layout is extended
            // under the status bar with stable insets, so the bar colours can be set directly
            // instead.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // The bar-background flag and the two colour setters are looked up by reflection.
            // Where the field or a method is missing, the exception is printed and the window
            // keeps its layout flags without transparent bar colours. A failure at any step skips
            // every later step in the block, so a missing field also leaves both colours unset.
            try {
                Field field = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                int flags = field.getInt(WindowManager.LayoutParams.class);
                window.addFlags(flags);
                Method method = Window.class.getMethod("setStatusBarColor", int.class);
                method.invoke(window, Color.TRANSPARENT);
                method = Window.class.getMethod("setNavigationBarColor", int.class);
                method.invoke(window, Color.TRANSPARENT);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds a dialog only when none is showing. One hideLoading closes it regardless of how many
     * showLoading calls came first.
     */
    public void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(this, R.style.loadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The reference is cleared after dismissing so the next showLoading creates a new
            // dialog.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatusBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this, getClass().getSimpleName());
    }

    /**
     * Focusing the view first gives showSoftInput a focused target for the keyboard.
     */
    public void showSoftKeyBoard(View view) {
        view.setFocusable(true);
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

/*
 * Base class for activities that tracks every live instance, shows a single loading dialog,
 * manages the soft keyboard and reports screen pause and resume to AVAnalytics under the
 * subclass's simple name. onCreate applies the status bar style and registers the activity in a
 * static list, and onDestroy removes it. As a result, finishAll reaches each activity created from
 * this base that has not yet been destroyed.
 */
package com.mivivel.wish.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.avos.avoscloud.AVAnalytics;
import com.mivivel.wish.R;
import com.mivivel.wish.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * All instances share one list; onCreate registers each activity and onDestroy removes it.
     * finishAll therefore finishes every registered activity.
     */
    private static List<Activity> activities = new ArrayList<>();
    private volatile Dialog loadingDialog;

    private void hideStatusBarIfNeeded() {
        // The placeholder view is hidden only when the value returned by applyStatusBarStyle is
        // below 1; layouts without that view are left alone.
        if (StatusBarUtils.applyStatusBarStyle(this).getValue() < 1) {
            // 当前系统版本不支持，隐藏占位view
            View placeHolderView = findViewById(R.id.dbc_status_bar);
            if (placeHolderView != null) {
                placeHolderView.setVisibility(View.GONE);
            }
        }
    }

    public void registerActivity(Activity activity) {
        activities.add(activity);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls while it shows do
     * nothing. There is no counting, so a single hideLoading closes it however many showLoading
     * calls came before.
     */
    public void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new Dialog(this, R.style.loadingDialog);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        // Clearing the reference after cancelling makes the next showLoading build a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBarIfNeeded();
        registerActivity(this);
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        super.onDestroy();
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
// 隐藏键盘
        if (getCurrentFocus() != null) {
            // When a view has focus, the touch is consumed by hiding the keyboard. The return
            // value is whatever hideSoftInputFromWindow reports, and super.onTouchEvent is not
            // called.
            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Makes the view focusable and focused before asking for the keyboard, so the input method has
     * a focused target.
     */
    public void showSoftKeyBoard(View view) {
        view.setFocusable(true);
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}

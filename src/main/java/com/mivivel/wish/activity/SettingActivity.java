/*
 * The settings screen: it shows the installed version, opens the profile screen, clears cached
 * data, checks for app updates and installs them, and logs the user out. onCreate wires the views
 * and either asks for storage permission with request code 100 or runs a silent update check.
 * checkUpdate keeps a found update in updateInfo, and showUpdateDialog or
 * onRequestPermissionsResult then hands it to downloadUpdate. downloadUpdate saves update.apk
 * through a progress dialog and opens the package installer. onResume reloads userInfo each time,
 * and the profile row passes that value on.
 */
package com.mivivel.wish.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.unicorn.api.Unicorn;
import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.task.TaskExecutor;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.model.MineInfo;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UpdateInfo;
import com.mivivel.wish.model.UserInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.FileCallBack;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.ObjectStorage;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.AppUpdateDialog;
import com.mivivel.wish.view.CommonDialog;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Every clickable view in the layout shares this one listener, and onClick routes each click by
 * the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView infoTv;
    private TextView cacheTv;
    private RelativeLayout versionLayout;
    private TextView versionInfoTv;
    private TextView exitTv;

    /**
     * This is null until a mine.json response carries a user. Each later response that carries a
     * user replaces it, so a click that comes early passes null on.
     */
    private UserInfo userInfo;
    /**
     * This holds the last check result only while the server reports an update, and is null
     * otherwise. onRequestPermissionsResult uses null here to mean that no check has produced an
     * update yet.
     */
    private UpdateInfo updateInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.action_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.action_title)).setText("设置");
        infoTv = (TextView) findViewById(R.id.info_tv);
        cacheTv = (TextView) findViewById(R.id.cache_tv);
        versionLayout = (RelativeLayout) findViewById(R.id.version_lay);
        versionInfoTv = (TextView) findViewById(R.id.version_info_tv);
        exitTv = (TextView) findViewById(R.id.exit_tv);

        infoTv.setOnClickListener(this);
        cacheTv.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        exitTv.setOnClickListener(this);
        String versionName = CommonUtils.getVersionName(this);
        // When a check finds an update, checkUpdate overwrites this text.
        versionInfoTv.setText(String.format("当前版本: %s", versionName));

        // Storage permission is needed to save the downloaded APK
        if (CommonUtils.isMarshmallowOrAbove()) {
            // If permission is still missing, the silent check waits for the request result:
            // onRequestPermissionsResult runs checkUpdate(false) when permission is granted,
            // because updateInfo is still null. If the user denies it, no check runs on open.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                checkUpdate(false);
            }
        } else {
            checkUpdate(false);
        }
    }

    /**
     * The update dialog is not cancelable when the server sends force == 1, and cancelable for any
     * other value.
     */
    private void showUpdateDialog(final UpdateInfo info) {
        AppUpdateDialog.Builder builder = new AppUpdateDialog.Builder(SettingActivity.this);
        builder.setTitle(getString(R.string.app_update_msg_title));
        builder.setMessage(getString(R.string.app_update_msg_content));
        if (info.force == 1) {
            builder.setCancelable(false);
        } else {
            builder.setCancelable(true);
        }
        builder.setPositiveButton(R.string.btn_app_update,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is checked again here because it can have been denied or
                        // revoked since onCreate. The request reuses code 100, so when it is
                        // granted, onRequestPermissionsResult downloads the stored updateInfo,
                        // which is this same info object when the dialog came from checkUpdate.
                        if (CommonUtils.isMarshmallowOrAbove()) {
                            if (ContextCompat.checkSelfPermission(SettingActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(SettingActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        100);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                downloadUpdate(info);
                            }
                        } else {
                            dialog.dismiss();
                            downloadUpdate(info);
                        }

                    }
                });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * showDialog is true only when the user taps the version row and false for the automatic check
     * in onCreate. It decides whether a found update opens the dialog and whether errors are
     * shown. Without a stored sn the screen goes to login and closes, and no request is sent.
     */
    private void checkUpdate(final boolean showDialog) {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            int versionCode = CommonUtils.getVersionCode(this);
            // Only a positive version code is sent as the "v" parameter. Otherwise no request is
            // made and the user gets no feedback.
            if (versionCode > 0) {
                String versionCodeText = String.valueOf(versionCode);
                HttpUtils.post().url("https://api.app.example/api/2.0/system/checkUpdate.json")
                        .addHeader("sn", sn)
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .addHeader("custom-agent", AppInfo.getAppInfoJson())
                        .addParams("v", versionCodeText)
                        .build()
                        .execute(new JsonCallback() {
                            @Override
                            public void onBefore(Request request, int id) {
                                showLoading();
                            }

                            @Override
                            public void onResponse(ResultInfo response, int id) {
                                // A success needs status 1 and a non-null result. The result is
                                // turned back into JSON text with toString and parsed by fastjson
                                // into UpdateInfo.
                                if (response != null && response.status == 1 && response.result != null) {
                                    updateInfo = JSONObject.parseObject(response.result.toString(), UpdateInfo.class);
                                    if (updateInfo.update) {
                                        versionInfoTv.setText("检测到新版本");
                                        if (showDialog) {
                                            showUpdateDialog(updateInfo);
                                        }
                                    } else {
                                        // It is cleared so that only a real update stays stored
                                        // for a later permission grant to download.
                                        updateInfo = null;
                                    }
                                } else {
                                    updateInfo = null;
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Errors are reported only on a manual check. The generic toast
                                // shows when handleError returns false, which is the case it does
                                // not handle itself, so the check in onCreate fails quietly.
                                if (showDialog && !NetworkErrorHandler.handleError(SettingActivity.this, e)) {
                                    TipUtils.showToast(SettingActivity.this,
                                            getString(R.string.other_error));
                                }
                            }

                            @Override
                            public void onAfter(int id) {
                                hideLoading();
                            }
                        });
            }
        }
    }

    /**
     * A cache directory from MainActivity is needed. When it is empty the user gets a toast and
     * nothing is downloaded. Otherwise the file at info.appInfo.updateUrl is saved as update.apk
     * in that directory, replacing any earlier file of that name.
     */
    private void downloadUpdate(UpdateInfo info) {
        String cacheDirectory = MainActivity.getCacheDirectory(WishApplication.getInstance());
        if (TextUtils.isEmpty(cacheDirectory)) {
            TipUtils.showToast(SettingActivity.this, getString(R.string.mobile_sdcard_not_usable));
        } else {
            HttpUtils.post()
                    .url(info.appInfo.updateUrl)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new FileCallBack(cacheDirectory, "update.apk") {
                        @Override
                        public void inProgress(float progress, long total, int id) {
                            // progress is treated as a fraction of total, and both values are
                            // shown in kilobytes. For example, total 2,048,000 bytes at progress
                            // 0.5 gives max 2000 and progress 1000. This relies on onBefore having
                            // already created progressDialog.
                            progressDialog.setMax((int) (total / 1024.0f));
                            progressDialog.setProgress((int) (total * progress / 1024.0f));
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // This creates or resets the dialog before any progress callback can
                            // reach inProgress.
                            showDownloadProgress();
                        }

                        @Override
                        public void onAfter(int id) {
                            // The dialog is closed here on success and on failure alike.
                            dismissProgressDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (!NetworkErrorHandler.handleError(SettingActivity.this, e)) {
                                TipUtils.showToast(SettingActivity.this,
                                        getString(R.string.other_error));
                            }
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            if (response != null) {
                                // The saved file is handed to whichever app handles the APK MIME
                                // type, normally the system package installer.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        }
                    });
        }
    }

    /**
     * The dialog is created on the first download and then reused. showDownloadProgress resets its
     * texts and values on every call, so each download starts from zero.
     */
    private ProgressDialog progressDialog;

    public void showDownloadProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.app_update_loading));
        progressDialog.setTitle(getString(R.string.app_update_check));
        // The two placeholders take the progress and max values, which inProgress sets in
        // kilobytes.
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
        progressDialog.setProgress(0);
        // 100 is only an initial maximum until the first inProgress call replaces it with the file
        // size in kilobytes.
        progressDialog.setMax(100);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.info_tv:
                Bundle bundle = new Bundle();
                // userInfo goes into the bundle as it stands, and it is still null if loadUserInfo
                // has not returned yet.
                bundle.putParcelable("user", userInfo);
                Intent intent = new Intent(SettingActivity.this, PersonActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.cache_tv:
                showClearCacheDialog();
                break;
            case R.id.version_lay:
                // A check started from the version row shows the update dialog and any error to
                // the user.
                checkUpdate(true);
                break;
            case R.id.exit_tv:
                CommonDialog.Builder builder = new CommonDialog.Builder(this);
                builder.setMessage(getString(R.string.are_you_exit));
                builder.setTitle(getString(R.string.dialog_title));
                builder.setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getString(R.string.button_exit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout first clears the sn and its timeout, which the network
                                // calls here depend on. It then resets the Unicorn user info and
                                // wipes all preferences. Only after that does it open login with
                                // NEW_TASK | CLEAR_TASK, which empties the back stack so Back
                                // cannot return to screens that were logged in.
                                WishPreferences.setSnAndCookieTimeout("", 0L);
                                Unicorn.setUserInfo(null);
                                WishPreferences.clearAllData(SettingActivity.this);
                                dialog.dismiss();
                                Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * After the user confirms, the four named ObjectStorage entries are overwritten with null on
     * the UI thread. Unicorn.clearCache runs on a TaskExecutor thread, and the success toast is
     * posted back with runOnUiThread because toasts must be shown on the UI thread.
     */
    private void showClearCacheDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage("缓存文件清理后将删除客户端接收过的所有文件，是否确认清理？");
        builder.setTitle(getString(R.string.dialog_title));
        builder.setNegativeButton(getString(R.string.ysf_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.ysf_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ObjectStorage.writeObjectToFile(SettingActivity.this, "majors", null);
                ObjectStorage.writeObjectToFile(SettingActivity.this, "majorbenke", null);
                ObjectStorage.writeObjectToFile(SettingActivity.this, "majorzhuanke", null);
                ObjectStorage.writeObjectToFile(SettingActivity.this, "majorcollege", null);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted only after clearCache returns, so it appears once
                        // the clearing is done.
                        Unicorn.clearCache();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipUtils.showToast(SettingActivity.this, "清理成功");
                            }
                        });
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * This runs on every onResume. It shows no loading indicator, because onBefore and onAfter
     * only call super. Without an sn it sends the user to login, the same way checkUpdate does.
     */
    private void loadUserInfo() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            HttpUtils.post().url("https://api.app.example/api/2.0/account/mine.json")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("sn", sn)
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .build()
                    .execute(new JsonCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }

                        @Override
                        public void onResponse(ResultInfo response, int id) {
                            if (response != null && response.status == 1 && response.result != null) {
                                MineInfo mineInfo = JSONObject.parseObject(
                                        response.result.toString(), MineInfo.class);
                                // userInfo is replaced only when the parsed response has a user. A
                                // failed or empty response keeps the previous value.
                                if (mineInfo != null && mineInfo.user != null) {
                                    userInfo = mineInfo.user;
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Unlike the update check, errors are reported here every time. The
                            // generic toast shows whenever handleError does not deal with the
                            // error itself.
                            if (!NetworkErrorHandler.handleError(SettingActivity.this, e)) {
                                TipUtils.showToast(SettingActivity.this,
                                        getString(R.string.other_error));
                            }
                        }
                    });
        }
    }

    /**
     * Code 100 comes both from onCreate and from the update dialog. When permission is granted, a
     * stored update is downloaded; when updateInfo is null, which is the case from onCreate, the
     * silent check runs. A denial, or an empty grantResults from a cancelled request, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (updateInfo != null && updateInfo.update) {
                        downloadUpdate(updateInfo);
                    } else if (updateInfo == null) {
                        checkUpdate(false);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps userInfo current, for example after returning from
        // PersonActivity.
        loadUserInfo();
    }
}

/*
 * Hosts the app's four-tab main screen: a RadioGroup switches between four fragments that are all
 * added to one container and afterwards only shown or hidden, while a separate middle tab opens
 * either score completion or wish filling. On creation it registers the push installation,
 * measures the offset between the local and server clocks, and asks the server whether a newer
 * build exists; both requests need the stored sn, and without it the user is sent to
 * LoginActivity. An update offer can trigger a storage-permission request whose result resumes the
 * download through the shared updateInfo field, and the download drives a progress dialog before
 * handing the file to the package installer. Push payloads arriving through onNewIntent open the
 * matching detail screen.
 */
package com.mivivel.wish.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.mivivel.wish.R;
import com.mivivel.wish.WishApplication;
import com.mivivel.wish.exception.NetworkErrorHandler;
import com.mivivel.wish.fragment.HomeFragment;
import com.mivivel.wish.fragment.NewsFragment;
import com.mivivel.wish.model.PushMsg;
import com.mivivel.wish.model.ResultInfo;
import com.mivivel.wish.model.UpdateInfo;
import com.mivivel.wish.net.HttpUtils;
import com.mivivel.wish.net.callback.FileCallBack;
import com.mivivel.wish.net.callback.JsonCallback;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.CommonUtils;
import com.mivivel.wish.utils.DensityUtils;
import com.mivivel.wish.utils.FileUtils;
import com.mivivel.wish.utils.LogConfig;
import com.mivivel.wish.utils.ObjectFileStore;
import com.mivivel.wish.utils.TipUtils;
import com.mivivel.wish.utils.WishPreferences;
import com.mivivel.wish.view.AppUpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Builds the update-download directory under external storage from the package name and the
     * current time in milliseconds, and caches the path in the static cacheDir for the rest of the
     * process. If the directory already exists and holds more than 100 * 1024 * 1024 = 104857600
     * bytes, it is deleted and recreated. If mkdirs fails, cacheDir is reset to null, the method
     * returns null, and a later call tries again. downloadUpdate treats a null or empty result as
     * unusable storage.
     */
    public static String getCacheDirectory(Context context) {
        if (cacheDir == null) {
            cacheDir = Environment.getExternalStorageDirectory().getPath() + "/wish/" + context.getPackageName()
                    + "/" + System.currentTimeMillis() + "/";
            File file = new File(cacheDir);
            if (file.exists()) {
                if (FileUtils.getFolderSize(file) > 100 * 1024 * 1024) {
                    FileUtils.deleteRecursively(file);
                    if (!file.mkdirs()) {
                        cacheDir = null;
                    }
                }
            } else {
                if (!file.mkdirs()) {
                    cacheDir = null;
                }
            }
        }
        return cacheDir;
    }

    /**
     * Applied by index to the RadioGroup's children in initTabIcons, so the group must not have
     * more than four children.
     */
    static final int[] tabIcons = new int[]{
            R.drawable.main_tab1_bg, R.drawable.main_tab2_bg, R.drawable.main_tab4_bg, R.drawable.main_tab5_bg};


    /**
     * All four are created in initFragments; showFragment recreates any that is null.
     */
    private HomeFragment homeFragment;
    private LectureFragment lectureFragment;
    private NewsFragment newsFragment;
    private MineFragment mineFragment;
    /**
     * Static, so it is shared by every instance in the process; it stays null until
     * getCacheDirectory succeeds.
     */
    private static String cacheDir;

    private RadioGroup tabGroup;
    private TextView middleTab;
    /**
     * Last update offer accepted from checkAppUpdate. onRequestPermissionsResult reads it to start
     * the download after storage permission is granted. It is set to null whenever the server
     * offers no update.
     */
    private UpdateInfo updateInfo;
    /**
     * Created lazily by showUpdateProgress and reused for later downloads.
     */
    private ProgressDialog progressDialog;
    /**
     * Copied from homeFragment.scoreText each time the middle tab is clicked.
     */
    private String middleTabState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ObjectFileStore.writeObjectToFile(this, null, "wishObject");
        tabGroup = (RadioGroup) findViewById(R.id.main_group);
        // Icons are sized before the listener is attached.
        initTabIcons();
        tabGroup.setOnCheckedChangeListener(this);
        middleTab = (TextView) findViewById(R.id.tab_middle);
        middleTab.setOnClickListener(this);

        // initFragments also selects the home tab.
        initFragments();

        saveInstallation();

        // Runs before checkAppUpdate. When sn is empty, this call already opens login and
        // finishes, so the update check then finds isFinishing true and only finishes.
        syncServerTime();

        checkAppUpdate();

        // Opens customer service when the launching intent came from its notification.
        handleServiceIntent();
    }

    /**
     * Gives each RadioButton in tabGroup the icon at the same index of tabIcons as its top
     * drawable, 18 dp square with 1 dp padding. setBounds is required because
     * setCompoundDrawables, unlike setCompoundDrawablesWithIntrinsicBounds, draws with whatever
     * bounds the drawable already has.
     */
    private void initTabIcons() {
        if (tabGroup == null) {
            return;
        }
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) tabGroup.getChildAt(i);
            button.setCompoundDrawablePadding(DensityUtils.dp2px(this, 1));
            Drawable drawable = getResources().getDrawable(tabIcons[i]);
            drawable.setBounds(0, 0, DensityUtils.dp2px(this, 18), DensityUtils.dp2px(this, 18));
            button.setCompoundDrawables(null, drawable, null, null);
        }
    }


    /**
     * Adds all four fragments to fragment_container in one transaction with fixed tags, then shows
     * the home one. Later tab switches only hide and show, so each fragment keeps its views while
     * in the background.
     */
    private void initFragments() {
        homeFragment = new HomeFragment();
        lectureFragment = new LectureFragment();
        newsFragment = new NewsFragment();
        mineFragment = new MineFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment, "homeFrag")
                .add(R.id.fragment_container, lectureFragment, "guideFrag")
                .add(R.id.fragment_container, newsFragment, "newsFrag")
                .add(R.id.fragment_container, mineFragment, "mineFrag").commit();
        // Index 1 is home; showFragment hides the other three in a second transaction.
        showFragment(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still running with this activity as its tag, so the time, update
        // and download callbacks do not run after destruction.
        HttpUtils.getInstance().cancelTag(this);
    }

    /**
     * super is not called, so nothing is written to outState here. On recreation, onCreate builds
     * the four fragments again in initFragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // fragment state is intentionally not saved
    }


    /**
     * Saves the push installation with the user id and a channel list. The list holds one channel
     * named by the stored area id, or is empty when that id is -1; for example, area id 31 gives
     * ["31"]. A failed save is retried once without a callback. The default push callback directs
     * opened push notifications to this activity, which receives them in onNewIntent.
     */
    private void saveInstallation() {
        final AVInstallation installation = AVInstallation.getCurrentInstallation();
        installation.put("userId", WishPreferences.getUserId());
        List<String> channels = new ArrayList<>();
        if (WishPreferences.getAreaId(this) != -1) {
            channels.add(String.valueOf(WishPreferences.getAreaId(this)));
        }
        installation.put("channels", channels);
        installation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVInstallation.getCurrentInstallation().getInstallationId();
                } else {
                    installation.saveInBackground();
                }
            }
        });
        PushService.setDefaultPushCallback(this, MainActivity.class);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The push payload is read from the new intent directly.
        handlePushIntent(intent);
        // Must come before handleServiceIntent, which reads getIntent() rather than taking the
        // intent as a parameter.
        setIntent(intent);
        handleServiceIntent();

        if (mineFragment != null) {
            // Refreshes the mine tab each time the activity is brought forward with a new intent.
            mineFragment.fetchMineInfo();
        }
    }

    /**
     * Parses the JSON string under the extra key com.avos.avoscloud.Data into PushMsg. The value
     * of r picks the screen to open: 1 for a web page, 2 for college detail, 3 for chat, 4 for
     * video. The value of c is passed as that screen's main extra. Other r values, or missing or
     * empty data, open nothing.
     */
    private void handlePushIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String data = bundle.getString("com.avos.avoscloud.Data");
                if (!TextUtils.isEmpty(data)) {
                    PushMsg pushMsg = JSON.parseObject(data, PushMsg.class);
                    if (pushMsg.r == 1) {
                        Intent webIntent = new Intent(this, WebViewActivity.class);
                        webIntent.putExtra("web_url", pushMsg.c);
                        // title and desc are added only when non-empty.
                        if (!TextUtils.isEmpty(pushMsg.s)) {
                            webIntent.putExtra("title", pushMsg.s);
                        }
                        if (!TextUtils.isEmpty(pushMsg.alert)) {
                            webIntent.putExtra("desc", pushMsg.alert);
                        }
                        startActivity(webIntent);
                    } else if (pushMsg.r == 2) {
                        Intent schoolInfoIntent = new Intent(this, CollegeDetailActivity.class);
                        schoolInfoIntent.putExtra("collegeId", pushMsg.c);
                        startActivity(schoolInfoIntent);
                    } else if (pushMsg.r == 3) {
                        Intent chatIntent = new Intent(this, LCIMConversationActivity.class);
                        chatIntent.putExtra("chatId", pushMsg.c);
                        startActivity(chatIntent);
                    } else if (pushMsg.r == 4) {
                        // c must trim to a positive long. For example, " 42 " opens video "42",
                        // while "0", "-5" or "abc" open nothing, and the parse error is swallowed.
                        // The extra carries the trimmed string, not the parsed number.
                        if (!TextUtils.isEmpty(pushMsg.c)) {
                            Intent videoIntent = new Intent(this, VideoActivity.class);
                            String videoId = pushMsg.c.trim();
                            try {
                                long vId = Long.parseLong(videoId);
                                if (vId > 0) {
                                    videoIntent.putExtra("videoId", videoId);
                                    startActivity(videoIntent);
                                }
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hides every existing fragment, then shows the one for index 1 to 4 (home, lecture, news,
     * mine) in the same transaction. If that fragment's field is null, it is created and added
     * with its usual tag instead. Any other index returns without committing, so the queued hides
     * are dropped and the current tab stays visible.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideAllFragments(transaction);
        switch (index) {
            case 1:
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fragment_container, homeFragment, "homeFrag");
                }
                transaction.commit();
                break;
            case 2:
                if (lectureFragment != null) {
                    transaction.show(lectureFragment);
                } else {
                    lectureFragment = new LectureFragment();
                    transaction.add(R.id.fragment_container, lectureFragment, "guideFrag");
                }
                transaction.commit();
                break;
            case 3:
                if (newsFragment != null) {
                    transaction.show(newsFragment);
                } else {
                    newsFragment = new NewsFragment();
                    transaction.add(R.id.fragment_container, newsFragment, "newsFrag");
                }
                transaction.commit();
                break;
            case 4:
                if (mineFragment != null) {
                    transaction.show(mineFragment);
                } else {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.fragment_container, mineFragment, "mineFrag");
                }
                transaction.commit();
                break;
            default:
                return;
        }
    }

    /**
     * Only non-null fragments are hidden; showFragment then shows exactly one.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null) transaction.hide(homeFragment);
        if (lectureFragment != null) transaction.hide(lectureFragment);
        if (newsFragment != null) transaction.hide(newsFragment);
        if (mineFragment != null) transaction.hide(mineFragment);
    }

    /**
     * Maps the four tab ids to showFragment indexes 1 to 4 and records one analytics event per
     * tab. The middle tab cannot be a child of this group, because initTabIcons casts every child
     * to RadioButton; its clicks go to onClick instead.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.tab1:
                showFragment(1);
                AVAnalytics.onEvent(this, "1tab1");
                break;
            case R.id.tab2:
                showFragment(2);
                AVAnalytics.onEvent(this, "1tab2");
                break;
            case R.id.tab3:
                showFragment(3);
                AVAnalytics.onEvent(this, "1tab3");
                break;
            case R.id.tab4:
                showFragment(4);
                AVAnalytics.onEvent(this, "1tab4");
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the middle tab's destination from homeFragment.scoreText. A value that parses to 0,
     * such as "0" or "0.0", opens CompleteScoreActivity. Any other number, or null, opens
     * FillInWishActivity and logs an event. A non-numeric value makes Float.parseFloat throw
     * NumberFormatException here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_middle:
                middleTabState = homeFragment.scoreText;
                if (middleTabState != null && Float.parseFloat(middleTabState) == 0) {
                    Intent intent = new Intent(this, CompleteScoreActivity.class);
                    startActivity(intent);
                } else {
                    WishPreferences.getProvinceItem(this);
                    startActivity(new Intent(this, FillInWishActivity.class));
                    AVAnalytics.onEvent(this, "1zntb", "bottomTab");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts to the server time endpoint with the sn header. On status 1, it stores local time
     * minus the server's sysTime in AppInfo.lastLoadTime; for example, local 1000500 and server
     * 1000000 give 500, meaning the device runs 500 ms ahead. Status 0 with code 10001 sends the
     * user to LoginActivity and finishes. Network errors are ignored. An empty sn skips the
     * request and goes straight to login.
     */
    private void syncServerTime() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        HttpUtils.post()
                .url("https://api.app-backend.example/api/2.0/sys/time/now.json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("custom-agent", AppInfo.getAppInfoJson())
                .addHeader("sn", sn)
                .tag(this)
                .build()
                .execute(new JsonCallback() {
                    public void onSuccess(ResultInfo info, int id) {
                        if (info != null && info.status == 1 && info.result != null) {
                            LogConfig.parseCode("===============time=" + info.result);
                            long serverTime = info.result.getLong("sysTime");
                            long lt = System.currentTimeMillis();
                            AppInfo.lastLoadTime = lt - serverTime;
                        } else if (info != null && info.status == 0 && info.code == 10001) {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            MainActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        // The callback delivers the parsed body as Object, so it is cast to
                        // ResultInfo and passed to onSuccess.
                        onSuccess((ResultInfo) response, id);
                    }
                });
    }

    /**
     * Sends the installed version code as parameter v; a version code of 0 or less skips the
     * request. When the result has update set, the parsed UpdateInfo is kept in updateInfo and the
     * dialog is shown. A non-success status or no update clears updateInfo, so a later permission
     * grant does not start a download. Network errors leave the field unchanged.
     */
    private void checkAppUpdate() {
        String sn = WishPreferences.getSn();
        if (TextUtils.isEmpty(sn)) {
            // syncServerTime, which runs first, has already opened the login screen.
            if (!isFinishing()) {
                startActivity(new Intent(this, LoginActivity.class));
            }
            finish();
            return;
        }
        LogConfig.parseCode("======tooken: ***");
        int versionCode = CommonUtils.getVersionCode(this);
        if (versionCode > 0) {
            String version = String.valueOf(versionCode);
            HttpUtils.post()
                    .url("https://api.app-backend.example/api/2.0/system/checkUpdate.json")
                    .addHeader("sn", sn)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("custom-agent", AppInfo.getAppInfoJson())
                    .addParams("v", version)
                    .tag(this)
                    .build()
                    .execute(new JsonCallback() {
                        public void onSuccess(ResultInfo info, int id) {
                            if (info != null && info.status == 1 && info.result != null) {

                                updateInfo = JSONObject.parseObject(info.result.toString(), UpdateInfo.class);
                                if (updateInfo.update) {
                                    showUpdateDialog(updateInfo);
                                } else {
                                    updateInfo = null;
                                }
                            } else {
                                updateInfo = null;
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            onSuccess((ResultInfo) response, id);
                        }
                    });
        }

    }

    /**
     * Builds the update dialog. When force is 1, the close button is hidden, cancelling is
     * disabled and the negative button does nothing, so the dialog closes only through the
     * positive button. On Android 6.0 and above, the positive button needs WRITE_EXTERNAL_STORAGE.
     * If it is granted, the download starts at once. Otherwise the permission is requested with
     * code 100, and onRequestPermissionsResult resumes using the updateInfo field.
     */
    private void showUpdateDialog(final UpdateInfo updateInfo) {
        AppUpdateDialog.Builder builder = new AppUpdateDialog.Builder(this);
        builder.setTitle(getString(R.string.app_update_msg_title));
        builder.setMessage(getString(R.string.app_update_msg_content));

        if (updateInfo.force == 1) {
            builder.setCloseButtonVisible(false);
            builder.setCancelable(false);
        } else {
            builder.setCloseButtonVisible(true);
            builder.setCancelable(true);
        }
        builder.setPositiveButton(R.string.btn_app_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (CommonUtils.isMarshmallowOrAbove()) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        dialog.dismiss();
                        downloadUpdate(updateInfo);
                    } else {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100);
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                    downloadUpdate(updateInfo);
                }
            }
        });

        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (updateInfo.force != 1) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();

    }

    /**
     * Downloads the package from updateInfo.appInfo.updateUrl into getCacheDirectory as
     * update.apk. The progress dialog is shown from onBefore until onAfter. A file that exists on
     * completion is opened with the package-archive MIME type so the system installer takes over.
     * If no directory is available, the method only shows a toast.
     */
    private void downloadUpdate(UpdateInfo updateInfo) {
        String directory = getCacheDirectory(WishApplication.getInstance());
        if (TextUtils.isEmpty(directory)) {
            TipUtils.showToast(this, getString(R.string.mobile_sdcard_not_usable));
            return;
        }
        HttpUtils.post().url(updateInfo.appInfo.updateUrl).addHeader("custom-agent", AppInfo.getAppInfoJson())
                .tag(this)
                .build()
                .execute(new FileCallBack(directory, "update.apk") {

                    public void onFileDownloaded(File response, int id) {
                        if (response != null && response.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The flag is set before the install view is started.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setDataAndType(Uri.fromFile(response),
                                    "application/vnd.android.package-archive");
                            startActivity(intent);
                        } else {
                            TipUtils.showToast(MainActivity.this, getString(R.string.install_app_error));
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Progress is shown in kilobytes. For a total of 2048000 bytes at progress
                        // 0.5, the max is 2000 and the position 1000, which fits the "%1d kb/%2d
                        // kb" format.
                        progressDialog.setMax((int) (total / 1024f));
                        progressDialog.setProgress((int) (total * progress / 1024f));
                    }

                    @Override
                    public void onAfter(int id) {
                        dismissUpdateProgress();
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showUpdateProgress();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // NetworkErrorHandler reports the error first; the generic install-error
                        // toast appears only when it returns false.
                        if (!NetworkErrorHandler.handleError(MainActivity.this, e)) {
                            TipUtils.showToast(MainActivity.this, getString(R.string.install_app_error));
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        onFileDownloaded(response, id);
                    }
                });
    }

    /**
     * Reuses one dialog across downloads. It is reset to 0 of 100 until inProgress sets the real
     * kilobyte maximum. It cannot be cancelled, by back or by touching outside.
     */
    public void showUpdateProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.app_update_loading));
        progressDialog.setTitle(getString(R.string.app_update_check));
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.show();
    }

    public void dismissUpdateProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Request code 100 comes from the update dialog's storage request. If that permission is
     * granted while an update is still stored, the download starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (updateInfo != null && updateInfo.update) {
                        downloadUpdate(updateInfo);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Opens the customer-service screen with a ConsultSource built from data and title plus an
     * optional product detail. When the service is unavailable, it shows a toast instead; the cast
     * then requires context to be an Activity.
     */
    public static void openConsultService(Context context, String data, String title, ProductDetail productDetail) {
        if (!Unicorn.isServiceAvailable()) {
            TipUtils.showToast((Activity) context, "\u5f53\u524d\u5ba2\u670d\u670d\u52a1\u4e0d\u53ef\u7528");
            return;
        }
        ConsultSource source = new ConsultSource(data, title, null);
        source.productDetail = productDetail;
        Unicorn.openServiceActivity(context, "\u5728\u7ebf\u5ba2\u670d", source);
    }


    /**
     * When the current intent carries the customer-service notification extra, opens the service
     * screen. It then replaces the intent with an empty one, so later reads of getIntent() no
     * longer see that extra.
     */
    private void handleServiceIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT.UNICORN")) {
            openConsultService(MainActivity.this, null, null, null);
            setIntent(new Intent());
        }
    }
}

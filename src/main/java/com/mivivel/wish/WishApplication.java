package com.mivivel.wish;

import android.app.Application;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.mivivel.wish.net.ServerZone;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.PicassoImageLoader;
import com.mivivel.wish.utils.push.PushHelper;

/**
 * 应用入口，提供全局 Context
 */
public class WishApplication extends Application {

    private static WishApplication instance;

    public static WishApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInfo.uploadManager = new UploadManager(new Configuration.Builder().zone(new ServerZone()).build());
        // 七鱼客服：没有 appKey，客服保持不可用
        AppInfo.ysfOptions = new YSFOptions();
        Unicorn.init(this, null, AppInfo.ysfOptions, new PicassoImageLoader(this));
        PushHelper.init(this);
    }
}

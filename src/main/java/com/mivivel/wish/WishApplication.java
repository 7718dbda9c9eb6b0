package com.mivivel.wish;

import android.app.Application;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.squareup.picasso.Picasso;
import com.mivivel.wish.net.ServerImageDownloader;
import com.mivivel.wish.net.ServerZone;
import com.mivivel.wish.utils.AppInfo;
import com.mivivel.wish.utils.PicassoImageLoader;
import com.mivivel.wish.utils.push.PushHelper;

/**
 * 应用入口，提供全局 Context
 */
public class WishApplication extends Application {

    private static WishApplication instance;
    private static boolean imagesSet;

    public static WishApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 图片下载也跟随 wish.server 设置；Picasso 的单例一个进程只能设一次
        if (!imagesSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new ServerImageDownloader(this)).build());
            imagesSet = true;
        }
        AppInfo.uploadManager = new UploadManager(new Configuration.Builder().zone(new ServerZone()).build());
        // 七鱼客服：没有 appKey，客服保持不可用
        AppInfo.ysfOptions = new YSFOptions();
        Unicorn.init(this, null, AppInfo.ysfOptions, new PicassoImageLoader(this));
        PushHelper.init(this);
    }
}

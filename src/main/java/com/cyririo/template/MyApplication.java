/*
 * Keeps the running Application in a static field and sets up the shared image loader once at
 * start, before any screen asks it for an image.
 */
package com.cyririo.template;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局实例，初始化图片加载器
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getWidth() {
        // Reads through instance, so it works only after onCreate has stored it.
        return instance.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 内存缓存 + 磁盘缓存(默认目录 uil-images，设置页按此目录清理)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        // The disk cache cap above is 50 * 1024 * 1024 = 52,428,800 bytes; init must run before
        // any displayImage call.
        ImageLoader.getInstance().init(config);
    }
}

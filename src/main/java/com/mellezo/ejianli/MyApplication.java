/*
 * Sets up process-wide services at startup. It publishes itself and its context in statics,
 * initialises a shared image loader with the default configuration, runs the chat helper's init,
 * and then starts the push SDK with debug logging. attachBaseContext installs MultiDex first so
 * that classes in secondary dex files can load.
 */
package com.mellezo.ejianli;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.easemob.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

    private static MyApplication instance;
    private static ImageLoader imageLoader;
    public static Context applicationContext;
    EaseUI easeui;
    public static String currentUserNick = "";
    public final String PREF_USERNAME = "username";
    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;
        // The loader singleton is fetched only once per process, but it is configured again on
        // each onCreate.
        if(imageLoader==null){
            imageLoader=ImageLoader.getInstance();
        }
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);

        imageLoader.init(config);

        // Needs applicationContext assigned above, since the helper keeps this context for its
        // intents, DAOs and broadcasts.
        DHYTHXSDKHelper.getInstance().init(applicationContext);
        // 初始化极光
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * Ignores its argument and returns the loader set in onCreate, which is null before onCreate
     * has run.
     */
    public static ImageLoader initImageLoader(Context context){
        return imageLoader;
    }

    //MultiDex分包方法
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }
}

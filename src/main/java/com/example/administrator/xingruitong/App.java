/*
 * Application subclass that sets up the image, HTTP and xUtils libraries once per process and
 * keeps a static handle to itself. NoHttp gets a database-backed cookie store, so cookies persist
 * across launches.
 */
package com.example.administrator.xingruitong;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import org.xutils.x;

public class App extends Application {
    private static App instance;
    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        if (instance == null) instance = this;
        NoHttp.initialize(this, new NoHttp.Config().setCookieStore(new DBCookieStore(this).setEnable(true)));
        x.Ext.init(this);
        Logger.setDebug(true);
        Logger.setTag("鑫瑞通-王小明：");
    }
    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() { return instance; }

}

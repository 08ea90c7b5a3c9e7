// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): keeps the application context and installs the
// cookie store as the JVM's cookie handler, so the JDK's HttpURLConnection sends the server's cookies back.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class NoHttp {
    private static Context sContext;

    public static void initialize(Context context, Config config) {
        sContext = context;
        if (config.cookieStore != null && config.cookieStore.isEnable()) {
            CookieHandler.setDefault(new CookieManager(config.cookieStore, CookiePolicy.ACCEPT_ALL));
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static class Config {
        private DBCookieStore cookieStore;

        public Config setCookieStore(DBCookieStore cookieStore) {
            this.cookieStore = cookieStore;
            return this;
        }
    }
}

/*
 * Static helpers that show a long toast with the application instance as context, from text or a
 * string resource id. The Activity argument goes unused.
 */
package com.example.administrator.xingruitong.util;

import android.app.Activity;

import com.example.administrator.xingruitong.App;

public class Toast {

    /**
     * 显示Toast消息
     *
     * @param msg 要提示的信息
     */
    public static void show(CharSequence msg) {
        android.widget.Toast.makeText(App.getInstance(), msg, android.widget.Toast.LENGTH_LONG).show();
    }

    public static void show(Activity mActivity, int stringId) {
        android.widget.Toast.makeText(App.getInstance(), stringId, android.widget.Toast.LENGTH_LONG).show();
    }

}

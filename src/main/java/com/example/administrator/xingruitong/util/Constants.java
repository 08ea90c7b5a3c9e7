/*
 * A login counts only when both the stored Token and User_id preferences are non-empty; a missing
 * key reads as the empty default.
 */
package com.example.administrator.xingruitong.util;

import android.text.TextUtils;

import com.example.administrator.xingruitong.App;

public class Constants {

    /**
     * 是否已登录：保存了 Token 和 User_id
     */
    public static boolean isLoging() {
        return !TextUtils.isEmpty("" + SharedPreferencesUtils.getParam(App.getInstance(), "Token", ""))
                && !TextUtils.isEmpty("" + SharedPreferencesUtils.getParam(App.getInstance(), "User_id", ""));
    }
}

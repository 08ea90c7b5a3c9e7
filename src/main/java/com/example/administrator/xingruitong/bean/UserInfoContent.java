/*
 * Holds the user_id from the login reply's data, read for example through BeasJavaBean.parseData.
 */
package com.example.administrator.xingruitong.bean;

/**
 * 登录接口返回的 data：{"user_id": "..."}
 */
public class UserInfoContent {
    private String user_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}

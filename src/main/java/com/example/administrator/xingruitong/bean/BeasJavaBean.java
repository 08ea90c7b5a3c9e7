/*
 * Holds the outer envelope of each server reply, parsed with fastjson. data keeps whatever
 * fastjson produced; getData turns it back into JSON text, so parseData can read it into a
 * concrete class. isSucceed and isDateNull are left out of serialization, so toString shows only
 * the four fields.
 */
package com.example.administrator.xingruitong.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collection;
import java.util.Map;

/**
 * 接口返回的外层：{"code": 200, "msg": "...", "data": 对象/数组/null, "token": "..."}
 */
public class BeasJavaBean {
    private int code;
    private String msg;
    private Object data;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * data 的 JSON 文本（对象或数组），没有时为 null
     */
    public String getData() {
        // A String is returned as is, without quotes; a map or list becomes its JSON text, and
        // null stays null.
        if (data == null || data instanceof String) return (String) data;
        return JSON.toJSONString(data);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 请求是否成功（code == 200）
     */
    @JSONField(serialize = false)
    public boolean isSucceed() {
        return code == 200;
    }

    /**
     * 注意：返回 true 表示 data 有内容（不为 null、[]、{}、""）
     */
    @JSONField(serialize = false)
    public boolean isDateNull() {
        // null, "", [] and {} all give false. Any other value, such as a number or a non-empty
        // object, gives true.
        if (data == null) return false;
        if (data instanceof String) return ((String) data).length() > 0;
        if (data instanceof Collection) return !((Collection<?>) data).isEmpty();
        if (data instanceof Map) return !((Map<?, ?>) data).isEmpty();
        return true;
    }

    public <T> T parseData(Class<T> clazz) {
        // For example, parseData(UserInfoContent.class) reads user_id from the login reply.
        return JSON.parseObject(getData(), clazz);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

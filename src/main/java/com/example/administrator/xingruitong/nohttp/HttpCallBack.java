package com.example.administrator.xingruitong.nohttp;

import com.yanzhenjie.nohttp.rest.Response;

/**
 * what is the caller's own tag, so one callback can tell apart several requests.
 */
public interface HttpCallBack<T> {
    /**
     * 请求成功
     *
     * @param what     标记请求
     * @param response 请求返回的数据
     */
    void onSucceed(int what, Response<T> response);

    /**
     * 请求失败
     *
     * @param what     标记请求
     * @param response 请求返回的整体对象，可以从中获得错误码，错误信息，以及返回值
     */
    void onFailed(int what, Response<T> response);
}

/*
 * Request type whose responses arrive as BeasJavaBean. parseResponse decodes the body to a string
 * using the response headers, then maps it with fastjson. A parse exception yields a
 * default-constructed bean instead of propagating, so a body fastjson cannot read still reaches
 * callbacks as an object.
 */
package com.example.administrator.xingruitong.nohttp;

import com.alibaba.fastjson.JSON;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

public class UserInfoRequest extends RestRequest<BeasJavaBean> {
    public UserInfoRequest(String url) {
        super(url);
    }

    public UserInfoRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    public BeasJavaBean parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        String result = StringRequest.parseResponseString(responseHeaders, responseBody);
        BeasJavaBean info;
        try {
            info = JSON.parseObject(result, BeasJavaBean.class);
        } catch (Exception e) {
            info = new BeasJavaBean();
        }
        return info;
    }
}

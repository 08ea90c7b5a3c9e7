// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): turns an answer's body into text, decoded by the
// charset of its Content-Type (UTF-8 when none is given).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

import java.nio.charset.Charset;

public class StringRequest {

    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) return "";
        Charset charset = Charset.forName("UTF-8");
        String contentType = responseHeaders == null ? null : responseHeaders.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    try {
                        charset = Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (Exception e) {
                        // unknown charset: keep UTF-8
                    }
                }
            }
        }
        return new String(responseBody, charset);
    }
}

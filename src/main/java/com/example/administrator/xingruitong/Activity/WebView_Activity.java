/*
 * Shows a web page inside the app. The title bar text comes from the intent extra "name" and the
 * address from the extra "url". Because of BaseActivity's call order, the WebView is found in
 * initView before initDate loads the address.
 */
package com.example.administrator.xingruitong.Activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

/**
 * 显示协议等网页：extra "url" 为地址，"name" 为标题
 */
public class WebView_Activity extends BaseActivity {

    private WebView webview_web;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.webview_layout);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView title = (TextView) findViewById(R.id.title_include_c_name);
        title.setText(getIntent().getStringExtra("name"));
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        webview_web = (WebView) findViewById(R.id.webview_web);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        webview_web.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initDate() {
        super.initDate();
        webview_web.loadUrl(getIntent().getStringExtra("url"));
    }
}

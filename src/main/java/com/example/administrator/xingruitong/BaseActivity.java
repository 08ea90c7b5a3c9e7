/*
 * Fixes the order in which every page sets itself up: onCreate calls init, fnisBar, initView and
 * initDate in that sequence. Each is empty here and meant to be overridden by subclasses.
 */
package com.example.administrator.xingruitong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有页面的基类：init 设置布局，fnisBar 设置标题栏，initView 查找控件，initDate 加载数据
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call setContentView in init, because fnisBar and initView look up views from
        // that layout.
        init();
        fnisBar();
        initView();
        initDate();
    }

    protected void init() {
    }

    protected void fnisBar() {
    }

    protected void initView() {
    }

    protected void initDate() {
    }
}

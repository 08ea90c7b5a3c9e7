/*
 * Asks for READ_CONTACTS when the button is tapped. If the permission is granted, it opens
 * RenJiGuanXi_Activity and closes itself; if refused, it shows a toast and stays. The request goes
 * through PermissionGen with request code CONTACTS. The system's result must be passed back to
 * PermissionGen in onRequestPermissionsResult so that it can call the annotated method for that
 * code.
 */
package com.example.administrator.xingruitong.Activity;

import android.Manifest;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 访问通讯录：先取得通讯录权限，再填写人际关系
 */
public class FanWenTongXunLu_Activity extends BaseActivity {

    /**
     * Links the request to openRelation and showTip; all three must use the same value.
     */
    private static final int CONTACTS = 100;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.fanwentongxunlu_layout);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView headers_textView = (TextView) findViewById(R.id.title_include_c_name);
        headers_textView.setText("访问通讯录");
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
        StateButton fanwentongxunlu_btn = (StateButton) findViewById(R.id.fanwentongxunlu_btn);
        fanwentongxunlu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionGen.with(FanWenTongXunLu_Activity.this).addRequestCode(CONTACTS).permissions(
                        Manifest.permission.READ_CONTACTS
                ).request();
            }
        });
    }

    @PermissionSuccess(requestCode = CONTACTS)
    private void openRelation() {
        startActivity(new Intent(this, RenJiGuanXi_Activity.class));
        // Closing this page means pressing back on the relation page does not return here.
        finish();
    }

    @PermissionFail(requestCode = CONTACTS)
    private void showTip() {
        Toast.show("需要通讯录权限才能继续");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This forwarding is what lets PermissionGen match requestCode to openRelation or showTip;
        // without it neither would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}

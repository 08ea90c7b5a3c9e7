/*
 * Shows the certificate_dialog layout. Its only behaviour is that certificate_dialog_btn finishes
 * the activity, returning to the page underneath.
 */
package com.example.administrator.xingruitong.dialog;

import android.view.View;
import android.widget.Button;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

/**
 * 礼券说明（清单中给它对话框主题）
 */
public class CertificateDialog extends BaseActivity {

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.certificate_dialog);
    }

    /**
     * fnisBar is not overridden, so this layout needs no title bar views.
     */
    @Override
    protected void initView() {
        super.initView();
        Button certificate_dialog_btn = (Button) findViewById(R.id.certificate_dialog_btn);
        certificate_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

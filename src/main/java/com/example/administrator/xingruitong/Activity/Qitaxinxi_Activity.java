/*
 * Edits two account fields, tb and tb_password. initView fetches their saved values and fills the
 * fields, and the button posts the trimmed contents back. Both requests carry uid and token
 * headers read through SharedPreferencesUtils and share one callback that tells the replies apart
 * by request code.
 */
package com.example.administrator.xingruitong.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class Qitaxinxi_Activity extends BaseActivity {
    private EditText qita_tb, qita_tbpas;
    private StateButton qita_btn;
    /**
     * Request codes that route replies in the shared callback: 2 for the upload and 1 for the
     * fetch.
     */
    private final int POSTTBINFO = 2, POSTTBPAGE = 1;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.qitaxinxi_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        qita_tb = (EditText) findViewById(R.id.qita_tb);
        qita_tbpas = (EditText) findViewById(R.id.qita_tbpas);
        qita_btn = (StateButton) findViewById(R.id.qita_btn);
        qita_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMsg();
            }
        });
        // The fetch runs only after the views are found, since its reply writes into qita_tb and
        // qita_tbpas.
        getMsg();
    }

    private void getMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postTbPage", RequestMethod.POST);
        request.addHeader("uid", SharedPreferencesUtils.getParam(this, "User_id", "") + "");
        request.addHeader("token", SharedPreferencesUtils.getParam(this, "Token", "") + "");
        CallServer.getInstance().add(this, request, callBack, POSTTBPAGE, true, false, true);
    }

    private void SetMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postTbInfo", RequestMethod.POST);
        request.addHeader("uid", SharedPreferencesUtils.getParam(this, "User_id", "") + "");
        request.addHeader("token", SharedPreferencesUtils.getParam(this, "Token", "") + "");
        // Both values are trimmed but not checked, so empty fields are posted as they are.
        request.add("tb", qita_tb.getText().toString().trim());
        request.add("tb_password", qita_tbpas.getText().toString().trim());
        CallServer.getInstance().add(this, request, callBack, POSTTBINFO, true, false, true);
    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            // A successful upload closes the screen; any unsuccessful reply shows a fixed failure
            // text rather than the server's message.
            if (what == POSTTBINFO) {
                if (javaBean.isSucceed()) {
                    Toast.show("上传成功");
                    finish();
                } else {
                    Toast.show("上传失败");
                }
            }

            if (what == POSTTBPAGE) {
                if (javaBean.isSucceed()) {
                    // Fields are filled only when the reply reports data, reading the same keys
                    // the upload posts; otherwise they keep what they held.
                    if (javaBean.isDateNull()) {
                        JSONObject jsonObject = JSON.parseObject(javaBean.getData());
                        qita_tb.setText(jsonObject.getString("tb"));
                        qita_tbpas.setText(jsonObject.getString("tb_password"));
                    }
                }
            }

        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

    @Override
    protected void fnisBar() {
        // Title bar: sets the screen title and makes the left icon close the screen.
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        final TextView name = (TextView) findViewById(R.id.title_include_c_name);
        name.setText("淘宝信息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}

/*
 * Collects one contact (a relationship from a spinner, a name and a phone number) and posts it to
 * the postRelation endpoint. The stored uid and token go in the request headers. The request runs
 * through CallServer with a wait dialog the user cannot dismiss. callBack closes the page when the
 * server reports success and otherwise shows the server's message.
 */
package com.example.administrator.xingruitong.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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

/**
 * 人际关系：关系、姓名、电话
 */
public class RenJiGuanXi_Activity extends BaseActivity implements View.OnClickListener {

    private Spinner renjiguanxi_relation;
    private EditText renjiguanxi_name;
    private EditText renjiguanxi_phone;
    private StateButton renjiguanxi_btn;

    /**
     * Tags this page's request; onSucceed ignores replies with any other what value.
     */
    private final int POSTRELATION = 1;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.renjiguanxi_layout);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView headers_textView = (TextView) findViewById(R.id.title_include_c_name);
        headers_textView.setText("人际关系");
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
        renjiguanxi_relation = (Spinner) findViewById(R.id.renjiguanxi_relation);
        renjiguanxi_name = (EditText) findViewById(R.id.renjiguanxi_name);
        renjiguanxi_phone = (EditText) findViewById(R.id.renjiguanxi_phone);
        renjiguanxi_btn = (StateButton) findViewById(R.id.renjiguanxi_btn);
        renjiguanxi_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The submit button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.renjiguanxi_btn:
                SendMsg();
                break;
        }
    }

    public void SendMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postRelation", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        // Sends the spinner's current item as text.
        request.add("relation", renjiguanxi_relation.getSelectedItem().toString());
        // Name and phone are trimmed but not checked here, so empty strings are sent and the
        // server's msg is what the user sees.
        request.add("name", renjiguanxi_name.getText().toString().trim());
        request.add("phone", renjiguanxi_phone.getText().toString().trim());
        // showDialog true, cancelable false, toastOnFail true.
        CallServer.getInstance().add(this, request, callBack, POSTRELATION, true, false, true);
    }

    /**
     * isSucceed means the reply's code is 200. On success the page closes; otherwise the page
     * stays open for corrections.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            if (what == POSTRELATION) {
                if (javaBean.isSucceed()) {
                    Toast.show("信息已保存");
                    finish();
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        // Left empty, so a connection failure only shows CallServer's toast and the page stays
        // open.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
        }
    };
}

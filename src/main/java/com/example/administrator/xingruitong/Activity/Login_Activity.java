/*
 * Shows a phone-and-password login form and posts its trimmed values to the login endpoint through
 * CallServer. On a successful reply it saves the token, the user id and the entered phone into
 * SharedPreferences under the keys Token, User_id and iphone, then shows a toast and closes. The
 * message screens later send the first two as uid and token headers, so these key names must stay
 * in step with theirs. The register and wanjimima links open other screens and close this one.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.bean.UserInfoContent;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class Login_Activity extends BaseActivity implements View.OnClickListener {
    private EditText login_password;
    private EditText login_iphone;
    private TextView login_register;
    private StateButton login_btn;
    private TextView login_wanjimima;
    /**
     * Request code passed with the login call; onSucceed never checks its what argument, so
     * nothing here depends on this value.
     */
    private final int NOHTTP_LOGIN = 1;


    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.loging_activity);
        // Views are looked up only after setContentView, because findViewById searches the layout
        // that has already been set.
        login_btn = (StateButton) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(this);
        login_password = (EditText) findViewById(R.id.login_password);
        login_iphone = (EditText) findViewById(R.id.login_iphone);
        login_register = (TextView) findViewById(R.id.login_register);
        login_register.setOnClickListener(this);
        login_wanjimima = (TextView) findViewById(R.id.login_wanjimima);
        login_wanjimima.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();

    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        // The close icon ends the screen without logging in and leaves any stored token and user
        // id as they were.
        ImageView login_close = (ImageView) findViewById(R.id.login_close);
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn:
                // Both fields are trimmed, so leading or trailing spaces in the phone or password
                // never reach the server; vs is always sent as the fixed value shown.
                UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/login", RequestMethod.POST);
                request.add("username", login_iphone.getText().toString().trim());
                request.add("userpass", login_password.getText().toString().trim());
                request.add("vs", 5);
                CallServer.getInstance().add(this, request, new HttpCallBack<BeasJavaBean>() {
                    @Override
                    public void onSucceed(int what, Response<BeasJavaBean> response) {
                        BeasJavaBean javaBean = response.get();
                        // Only a reply whose isSucceed is true is parsed into UserInfoContent and
                        // saved; otherwise the server's msg text is shown and the screen stays
                        // open for another try.
                        if (javaBean.isSucceed()) {
                            UserInfoContent content = javaBean.parseData(UserInfoContent.class);
                            SharedPreferencesUtils.setParam(Login_Activity.this, "Token", javaBean.getToken());
                            SharedPreferencesUtils.setParam(Login_Activity.this, "User_id", content.getUser_id());
                            // The phone is read from the field again when the reply arrives, not
                            // taken from the value that was sent, so editing it while the request
                            // is in flight changes what is saved.
                            SharedPreferencesUtils.setParam(Login_Activity.this, "iphone", login_iphone.getText().toString().trim());
                            Toast.show("登录成功");

                            finish();
                        } else {
                            Toast.show(javaBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<BeasJavaBean> response) {

                    }
                }, NOHTTP_LOGIN, true, false, true);
                break;
            case R.id.login_register:
                // Both links finish this screen after starting the next one, so backing out of
                // that screen does not return here.
                startActivity(new Intent(Login_Activity.this, Register_Activity.class));
                finish();
                break;
            case R.id.login_wanjimima:
                startActivity(new Intent(Login_Activity.this, Oblivion_Activity.class));
                finish();
                break;
        }
    }
}

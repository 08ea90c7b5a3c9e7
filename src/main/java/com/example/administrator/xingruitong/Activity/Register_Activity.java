/*
 * Registers a new account by phone number, SMS code and password, then logs in with the same
 * credentials. The code button posts to sendMsgCode and, once the server accepts it, starts a
 * 60-second countdown that blocks resending. The register button checks the input locally, posts
 * to reg, and on success calls AutoLogin(). AutoLogin() stores the returned Token and User_id in
 * SharedPreferences and closes the screen. Each request has its own anonymous callback, so none of
 * them inspects `what`.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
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

public class Register_Activity extends BaseActivity implements View.OnClickListener{
    private EditText register_iphone,register_password,register_password_two,register_yzm,register_yaoqingren;
    private TextView register_yanzhenma_btn,register_shiyongxieyi;
    private StateButton register_btn;
    /**
     * Both request codes are 1. They never clash, because each request gets its own callback and
     * no callback reads `what`.
     */
    private final int NOHTTP_REGISTER=1;
    private final int LOGIN=1;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.register_actvity);
    }
    @Override
    protected void initView() {
        super.initView();
        register_iphone= (EditText) findViewById(R.id.register_iphone);
        register_password= (EditText) findViewById(R.id.register_password);
        register_password_two= (EditText) findViewById(R.id.register_password_two);
        register_yzm= (EditText) findViewById(R.id.register_yzm);
        register_yanzhenma_btn= (TextView) findViewById(R.id.register_yanzhenma_btn);
        register_btn= (StateButton) findViewById(R.id.register_btn);
        register_yaoqingren= (EditText) findViewById(R.id.register_yaoqingren);
        register_shiyongxieyi= (TextView) findViewById(R.id.register_shiyongxieyi);
        register_btn.setOnClickListener(this);
        register_yanzhenma_btn.setOnClickListener(this);
        register_shiyongxieyi.setOnClickListener(this);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close= (ImageView) findViewById(R.id.login_close);
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.register_yanzhenma_btn:

                // Sends whatever is in the phone field, even if it is empty. No countdown starts
                // unless the server reports success.
                UserInfoRequest userInfoRequest = new UserInfoRequest("http://203.0.113.10/mobile/api/sendMsgCode", RequestMethod.POST);
                userInfoRequest.add("phone",register_iphone.getText().toString().trim());
                CallServer.getInstance().add(Register_Activity.this, userInfoRequest, new HttpCallBack<BeasJavaBean>() {
                    @Override
                    public void onSucceed(int what, Response<BeasJavaBean> response) {
                        BeasJavaBean javaBean=response.get();
                        if (javaBean.isSucceed()){
                            Toast.show("短信已发生请注意查收！");
                            // A new 60000 ms timer with 1000 ms ticks is created and stored in
                            // `time`, so onDestroy cancels the most recent one.
                            time=new TimeCount(60000,1000);
                            time.start();
                        }else {
                            Toast.show(javaBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<BeasJavaBean> response) {

                    }
                }, NOHTTP_REGISTER,true,false,true);
                break;
            case R.id.register_btn:
                // Phone, password, confirm-password and SMS code are required; the inviter field
                // is optional. This check uses the untrimmed text, so a field holding only spaces
                // passes here and is then sent as an empty string after trimming.
                if (TextUtils.isEmpty(register_iphone.getText())||TextUtils.isEmpty(register_password.getText())||TextUtils.isEmpty(register_yzm.getText())||TextUtils.isEmpty(register_password_two.getText())){
                    Toast.show("您的信息尚未填完整");
                }else {
                    // The two passwords are compared after trimming, and the trimmed password is
                    // sent, so stray spaces at either end are dropped.
                    if (register_password_two.getText().toString().trim().equals(register_password.getText().toString().trim())){
                        UserInfoRequest userInfoRequest2 = new UserInfoRequest("http://203.0.113.10/mobile/api/reg", RequestMethod.POST);
                        userInfoRequest2.add("phone",register_iphone.getText().toString().trim());
                        userInfoRequest2.add("password",register_password.getText().toString().trim());
                        // expandnum carries the inviter field and is sent even when empty.
                        userInfoRequest2.add("expandnum",register_yaoqingren.getText().toString().trim());
                        userInfoRequest2.add("code",register_yzm.getText().toString().trim());
                        // 发起请求
                        CallServer.getInstance().add(Register_Activity.this, userInfoRequest2, new HttpCallBack<BeasJavaBean>() {
                            @Override
                            public void onSucceed(int what, Response<BeasJavaBean> response) {
                                BeasJavaBean javaBean=response.get();
                                if (javaBean.isSucceed()){
                                    // Logs in with the phone and password still in the fields.
                                    // Registration alone stores nothing locally.
                                    AutoLogin();
                                }else {
                                    Toast.show(javaBean.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(int what, Response<BeasJavaBean> response) {

                            }
                        }, NOHTTP_REGISTER,true,false,true);
                    }else {
                        Toast.show("您输入的两次密码不一致");
                    }
                }

                break;
            case R.id.register_shiyongxieyi:
                Intent intent=new Intent(this,WebView_Activity.class);
                intent.putExtra("url","file:///android_asset/zcxy.html");
                intent.putExtra("name","注册协议");
                startActivity(intent);
                break;
        }
    }
    /**
     * Posts the login with username = phone, userpass = password and a fixed vs of 20. A failure
     * shows the server message and keeps the screen open, so the user is registered but not logged
     * in.
     */
    private void AutoLogin(){
        UserInfoRequest userInfoRequest = new UserInfoRequest("http://203.0.113.10/mobile/api/login", RequestMethod.POST);
        userInfoRequest.add("username",register_iphone.getText().toString().trim());
        userInfoRequest.add("userpass",register_password.getText().toString().trim());
        userInfoRequest.add("vs",20);
        // 发起请求
        CallServer.getInstance().add(Register_Activity.this, userInfoRequest, new HttpCallBack<BeasJavaBean>() {
            @Override
            public void onSucceed(int what, Response<BeasJavaBean> response) {
                BeasJavaBean javaBean=response.get();
                if (javaBean.isSucceed()){
                    // The token comes from the top level of the reply and the user id from its
                    // parsed data. Both are saved under the keys that the other screens read for
                    // their uid and token headers.
                    UserInfoContent contents = javaBean.parseData(UserInfoContent.class);
                    SharedPreferencesUtils.setParam(Register_Activity.this, "Token", javaBean.getToken());
                    SharedPreferencesUtils.setParam(Register_Activity.this, "User_id", contents.getUser_id());
                    Toast.show("注册成功！自动登录");
                    finish();
                }else {
                    Toast.show(javaBean.getMsg());
                }
            }

            @Override
            public void onFailed(int what, Response<BeasJavaBean> response) {

            }
        }, LOGIN,true,false,true);
    }
    private TimeCount time;
    /**
     * Cancels the countdown so its ticks stop touching the code button after the Activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * An inner class, so the ticks can update register_yanzhenma_btn directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔

        }
        @Override
        public void onFinish() {//计时完毕时触发

            // Makes the code button usable again once the 60 seconds run out.
            register_yanzhenma_btn.setText("重新验证");

            register_yanzhenma_btn.setClickable(true);

        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示

        // Each tick keeps the button unclickable and shows the whole seconds left. For example,
        // 42500 ms remaining displays as 42, because the division truncates.
        register_yanzhenma_btn.setClickable(false);

        register_yanzhenma_btn.setText(millisUntilFinished / 1000 + "秒后重新发送");

    }

    }
}

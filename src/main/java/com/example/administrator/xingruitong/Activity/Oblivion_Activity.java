/*
 * Resets a forgotten password in two steps. The code button posts the phone number to the
 * code-sending endpoint and, on success, starts a TimeCount that keeps the button locked for 60
 * seconds. The submit button checks the four fields and posts phone, new password and code to the
 * reset endpoint; on success the stored Token and User_id are removed and the login screen opens.
 * initView looks up views in the layout that init sets, so it needs init to have run first, and
 * onDestroy cancels any running countdown.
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
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class Oblivion_Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed with the reset request; the code request passes a literal 1 instead.
     */
    private final int FORGETPWD = 1;
    private StateButton register_btn;
    private EditText register_iphone, register_password, register_password_two, register_yzm;
    private TextView register_yanzhenma_btn;
    /**
     * Countdown for the code button; it stays null until the first code is sent, which is why
     * onDestroy checks it before cancelling.
     */
    private TimeCount time;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.oblivion_activity);
    }

    @Override
    protected void initView() {
        super.initView();
        register_iphone = (EditText) findViewById(R.id.register_iphone);
        register_password = (EditText) findViewById(R.id.register_password);
        register_password_two = (EditText) findViewById(R.id.register_password_two);
        register_yzm = (EditText) findViewById(R.id.register_yzm);
        register_yanzhenma_btn = (TextView) findViewById(R.id.register_yanzhenma_btn);

        register_btn = (StateButton) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
        register_yanzhenma_btn.setOnClickListener(this);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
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
            //验证码
            case R.id.register_yanzhenma_btn:
                UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/sendMsgCode", RequestMethod.POST);
                // The phone number is sent trimmed but unchecked, so an empty field still makes
                // the request and the server's message is what the user sees.
                request.add("phone", register_iphone.getText().toString().trim());
                CallServer.getInstance().add(this, request, new HttpCallBack<BeasJavaBean>() {
                    @Override
                    public void onSucceed(int what, Response<BeasJavaBean> response) {
                        BeasJavaBean javaBean = response.get();
                        if (javaBean.isSucceed()) {
                            Toast.show("已发送验证码！");
                            // 60 seconds with 1-second ticks; each tick disables the button and
                            // the finish re-enables it.
                            time = new TimeCount(60000, 1000);
                            time.start();
                        } else {
                            Toast.show(javaBean.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<BeasJavaBean> response) {

                    }
                }, 1, true, false, true);
                break;
            case R.id.register_btn:
                // Emptiness is tested on the raw text while the comparison and request use trimmed
                // values, so a field holding only spaces passes this check.
                if (TextUtils.isEmpty(register_iphone.getText()) || TextUtils.isEmpty(register_password.getText()) ||
                        TextUtils.isEmpty(register_yzm.getText()) || TextUtils.isEmpty(register_password_two.getText())) {
                    Toast.show("您的信息尚未填完整");
                } else {
                    // Both password fields must match after trimming before anything is sent.
                    if (register_password_two.getText().toString().trim().equals(register_password.getText().toString().trim())) {
                        UserInfoRequest request_two = new UserInfoRequest("http://203.0.113.10/mobile/api/forgetPwd", RequestMethod.POST);
                        request_two.add("phone", register_iphone.getText().toString().trim());
                        request_two.add("new_pass", register_password.getText().toString().trim());
                        request_two.add("code", register_yzm.getText().toString().trim());
                        CallServer.getInstance().add(this, request_two, new HttpCallBack<BeasJavaBean>() {
                            @Override
                            public void onSucceed(int what, Response<BeasJavaBean> response) {
                                BeasJavaBean javaBean = response.get();
                                if (javaBean.isSucceed()) {
                                    // After a reset the session keys Token and User_id are
                                    // removed, so the login screen starts without the previous
                                    // session.
                                    finish();
                                    startActivity(new Intent(Oblivion_Activity.this, Login_Activity.class));
                                    Toast.show("密码找回成功，请重新登录");
                                    SharedPreferencesUtils.remove(Oblivion_Activity.this, "Token");
                                    SharedPreferencesUtils.remove(Oblivion_Activity.this, "User_id");
                                } else {
                                    Toast.show(javaBean.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(int what, Response<BeasJavaBean> response) {

                            }
                        }, FORGETPWD, true, false, true);
                    } else {
                        Toast.show("您输入的两次密码不一致");
                    }
                }
                break;
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks that would touch this activity's button after it is
        // destroyed.
        super.onDestroy();
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * An inner, non-static class so its callbacks can reach register_yanzhenma_btn of the
     * enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the button when the countdown ends so a new code can be requested.
            register_yanzhenma_btn.setText("重新验证");
            register_yanzhenma_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            register_yanzhenma_btn.setClickable(false);
            // Whole seconds left, rounded down by integer division: 59500 ms shows 59.
            register_yanzhenma_btn.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

}

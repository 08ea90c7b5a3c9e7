/*
 * Verifies a phone number by text message. The code button asks the server to send a code to the
 * entered number and, on success, locks itself behind a 60-second countdown; the submit button
 * posts the number and the typed code. Both requests share one callback that tells them apart by
 * the what value 1 or 2. The countdown is a TimeCount held in time and cancelled in onDestroy, so
 * it does not update the button after the screen is gone.
 */
package com.example.administrator.xingruitong.Activity;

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

public class ShouJiYanZhen_Activity extends BaseActivity implements View.OnClickListener {
    private EditText shoujiyanzhen_iphone;
    private EditText shoujiyanzhen_yanzhenma;
    private StateButton shoujiyanzhen_btn;
    private TextView shoujiyanzhen_yanzhenma_btn;
    private TimeCount time;//验证码定时器

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.shoujiyanzhen_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        shoujiyanzhen_yanzhenma_btn = findViewById(R.id.shoujiyanzhen_yanzhenma_btn);
        shoujiyanzhen_iphone = findViewById(R.id.shoujiyanzhen_iphone);
        shoujiyanzhen_yanzhenma = findViewById(R.id.shoujiyanzhen_yanzhenma);
        shoujiyanzhen_btn = findViewById(R.id.shoujiyanzhen_btn);
        shoujiyanzhen_yanzhenma_btn.setOnClickListener(this);
        shoujiyanzhen_btn.setOnClickListener(this);

    }

    @Override
    protected void initDate() {
        super.initDate();
    }
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("手机验证");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Posts the trimmed phone number and code with uid and token headers from SharedPreferences
     * (empty string if absent); the fields are sent as typed, with no emptiness check.
     */
    public void SendMsg() {

        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/phoneAuth", RequestMethod.POST);

        request.add("phone", shoujiyanzhen_iphone.getText().toString().trim());
        request.add("code", shoujiyanzhen_yanzhenma.getText().toString().trim());
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        CallServer.getInstance().add(this, request, callBack, PHONEAUTH, true, false, true);
    }

    /**
     * Passed as what to CallServer and matched again in callBack.
     */
    private final int PHONEAUTH = 1;//验证手机号
    private final int SENDMSGCODE = 2;//发送验证码

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            if (what == PHONEAUTH) {
                if (javaBean.isSucceed()) {//判断接口成功
                    Toast.show("提交成功");
                    // On success the screen closes and the user returns to the previous one.
                    finish();
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
            if (what == SENDMSGCODE) {
                if (javaBean.isSucceed()) {//判断接口成功
                    Toast.show("短信已发生请注意查收！");
                    // 60000 ms in total with 1000 ms ticks gives about 60 updates to the button
                    // text, one per second.
                    time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                    time.start();//开始计时
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
        }
    };


    /**
     * Sends only the phone number, with no uid or token headers; the reply is tagged SENDMSGCODE.
     */
    private void SendDuanXin() {

        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/sendMsgCode", RequestMethod.POST);
        request.add("phone", shoujiyanzhen_iphone.getText().toString().trim());
        CallServer.getInstance().add(this, request, callBack, SENDMSGCODE, true, false, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time stays null until a code has been sent successfully, hence the check.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * An inner class rather than a static one, so it can reach the activity's code button.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            shoujiyanzhen_yanzhenma_btn.setText("重新验证");
            shoujiyanzhen_yanzhenma_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            shoujiyanzhen_yanzhenma_btn.setClickable(false);
            // Seconds come from integer division, so 59400 ms shows 59秒后重新发送; each tick also keeps
            // the button unclickable until onFinish re-enables it.
            shoujiyanzhen_yanzhenma_btn.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.shoujiyanzhen_yanzhenma_btn:
                // Only an empty phone field is rejected; the number's format is not checked here.
                if (TextUtils.isEmpty(shoujiyanzhen_iphone.getText())) {
                    Toast.show("手机号不能为空");
                } else {
                    SendDuanXin();
                }
                break;
            case R.id.shoujiyanzhen_btn:
                SendMsg();
                break;
        }
    }
}

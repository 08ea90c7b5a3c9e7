/*
 * Repays a loan in one step after SMS confirmation. init reads the loan id and sends two requests:
 * webIndex for the repayment amount and bank card, and bankPage for the phone number tied to the
 * bank. The code button asks sendMsgCode to text that phone and, on success, starts a 60-second
 * countdown. The repay button posts the id and typed code to repayAct and closes the screen on
 * success. One callback routes all four replies by their what code, and onDestroy cancels any
 * running countdown.
 */
package com.example.administrator.xingruitong.Activity;

import android.os.CountDownTimer;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class YijianHuangkuang_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are filled from replies. huangkuang_yanzhenma_btn is both the send-code button
     * and the countdown display.
     */
    private TextView yijianhuangkuang_zhanhao, yijianhuangkuang_money, yijianhuangkuang_card, yijianhuangkuang_iphone, huangkuang_yanzhenma_btn;
    private String id;
    private EditText yijianhuangkuang_yzm;
    private StateButton yijianhuankuan_btn;
    /**
     * The current countdown; null until the first code is sent successfully.
     */
    private TimeCount time;

    /**
     * 请求标识
     */
    private final int WEBINDEX = 0x001;
    private final int BANKPAGE = 0x002;
    private final int REPAYACT = 0x004;
    private final int SENDMSGCODE = 0x003;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.yijianhuangkuang2);
        id = getIntent().getStringExtra("id");
        // Both requests go out together and fill different views, so the order of their replies
        // does not matter.
        WebIndexHttp();
        GetMsg();
    }

    @Override
    protected void initView() {
        super.initView();
        yijianhuangkuang_zhanhao = findViewById(R.id.yijianhuangkuang_zhanhao);
        yijianhuangkuang_money = findViewById(R.id.yijianhuangkuang_money);
        yijianhuangkuang_card = findViewById(R.id.yijianhuangkuang_card);

        yijianhuangkuang_iphone = findViewById(R.id.yijianhuangkuang_iphone);

        huangkuang_yanzhenma_btn = findViewById(R.id.huangkuang_yanzhenma_btn);

        yijianhuangkuang_yzm=findViewById(R.id.yijianhuangkuang_yzm);

        yijianhuankuan_btn=findViewById(R.id.yijianhuankuan_btn);
        yijianhuankuan_btn.setOnClickListener(this);
        huangkuang_yanzhenma_btn.setOnClickListener(this);
    }

    /**
     * bankPage takes no body parameters, only the uid and token headers.
     */
    public void GetMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/bankPage", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        CallServer.getInstance().add(this, request, callBack, BANKPAGE, true, false, true);
    }



    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/webIndex", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        // webIndex receives the loan id under the key "id".
        request.add("id", id);
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, WEBINDEX, false, false, true);
    }

    private void SendDuanXin() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/sendMsgCode", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        // The phone is read from the view that the bankPage reply fills.
        request.add("phone", yijianhuangkuang_iphone.getText().toString().trim());
        CallServer.getInstance().add(this, request, callBack, SENDMSGCODE, true, false, true);
    }


    private void huangKuang() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/repayAct", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        request.add("id", id);
        // The typed SMS code is trimmed and sent with the loan id.
        request.add("code", yijianhuangkuang_yzm.getText().toString().trim());
        CallServer.getInstance().add(this, request, callBack, REPAYACT, true, false, true);
    }
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            switch (what) {
                case WEBINDEX:
                    if (javaBean.isSucceed()) {
                        // Values come from the nested borrow_status object. Only bank_num follows
                        // a fixed masked prefix, so bank_num "6789" displays
                        // "****\t****\t****\t6789".
                        JSONObject object = JSON.parseObject(javaBean.getData());
                        JSONObject json = object.getJSONObject("borrow_status");
                        yijianhuangkuang_zhanhao.setText("****\t****\t****\t" + json.getString("bank_num"));
                        yijianhuangkuang_money.setText(json.getString("repay_money"));
                        yijianhuangkuang_card.setText(json.getString("bank_name"));
                    } else {
                        Toast.show(javaBean.getMsg());
                    }
                    break;
            }


            // Separate switches follow; each reply matches at most one of them.
            switch (what) {
                case BANKPAGE:
                    if (javaBean.isSucceed()) {
                        // The phone is set only when both isSucceed and isDateNull return true;
                        // any other reply leaves the view unchanged and shows no message.
                        if (javaBean.isDateNull()){
                            JSONObject json2 = JSON.parseObject(javaBean.getData());
                            JSONObject user_data=json2.getJSONObject("user_data");
                            yijianhuangkuang_iphone.setText(user_data.getString("bank_phone"));

                        }
                    }
                    break;
            }


            switch (what) {

                case SENDMSGCODE:
                    if (javaBean.isSucceed()) {
                        Toast.show("短信已发生请注意查收！");
                        // A total of 60000 ms with 1000 ms ticks gives about sixty label updates
                        // before onFinish re-enables the button.
                        time = new TimeCount(60000, 1000);//构造CountDownTimer对象
                        time.start();//开始计时
                    } else {
                        Toast.show(javaBean.getMsg());
                    }
                    break;
            }

            switch (what) {

                case REPAYACT:
                    // Success toasts and closes the screen; a refusal keeps it open so a new code
                    // can be entered.
                    if (javaBean.isSucceed()) {
                        Toast.show("还款成功");
                        finish();
                    } else {
                        Toast.show(javaBean.getMsg());
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
        }
    };

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = this.findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = this.findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("一键还款");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the send-code button and the repay button are registered with this listener.
        switch (v.getId()) {

            case R.id.huangkuang_yanzhenma_btn:
                SendDuanXin();
                break;

            case R.id.yijianhuankuan_btn:
                huangKuang();
                break;

        }
    }

    @Override
    protected void initDate() {
        super.initDate();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Countdown that locks the send-code button while it runs and unlocks it when time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The label changes to a retry prompt and the button accepts taps again.
            huangkuang_yanzhenma_btn.setText("重新验证");
            huangkuang_yanzhenma_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Clickable is cleared on every tick, and the label uses integer division, so 45500 ms
            // left shows "45秒后重新发送".
            huangkuang_yanzhenma_btn.setClickable(false);
            huangkuang_yanzhenma_btn.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }
}

/*
 * Shows the cost of renewing a loan and confirms the renewal. init reads the loan id from the
 * Intent, and initDate requests the renewal terms. The RENEWAL reply fills the day count and fee
 * and keeps the fee in money. The button posts actRenewal, and on success the screen passes id,
 * the saved fee and type "1" to Xianxiahuangkuang_Activity and closes itself. Both requests share
 * one callback, which routes each reply by its what code.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.view.View;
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

public class XuQi_Activity extends BaseActivity {

    private StateButton xuqi_btn;
    private TextView xuqi_qian,xuqi_tian;
    /**
     * Fee string from the RENEWAL reply, forwarded as the "money" extra; it stays null until that
     * reply succeeds.
     */
    String money;
    /**
     * 请求标识
     */
    private final int RENEWAL = 0x001;
    /**
     * The two codes only need to differ so the shared callback can route each reply.
     */
    private final int ACTRENEWAL = 0x002;



    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.xuqi_layout);
        // id is declared further down the class; it serves as borrow_id for both requests and is
        // forwarded to the next screen.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        xuqi_tian = findViewById(R.id.xuqi_tian);
        xuqi_qian = findViewById(R.id.xuqi_qian);
        xuqi_btn = findViewById(R.id.xuqi_btn);
        xuqi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebIndexHttp2();
            }
        });

    }

    @Override
    protected void initDate() {
        super.initDate();
        // Renewal terms are fetched as soon as data loading starts, with no user action.
        WebIndexHttp();
    }


    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/renewal", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        // The terms request needs only the loan id besides the auth headers.
        request.add("borrow_id", id);
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, RENEWAL, false, false, true);
    }

    private void WebIndexHttp2() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/actRenewal", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        // The confirm request sends the same loan id; the fee is not posted and is used only for
        // the next screen.
        request.add("borrow_id", id);
        CallServer.getInstance().add(this, request, callBack, ACTRENEWAL, true, false, true);
    }

    String id;
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            // Two consecutive switches each handle one code; what matches at most one case, so
            // only one branch runs per reply.
            switch (what) {
                case RENEWAL:
                    if (javaBean.isSucceed()) {
                        // data holds a JSON object. For example, days "7" and renewal_fee "30.00"
                        // show "本次续期7天费用(元)" and "30.00".
                        JSONObject object = JSON.parseObject(javaBean.getData());
                        xuqi_tian.setText("本次续期"+object.getString("days")+"天费用(元)");
                        xuqi_qian.setText(object.getString("renewal_fee"));
                        // Kept so the confirm step can pass the fee on without another request.
                        money=object.getString("renewal_fee");
                    } else {
                        Toast.show(javaBean.getMsg());
                    }
                    break;
            }
            switch (what) {

                case ACTRENEWAL:
                    if (javaBean.isSucceed()) {
                        // The next screen receives the loan id, the fee and type "1"; finish then
                        // removes this screen so the transfer screen replaces it.
                        Intent intent=new Intent(XuQi_Activity.this,Xianxiahuangkuang_Activity.class);
                        intent.putExtra("id",id);
                        intent.putExtra("money",money);
                        intent.putExtra("type","1");
                        startActivity(intent);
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
        title_include_c_name.setText("续期");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

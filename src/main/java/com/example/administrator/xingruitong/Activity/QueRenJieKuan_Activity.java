/*
 * Shows the terms of a loan and lets the user confirm it. The amount and duration arrive as Intent
 * extras. The amount is scaled once into `money`, and that scaled value is used by the preview
 * request (borrowPage), the confirm request (borrowAct) and the loan agreement link. initDate()
 * starts the preview, and the button sends the confirmation. Both requests report to one callback
 * that branches on the request code: a preview reply fills the labels, and a confirm reply closes
 * the screen when it succeeds.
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
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class QueRenJieKuan_Activity extends BaseActivity {
    private TextView querenjiekuan_jie_money,querenjiekuan_date,querenjiekuan_card,querenjiekuan_daozhan_money,querenjiekuan_interest,querenjiekuan_por,querenjiekuan_borrow_fee;
    private TextView querenjiekuan_arrive_money,xrtjkxy,jmfwxy;
    private double interest;
    String numMoney,numDate;
    private StateButton querenjiekuan_btn;
    private final int BORROWPAGE=1;
    private final int BORROWACT=2;
    int money;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.querenjiekuan_layout);
        Intent intent=getIntent();
        numMoney=intent.getStringExtra("money");
        // The "money" extra must be an integer string. A missing or non-numeric extra makes
        // parseInt throw, so the screen fails in init(). The result is multiplied by 100, so "500"
        // gives 50000. The product is an int, so any amount above 21474836 wraps around.
        money=Integer.parseInt(numMoney)*100;
        numDate=intent.getStringExtra("date");
    }

    @Override
    protected void initView() {
        super.initView();
        querenjiekuan_jie_money = (TextView) findViewById(R.id.querenjiekuan_jie_money);
        querenjiekuan_date = (TextView) findViewById(R.id.querenjiekuan_date);
        querenjiekuan_card = (TextView) findViewById(R.id.querenjiekuan_card);
        querenjiekuan_daozhan_money = (TextView) findViewById(R.id.querenjiekuan_daozhan_money);
        querenjiekuan_btn= (StateButton) findViewById(R.id.querenjiekuan_btn);
        querenjiekuan_interest= (TextView) findViewById(R.id.querenjiekuan_interest);
        querenjiekuan_por= (TextView) findViewById(R.id.querenjiekuan_por);
        querenjiekuan_borrow_fee= (TextView) findViewById(R.id.querenjiekuan_borrow_fee);
        querenjiekuan_arrive_money= (TextView) findViewById(R.id.querenjiekuan_arrive_money);
        xrtjkxy= (TextView) findViewById(R.id.xrtjkxy);
        xrtjkxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(QueRenJieKuan_Activity.this,WebView_Activity.class);
                // The agreement page URL is built from the stored uid, the scaled `money` and the
                // raw date extra, so it shows the same figures the requests send.
                intent.putExtra("url","http://203.0.113.10/index/jkxy"+"?uid="+ SharedPreferencesUtils.getParam(QueRenJieKuan_Activity.this,"User_id","")+"&borrow_money="+money+"&borrow_duration="+numDate);
                intent.putExtra("name","借款协议");
                startActivity(intent);
            }
        });
        jmfwxy= (TextView) findViewById(R.id.jmfwxy);
        jmfwxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(QueRenJieKuan_Activity.this,WebView_Activity.class);
                // The service agreement is a local HTML asset shown in the same WebView screen.
                intent.putExtra("url","file:///android_asset/jxfxxy.html");
                intent.putExtra("name","居间服务协议");
                startActivity(intent);
            }
        });
        querenjiekuan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendMsg2();
            }
        });
    }

    /**
     * The preview request runs here, so the labels show server-computed figures before the user
     * can confirm.
     */
    @Override
    protected void initDate() {
        super.initDate();
        SendMsg();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close= (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView title_name= (TextView) findViewById(R.id.title_include_c_name);
        title_name.setText("确认借款");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Asks the server for the loan breakdown for the scaled amount and duration. The reply is
     * handled in callBack under BORROWPAGE.
     */
    public void SendMsg(){
        UserInfoRequest userInfoRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/borrowPage",RequestMethod.POST);
        userInfoRequest.addHeader("uid",""+SharedPreferencesUtils.getParam(QueRenJieKuan_Activity.this,"User_id",""));
        userInfoRequest.addHeader("token",""+SharedPreferencesUtils.getParam(QueRenJieKuan_Activity.this,"Token",""));
        userInfoRequest.add("borrow_money",money);
        userInfoRequest.add("duration",numDate);
        CallServer.getInstance().add(this,userInfoRequest,callBack,BORROWPAGE,true,false,true);
    }
    /**
     * Confirms the loan with the same amount and duration as the preview, always with
     * repayment_type "0".
     */
    public void SendMsg2(){
        UserInfoRequest userInfoRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/borrowAct",RequestMethod.POST);
        userInfoRequest.addHeader("uid",""+SharedPreferencesUtils.getParam(QueRenJieKuan_Activity.this,"User_id",""));
        userInfoRequest.addHeader("token",""+SharedPreferencesUtils.getParam(QueRenJieKuan_Activity.this,"Token",""));
        userInfoRequest.add("repayment_type","0");
        userInfoRequest.add("borrow_money",money);
        userInfoRequest.add("duration",numDate);
        CallServer.getInstance().add(this,userInfoRequest,callBack,BORROWACT,true,false,true);
    }
    /**
     * Branches on `what`: BORROWACT closes the screen on success, and BORROWPAGE fills the
     * breakdown labels.
     */
    private HttpCallBack<BeasJavaBean> callBack=new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            if (what==BORROWACT){
                BeasJavaBean javaBean=response.get();

                if (javaBean.isSucceed()){
                    Toast.show("借款成功");
                    finish();
                }else {
                    Toast.show(javaBean.getMsg());
                }
            }else if (what==BORROWPAGE){
                BeasJavaBean javaBean=response.get();
                if (javaBean.isSucceed()){
                    Logger.i(javaBean.getData());
                    JSONObject js= JSON.parseObject(javaBean.getData());
                    querenjiekuan_jie_money.setText(js.getString("bank_money")+"元") ;
                    querenjiekuan_date.setText(js.getString("bank_duration")+"天") ;
                    querenjiekuan_card.setText(js.getString("bank_name")+"尾号："+js.getString("bank_num"));
                    // borrow_interest and bank_money must both be present and numeric; a missing
                    // or non-numeric value makes parseDouble throw inside the callback.
                    interest=Double.parseDouble(js.getString("borrow_interest"));
                    querenjiekuan_daozhan_money.setText(js.getString("bank_money"));
                    querenjiekuan_interest.setText("利息："+(interest));
                    // The amount due is the interest plus the loan principal, both from the reply,
                    // not from the Intent. For example, bank_money "1000" and borrow_interest
                    // "30.5" give 1030.5, shown as "还款1030.5元". The sum is a plain double, so it
                    // is printed without rounding.
                    double count=interest+Double.parseDouble(js.getString("bank_money"));
                    querenjiekuan_por.setText("您需要在借款"+js.getString("bank_duration")+"天到期后，还款"+(count)+"元");
                    querenjiekuan_borrow_fee.setText("服务费："+js.getString("borrow_fee"));
                    querenjiekuan_arrive_money.setText("到账金额："+js.getString("arrive_money"));
                }else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        // Transport failures are ignored: the labels keep their layout defaults and no message is
        // shown.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
}

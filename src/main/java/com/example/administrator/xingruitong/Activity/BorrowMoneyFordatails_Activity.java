/*
 * Detail screen for one borrowing record. init reads the record id and a date text from the
 * launching Intent and binds five labels; initDate then posts borrowDetail with that id and the
 * stored uid and token headers. The reply fills repayment status, deadline, term and amount from
 * the returned JSON, while borrowmoney_daozhandata shows the date text passed in the Intent rather
 * than anything from the server.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.text.TextUtils;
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
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class BorrowMoneyFordatails_Activity extends BaseActivity {
    private  final int BORROWDETAIL=1;
    private String id;
    private String data;
    private TextView borrowmoney_type,borrowmoney_huankuandata,borrowmoney_daozhandata,borrowmoney_qixian,borrowmoney_money;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.borrowmoney_list_details);
        Intent intent=getIntent();
        // getStringExtra gives null for a missing extra; id is then sent as the text null, and a
        // null data leaves its label empty.
        id=intent.getStringExtra("id");
        data=intent.getStringExtra("data");
        borrowmoney_type=(TextView) findViewById(R.id.borrowmoney_type);
        borrowmoney_huankuandata=(TextView) findViewById(R.id.borrowmoney_huankuandata);
        borrowmoney_daozhandata=(TextView) findViewById(R.id.borrowmoney_daozhandata);
        borrowmoney_qixian=(TextView) findViewById(R.id.borrowmoney_qixian);
        borrowmoney_money=(TextView) findViewById(R.id.borrowmoney_money);
    }
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            // Only BORROWDETAIL is sent from this screen, so any other code falls through
            // untouched.
            switch (what){
                case BORROWDETAIL:
                    BeasJavaBean javaBean=response.get();
                    if(javaBean.isSucceed()){
                        // Fields are filled only when isDateNull() returns true; otherwise the
                        // labels keep the text from the layout.
                        if(javaBean.isDateNull()){
                            JSONObject jsonObject= JSON.parseObject(javaBean.getData());
                            // An empty or absent repay_time means no repayment yet, so the status
                            // label shows the not-yet-repaid text; otherwise it shows the
                            // repay_time value itself.
                            if(TextUtils.isEmpty(jsonObject.getString("repay_time"))){
                                borrowmoney_type.setText("尚未还款");
                            }else {
                                borrowmoney_type.setText(jsonObject.getString("repay_time"));
                            }
                            borrowmoney_huankuandata.setText(jsonObject.getString("deadline"));
                            borrowmoney_daozhandata.setText(data);
                            borrowmoney_qixian.setText(jsonObject.getString("duration"));
                            borrowmoney_money.setText(jsonObject.getString("borrow_money"));
                        }
                    }else{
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
    protected void initDate() {
        super.initDate();
        SendMsg();
    }
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=(ImageView)findViewById(R.id.title_include_l_fnish);
        TextView tv=(TextView)findViewById(R.id.title_include_c_name);
        tv.setText("消息详情");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Posts the record id as a form field; the headers are read through this activity, while the
     * application context from NoHttp.getContext() is what CallServer receives.
     */
    public void SendMsg(){
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/borrowDetail", RequestMethod.POST);
        request.add("id",""+id);
        request.addHeader("uid",""+ SharedPreferencesUtils.getParam(this,"User_id",""));
        request.addHeader("token",""+SharedPreferencesUtils.getParam(this,"Token",""));
        CallServer.getInstance().add(NoHttp.getContext(),request, callBack, BORROWDETAIL, false, false,true);
    }
}

/*
 * Shows the borrower's upcoming repayment and lets them continue to one of two follow-up screens.
 * The view is built in onCreateView, and both initView and onResume post to the webIndex endpoint
 * with uid and token headers read from SharedPreferences, so the first display sends two requests.
 * The shared callback fills the three text views from the borrow_status object and keeps
 * repay_money and id in fields. Both buttons later pass these fields as Intent extras, so until a
 * response has arrived those extras are null.
 */
package com.example.administrator.xingruitong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.Activity.Huangkuang_Activity;
import com.example.administrator.xingruitong.Activity.XuQi_Activity;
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

public class home_daihuangkuan_fragment extends Fragment {
    private TextView huangkuang_heider,huangkuang_money,huangkuang_date;
    private StateButton huangkuang_btn,huangkuang_btn2;
    /**
     * Set only by a successful response and read by both button listeners.
     */
    String money,id;
    /**
     * Request tag passed to CallServer and matched in onSucceed to route the response to its
     * branch.
     */
    private final int WEB_INDEX = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are not applied.
        View view = inflater.inflate(R.layout.home_daihuangkuan_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        huangkuang_heider = (TextView) view.findViewById(R.id.huangkuang_heider);
        huangkuang_money = (TextView) view.findViewById(R.id.huangkuang_money);
        huangkuang_date = (TextView) view.findViewById(R.id.huangkuang_date);
        huangkuang_btn = (StateButton) view.findViewById(R.id.huangkuang_btn);
        huangkuang_btn2 = (StateButton) view.findViewById(R.id.huangkuang_btn2);
        huangkuang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),Huangkuang_Activity.class);
                intent.putExtra("money",money);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        huangkuang_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), XuQi_Activity.class);
                intent.putExtra("money", money);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        });
        WebIndexHttp();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Fetches again each time the fragment returns to the foreground, so the amount and days
        // left stay current.
        WebIndexHttp();
    }
    //主页接口
    private void WebIndexHttp(){
        UserInfoRequest tuiJianRequest = new UserInfoRequest("http://203.0.113.10/mobile/api/webIndex", RequestMethod.POST);
        //加请求头
        tuiJianRequest.addHeader("uid", "" + SharedPreferencesUtils.getParam(getContext(), "User_id",""));
        tuiJianRequest.addHeader("token", ""+ SharedPreferencesUtils.getParam(getContext(), "Token",""));
        CallServer.getInstance().add(getContext(), tuiJianRequest,callBack , WEB_INDEX, false, false, true);
    }
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {

        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean data=response.get();
            switch (what){
                case WEB_INDEX:
                    if (data.isSucceed()){
                        // The payload is parsed only when isDateNull() returns true; otherwise the
                        // views and cached fields keep their previous values.
                        if (data.isDateNull()){
                            JSONObject jsonObject=JSON.parseObject(data.getData());
                            JSONObject js=jsonObject.getJSONObject("borrow_status");
                            // left_days is inserted into the sentence as sent, so a value of "3"
                            // puts 3 into the days-remaining header.
                            huangkuang_heider.setText("距离本次还款日期还有"+js.getString("left_days")+"天，请您注意及时还款");
                            huangkuang_money.setText(js.getString("repay_money"));
                            huangkuang_date.setText(js.getString("repay_time"));
                            // Kept as the raw strings from the response, not as parsed numbers.
                            money=js.getString("repay_money");
                            id=js.getString("id");
                        }
                    }else {
                        // A server-side failure only shows the bean's message and clears nothing
                        // on screen.
                        Toast.show(data.getMsg());
                    }
                    break;
                default:break;
            }
        }

        // Transport failures are ignored, so the screen keeps whatever was last loaded.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
}

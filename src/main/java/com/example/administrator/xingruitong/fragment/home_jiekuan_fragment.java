/*
 * Loan amount and term picker. Two sliders let the user choose a sum starting at 500 and a term
 * starting at 7 days, with upper bounds taken from the fragment arguments. The button opens the
 * confirmation screen with the chosen values. initView must wire views and set the minimums before
 * initDate sizes the sliders, and initDate runs again on every resume. Each initDate also posts an
 * authentication-center request whose callback sets isSf, and the button combines isSf with the
 * login state to choose the confirmation, authentication or login screen.
 */
package com.example.administrator.xingruitong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.Activity.AuthenticationCenter_Activity;
import com.example.administrator.xingruitong.Activity.Login_Activity;
import com.example.administrator.xingruitong.Activity.QueRenJieKuan_Activity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.Constants;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class home_jiekuan_fragment extends Fragment {

    private TextView home_seekbar_money_text, home_end_money, home_jiekuan_money, home_jiekuantianshu, home_seekbar_money_date, home_start_money, home_start_skb_date, home_ent_skb_date;
    private SeekBar home_seekbar_money, home_skb_date;

    //最小金额,最大金额,最小天数，最大天数
    private int minMoney, endMoney, minDate, endDate;
    /**
     * Selection sent with the confirmation intent. The money listener stores the amount divided by
     * 100 here, while the date listener stores whole days after snapping.
     */
    int numMoney, numDate;
    private StateButton home_jiekuan_btn;
    private final int AUTHCENTER = 1;
    /**
     * Only the auth-center callback sets this. A failed or unmatched response leaves the previous
     * value in place.
     */
    private boolean isSf = false;
    public home_jiekuan_fragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_jiekuan_fragment, null);
        // Without arguments both upper bounds stay 0. The amount arrives as a double and the int
        // cast truncates it, e.g. 5000.9 becomes 5000.
        Bundle bundle = getArguments();
        if (bundle != null) {
            endMoney = (int) bundle.getDouble("endm");
            endDate = bundle.getInt("endd");
        }
        numMoney = endMoney;
        numDate = endDate;
        // initView must come first because it finds the views and sets minMoney and minDate, which
        // initDate uses for the ranges. The listeners are attached there too, so the setProgress
        // calls in initDate already run them.
        initView(view);
        initDate();
        return view;
    }

    private void initView(View view) {
        home_jiekuan_btn = (StateButton) view.findViewById(R.id.home_jiekuan_btn);
        home_jiekuan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked first, then authentication. The confirmation screen gets
                // numMoney and numDate as strings under money and date.
                if (Constants.isLoging()) {
                    if (isSf) {
                        Intent intent = new Intent(getContext(), QueRenJieKuan_Activity.class);
                        intent.putExtra("money", "" + numMoney);
                        intent.putExtra("date", "" + numDate);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getContext(), AuthenticationCenter_Activity.class));
                        Toast.show("请先完成实名认证");
                    }
                } else {
                    startActivity(new Intent(getContext(), Login_Activity.class));
                }
            }
        });
        home_seekbar_money = (SeekBar) view.findViewById(R.id.home_seekbar_money);
        home_skb_date = (SeekBar) view.findViewById(R.id.home_skb_date);
        home_seekbar_money_text = (TextView) view.findViewById(R.id.home_seekbar_money_text);
        home_jiekuan_money = (TextView) view.findViewById(R.id.home_jiekuan_money);
        home_jiekuantianshu = (TextView) view.findViewById(R.id.home_jiekuantianshu);
        home_start_money = (TextView) view.findViewById(R.id.home_start_money);
        home_end_money = (TextView) view.findViewById(R.id.home_end_money);
        home_seekbar_money_date = (TextView) view.findViewById(R.id.home_seekbar_money_date);
        home_start_skb_date = (TextView) view.findViewById(R.id.home_start_skb_date);
        home_ent_skb_date = (TextView) view.findViewById(R.id.home_ent_skb_date);
        home_seekbar_money.setOnSeekBarChangeListener(seekbarChangeListener);
        home_skb_date.setOnSeekBarChangeListener(seekbarChangeListener2);
        // The sliders report an offset from these minimums, so progress 0 means 500 and 7 days.
        minMoney = 500;
        minDate = 7;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ranges are reapplied and the authentication status is queried again, so isSf follows
        // the latest response.
        initDate();
    }

    private void initDate() {
        //金额
        home_seekbar_money.setMax(endMoney - minMoney);
        // The full bound exceeds the max, and SeekBar clamps progress to its max, so the thumb
        // starts at the right end.
        home_seekbar_money.setProgress(endMoney);
        home_jiekuan_money.setText("" + endMoney);
        home_start_money.setText("" + minMoney);
        home_end_money.setText("" + endMoney);
        //时间
        home_skb_date.setMax(endDate - minDate);
        home_skb_date.setProgress(endDate);
        home_jiekuantianshu.setText("" + endDate);
        home_start_skb_date.setText("" + minDate);
        home_ent_skb_date.setText("" + endDate);

        // Any exception while building or queueing the request is swallowed, so view setup still
        // completes.
        try {
            IphoneYanZhen();
        } catch (Exception e) {

        }


    }


    private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            home_seekbar_money_text.setTextSize(16);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is not checked, so programmatic changes are handled too. The amount rounds
            // down to whole hundreds: progress 1234 gives 1734, which is stored as 17 and shown as
            // 1700. Labels change only when that hundreds bucket changes.
            int pro = seekBar.getProgress() + minMoney;
            int result = pro / 100;
            if (result != numMoney) {
                numMoney = result;
                home_jiekuan_money.setText("" + (numMoney * 100));
                // The enlarged size marks a change in progress, and onStopTrackingTouch restores
                // 16.
                home_seekbar_money_text.setTextSize(20);
                home_seekbar_money_text.setText("" + (numMoney * 100) + "元");
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekbarChangeListener2 = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            home_seekbar_money_date.setTextSize(16);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Days are the offset plus minDate, then snapped so 8 to 10 become 7 and 11 to 13
            // become 14. Progress 5 gives 12, which is shown as 14, and 14 or more passes
            // unchanged.
            int pro = seekBar.getProgress() + minDate;
            if (pro != numDate) {
                numDate = pro;
                if (numDate == 8 || numDate == 9 || numDate == 10) {
                    numDate = 7;
                }
                if (numDate == 11 || numDate == 12 || numDate == 13) {
                    numDate = 14;
                }
                home_jiekuantianshu.setText("" + numDate);
                home_seekbar_money_date.setTextSize(20);
                home_seekbar_money_date.setText("" + numDate + "天");
            }
        }
    };



    /**
     * 认证相关
     */

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            Logger.i(javaBean.getData());
            // The callback acts only on the AUTHCENTER-tagged response when the bean reports
            // success and isDateNull.
            if (what == AUTHCENTER && javaBean.isSucceed() && javaBean.isDateNull()) {
                JSONObject object = JSON.parseObject(javaBean.getData());
                // If id_status is absent, getString returns null and equals throws. The catch then
                // leaves isSf unchanged.
                try{
                    if(object.getString("id_status").equals("未提交")){
                        isSf = false;
                    }else{
                        isSf = true;
                    }
                }catch (Exception e){

                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

    //认证中心接口
    public void IphoneYanZhen() {
        String url = "http://203.0.113.10/mobile/api/authCenter";
        UserInfoRequest request = new UserInfoRequest(url, RequestMethod.POST);
        // The stored user id and token are sent as uid and token headers, and the "" + prefix
        // turns whatever getParam returns into a string.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(getContext(), "Token", ""));
        // The AUTHCENTER tag lets callBack recognise this response by its what value.
        CallServer.getInstance().add(getContext(), request, callBack, AUTHCENTER, false, false, true);
    }

}

/*
 * Shows the progress of the current loan application as a newest-first timeline, with a header
 * line and an action button that depend on the status. onCreateView (through initData) and every
 * onResume post to the webIndex endpoint. The callback reads borrow_status, clears the shared
 * traceList, fills it according to the status string, and then attaches a new TraceListAdapter and
 * LinearLayoutManager to the RecyclerView. Status "0" and "1" grey out the button, while "2" and
 * "4" turn it blue. Only "2" gives the button a click action, which records a preference flag and
 * sends a local broadcast.
 */
package com.example.administrator.xingruitong.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.adapte.TraceListAdapter;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.entity.TraceModel;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class home_daishenhe_fragment extends Fragment {
    private RecyclerView rvTrace;
    private TextView daishenhe_header;
    private StateButton daishenhefragmenbun;
    private TraceListAdapter adapter;
    /**
     * Reused for every response and emptied before each rebuild, so rows from an earlier status
     * never linger; the capacity of 10 is only a sizing hint.
     */
    private List<TraceModel> traceList = new ArrayList<>(10);
    /**
     * Request tag sent with the call and matched in onSucceed's switch.
     */
    private final int WEB_INDEX = 1;
    /**
     * Serves as the Intent action of the local broadcast, so only receivers registered for this
     * exact action string get it.
     */
    private String UPDATE_FRAGMENT_HUANGKUANG="1";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_daishenhe_fragment, null);
        initView(view);

        // Together with onResume, this sends the request twice when the fragment first appears.
        initData();
        return view;
    }

    private void initView(View view) {
        rvTrace = (RecyclerView) view.findViewById(R.id.home_timeline);
        daishenhefragmenbun = (StateButton) view.findViewById(R.id.daishenhefragmenbun);
        daishenhe_header = (TextView) view.findViewById(R.id.xxxxxxxheader);
    }

    private void initData() {

        WebIndexHttp();
    }
    @Override
    public void onResume() {
        super.onResume();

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
            BeasJavaBean data = response.get();
            switch (what) {
                case WEB_INDEX:
                    if (data.isSucceed()) {
                        // The payload is read only when isDateNull() returns true; otherwise the
                        // list and the button stay as they were.
                        if (data.isDateNull()){
                            JSONObject jsonObject = JSON.parseObject(data.getData());
                            JSONObject js1 = jsonObject.getJSONObject("borrow_status");

                            // All fields are read before branching so every status can reuse them;
                            // a key absent from the JSON yields null, which the string
                            // concatenation below prints as "null".
                            String DataTime = js1.getString("add_time");
                            String borrow_money = js1.getString("borrow_money");
                            String borrow_duration = js1.getString("borrow_duration");
                            String borrow_fee = js1.getString("borrow_fee");
                            String loan_time=js1.getString("loan_time");
                            String bank_name=js1.getString("bank_name");
                            String bank_num=js1.getString("bank_num");
                            traceList.clear();
                            // Rows are added newest first, and status "0" produces two rows: the
                            // pending step with an empty time, then the submission. For example,
                            // borrow_money 1000, borrow_duration 14 and borrow_fee 50 give the
                            // description 申请借款1000元,期限14天，手续费用50元.
                            if (js1.getString("status").equals("0")){
                                traceList.add(new TraceModel("待审核", "", "您的借款申请将很快进行审核，请稍后！"));
                                traceList.add(new TraceModel("申请提交成功",
                                        DataTime,
                                        "申请借款" + borrow_money + "元,期限" + borrow_duration + "天，手续费用" + borrow_fee + "元"));
                                daishenhefragmenbun.setText("请耐心等待");
                                // The button becomes non-focusable and grey, and no click action
                                // is attached in this branch.
                                daishenhefragmenbun.setFocusable(false);
                                daishenhefragmenbun.setNormalBackgroundColor(Color.parseColor("#ffdddddd"));
                            }else if (js1.getString("status").equals("1")){
                                daishenhe_header.setText("您的借款审核通过，正在放款，清留意到账信息");
                                traceList.add(new TraceModel("放款中", loan_time, "申请成功，费用将从借款到账后次日开始计算，请注意查收"));
                                traceList.add(new TraceModel("审核成功","", ""));
                                traceList.add(new TraceModel("申请提交成功",DataTime,"申请借款" + borrow_money + "元,期限" + borrow_duration + "天，手续费用" + borrow_fee + "元"));

                                daishenhefragmenbun.setText("请耐心等待");
                                daishenhefragmenbun.setFocusable(false);
                                daishenhefragmenbun.setNormalBackgroundColor(Color.parseColor("#ffdddddd"));

                            }else if (js1.getString("status").equals("2")){
                                daishenhe_header.setText("放款成功！赶快到放款账户查看");
                                    // The payout row joins bank_name and bank_num into its text
                                    // exactly as the server sent them.
                                    traceList.add(new TraceModel("放款成功", loan_time, "借款已经成功打到您的" +
                                            bank_name+"尾号为"+bank_num+"的账户中"));
                                    traceList.add(new TraceModel("审核成功", "",""));
                                traceList.add(new TraceModel("申请提交成功", DataTime, "申请借款" + borrow_money + "元,期限" + borrow_duration + "天，手续费用" + borrow_fee + "元"));
                                daishenhefragmenbun.setText("我知道了");
                                daishenhefragmenbun.setNormalBackgroundColor(Color.parseColor("#ff118EE8"));
                                daishenhefragmenbun.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The flag is stored as "1" before broadcasting, so it is
                                        // already saved when any receiver reacts.
                                        SharedPreferencesUtils.setParam(getContext(),"isfangkuangok","1");
                                        Intent intent=new Intent(UPDATE_FRAGMENT_HUANGKUANG);
                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    }
                                });
                            }else if (js1.getString("status").equals("4")){
                                daishenhe_header.setText("还款成功");
                                traceList.add(new TraceModel("还款成功", loan_time, "申请成功，费用将从借款到账后次日开始计算，请注意查收"));
                                traceList.add(new TraceModel("申请提交成功", DataTime, "申请借款" + borrow_money + "元,期限" + borrow_duration + "天，手续费用" + borrow_fee + "元"));
                                daishenhefragmenbun.setText("我知道了");
                                daishenhefragmenbun.setNormalBackgroundColor(Color.parseColor("#ff118EE8"));
                            }

                            // Every successful response sets a new adapter and layout manager,
                            // replacing the previous ones rather than notifying them of changes.
                            adapter = new TraceListAdapter(getContext(), traceList);
                            rvTrace.setLayoutManager(new LinearLayoutManager(getContext()));
                            rvTrace.setAdapter(adapter);

                        }
                    } else {
                        Toast.show(data.getMsg());
                    }
                    break;
                // Any other tag shows the bean's message; this fragment only ever sends WEB_INDEX.
                default:
                    Toast.show(data.getMsg());
                    break;
            }
        }

        // Network failures are ignored, leaving the last rendered timeline in place.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
    /**
     * Adds nothing to the superclass, so showing or hiding the fragment does not refresh the data.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }



}

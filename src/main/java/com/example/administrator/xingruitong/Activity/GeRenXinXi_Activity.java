/*
 * Shows the personal-information hub, where each sub-section is marked as filled in (已填写) or not
 * filled in (未填写) from server data. SendMsg posts to the infoPostPage endpoint with uid and token
 * headers read from SharedPreferences, and callBack turns the returned user_data fields into the
 * four status labels. A refresh runs from initDate and again on every onResume, so coming back
 * from a sub-screen reloads the labels. Tapping a row opens its editing screen; the relation row
 * picks its target from the label text callBack last wrote.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.bean.JsonBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

public class GeRenXinXi_Activity extends BaseActivity implements View.OnClickListener {

    private LinearLayout gerenxinxi_xiangxidizhi;
    private LinearLayout gerenxinxi_juzhushijian;
    private LinearLayout gerenxinxi_gongzuoxinxi;
    private LinearLayout gerenxinxi_renjiguanxi;
    private LinearLayout gerenxinxi_shoukuanxinxi;
    private LinearLayout gerenxinxi_dizhixinxi;


    private TextView gerenxinxi_xianjuchengshi_content;


    private EditText gerenxinxi_xiangxidizhi_content;

    private TextView gerenxinxi_gongzuoxinxi_type;
    private TextView gerenxinxi_renjiguanxi_type;
    private TextView gerenxinxi_shoukuanxinxi_type;
    private StateButton gerenxinxi_btn;
    private TextView gerenxinxi_dizhixinxi_type;

    private Spinner gerenxinxi_juzhushijian_content;

    private ArrayAdapter<String> arr_adapter;

    private Thread thread;
    /**
     * Request code passed to CallServer as "what"; callBack compares it to tell the info-page
     * response apart from other requests.
     */
    private final int INFOPOSTPAGE = 1;
    private final int POSTLIVE = 2;

    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private boolean isLoaded = false;

    @Override
    protected void init() {
        super.init();
        // The layout must be set before the findViewById calls below, otherwise they find no views
        // and return null.
        setContentView(R.layout.gerenxinxi_layout);
        gerenxinxi_xiangxidizhi = (LinearLayout) findViewById(R.id.gerenxinxi_xiangxidizhi);
        gerenxinxi_juzhushijian = (LinearLayout) findViewById(R.id.gerenxinxi_juzhushijian);
        gerenxinxi_gongzuoxinxi = (LinearLayout) findViewById(R.id.gerenxinxi_gongzuoxinxi);
        gerenxinxi_renjiguanxi = (LinearLayout) findViewById(R.id.gerenxinxi_renjiguanxi);
        gerenxinxi_shoukuanxinxi = (LinearLayout) findViewById(R.id.gerenxinxi_shoukuanxinxi);
        gerenxinxi_dizhixinxi = (LinearLayout) findViewById(R.id.gerenxinxi_dizhixinxi);

        gerenxinxi_xianjuchengshi_content = (TextView) findViewById(R.id.gerenxinxi_xianjuchengshi_content);

        gerenxinxi_xiangxidizhi_content = (EditText) findViewById(R.id.gerenxinxi_xiangxidizhi_content);
        gerenxinxi_juzhushijian_content = (Spinner) findViewById(R.id.gerenxinxi_juzhushijian_content);

        gerenxinxi_gongzuoxinxi_type = (TextView) findViewById(R.id.gerenxinxi_gongzuoxinxi_type);
        gerenxinxi_renjiguanxi_type = (TextView) findViewById(R.id.gerenxinxi_renjiguanxi_type);
        gerenxinxi_shoukuanxinxi_type = (TextView) findViewById(R.id.gerenxinxi_shoukuanxinxi_type);
        gerenxinxi_dizhixinxi_type = (TextView) findViewById(R.id.gerenxinxi_dizhixinxi_type);
        gerenxinxi_btn = (StateButton) findViewById(R.id.gerenxinxi_btn);

        // One shared listener, this activity's onClick, serves the button and four of the rows;
        // onClick tells them apart by view id.
        gerenxinxi_btn.setOnClickListener(this);
        gerenxinxi_gongzuoxinxi.setOnClickListener(this);
        gerenxinxi_renjiguanxi.setOnClickListener(this);
        gerenxinxi_shoukuanxinxi.setOnClickListener(this);
        gerenxinxi_dizhixinxi.setOnClickListener(this);

    }

    @Override
    protected void initDate() {
        super.initDate();

        SendMsg();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, so statuses changed in a sub-screen show up without
        // restarting this activity.
        SendMsg();
    }

    public void SendMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/infoPostPage", RequestMethod.POST);
        // Prefixing with "" turns whatever getParam returns into a String; when no id is stored,
        // the default "" gives an empty header value.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        // INFOPOSTPAGE travels with the request and comes back as "what" in callBack, which only
        // fills the labels for that code.
        CallServer.getInstance().add(this, request, callBack, INFOPOSTPAGE, false, false, true);

    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView headers_textView = (TextView) findViewById(R.id.title_include_c_name);
        headers_textView.setText("个人信息");
        //设置退出键
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gerenxinxi_dizhixinxi:
                startActivity(new Intent(GeRenXinXi_Activity.this, Dizhixinxi_Activity.class));
                break;
            case R.id.gerenxinxi_juzhushijian_content:
                startActivity(new Intent(GeRenXinXi_Activity.this, GongZuoXinXi_Activity.class));
                break;

            case R.id.gerenxinxi_gongzuoxinxi:
                startActivity(new Intent(GeRenXinXi_Activity.this, GongZuoXinXi_Activity.class));

                break;
            case R.id.gerenxinxi_renjiguanxi:
                // The choice depends on text set earlier by callBack: with the relation label at
                // 已填写 the relation screen opens directly, and with anything else, including the
                // layout's initial text before any response, FanWenTongXunLu_Activity opens
                // instead.
                if (gerenxinxi_renjiguanxi_type.getText().equals("已填写")) {
                    startActivity(new Intent(GeRenXinXi_Activity.this, RenJiGuanXi_Activity.class));
                } else {
                    startActivity(new Intent(GeRenXinXi_Activity.this, FanWenTongXunLu_Activity.class));
                }
                break;
            case R.id.gerenxinxi_shoukuanxinxi:
                startActivity(new Intent(GeRenXinXi_Activity.this, ShoukuanXinXi_Activity.class));

                break;
        }
    }

    /**
     * Shared response handler for this screen's requests; it updates views only when the response
     * is successful and isDateNull returns true.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            // The data string is parsed into a fastjson object before the request code is checked,
            // and it is logged whatever the outcome.
            JSONObject json = JSON.parseObject(javaBean.getData());
            Logger.i(json);
            if (what == INFOPOSTPAGE) {

                if (javaBean.isSucceed()) {
                    Logger.i(javaBean.getData());
                    if (javaBean.isDateNull()) {
                        JSONObject jsonObject = json.getJSONObject("user_data");
                        // Address status is derived from content rather than a flag: any non-empty
                        // address string counts as filled, and "" counts as not filled.
                        if (!jsonObject.getString("address").equals("")) {
                            gerenxinxi_dizhixinxi_type.setText("已填写");
                        } else {
                            gerenxinxi_dizhixinxi_type.setText("未填写");
                        }

                        // The state fields are compared as the string "1": relation_state "1"
                        // gives 已填写, while "0" or any other string gives 未填写; work_state and
                        // bank_state below follow the same rule.
                        if (jsonObject.getString("relation_state").equals("1")) {
                            gerenxinxi_renjiguanxi_type.setText("已填写");
                        } else {
                            gerenxinxi_renjiguanxi_type.setText("未填写");
                        }
                        if (jsonObject.getString("work_state").equals("1")) {
                            gerenxinxi_gongzuoxinxi_type.setText("已填写");
                        } else {
                            gerenxinxi_gongzuoxinxi_type.setText("未填写");
                        }
                        if (jsonObject.getString("bank_state").equals("1")) {
                            gerenxinxi_shoukuanxinxi_type.setText("已填写");
                        } else {
                            gerenxinxi_shoukuanxinxi_type.setText("未填写");
                        }
                    }
                }

            }


        }

        // Failures are ignored, so the labels keep whatever text they had before.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

}

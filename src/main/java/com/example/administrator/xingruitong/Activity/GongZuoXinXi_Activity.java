/*
 * Edits the user's work details: industry, job, employer name, employer region and address, and
 * phone. Two loads run side by side: init queues MSG_LOAD_DATA so mHandler parses the bundled
 * province.json on a background thread into three linked picker lists and then sets isLoaded,
 * while GetMsg asks the server for the saved work record and the industry list. The region and
 * industry pickers, and the WORKPAGE response, all write the shared fields province, city, area
 * and trade, which SetMsg then posts together with the text boxes. A successful save shows a toast
 * and closes the screen.
 */
package com.example.administrator.xingruitong.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.bean.JsonBean;
import com.example.administrator.xingruitong.entity.CardModel;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.GetJsonDataUtil;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GongZuoXinXi_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * trade, province, city and area hold the current choices; whichever wrote last, the WORKPAGE
     * response or a picker, decides what SetMsg sends.
     */
    private String trade;
    private String city;
    private String area;
    private String province;
    /**
     * Background parser thread, created at most once by mHandler.
     */
    private Thread thread;

    private EditText gongzuoxinxi_dizhi;
    private EditText gongzuoxinxi_hangye;
    private EditText gongzuoxinxi_iphone;
    private EditText gongzuoxinxi_gangwei;
    private EditText gongzuoxinxi_danweimingc;
    private EditText gongzuoxinxi_xiangxidizhi;
    private StateButton gongzuoxinxi_btn;

    private ArrayList<CardModel> list;

    /**
     * Request codes given to CallServer and matched in callBack to tell the load response
     * (WORKPAGE) from the save response (POSTWORK).
     */
    private final int WORKPAGE = 1;
    private final int POSTWORK = 2;
    private String tradeKey;
    /**
     * tradeNames and tradeKeys are parallel lists filled in the same loop, so index i names the
     * same industry in both.
     */
    private List tradeNames;
    private List tradeKeys;


    private static final int MSG_LOAD_DATA = 1;
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;

    /**
     * Linked picker data: options2Items.get(p) lists the cities of province p, and
     * options3Items.get(p).get(c) lists the areas of city c in that province.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Written only from mHandler on the main thread; the region picker stays closed until it is
     * true.
     */
    private boolean isLoaded = false;


    @Override
    protected void init() {
        super.init();
        // The message only joins the main thread's queue here, so parsing starts after init
        // returns and does not hold up building the layout.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
        setContentView(R.layout.gongzuoxinxi_layout);

    }

    @Override
    protected void initView() {
        super.initView();
        gongzuoxinxi_dizhi = (EditText) findViewById(R.id.gongzuoxinxi_dizhi);
        gongzuoxinxi_hangye = (EditText) findViewById(R.id.gongzuoxinxi_hangye);
        gongzuoxinxi_iphone = (EditText) findViewById(R.id.gongzuoxinxi_iphone);
        gongzuoxinxi_gangwei = (EditText) findViewById(R.id.gongzuoxinxi_gangwei);
        gongzuoxinxi_danweimingc = (EditText) findViewById(R.id.gongzuoxinxi_danweimingc);
        gongzuoxinxi_xiangxidizhi = (EditText) findViewById(R.id.gongzuoxinxi_xiangxidizhi);
        gongzuoxinxi_btn = (StateButton) findViewById(R.id.gongzuoxinxi_btn);

        gongzuoxinxi_dizhi.setOnClickListener(this);
        gongzuoxinxi_hangye.setOnClickListener(this);
        // Without focus these boxes open no keyboard, so a tap reaches onClick and opens a picker
        // instead of allowing free typing.
        gongzuoxinxi_dizhi.setFocusable(false);
        gongzuoxinxi_hangye.setFocusable(false);
        gongzuoxinxi_btn.setOnClickListener(this);
    }

    @Override
    protected void initDate() {
        super.initDate();

        GetMsg();

    }


    /**
     * Builds a new header map holding only the token, read the same way as in the requests below.
     */
    private Map<String, String> getToken_2(Context context) {
        Map<String, String> handers = new HashMap<String, String>();
        handers.put("token", "" + SharedPreferencesUtils.getParam(context, "Token", ""));
        return handers;
    }

    /**
     * Posts the form; the region and industry values come from the fields, not from the text
     * boxes, so text shown in gongzuoxinxi_dizhi itself is never sent.
     */
    private void SetMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postWork", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        request.add("trade", trade);
        request.add("work", gongzuoxinxi_gangwei.getText().toString().trim());
        request.add("company", gongzuoxinxi_danweimingc.getText().toString().trim());
        request.add("cprovince", province);
        request.add("ccity", city);
        request.add("carea", area);
        request.add("caddress", gongzuoxinxi_xiangxidizhi.getText().toString().trim());
        request.add("cphone", gongzuoxinxi_iphone.getText().toString().trim());
        // Tagged POSTWORK so callBack can show the result and close the screen on success.
        CallServer.getInstance().add(this, request, callBack, POSTWORK, true, false, true);
    }

    public void GetMsg() {

        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/workPage", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        // Tagged WORKPAGE; its response fills the form and builds the industry lists used by
        // ShowPickerView2.
        CallServer.getInstance().add(this, request, callBack, WORKPAGE, true, false, true);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView headers_textView = (TextView) findViewById(R.id.title_include_c_name);
        headers_textView.setText("工作信息");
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
            case R.id.gongzuoxinxi_hangye:
                // The industry picker needs both the region parse to be finished and tradeNames,
                // which exists only after a successful WORKPAGE response.
                if (isLoaded && tradeNames != null) {

                    ShowPickerView2();

                }
                break;
            case R.id.gongzuoxinxi_btn://下一步
                SetMsg();
                break;
            case R.id.gongzuoxinxi_dizhi:

                if (isLoaded) {

                    ShowPickerView();

                }
                break;

        }
    }

    private void ShowPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(GongZuoXinXi_Activity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(opt1).getPickerViewText()
                        + "\t" + options2Items.get(opt1).get(opt2)
                        + "\t" + options3Items.get(opt1).get(opt2).get(opt3);
                gongzuoxinxi_dizhi.setText(tx);
                // The three levels are also kept separately, because SetMsg sends them as
                // cprovince, ccity and carea.
                province = options1Items.get(opt1).getPickerViewText();
                city = options2Items.get(opt1).get(opt2);
                area = options3Items.get(opt1).get(opt2).get(opt3);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // The three lists must keep the same nesting as built in initJsonData, or the picker's
        // indices will not line up.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void ShowPickerView2() {// 弹出自定义选择
        OptionsPickerView pvCustomOptions = new OptionsPickerView.Builder(GongZuoXinXi_Activity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                trade = (String) tradeNames.get(options1);
                tradeKey = (String) tradeKeys.get(options1);

                gongzuoxinxi_hangye.setText(trade);
            }
        })

                .setTitleText("从事行业选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        // A flat list gives a one-level picker; options2 and options3 in the callback are not
        // used.
        pvCustomOptions.setPicker(tradeNames);//添加数据
        pvCustomOptions.show();
    }


    /**
     * Runs on the background thread started by mHandler and fills the three option lists; it
     * reports back only through mHandler messages.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

        // Each pass adds exactly one entry to options2Items and to options3Items, keeping index i
        // aligned with province i in options1Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市

                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {

                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);

                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Sent even when parseData has reported a failure; in that case isLoaded still becomes
        // true, with whatever provinces were parsed.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Converts each element of the JSON array into a JsonBean with Gson. On any exception it sends
     * MSG_LOAD_FAILED and returns the entries parsed up to that point, which may be an empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject returns null for an element that is not an object; the toString
                // call then throws and lands in the catch below.
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Handles both request codes; the form is filled only when the load succeeds and isDateNull
     * returns true.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            JSONObject json = JSON.parseObject(javaBean.getData());
            Logger.i(javaBean.getData() + "数据显示：单位选择");
            if (what == WORKPAGE) {
                if (javaBean.isSucceed()) {
                    if (javaBean.isDateNull()) {
                        list = new ArrayList<>();
                        tradeKeys = new ArrayList<>();
                        tradeNames = new ArrayList<>();


                        // Each entry of all_trade yields one key and one name, appended together
                        // so the two lists stay index-aligned.
                        for (Map.Entry<String, Object> mp : json.getJSONObject("all_trade").entrySet()) {
                            tradeKeys.add(mp.getKey());
                            tradeNames.add(mp.getValue());
                        }

                        province = json.getString("cprovince");
                        city = json.getString("ccity");
                        area = json.getString("carea");

                        // Shown with single spaces between parts, whereas a picker selection uses
                        // tabs; both forms are display only.
                        gongzuoxinxi_dizhi.setText(province + " " + city + " " + area);

                        trade = json.getString("trade");
                        gongzuoxinxi_hangye.setText(trade);
                        gongzuoxinxi_iphone.setText(json.getString("cphone"));
                        gongzuoxinxi_gangwei.setText(json.getString("work"));
                        gongzuoxinxi_xiangxidizhi.setText(json.getString("caddress"));
                        gongzuoxinxi_danweimingc.setText(json.getString("company"));

                    }
                }
            }
            // Save result: on success a toast is shown and the screen closes, otherwise the
            // server's msg text is shown and the form stays open for another try.
            if (what == POSTWORK) {
                if (javaBean.isSucceed()) {
                    Toast.show("信息已保存");
                    finish();
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了

                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 写子线程中的操作,解析省市区数据

                                initJsonData();

                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    // Opens the region picker; reached through initJsonData's final message.
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    // Posted by parseData from the parser thread; the toast itself is shown here
                    // on the main thread.
                    android.widget.Toast.makeText(GongZuoXinXi_Activity.this, "Parse Failed", android.widget.Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}

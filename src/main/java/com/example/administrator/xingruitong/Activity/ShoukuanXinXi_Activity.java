/*
 * Lets the user view and edit the bank account that receives payments. On entry it asks the server
 * for the saved details and the list of supported banks, which fill the form and two parallel
 * key/name lists. Meanwhile a background thread builds a province–city–district tree from the
 * bundled province.json asset. Two pickers let the user choose a bank and a region, and each stays
 * closed until its data is marked loaded. Saving posts the card number, phone, bank key, province
 * and city, and the screen closes once the server reports success.
 */
package com.example.administrator.xingruitong.Activity;

import android.annotation.SuppressLint;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class ShoukuanXinXi_Activity extends BaseActivity implements View.OnClickListener {

    private EditText shoukuanxinxi_card;
    private EditText shoukuanxinxi_iphone;
    private TextView shoukuanxinxi_yinghang;
    private TextView shoukuanxinxi_yinghangkaihudi;
    private StateButton shoukuanxinxi_btn;
    /**
     * Three-level region data built by initJsonData. Entry i of options2Items lists the cities of
     * province i, and options3Items.get(i).get(c) lists the districts of city c in that province,
     * so all three must stay index-aligned for the picker.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Current region and bank choice. bankKey is the server-side key sent on save, while bank
     * holds only the display name.
     */
    private String province, city, area, bank, bankKey;
    private Thread thread;
    private ArrayList<CardModel> list;
    /**
     * Parallel lists filled from the server's bank object: bankKeys.get(i) is the key whose
     * display name is bankNames.get(i).
     */
    private List bankKeys;
    private List bankNames;
    /**
     * Message codes handled by mHandler to start the asset parse and report its outcome back on
     * the main thread.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * isLoaded gates the region picker and is set only through MSG_LOAD_SUCCESS. isLoaded2 gates
     * the bank picker and is set once the bank list has been read from the server.
     */
    private boolean isLoaded = false;
    private boolean isLoaded2 = false;
    ArrayList<String> options2Items_01;
    /**
     * Request codes passed to CallServer and handed back as what, so the shared callBack can tell
     * the two responses apart.
     */
    private final int BANKPAGE = 1;
    private final int POSTBANK = 2;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.shoukuanxinxi_layout);
        // Starts the asset parse through the handler rather than directly, and the handler creates
        // the worker thread at most once.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    @Override
    protected void initView() {
        super.initView();
        shoukuanxinxi_card = (EditText) findViewById(R.id.shoukuanxinxi_card);
        shoukuanxinxi_iphone = (EditText) findViewById(R.id.shoukuanxinxi_iphone);
        shoukuanxinxi_yinghang = (TextView) findViewById(R.id.shoukuanxinxi_yinghang);
        shoukuanxinxi_yinghangkaihudi = (TextView) findViewById(R.id.shoukuanxinxi_yinghangkaihudi);
        shoukuanxinxi_btn = (StateButton) findViewById(R.id.shoukuanxinxi_btn);

        shoukuanxinxi_yinghangkaihudi.setOnClickListener(this);
        shoukuanxinxi_yinghang.setOnClickListener(this);
        shoukuanxinxi_btn.setOnClickListener(this);
    }

    @Override
    protected void initDate() {
        super.initDate();
        GetMsg();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView login_name = (TextView) findViewById(R.id.title_include_c_name);
        login_name.setText("收款信息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void SetMsg() {
        // Sends the bank key rather than the displayed name. Province and city are either picked
        // by the user or split from the saved bank_city value when the page loads.
        UserInfoRequest user = new UserInfoRequest("http://203.0.113.10/mobile/api/postBank", RequestMethod.POST);
        // Prefixing with an empty string turns whatever value is stored for the user id and token
        // into a string header.
        user.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        user.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        user.add("banknum", shoukuanxinxi_card.getText().toString().trim());
        user.add("bank_name", bankKey);
        user.add("bphone", shoukuanxinxi_iphone.getText().toString().trim());
        user.add("bprovince", province);
        user.add("bcity", city);
        // The reply is routed to callBack with what equal to POSTBANK.
        CallServer.getInstance().add(this, user, callBack, POSTBANK, true, false, true);
    }


    public void GetMsg() {
        UserInfoRequest user = new UserInfoRequest("http://203.0.113.10/mobile/api/bankPage", RequestMethod.POST);
        user.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        user.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        CallServer.getInstance().add(this, user, callBack, BANKPAGE, true, false, true);
    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean beasJavaBean = response.get();
            // The data field is parsed before the request code is checked, so this runs for both
            // the load and the save reply.
            JSONObject Jobject = JSON.parseObject(beasJavaBean.getData());
            Logger.i(beasJavaBean.getData());
            if (BANKPAGE == what) {
                // The form and bank lists are filled only when isSucceed and isDateNull both
                // return true. Otherwise the fields stay as they were and the bank picker stays
                // disabled.
                if (beasJavaBean.isSucceed() && beasJavaBean.isDateNull()) {
                    options2Items_01 = new ArrayList<String>();
                    JSONObject JobJect_UserData = Jobject.getJSONObject("user_data");
                    list = new ArrayList<>();
                    bankKeys = new ArrayList();
                    bankNames = new ArrayList();
                    JSONObject bank = Jobject.getJSONObject("bank");
                    // Both lists are appended in the same step, so their indices stay matched, and
                    // the map's iteration order becomes the order shown in the bank picker.
                    Set<Map.Entry<String, Object>> entries = bank.entrySet();
                    for (Map.Entry<String, Object> mapEntry : entries) {
                        bankKeys.add(mapEntry.getKey());
                        bankNames.add(mapEntry.getValue());//添加需要显示的银行信息
                    }
                    isLoaded2 = true;
                    // Recovers the key for the saved bank from its display name, so saving without
                    // re-picking a bank still sends a key. If the name is not in the list, indexOf
                    // returns -1 and bankKey keeps its previous value.
                    int bankIndex = bankNames.indexOf(JobJect_UserData.getString("bank_name"));
                    if (bankIndex >= 0) {
                        bankKey = (String) bankKeys.get(bankIndex);
                    }
                    // The saved region is expected as space-separated words. For example, "广东 广州"
                    // gives province 广东 and city 广州, while a value with only one word leaves both
                    // fields unchanged.
                    String[] bankCity = JobJect_UserData.getString("bank_city").split(" ");
                    if (bankCity.length > 1) {
                        province = bankCity[0];
                        city = bankCity[1];
                    }
                    shoukuanxinxi_card.setText(JobJect_UserData.getString("bank_num"));
                    shoukuanxinxi_yinghang.setText(JobJect_UserData.getString("bank_name"));
                    shoukuanxinxi_yinghangkaihudi.setText(JobJect_UserData.getString("bank_city"));
                    shoukuanxinxi_iphone.setText(JobJect_UserData.getString("bank_phone"));
                }
            }
            // After a save, a success reply shows a confirmation and closes the screen. Otherwise
            // the server's message is shown and the user can edit and retry.
            if (POSTBANK == what) {
                if (beasJavaBean.isSucceed()) {
                    Toast.show("信息已保存");
                    finish();
                } else {
                    Toast.show(beasJavaBean.getMsg());
                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shoukuanxinxi_yinghangkaihudi:
                if (isLoaded) {
                    ShowPickerView();
                }
                break;
            case R.id.shoukuanxinxi_yinghang:
                if (isLoaded2) {
                    ShowPickerView2();
                }
                break;
            case R.id.shoukuanxinxi_btn:
                // Any exception thrown while building or queueing the save request is caught here,
                // so the tap simply has no effect.
                try {
                    SetMsg();
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * Shows the three-level region picker over the lists built by initJsonData. onClick calls it
     * only after isLoaded is true.
     */
    private void ShowPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                String tx = options1Items.get(options1).getPickerViewText()
                        + "\t" + options2Items.get(options1).get(options2)
                        + "\t" + options3Items.get(options1).get(options2).get(options3);
                // The displayed text joins the three levels with tabs, while province, city and
                // area are also kept separately for the save request.
                shoukuanxinxi_yinghangkaihudi.setText(tx);
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                area = options3Items.get(options1).get(options2).get(options3);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // The picker looks up the second and third levels by the selected province index, which is
        // why the three lists must stay aligned.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    private void ShowPickerView2() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                bank = (String) bankNames.get(options1);
                // The same index is used for both parallel lists, because the picker shows
                // bankNames in the order they were filled.
                bankKey = (String) bankKeys.get(options1);
                shoukuanxinxi_yinghang.setText(bank);
            }
        })
                .setTitleText("银行卡选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        pvOptions.setPicker(bankNames);
        pvOptions.show();
    }

    /**
     * Runs on the worker thread started by mHandler. It appends to options2Items and
     * options3Items, so it relies on the handler starting it only once.
     */
    private void initJsonData() {//解析数据

        /**
         * 注意：assets 目录下的Json文件仅供参考，实际使用可自行替换文件
         * 关键逻辑在于循环体
         *
         * */
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;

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

        // Posting the success message lets isLoaded flip on the main thread only after all three
        // lists are complete. It is posted even when parseData has reported a failure, in which
        // case the lists hold whatever was parsed.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);

    }

    /**
     * Treats the asset text as a JSON array and maps each element to a JsonBean with Gson. On any
     * exception it posts MSG_LOAD_FAILED and returns the entries parsed before the error, which
     * may be none.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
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
     * Created during construction without a looper argument, so it is bound to the thread that
     * builds the activity, normally the main thread. Flag changes and the failure toast therefore
     * happen on that thread.
     */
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
                                initJsonData();
                            }
                        });
                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    android.widget.Toast.makeText(ShoukuanXinXi_Activity.this, "Parse Failed", android.widget.Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    private void getOptionData() {

        options2Items_01 = new ArrayList<>();
        options2Items_01.add("广州");
        options2Items_01.add("佛山");
        options2Items_01.add("东莞");
        options2Items_01.add("珠海");
        options2Items_01.add("广州");
        options2Items_01.add("佛山");
        options2Items_01.add("东莞");
        options2Items_01.add("珠海");
    }
}

/*
 * Collects the user's current city, street address and length of residence and posts them to the
 * server. init starts a background thread that parses the bundled province.json into three
 * parallel lists: provinces, the cities of each province, and the areas of each city. When parsing
 * ends, that thread messages mHandler, which either sets isLoaded or shows an error toast. Until
 * isLoaded is true, taps on the city field do nothing; after that they open a three-level picker,
 * and the chosen names are joined into liveCity. The submit button sends liveCity, the trimmed
 * address and the spinner's selected text through CallServer, and callBack closes the page once
 * the server reports success.
 */
package com.example.administrator.xingruitong.Activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.bean.JsonBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.GetJsonDataUtil;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;

/**
 * 地址信息：现居城市、详细地址、居住时长
 */
public class Dizhixinxi_Activity extends BaseActivity implements View.OnClickListener {

    private TextView dizhixinxi_city;
    private EditText dizhixinxi_address;
    private Spinner dizhixinxi_time;
    private StateButton dizhixinxi_btn;

    /**
     * Starts empty, so submitting before picking a city sends an empty live_city.
     */
    private String liveCity = "";
    /**
     * The what value passed to CallServer; onSucceed acts only on replies carrying this value.
     */
    private final int POSTLIVE = 1;

    /**
     * Message codes the parsing thread sends to mHandler.
     */
    private static final int MSG_LOAD_SUCCESS = 2;
    private static final int MSG_LOAD_FAILED = 3;

    /**
     * The three lists are indexed in parallel: options2Items.get(i) holds the city names of
     * province i, and options3Items.get(i).get(j) holds the areas of city j in province i. They
     * are filled on the parsing thread and read only after isLoaded becomes true.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Written only by mHandler on the main thread; it stays false if parsing fails, so the picker
     * never opens.
     */
    private boolean isLoaded = false;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.dizhixinxi_layout);
        // Parsing starts here, before fnisBar and initView run, so it overlaps the rest of page
        // setup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initJsonData();// 子线程中解析省市区数据
            }
        }).start();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView headers_textView = (TextView) findViewById(R.id.title_include_c_name);
        headers_textView.setText("地址信息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        dizhixinxi_city = (TextView) findViewById(R.id.dizhixinxi_city);
        dizhixinxi_address = (EditText) findViewById(R.id.dizhixinxi_address);
        dizhixinxi_time = (Spinner) findViewById(R.id.dizhixinxi_time);
        dizhixinxi_btn = (StateButton) findViewById(R.id.dizhixinxi_btn);
        dizhixinxi_city.setOnClickListener(this);
        dizhixinxi_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dizhixinxi_city:
                // The picker needs all three lists complete, so a tap before loading ends, or
                // after loading fails, is ignored without any message.
                if (isLoaded) {
                    ShowPickerView();
                }
                break;
            case R.id.dizhixinxi_btn:
                SendMsg();
                break;
        }
    }

    public void SendMsg() {
        // Passes showDialog true, cancelable false and toastOnFail true to CallServer, which gives
        // a wait dialog the user cannot dismiss and a toast if the connection fails.
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postLive", RequestMethod.POST);
        // "" + turns whatever getParam returns into a string for the header.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        request.add("live_city", liveCity);
        request.add("address", dizhixinxi_address.getText().toString().trim());
        request.add("live_time", dizhixinxi_time.getSelectedItem().toString());
        CallServer.getInstance().add(this, request, callBack, POSTLIVE, true, false, true);
    }

    private void ShowPickerView() {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(Dizhixinxi_Activity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
                // For opt1 = 0, opt2 = 1, opt3 = 2 the result is the first province's name, a
                // space, that province's second city, a space and that city's third area. If the
                // city had no areas, the last part is "", so the text ends with a space.
                liveCity = options1Items.get(opt1).getPickerViewText()
                        + " " + options2Items.get(opt1).get(opt2)
                        + " " + options3Items.get(opt1).get(opt2).get(opt3);
                dizhixinxi_city.setText(liveCity);
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    private void initJsonData() {
        try {
            // Any exception here, including a province whose city list is null, lands in the catch
            // block, and isLoaded stays false.
            String jsonData = new GetJsonDataUtil().getJson(this, "province.json");
            ArrayList<JsonBean> jsonBean = new Gson().fromJson(jsonData, new TypeToken<ArrayList<JsonBean>>() {
            }.getType());
            for (JsonBean province : jsonBean) {
                ArrayList<String> cityList = new ArrayList<>();
                ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();
                for (JsonBean.CityBean city : province.getCityList()) {
                    cityList.add(city.getName());
                    ArrayList<String> cityAreaList = new ArrayList<>();
                    // A city with no areas gets one empty entry, so the third column always has an
                    // item and options3Items keeps one list per city.
                    if (city.getArea() == null || city.getArea().size() == 0) {
                        cityAreaList.add("");
                    } else {
                        cityAreaList.addAll(city.getArea());
                    }
                    provinceAreaList.add(cityAreaList);
                }
                options2Items.add(cityList);
                options3Items.add(provinceAreaList);
            }
            // Assigned only after the nested lists are built, so all three lists have one entry
            // per province.
            options1Items = jsonBean;
            mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    /**
     * A reply with code 200 saves and closes the page; any other code shows the server's msg and
     * leaves the page open. onFailed does nothing, so a connection failure only produces
     * CallServer's toast.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            if (what == POSTLIVE) {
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

    /**
     * Created during construction on the main thread, so handleMessage runs there and isLoaded is
     * only ever written on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
                case MSG_LOAD_FAILED:
                    Toast.show("城市数据读取失败");
                    break;
            }
        }
    };
}

/*
 * Shows the detail of one message. The id arrives as a string extra, SendMsg posts it to the
 * message-detail endpoint with the uid and token headers saved at login, and the callback fills
 * three text views from the JSON data. SendMsg reads the id set in init and the callback writes to
 * the views found in initView, so both depend on those steps having run first. A reply whose
 * isSucceed is false shows the server message instead.
 */
package com.example.administrator.xingruitong.Activity;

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

public class MessageFordatails_Activity extends BaseActivity {
    private final int USERMSGDATAIL = 1;
    private TextView messagefordatails_title;
    private TextView messagefordatails_data;
    private TextView messagefordatails_conten;
    /**
     * Message id as sent by the list screen; it is null if the screen is started without an id
     * extra.
     */
    private String id;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.messagefordatails);
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        messagefordatails_title = (TextView) findViewById(R.id.messagefordatails_title);
        messagefordatails_data = (TextView) findViewById(R.id.messagefordatails_data);
        messagefordatails_conten = (TextView) findViewById(R.id.messagefordatails_conten);
    }

    @Override
    protected void initDate() {
        super.initDate();
        SendMsg();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = (TextView) findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("消息详情");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void SendMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/userMsgDetail", RequestMethod.POST);
        request.add("id", id);
        // getParam falls back to an empty string when nothing is stored, and appending an empty
        // string turns whatever it returns into a String, so a user who never logged in sends
        // empty uid and token headers.
        request.addHeader("uid", SharedPreferencesUtils.getParam(MessageFordatails_Activity.this, "User_id", "") + "");
        request.addHeader("token", SharedPreferencesUtils.getParam(MessageFordatails_Activity.this, "Token", "") + "");
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, USERMSGDATAIL, false, false, true);
    }

    /**
     * Created as a field initializer, so it already exists by the time SendMsg hands it to
     * CallServer during setup.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            // The what code limits this callback to replies to the detail request; any other code
            // is ignored.
            if (what == USERMSGDATAIL) {
                BeasJavaBean javaBean = response.get();
                if (javaBean.isSucceed()) {
                    // Data is parsed as one JSON object only when isDateNull reports true;
                    // otherwise a successful reply leaves the views as the layout set them.
                    if (javaBean.isDateNull()) {
                        JSONObject object = JSON.parseObject(javaBean.getData());
                        // Text is read from the title, content and add_time keys, in that order,
                        // into the title, data and conten views.
                        messagefordatails_title.setText(object.getString("title"));
                        messagefordatails_data.setText(object.getString("content"));
                        messagefordatails_conten.setText(object.getString("add_time"));

                    }

                } else {
                    Toast.show(javaBean.getMsg());

                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
}

/*
 * Lets the user view and edit their QQ, WeChat and email contact details. Once the three EditText
 * fields are bound, getMsg() requests the saved values, and the button sends the edited values
 * through SetMsg(). Both requests carry the stored uid and token headers and report to one shared
 * callback, which tells the two replies apart by their request code. The header row opens
 * Qitaxinxi_Activity in place of this screen.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Qitaxinxihome_Activity extends BaseActivity {
    private LinearLayout tbxx;
    private EditText qita_qq,qita_wx,qita_email;
    private StateButton qita_btn;
    /**
     * Request codes passed to CallServer and handed back as `what`, so the shared callback can
     * tell a save reply (2) from a load reply (1); the two values must stay distinct.
     */
    private final int POSTOTHERINFO=2;
    private final int POSTOTHERPAGE=1;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.qitaxinxihome_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        tbxx= (LinearLayout) findViewById(R.id.tbxx);
        // Starts Qitaxinxi_Activity and finishes this one, so going back from that screen does not
        // return here.
        tbxx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Qitaxinxihome_Activity.this,Qitaxinxi_Activity.class));
                finish();
            }
        });

        qita_qq= (EditText) findViewById(R.id.qita_qq);
        qita_wx= (EditText) findViewById(R.id.qita_wx);
        qita_email= (EditText) findViewById(R.id.qita_email);
        qita_btn= (StateButton) findViewById(R.id.qita_btn);
        qita_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMsg();
            }
        });
        // Called only after the three fields have been looked up, because the load reply writes
        // straight into them.
        getMsg();
    }
    /**
     * Posts to postOtherPage with no body and only the uid and token headers. Each preference is
     * prefixed with "" so the header is a String, and a missing one becomes an empty header. The
     * reply arrives in callBack with what == POSTOTHERPAGE.
     */
    private void getMsg(){
        UserInfoRequest userInfoRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/postOtherPage",RequestMethod.POST);
        userInfoRequest.addHeader("uid",""+ SharedPreferencesUtils.getParam(Qitaxinxihome_Activity.this,"User_id",""));
        userInfoRequest.addHeader("token",""+SharedPreferencesUtils.getParam(Qitaxinxihome_Activity.this,"Token",""));
        CallServer.getInstance().add(this,userInfoRequest,callBack,POSTOTHERPAGE,false,false,true);
    }
    /**
     * Sends the trimmed text of all three fields, including empty ones, so a cleared field is sent
     * as an empty string rather than left out.
     */
    private void SetMsg(){
        UserInfoRequest userInfoRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/postOtherInfo",RequestMethod.POST);
        userInfoRequest.addHeader("uid",""+ SharedPreferencesUtils.getParam(Qitaxinxihome_Activity.this,"User_id",""));
        userInfoRequest.addHeader("token",""+SharedPreferencesUtils.getParam(Qitaxinxihome_Activity.this,"Token",""));
        userInfoRequest.add("qq",qita_qq.getText().toString().trim());
        userInfoRequest.add("wx",qita_wx.getText().toString().trim());
        userInfoRequest.add("email",qita_email.getText().toString().trim());
        CallServer.getInstance().add(this,userInfoRequest,callBack,POSTOTHERINFO,true,false,true);
    }
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close= (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView title_name= (TextView) findViewById(R.id.title_include_c_name);
        title_name.setText("其它信息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Shared by both requests. A failed save shows the server message and keeps the screen open; a
     * successful save closes it.
     */
    private HttpCallBack<BeasJavaBean> callBack=new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean=response.get();
            Logger.i(javaBean);
            if (what==POSTOTHERINFO){
                if (javaBean.isSucceed()){
                    Toast.show("上传成功");
                    finish();
                }else {
                    Toast.show(javaBean.getMsg());
                }
            }
            if (what==POSTOTHERPAGE){
                if (javaBean.isSucceed()){
                    // Data is parsed only when isSucceed() and isDateNull() both return true;
                    // otherwise the fields keep their current contents.
                    if (javaBean.isDateNull()){
                        JSONObject jsonObject= JSON.parseObject(javaBean.getData());
                        // Each field is filled only when the server value is non-empty, so a
                        // missing or blank key leaves that field as it is instead of blanking it.
                        if (!TextUtils.isEmpty(jsonObject.getString("qq"))){
                            qita_qq.setText(jsonObject.getString("qq"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("wx"))){
                            qita_wx.setText(jsonObject.getString("wx"));
                        }
                        if (!TextUtils.isEmpty(jsonObject.getString("email"))){
                            qita_email.setText(jsonObject.getString("email"));
                        }
                    }
                }
            }
        }

        // Transport failures are ignored: the fields stay as they are and no message is shown.
        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
}

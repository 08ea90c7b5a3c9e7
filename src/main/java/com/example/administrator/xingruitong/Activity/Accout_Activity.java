/*
 * Account settings screen that offers a password-change row and a logout button. Tapping the row
 * opens UpdatePassWord_Activity; tapping the button calls SendMsg, which posts a logout request
 * carrying the stored user id and token as headers. The reply reaches the shared callback under
 * request code LOGINOUT, and only a succeeding result closes the screen.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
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

public class Accout_Activity extends BaseActivity implements View.OnClickListener {
    private StateButton accout_btn;
    private LinearLayout accout_updaterpassword;
    /**
     * Request code passed to CallServer and matched in callBack to tell which request a reply
     * belongs to.
     */
    private  final int LOGINOUT=1;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.accout_layout);
        accout_btn=(StateButton)findViewById(R.id.accout_btn);
        accout_updaterpassword=(LinearLayout)findViewById(R.id.accout_updaterpassword);
        accout_btn.setOnClickListener(this);
        accout_updaterpassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.accout_updaterpassword:
                startActivity(new Intent(this,UpdatePassWord_Activity.class));
                break;
            case R.id.accout_btn:
                SendMsg();
                break;
            default:break;
        }
    }
    /**
     * Receives the logout reply: a succeeding bean finishes the activity and then shows a
     * confirmation toast, otherwise the server's message is passed to Toast.show and the screen
     * stays open.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            switch (what) {
                case LOGINOUT:
                    BeasJavaBean javaBean=response.get();
                    if(javaBean.isSucceed()){
                        finish();
                        Toast.show("退出成功");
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
    public void SendMsg(){
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/loginout", RequestMethod.POST);
        // The "" + prefix turns whatever getParam returns into a String, so a null value would be
        // sent as the text null.
        request.addHeader("uid",""+SharedPreferencesUtils.getParam(this,"User_id",""));
        request.addHeader("token",""+SharedPreferencesUtils.getParam(this,"Token",""));
        CallServer.getInstance().add(this,request, callBack, LOGINOUT, true, false,true);
    }

    /**
     * Sets up the shared title bar with this screen's caption and a back icon that only finishes
     * the activity.
     */
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=(ImageView)findViewById(R.id.title_include_l_fnish);
        TextView tv=(TextView)findViewById(R.id.title_include_c_name);
        tv.setText("账号设置");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

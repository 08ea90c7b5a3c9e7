/*
 * Verification hub that shows identity, personal-info, phone and face-recognition statuses and
 * routes each row to the screen that handles it. On data load and again on every restart it fires
 * two POSTs, authCenter and postIdCardPage, both answered by one callback that branches on the
 * request code. The authCenter reply fills three status labels and sets isSf; the postIdCardPage
 * reply fills the face label and sets isRl. onClick reads these two flags so that face recognition
 * opens only once identity verification is done and face recognition has not yet passed.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import liveness.LivenessDetectActivity;

public class AuthenticationCenter_Activity extends BaseActivity implements View.OnClickListener {
    private LinearLayout authenticationcenter_sf,authenticationcenter_gr,authenticationcenter_sj,
            authenticationcenter_qt,authenticationcenter_rl;
    private TextView authenticationcenter_sf_type,authenticationcenter_gr_type,
            authenticationcenter_sj_type,authenticationcenter_qt_type,authenticationcenter_rl_type;
    /**
     * Request codes that tell the shared callback which request answered; for SENDMSGCODE the
     * callback only reacts to a failing result.
     */
    private  final int AUTHCENTER=1;
    private final int SENDMSGCODE=2;
    private final int POSTIDCARDPAGE=3;
    /**
     * Set by the replies: isSf becomes true once id_status is anything other than the
     * not-submitted text, isRl once face_status is "1". Both start false, so until the replies
     * arrive the face row redirects to identity verification.
     */
    private boolean isSf=false;
    private boolean isRl=false;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.authenticationcenter_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        authenticationcenter_sf=(LinearLayout)findViewById(R.id.authenticationcenter_sf);
        authenticationcenter_gr=(LinearLayout)findViewById(R.id.authenticationcenter_gr);
        authenticationcenter_sj=(LinearLayout)findViewById(R.id.authenticationcenter_sj);
        authenticationcenter_qt=(LinearLayout)findViewById(R.id.authenticationcenter_qt);
        authenticationcenter_rl=(LinearLayout)findViewById(R.id.authenticationcenter_rl);
        authenticationcenter_sf.setOnClickListener(this);
        authenticationcenter_gr.setOnClickListener(this);
        authenticationcenter_sj.setOnClickListener(this);
        authenticationcenter_qt.setOnClickListener(this);
        authenticationcenter_rl.setOnClickListener(this);
        authenticationcenter_sf_type=(TextView)findViewById(R.id.authenticationcenter_sf_type);
        authenticationcenter_gr_type=(TextView)findViewById(R.id.authenticationcenter_gr_type);
        authenticationcenter_sj_type=(TextView)findViewById(R.id.authenticationcenter_sj_type);
        authenticationcenter_qt_type=(TextView)findViewById(R.id.authenticationcenter_qt_type);
        authenticationcenter_rl_type=(TextView)findViewById(R.id.authenticationcenter_rl_type);
    }

    @Override
    protected void initDate() {
        super.initDate();
        // Both requests are queued together and their replies can arrive in either order, which is
        // fine because each reply writes only its own labels and flag.
        IphoneYanZhen();
        WebIndexHttp();
    }
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean=response.get();
            // Logs the data of every reply before branching, whatever its request code.
            Logger.i(javaBean.getData());
            switch (what){
                case AUTHCENTER:
                    if(javaBean.isSucceed()){
                        // data holds a JSON object string; its three status fields are shown
                        // exactly as the server sent them.
                        JSONObject json= JSON.parseObject(javaBean.getData());
                        authenticationcenter_sf_type.setText(json.getString("id_status"));
                        authenticationcenter_gr_type.setText(json.getString("info_status"));
                        authenticationcenter_sj_type.setText(json.getString("phone_status"));
                        // A missing id_status gives null, so equals throws; the exception is
                        // swallowed and isSf keeps its previous value.
                        try {
                               if(json.getString("id_status").equals("未提交")){
                                   isSf=false;
                               }else{
                                   isSf=true;
                               }
                        }catch (Exception e){}
                    }else{
                        Toast.show(javaBean.getMsg());
                    }
                    break;
                case SENDMSGCODE:
                    if(!javaBean.isSucceed()){
                        Toast.show(javaBean.getMsg());
                    }
                    break;
                case POSTIDCARDPAGE:
                    if(javaBean.isSucceed()){
                        // The object is parsed only when isDateNull() returns true; otherwise the
                        // face label and isRl stay as they were.
                        if(javaBean.isDateNull()){
                            JSONObject jsonObject=JSON.parseObject(javaBean.getData());
                            // Only the exact string "1" counts as passed; any other value, for
                            // example "0", shows the unfinished text and clears isRl.
                            if (jsonObject.getString("face_status").equals("1")){
                                authenticationcenter_rl_type.setText("通过");
                                isRl=true;
                            }else {
                                authenticationcenter_rl_type.setText("未完成");
                                isRl=false;
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.authenticationcenter_sf:
                startActivity(new Intent(this,ShenFenYanZhen_Activity.class));
                break;
            // Three outcomes: identity not verified opens ShenFenYanZhen_Activity with a notice;
            // identity verified but face not passed starts LivenessDetectActivity; both done only
            // shows a notice.
            case R.id.authenticationcenter_rl:
                if(isSf){
                    if(isRl){
                        Toast.show("您已完成人脸识别");
                    }else {
                        startActivity(new Intent(this, LivenessDetectActivity.class));
                    }
                }else{
                    startActivity(new Intent(this,ShenFenYanZhen_Activity.class));
                    Toast.show("需要先完成身份验证");

                }
                break;
            case R.id.authenticationcenter_gr:
                startActivity(new Intent(this,GeRenXinXi_Activity.class));
                break;
            case R.id.authenticationcenter_sj:
                // Hands the phone row's web page to whatever app handles ACTION_VIEW for an https
                // Uri, usually a browser.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://open.shujumohe.com/box/yys?box_token=YOUR_BOX_TOKEN");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.authenticationcenter_qt:
                startActivity(new Intent(this,Qitaxinxihome_Activity.class));
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        IphoneYanZhen();
        WebIndexHttp();
    }

    /**
     * Asks postIdCardPage for the face-recognition status; unlike IphoneYanZhen it passes the
     * application context from NoHttp.getContext() and false as the first flag.
     */
    private void WebIndexHttp() {
        UserInfoRequest callServicemRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/postIdCardPage",RequestMethod.POST);
        callServicemRequest.addHeader("uid",""+ SharedPreferencesUtils.getParam(NoHttp.getContext(),"User_id",""));
        callServicemRequest.addHeader("token",""+ SharedPreferencesUtils.getParam(NoHttp.getContext(),"Token",""));
        CallServer.getInstance().add(NoHttp.getContext(),callServicemRequest,callBack,POSTIDCARDPAGE,false, false,true);
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=(ImageView)findViewById(R.id.title_include_l_fnish);
        TextView tv=(TextView)findViewById(R.id.title_include_c_name);
        tv.setText("认证中心");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Fetches the authCenter statuses with the stored uid and token headers; its reply fills the
     * three status labels and isSf.
     */
    public void IphoneYanZhen() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/authCenter", RequestMethod.POST);
        request.addHeader("uid",""+SharedPreferencesUtils.getParam(this,"User_id",""));
        request.addHeader("token",""+SharedPreferencesUtils.getParam(this,"Token",""));
        CallServer.getInstance().add(this,request, callBack, AUTHCENTER,true, false,true);
    }



}

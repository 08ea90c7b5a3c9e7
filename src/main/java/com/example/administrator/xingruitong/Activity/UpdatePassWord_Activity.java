/*
 * Lets a signed-in user change their password. Tapping the button checks that all four fields are
 * filled and that the two new entries match, then posts the old and new passwords with the stored
 * uid and token. On success the screen closes, the login screen opens and the stored token and
 * user id are removed, so the user must sign in again. If the server rejects the change, its
 * message is shown instead.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class UpdatePassWord_Activity extends BaseActivity {
    private TextView updatepasswrod_iphone;
    private TextView updatepasswrod_yuanpassword;
    private TextView updatepasswrod_password;
    private TextView updatepasswrod_password2;
    private StateButton updatepasswrod_btn;
    /**
     * Request code passed to CallServer along with the reset request.
     */
    private final int RESETPWD = 1;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.update_password);
        updatepasswrod_iphone = (TextView) findViewById(R.id.updatepasswrod_iphone);
        updatepasswrod_yuanpassword = (TextView) findViewById(R.id.updatepasswrod_yuanpassword);
        updatepasswrod_password = (TextView) findViewById(R.id.updatepasswrod_password);
        updatepasswrod_password2 = (TextView) findViewById(R.id.updatepasswrod_password2);
        updatepasswrod_btn = (StateButton) findViewById(R.id.updatepasswrod_btn);

        updatepasswrod_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked on the raw text, but the values sent are trimmed. A field
                // containing only spaces therefore passes this check and is sent as an empty
                // string.
                if (TextUtils.isEmpty(updatepasswrod_iphone.getText()) || TextUtils.isEmpty(updatepasswrod_yuanpassword.getText()) || TextUtils.isEmpty(updatepasswrod_password.getText()) || TextUtils.isEmpty(updatepasswrod_password2.getText())) {
                    Toast.show("您的信息尚未填完整");
                } else {
                    // Compares the trimmed new entries, so "abc " and "abc" count as equal.
                    if (updatepasswrod_password.getText().toString().trim().equals(updatepasswrod_password2.getText().toString().trim())){
                        UserInfoRequest user = new UserInfoRequest("http://203.0.113.10/mobile/api/resetPwd", RequestMethod.POST);
                        // The phone field only gates submission. The request itself carries the
                        // uid and token headers plus the two passwords.
                        user.addHeader("uid", "" + SharedPreferencesUtils.getParam(UpdatePassWord_Activity.this, "User_id", ""));
                        user.addHeader("token", "" + SharedPreferencesUtils.getParam(UpdatePassWord_Activity.this, "Token", ""));
                        user.add("new_pass", updatepasswrod_password.getText().toString().trim());
                        user.add("old_pass", updatepasswrod_yuanpassword.getText().toString().trim());
                        CallServer.getInstance().add(UpdatePassWord_Activity.this, user, new HttpCallBack<BeasJavaBean>() {
                            @Override
                            public void onSucceed(int what, Response<BeasJavaBean> response) {
                                BeasJavaBean beasJavaBean = response.get();
                                if (beasJavaBean.isSucceed()) {
                                    // finish only schedules the close, so the toast, the start of
                                    // the login screen and the removal of Token and User_id that
                                    // follow still run in this callback.
                                    finish();
                                    Toast.show("密码修改成功,请重新登录");
                                    startActivity(new Intent(UpdatePassWord_Activity.this, Login_Activity.class));
                                    SharedPreferencesUtils.remove(UpdatePassWord_Activity.this, "Token");
                                    SharedPreferencesUtils.remove(UpdatePassWord_Activity.this, "User_id");
                                } else {
                                    Toast.show(beasJavaBean.getMsg());
                                }
                            }

                            @Override
                            public void onFailed(int what, Response<BeasJavaBean> response) {

                            }
                        }, RESETPWD, true, false, true);
                    }else {
                        Toast.show("您输入的两次密码不一致");
                    }
                }
            }
        });
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView login_name = (TextView) findViewById(R.id.title_include_c_name);
        login_name.setText("账号设置");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

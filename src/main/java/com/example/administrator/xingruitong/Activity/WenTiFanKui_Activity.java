/*
 * Collects a feedback report: the user picks a category from either of two radio groups, types
 * text, and the submit button posts both to the postQuesion endpoint. The request carries the
 * saved uid and token as headers. Both radio listeners write the same wenti field, so it holds the
 * label of the button checked most recently in either group. The shared callback closes the screen
 * on a successful reply and otherwise shows the server's message, while fnisBar titles the screen
 * and wires the close icon.
 */
package com.example.administrator.xingruitong.Activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.louisgeek.multiedittextviewlib.MultiEditInputView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class WenTiFanKui_Activity extends BaseActivity {

    /**
     * The two groups each allow one checked button, but together they feed a single category
     * value.
     */
    private RadioGroup wenti1,wenti2;
    private StateButton wentibtn;
    private MultiEditInputView wentitext;
    /**
     * Category text sent as "type"; only the radio listeners set it, so it stays null until the
     * user checks a button.
     */
    private String wenti;
    /**
     * 请求标识
     */
    private final int POSTQUESION = 0x001;



    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.wentifangkui_layout);
        wenti1=findViewById(R.id.wenti1);
        wenti2=findViewById(R.id.wenti2);
        wentitext=findViewById(R.id.wentitext);
        wentibtn=findViewById(R.id.wentibtn);
        // The request is built at click time, so it reads the current category and text rather
        // than values captured during setup.
        wentibtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebIndexHttp();
            }
        });


        wenti1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the checked button by id and copies its label. A later change in the
                // other group overwrites it: checking a button in wenti1 and then one in wenti2
                // leaves the wenti2 label.
                RadioButton rb = findViewById(wenti1.getCheckedRadioButtonId());
                wenti = (String) rb.getText();
            }
        });
        wenti2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = findViewById(wenti2.getCheckedRadioButtonId());
                wenti = (String) rb.getText();
            }
        });
    }


    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postQuesion", RequestMethod.POST);
        // The "" + turns whatever getParam returns into a String, and the "" default gives an
        // empty header when nothing is saved under the key.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" +SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        request.add("type",wenti);
        request.add("content",wentitext.getContentText());
        // POSTQUESION comes back as what in callBack, which routes the reply with it.
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, POSTQUESION, false, false,true);
    }


    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean=response.get();
            switch (what) {
                case POSTQUESION:
                    // On success the toast is shown and the screen closes; on a refusal the screen
                    // stays open so the user can edit and resubmit.
                    if (javaBean.isSucceed()) {
                        Toast.show("我们已经收到您的反馈");
                        finish();
                    } else {
                        Toast.show(javaBean.getMsg());
                    }
                    break;
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=this.findViewById(R.id.title_include_l_fnish);
        TextView   title_include_c_name=this.findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("问题反馈");
        // The close icon only finishes the activity and sends nothing.
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

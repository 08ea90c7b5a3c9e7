/*
 * Records an offline bank-transfer repayment. init reads money, id and type from the launching
 * Intent, and initView shows the amount and wires the submit button. The click posts the loan id,
 * the bank name, the serial number and type to post_repay_log. A successful reply toasts that the
 * record awaits review and closes the screen; otherwise the server's message is shown.
 * XuQi_Activity opens this screen with type "1" after a renewal is accepted.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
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
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class Xianxiahuangkuang_Activity extends BaseActivity{

    private StateButton gerenxinxi_btn;
    private TextView yinghang_ed,yinghang_ls,zhuanzhang_money;
    /**
     * Copied from the Intent extras: id is posted as borrow_id, type is posted unchanged, and
     * money is only displayed.
     */
    String money, id,type;


    /**
     * 请求标识
     */
    private final int POST_REPAY_LOG = 0x001;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.xianxiahuangkuang_layout);
        Intent intent=getIntent();
        money=intent.getStringExtra("money");
        id=intent.getStringExtra("id");
        type=intent.getStringExtra("type");
    }


    @Override
    protected void initView() {
        super.initView();
        zhuanzhang_money=findViewById(R.id.asdwerwe);

        // The amount comes from the caller and is not editable here; the user fills in only the
        // bank and serial number fields.
        zhuanzhang_money.setText("转账金额："+money);

        yinghang_ed=findViewById(R.id.yinghang_ed);
        yinghang_ls=findViewById(R.id.yinghang_ls);
        gerenxinxi_btn=findViewById(R.id.gerenxinxi_btn);
        gerenxinxi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request reads the two text fields at click time, so it always posts what is
                // currently typed.
                WebIndexHttp();
            }
        });
    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean=response.get();
            switch (what) {
                case POST_REPAY_LOG:
                    // Success closes the screen; a refusal keeps it open with the typed values so
                    // the user can correct them.
                    if (javaBean.isSucceed()) {
                        Toast.show("还款信息已提交，等待审核中。");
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


    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/post_repay_log", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" +SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        request.add("borrow_id",id);
        // Both fields are trimmed, so leading or trailing spaces the user typed are not posted.
        request.add("bank_name",yinghang_ed.getText().toString().trim());//开户行
        request.add("serial_number",yinghang_ls.getText().toString().trim());//流水号
        // type is forwarded from the Intent as received; the renewal flow in XuQi_Activity sets it
        // to "1".
        request.add("type",type);
        Logger.i(type+"======================");
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, POST_REPAY_LOG, false, false,true);

    }
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=this.findViewById(R.id.title_include_l_fnish);
        TextView   title_include_c_name=this.findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("银行转账");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

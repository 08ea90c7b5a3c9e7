/*
 * Repayment-method screen: it shows the amount passed in by the caller, lets the user pick one of
 * three options and passes the choice on. Only option 2, the default, leads anywhere: it opens
 * Xianxiahuangkuang_Activity with the loan id and amount, then closes this screen, while options 1
 * and 3 show a not-open toast. The three option rows share one click handler that updates the
 * chosen icon and the type field. A repayAct request that posts the loan id with the stored
 * credentials, and its reply handler, are also defined here.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

public class Huangkuang_Activity extends BaseActivity implements View.OnClickListener {
    private TextView yijianhuangkuang_title;
    private StateButton yijianhuangkuang_btn;
    private LinearLayout refundView_tuijian, refundView_weixin, refundView_zhifubao;
    private ImageView refundView_tuijian_img, refundView_weixin_img, refundView_zhifubao_img;
    /**
     * Selected option, 1, 2 or 3, set by the three rows; it starts at 2, so pressing the button
     * without choosing goes straight on.
     */
    private int type = 2;
    /**
     * Both come from the launching Intent's extras and are null if the caller did not set them;
     * they are passed on unchanged.
     */
    String money, id;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.yijianhuangkuang);
        Intent intent = getIntent();
        money = intent.getStringExtra("money");
        id = intent.getStringExtra("id");
    }

    @Override
    protected void initView() {
        super.initView();
        refundView_tuijian = (LinearLayout) findViewById(R.id.refundView_tuijian);
        refundView_weixin = (LinearLayout) findViewById(R.id.refundView_weixin);
        refundView_zhifubao = (LinearLayout) findViewById(R.id.refundView_zhifubao);

        refundView_tuijian_img = (ImageView) findViewById(R.id.refundView_tuijian_img);
        refundView_weixin_img = (ImageView) findViewById(R.id.refundView_weixin_img);
        refundView_zhifubao_img = (ImageView) findViewById(R.id.refundView_zhifubao_img);

        yijianhuangkuang_title = (TextView) findViewById(R.id.yijianhuangkuang_title);
        yijianhuangkuang_btn = (StateButton) findViewById(R.id.yijianhuangkuang_btn);

        // The money extra is shown as the title text exactly as it was received.
        yijianhuangkuang_title.setText(money);

        refundView_zhifubao.setOnClickListener(this);
        refundView_weixin.setOnClickListener(this);
        refundView_tuijian.setOnClickListener(this);
        yijianhuangkuang_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Options 1 and 3 are not open yet; only option 2 continues.
                if (type == 1 || type == 3) {
                    Toast.show("暂未开放");
                } else if (type == 2) {
                    Intent intent = new Intent(Huangkuang_Activity.this, Xianxiahuangkuang_Activity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("money", money);
                    // type "0" is passed as a string extra for the next screen to read.
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    // finish removes this screen, so pressing back on the next screen skips it.
                    finish();
                }
            }
        });
    }

    @Override
    protected void initDate() {
        super.initDate();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        // The title bar views come from a shared include: the centre text is set and the left icon
        // closes the screen.
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView name = (TextView) findViewById(R.id.title_include_c_name);
        name.setText("还款");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Request code that callBack checks to recognise the repayAct reply.
     */
    private final int REPAYACT = 1;

    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.1/mobile/api/repayAct", RequestMethod.POST);
        // Preferences and the request queue are reached through the NoHttp context rather than
        // this activity.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        request.add("id", id);
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, REPAYACT, false, false, true);
    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            if (what == REPAYACT) {
                if (javaBean.isSucceed()) {
                    // On success an AlertDialog is built whose 好的 button finishes this activity;
                    // on failure the server message is shown as a toast.
                    AlertDialog.Builder ab = new AlertDialog.Builder(NoHttp.getContext());
                    ab.setMessage("还款成功");
                    ab.setNegativeButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refundView_tuijian:
                // hideItemView resets all three icons first, so after each click exactly one row
                // is shown as chosen.
                hideItemView();
                refundView_tuijian_img.setImageResource(R.mipmap.icon_chooseg);
                type = 1;
                break;
            case R.id.refundView_weixin:
                hideItemView();
                refundView_weixin_img.setImageResource(R.mipmap.icon_chooseg);
                type = 2;
                break;
            case R.id.refundView_zhifubao:
                hideItemView();
                refundView_zhifubao_img.setImageResource(R.mipmap.icon_chooseg);
                type = 3;
                break;
        }
    }

    private void hideItemView() {
        refundView_tuijian_img.setImageResource(R.mipmap.icon_nochooseg);
        refundView_weixin_img.setImageResource(R.mipmap.icon_nochooseg);
        refundView_zhifubao_img.setImageResource(R.mipmap.icon_nochooseg);
    }

}

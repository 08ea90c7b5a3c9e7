/*
 * Collects a user's real name, ID number and two ID-card photos, posts them to the server, and on
 * success opens the liveness detection screen. On start it requests any saved data and fills the
 * fields and both image slots from it. Tapping either photo button records the slot in istwo and
 * opens a bottom popup. The popup's camera or gallery choice asks for permissions through
 * PermissionGen, whose success callbacks hand off to LQRPhotoSelectUtils. The picked file is shown
 * with Glide and passed to uiHandler, which stores it as a base64 data URI in idcard or cardback
 * for SendMsg to send.
 */
package com.example.administrator.xingruitong.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.FileUitl;
import com.example.administrator.xingruitong.util.LQRPhotoSelectUtils;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.StateButton;
import com.example.administrator.xingruitong.util.Toast;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import liveness.LivenessDetectActivity;

/**
 * Implements both listener interfaces so that the form buttons, the popup's three options and
 * popup dismissal all call back into this one activity.
 */
public class ShenFenYanZhen_Activity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {
    private EditText shenfenxinxi_name;
    private EditText shenfenxinxi_card;
    private ImageView shenfenxinxi_card_img;
    private ImageView shenfenxinxi_card_img_btn;
    private ImageView shenfenxinxi_card_img_2;
    private ImageView shenfenxinxi_card_img_btn_2;
    private StateButton shenfenxinxi_btn;
    private TextView shoukuanxinxi_yinghangkaihudi;
    /**
     * Replaced by a new instance each time openPopupWindow shows it; onClick dismisses it for
     * every popup option, so those options can only be clicked after it has been opened.
     */
    private PopupWindow popupWindow;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.shenfengxinxi);

    }

    @Override
    protected void initView() {
        super.initView();
        shenfenxinxi_name = findViewById(R.id.shenfenxinxi_name);
        shenfenxinxi_card = findViewById(R.id.shenfenxinxi_card);
        shenfenxinxi_name.clearFocus();
        shenfenxinxi_card.clearFocus();

        shenfenxinxi_card_img = findViewById(R.id.shenfenxinxi_card_img);
        shenfenxinxi_card_img_btn = findViewById(R.id.shenfenxinxi_card_img_btn);
        shenfenxinxi_card_img_2 = findViewById(R.id.shenfenxinxi_card_img_2);
        shenfenxinxi_card_img_btn_2 = findViewById(R.id.shenfenxinxi_card_img_btn_2);
        shenfenxinxi_btn = findViewById(R.id.shenfenxinxi_btn);
        shoukuanxinxi_yinghangkaihudi = findViewById(R.id.shoukuanxinxi_yinghangkaihudi);
        shoukuanxinxi_yinghangkaihudi.setOnClickListener(this);

        shenfenxinxi_card_img_btn.setOnClickListener(this);
        shenfenxinxi_card_img_btn_2.setOnClickListener(this);
        shenfenxinxi_btn.setOnClickListener(this);
        // The navigation bar height is looked up by name at runtime rather than through a
        // compile-time resource id, and the pixel value is kept in navigationHeight.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        navigationHeight = getResources().getDimensionPixelSize(resourceId);

        // Receives the captured or picked file; istwo, set by the photo button that opened the
        // popup, decides which image view and path field receive it.
        mLqrPhotoSelectUtils = new LQRPhotoSelectUtils(this, new LQRPhotoSelectUtils.PhotoSelectListener() {
            @Override
            public void onFinish(File outputFile, Uri outputUri) throws IOException {
                if (istwo == 1) {
                    Glide.with(ShenFenYanZhen_Activity.this).load(outputUri).into(shenfenxinxi_card_img);
                    img1 = outputFile + "";
                    // The encoding is not done here: the short thread only posts a message with
                    // what = 1, and uiHandler then converts img1 into idcard when it handles that
                    // message.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.obj = img1;
                            msg.what = 1;
                            uiHandler.sendMessage(msg);
                        }
                    }).start();
                } else if (istwo == 2) {
                    Glide.with(ShenFenYanZhen_Activity.this).load(outputUri).into(shenfenxinxi_card_img_2);
                    img2 = outputFile + "";

                    // Same hand-off as the first slot, with what = 2; the handler reads img2
                    // itself and does not use msg.obj.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.obj = img1;
                            msg.what = 2;
                            uiHandler.sendMessage(msg);
                        }
                    }).start();
                }
            }
        }, false);

        // Fetches any saved identity data once the views exist, so callBack has fields to fill.
        WebIndexHttp();
    }


    /**
     * File paths of the last photo for slot 1 and slot 2, read by uiHandler when it encodes them.
     */
    private String img1;
    private String img2;
    private LQRPhotoSelectUtils mLqrPhotoSelectUtils;
    private int navigationHeight;
    /**
     * Set in onActivityResult from the base64Data extra of a result with request code 1.
     */
    private String renlianshibieBase64;
    private View inflate;
    /**
     * Request ids passed to CallServer and returned as what, so the one callBack can tell the
     * prefill load (1) from the submission (2).
     */
    private final int POSTIDCARDPAGE = 1;
    private final int POSTIDCARD = 2;

    /**
     * Posts the trimmed name and ID number plus both encoded images, with uid and token headers
     * read from SharedPreferences with an empty-string default. idcard and cardback stay null
     * until a photo has been encoded for that slot. The reply reaches callBack with what =
     * POSTIDCARD.
     */
    public void SendMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postIdCard", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(this, "Token", ""));
        request.add("realname", shenfenxinxi_name.getText().toString().trim());
        request.add("idnum", shenfenxinxi_card.getText().toString().trim());
        request.add("idcard", idcard);
        request.add("cardback", cardback);
        CallServer.getInstance().add(this, request, callBack, POSTIDCARD, true, false, true);
    }

    /**
     * Sends only the uid and token headers, using the NoHttp application context rather than the
     * activity, and tags the reply POSTIDCARDPAGE.
     */
    private void WebIndexHttp() {

        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/postIdCardPage", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(NoHttp.getContext(), "Token", ""));
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, POSTIDCARDPAGE, false, false, true);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close = findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("身份信息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Shared by both requests and dispatched on what; onFailed does nothing.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();

            if (what == POSTIDCARD) {
                Logger.i(javaBean.getCode());
                if (javaBean.isSucceed()) {
                    Toast.show("上传成功");
                    // The screen finishes before LivenessDetectActivity starts, so pressing back
                    // from liveness detection does not return here.
                    finish();
                    startActivity(new Intent(ShenFenYanZhen_Activity.this, LivenessDetectActivity.class));
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
            if (what == POSTIDCARDPAGE) {
                if (javaBean.isSucceed()) {//判断接口成功
                    // Fields are filled only when isDateNull() returns true; the data string is
                    // parsed with fastjson and read by the keys real_name, idcard, card_img and
                    // cardback_img.
                    if (javaBean.isDateNull()) {
                        JSONObject jsonObject = JSON.parseObject(javaBean.getData());
                        shenfenxinxi_name.setText(jsonObject.getString("real_name"));
                        shenfenxinxi_card.setText(jsonObject.getString("idcard"));
                        // Both stored images are loaded only when card_img is non-empty, each
                        // relative path appended to the server base address.
                        if (!TextUtils.isEmpty(jsonObject.getString("card_img"))) {
                            Glide.with(ShenFenYanZhen_Activity.this).load("http://203.0.113.10/" + jsonObject.getString("card_img")).into(shenfenxinxi_card_img);
                            Glide.with(ShenFenYanZhen_Activity.this).load("http://203.0.113.10/" + jsonObject.getString("cardback_img")).into(shenfenxinxi_card_img_2);
                        }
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

    @Override
    public void onClick(View view) {

        // One switch serves the form buttons and the popup options; dismissing the popup also
        // restores window alpha through onDismiss.
        switch (view.getId()) {
            case R.id.tv_pick_phone:
                // Camera plus storage permissions are requested under code 10001; PermissionGen
                // then calls takePhoto on grant or showTip1 on denial.
                PermissionGen.with(this).addRequestCode(10001).permissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA

                ).request();
                popupWindow.dismiss();
                break;

            case R.id.tv_pick_zone:
                // The gallery needs only storage permissions; code 10002 leads to selectPhoto on
                // grant or showTip2 on denial.
                PermissionGen.needPermission(this, 10002,
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }

                );
                popupWindow.dismiss();

                break;


            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;


            case R.id.shenfenxinxi_card_img_btn:
                // Setting istwo after opening the popup is in time, because a photo result can
                // only arrive after a popup option is chosen.
                openPopupWindow(view);
                istwo = 1;

                break;
            case R.id.shenfenxinxi_card_img_btn_2:
                openPopupWindow(view);
                istwo = 2;
                break;

            case R.id.shenfenxinxi_btn:
                // Exceptions thrown while building or queueing the request are logged, so the
                // screen does not crash.
                try {
                    SendMsg();
                } catch (Exception e) {
                    Logger.i(e);
                }

                break;
        }
    }

    /**
     * Reached only through PermissionGen's annotation lookup, so its requestCode must match the
     * one used in onClick.
     */
    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        mLqrPhotoSelectUtils.takePhoto();
    }

    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        mLqrPhotoSelectUtils.selectPhoto();
    }

    /**
     * Both denial paths show the same settings prompt.
     */
    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showDialog();
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system result to PermissionGen, which calls the annotated success or fail
        // method for the code; without it none of them would run.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Lets LQRPhotoSelectUtils handle its own camera or gallery results and call onFinish;
            // an IOException from it is only printed.
            mLqrPhotoSelectUtils.attachToActivityForResult(requestCode, resultCode, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A result with request code 1 is expected to carry a base64Data extra.
        if (requestCode == 1) {
            renlianshibieBase64 = data.getExtras().getString("base64Data");
        }
    }


    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("权限申请");
        builder.setMessage("在设置-应用-虎嗅-权限 中开启相机、存储权限，才能正常使用拍照或图片选择功能");

        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system write-settings screen for this package; FLAG_ACTIVITY_NEW_TASK
                // starts it in its own task.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Cancel has no action of its own; the dialog just closes.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private void openPopupWindow(View v) {

        // A popup is built only when none exists or the previous one is no longer showing, so taps
        // while it is open do nothing.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.button_dialog_styleios, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable, together with the focusable and outside-touchable settings,
            // lets an outside touch dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setAnimationStyle(R.style.PopupWindow);
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 10, 10);
            // Every dismissal, whether by an option or an outside touch, calls onDismiss, which
            // undoes the 0.5 dimming applied below.
            popupWindow.setOnDismissListener(this);
            setOnPopupViewClick(view);
            setBackgroundAlpha(0.5f);
        }
    }

    private void setOnPopupViewClick(View view) {
        // All three options send their clicks to this activity's onClick.
        TextView tv_pick_phone = view.findViewById(R.id.tv_pick_phone);
        TextView tv_pick_zone = view.findViewById(R.id.tv_pick_zone);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_pick_phone.setOnClickListener(this);
        tv_pick_zone.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.5 while the popup is up, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }


    /**
     * Holds 1 or 2 once a photo button is pressed and 0 before; onFinish ignores results while it
     * is 0.
     */
    private int istwo;

    Calendar now = Calendar.getInstance();
    /**
     * Data URIs built by uiHandler, "data:image/jpg;base64," followed by the encoded file, and
     * sent by SendMsg as the idcard and cardback fields.
     */
    private String idcard;
    private String cardback;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    idcard = "data:image/jpg;base64," + FileUitl.bitmapToString(img1);
                    break;
                case 2:
                    cardback = "data:image/jpg;base64," + FileUitl.bitmapToString(img2);
                    break;

            }
        }
    };
}

/*
 * Home screen: it loads the user's index data from the server, fills the header texts with
 * verification progress, credit and loan count, formats the bound card number, and picks one of
 * three content fragments from the returned borrow status. Two POST requests share one callback
 * and are told apart by their what code; the couponList reply is used only to clear stored
 * credentials when it fails. Data is reloaded on restart and on a local broadcast with action "1".
 * Pull-to-refresh reloads only the index data. The side drawer is opened only for logged-in users.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.fragment.home_daihuangkuan_fragment;
import com.example.administrator.xingruitong.fragment.home_daishenhe_fragment;
import com.example.administrator.xingruitong.fragment.home_jiekuan_fragment;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.Constants;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.Toast;
import com.example.administrator.xingruitong.util.UpdateManager3;
import com.example.administrator.xingruitong.view.VerticalSwipeRefreshLayout;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主页
 */

public class Home_Activity extends BaseActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {
    private ImageView home_me;
    private NavigationView mynavigationView;
    private ImageView ib_back_title_bar_zuce_2;
    private ImageView home_activity_renzhen_img;
    private CircleImageView nav_header_touxiang;
    private TextView nav_header_name;
    /**
     * Passed to showFragment when a request fails; 9 matches no case there, so it falls to the
     * default and shows tab 0 (home_jiekuan_fragment).
     */
    private static int SHOWTYPEHOME = 9;
    private DrawerLayout drawer;
    /**
     * WEB_INDEX (1) and COUPONLIST (2) must stay distinct, because callBack decides which reply it
     * is handling only by this what value.
     */
    private final int WEB_INDEX = 1;
    /**
     * Sent unchanged as the "endd" argument every time tab 0 is rebuilt.
     */
    private int endDate =14;
    /**
     * Parsed from leftcredit in the last successful webIndex reply and sent to tab 0 as "endm"; it
     * stays 0.0 until such a reply arrives.
     */
    private double endMoneny;
    /**
     * Tabs are created lazily: mTab01 is replaced on every selection, while mTab02 and mTab03 are
     * created once and after that only shown or hidden.
     */
    private Fragment mTab01;
    private Fragment mTab02;
    private Fragment mTab03;
    private TextView home_renzheng, home_jiekuantianshu, home_jiekuanedu, home_jiekuanok,home_yinhangcard;
    /**
     * Action of the local broadcast that makes this screen reload its data; senders must use the
     * same string.
     */
    private String UPDATE_FRAGMENT_HUANGKUANG = "1";
    private final static int COUPONLIST = 2;
    private VerticalSwipeRefreshLayout swipe_content;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.home_activity);
        home_me = (ImageView) findViewById(R.id.home_me);
        home_me.setOnClickListener(this);
        mynavigationView = (NavigationView) findViewById(R.id.navigation);
        ib_back_title_bar_zuce_2 = (ImageView) findViewById(R.id.ib_back_title_bar_zuce_2);
        home_activity_renzhen_img = (ImageView) findViewById(R.id.home_activity_renzhen_img);
        home_yinhangcard = (TextView) findViewById(R.id.home_yinhangcard);

        ib_back_title_bar_zuce_2.setOnClickListener(this);
        home_activity_renzhen_img.setOnClickListener(this);
        home_renzheng = (TextView) findViewById(R.id.home_renzheng);
        home_jiekuantianshu = (TextView) findViewById(R.id.home_jiekuantianshu);
        home_jiekuanedu = (TextView) findViewById(R.id.home_jiekuanedu);
        home_jiekuanok = (TextView) findViewById(R.id.home_jiekuanok);
        // Registered here and unregistered in onDestroy, so the receiver is active for the whole
        // life of the activity.
        registerBoradcastReceiver();
        // Relies on mynavigationView, bound above, to reach the header views.
        SetnavigationView();
        swipe_content = (VerticalSwipeRefreshLayout) findViewById(R.id.swipe_content);
        swipe_content.setColorSchemeResources(R.color.red, R.color.colorPrimaryDark, R.color.bisque, R.color.title);
        swipe_content.setOnRefreshListener(this);
        // Used by onClick and onNavigationItemSelected to open and close the side menu.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        UpdateManager3 updateManager3 = new UpdateManager3(this);
        // Runs the update check each time the activity is created.
        updateManager3.checkUpdate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_me:
                // When Constants.isLoging() returns true the drawer opens; otherwise the login
                // screen starts.
                if (Constants.isLoging()) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    startActivity(new Intent(this, Login_Activity.class));
                }
                break;
            case R.id.ib_back_title_bar_zuce_2:
                startActivity(new Intent(this, Msg_Activity.class));
                break;
            case R.id.home_activity_renzhen_img:
                if (Constants.isLoging()) {
                    startActivity(new Intent(this, AuthenticationCenter_Activity.class));
                } else {
                    startActivity(new Intent(this, Login_Activity.class));
                }
                break;
            // Avatar in the drawer header; the drawer is closed after starting the account screen,
            // so it is already shut when the user returns.
            case R.id.nav_header_touxiang:
                startActivity(new Intent(this, Accout_Activity.class));
                drawer.closeDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    protected void initDate() {
        super.initDate();
        WebIndexHttp2();
        WebIndexHttp();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initDate();
    }

    /**
     * One reply handler serves both requests; the what code selects which block runs.
     */
    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            BeasJavaBean javaBean = response.get();
            Logger.i(javaBean);
            if (what == COUPONLIST) {
                // A failed couponList reply deletes the stored Token and User_id, so later
                // requests send empty headers and the User_id check below treats the user as
                // logged out.
                if (!javaBean.isSucceed()) {
                    SharedPreferencesUtils.remove(Home_Activity.this, "Token");
                    SharedPreferencesUtils.remove(Home_Activity.this, "User_id");
                }
            }
            if (what == WEB_INDEX) {
                if (javaBean.isSucceed()) {
                    // The data is parsed only when isDateNull() returns true; otherwise a
                    // successful reply leaves the screen unchanged.
                    if (javaBean.isDateNull()) {
                        JSONObject js = JSON.parseObject(javaBean.getData());
                        Logger.e(javaBean.getData());
                        home_renzheng.setText("认证" + js.getInteger("has_verify") + "/" + js.getInteger("verify_total"));
                        home_jiekuanedu.setText("借款额度 ￥" + js.getString("leftcredit"));
                        home_jiekuanok.setText("成功借款 " + js.getString("borrow_count") + "次");
                        // leftcredit must be numeric text, because Double.parseDouble throws on
                        // null or non-numeric values.
                        endMoneny = Double.parseDouble(js.getString("leftcredit"));
                        // An empty bank field and the server's not-bound message both show the
                        // same placeholder; any other value is shown as the card number grouped in
                        // fours. All three branches apply the same asset font.
                        if(TextUtils.isEmpty(js.getString("bank"))){
                            home_yinhangcard.setText(cardkongge("000000000000000"));
                            Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/OCRAStd.ttf");
                            home_yinhangcard.setTypeface(typeFace);
                        }else if(js.getString("bank").equals("暂未绑定银行卡")){
                            home_yinhangcard.setText(cardkongge("000000000000000"));
                            Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/OCRAStd.ttf");
                            home_yinhangcard.setTypeface(typeFace);
                        }else{
                            home_yinhangcard.setText(cardkongge(js.getString("bank")));
                            Typeface typeFace =Typeface.createFromAsset(getAssets(),"fonts/OCRAStd.ttf");
                            home_yinhangcard.setTypeface(typeFace);
                        }
                        // User_id is read when the reply arrives, so credentials already removed
                        // by a failed couponList reply count as logged out. With no User_id, or
                        // with a borrow_status that is empty or "{}", tab 0 is shown.
                        if (TextUtils.isEmpty("" + SharedPreferencesUtils.getParam(
                                Home_Activity.this, "User_id", ""))) {
                            showFragment(4);
                        } else {
                            if (TextUtils.isEmpty(js.getString("borrow_status")) || js.getString(
                                    "borrow_status").equals("{}")) {
                                showFragment(4);
                            } else {
                                JSONObject jsonObject = js.getJSONObject("borrow_status");
                                if (!TextUtils.isEmpty(jsonObject.getString("status"))) {
                                    // Status 2 together with the stored isfangkuangok flag "1"
                                    // becomes showFragment(5), which is tab 1. Statuses 0 to 3
                                    // otherwise give tab 2, and any other number gives tab 0. An
                                    // empty status shows nothing new, and non-numeric text makes
                                    // parseInt throw.
                                    int status = Integer.parseInt(jsonObject.getString("status"));
                                    if (status == 2) {
                                        if (SharedPreferencesUtils.getParam(Home_Activity.this,"isfangkuangok","")
                                                .equals("1")) {
                                            showFragment(5);
                                        } else {
                                            showFragment(status);
                                        }
                                    } else {
                                        showFragment(status);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Toast.show(javaBean.getMsg());
                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
            // A network failure on either request falls back to tab 0 through the default case of
            // showFragment.
            showFragment(SHOWTYPEHOME);
        }
    };

    // 去掉空格后每四位插入一个空格
    private String cardkongge(String card) {
        StringBuilder stringBuilder = new StringBuilder(card.replace(" ",""));
        int i = stringBuilder.length() / 4;
        int j = stringBuilder.length() % 4;
        int x=0;

        // x is the number of spaces to insert: one for each full group of four, minus one when the
        // length divides evenly, so no space is added at the end. Example: 16 digits give i=4,
        // j=0, x=3 with spaces at 12, 8 and 4; 15 characters give i=3, j=3, x=3, which makes
        // groups of 4-4-4-3.
        if(j==0){
             x=i-1;
        }else {
            x=i;
        }
        // Inserting from the rightmost position down leaves the lower positions unshifted. Empty
        // input gives x=-1, so the loop inserts nothing.
        for (int a = x; a > 0; a--) {
            stringBuilder = stringBuilder.insert(a * 4, " ");
        }
        return "" + stringBuilder;
    }

    private void SetnavigationView() {
        // The header views live in the NavigationView's first header rather than in the activity
        // layout, so they are looked up through it.
        View headerView = mynavigationView.getHeaderView(0);
        nav_header_touxiang = (CircleImageView) headerView.findViewById(R.id.nav_header_touxiang);
        nav_header_name = (TextView) headerView.findViewById(R.id.nav_header_name);
        // Shows the stored "iphone" preference as the header name; it is read only once, from
        // init.
        nav_header_name.setText("" + SharedPreferencesUtils.getParam(Home_Activity.this, "iphone",
                ""));
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        mynavigationView.setItemIconTintList(null);
        nav_header_touxiang.setOnClickListener(this);
        mynavigationView.setNavigationItemSelectedListener(this);
    }

    private void WebIndexHttp2() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.1/mobile/api/couponList", RequestMethod.POST);
        // Credentials are read from preferences when the request is built; missing values become
        // empty strings.
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(Home_Activity.this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(Home_Activity.this, "Token", ""));
        CallServer.getInstance().add(Home_Activity.this, request, callBack, COUPONLIST, false, false, true);
    }

    private void WebIndexHttp() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.1/mobile/api/webIndex", RequestMethod.POST);
        request.addHeader("uid", "" + SharedPreferencesUtils.getParam(Home_Activity.this, "User_id", ""));
        request.addHeader("token", "" + SharedPreferencesUtils.getParam(Home_Activity.this, "Token", ""));
        CallServer.getInstance().add(Home_Activity.this, request, callBack, WEB_INDEX, false, false, true);
    }

    /**
     * Maps a server status, or one of the local codes 4, 5 and 9, to a tab index for setSelect.
     * Statuses 0 to 3 give tab 2, 5 gives tab 1, and 4 or any other value gives tab 0.
     */
    private void showFragment(int status) {
        switch (status) {
            case 0:
                setSelect(2);
                break;
            case 1:
                setSelect(2);
                break;
            case 2:
                setSelect(2);
                break;
            case 3:
                setSelect(2);
                break;
            case 4:
                setSelect(0);
                break;
            case 5:
                setSelect(1);
                break;
            default:
                setSelect(0);
                break;
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // nav_camera is not open yet and only shows a toast.
        if (id == R.id.nav_camera) {
            Toast.show("暂未开放");
        } else if (id == R.id.nav_gallery) {
            startActivity(new Intent(this, MyGiftCertificate_Activity.class));
        } else if (id == R.id.nav_slideshow) {
            startActivity(new Intent(this, BorrowMoneyList_Activity.class));
        } else if (id == R.id.nav_manage) {
            startActivity(new Intent(this, BangZhuZhongXin_Activity.class));
        } else if (id == R.id.nav_share) {
            startActivity(new Intent(this, WenTiFanKui_Activity.class));
        }
        // The drawer closes for every item, and returning true marks the item as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Every existing tab is hidden first, so only the tab added or shown below is visible
        // after the commit.
        hideFragment(transaction);
        switch (i) {
            case 0: {
                // Tab 0 is always a new instance, so its arguments carry the current endMoneny and
                // endDate.
                if (mTab01 == null) {
                    mTab01 = new home_jiekuan_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("endm", endMoneny);
                    bundle.putInt("endd", endDate);
                    mTab01.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab01);
                } else {
                    transaction.remove(mTab01);
                    mTab01 = new home_jiekuan_fragment();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("endm", endMoneny);
                    bundle.putInt("endd", endDate);
                    mTab01.setArguments(bundle);
                    transaction.add(R.id.id_content, mTab01);
                }
            }
            break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new home_daihuangkuan_fragment();
                    transaction.add(R.id.id_content, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new home_daishenhe_fragment();
                    transaction.add(R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);
                }
                break;
        }
        // commitAllowingStateLoss lets this run from a network reply that arrives after the
        // activity state was saved, where commit() would throw.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
    }


    /**
     * Any broadcast carrying the reload action runs both requests again through initDate.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //收到广播，重新加载数据
            String action = intent.getAction();
            if (action.equals(UPDATE_FRAGMENT_HUANGKUANG)) {
                initDate();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_FRAGMENT_HUANGKUANG);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the local broadcast manager from keeping a
        // reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // After a two-second delay only the index request is resent. The spinner is hidden as soon
        // as that request is queued, not when its reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WebIndexHttp();
                swipe_content.setRefreshing(false);
            }
        }, 2000);
    }


}

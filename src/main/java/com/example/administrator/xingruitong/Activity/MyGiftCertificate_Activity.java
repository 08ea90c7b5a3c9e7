/*
 * Shows the signed-in user's coupon list as a paged pull-to-refresh list. init wraps
 * Certificate_Adapter in LRecyclerView and starts the first load. Each refresh or load-more calls
 * SendMsg, which posts the current page with uid and token headers read through
 * SharedPreferencesUtils. The shared callback stores a successful page's JSON in jsonArray and
 * posts message -1 to PreviewHandler, which turns the array into CertificateModel items and
 * appends them. A transport failure posts -3 instead, which ends the spinner and arms a retry;
 * page and mCurrentCounter carry the paging state between requests.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;
import com.example.administrator.xingruitong.adapte.Certificate_Adapter;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.dialog.CertificateDialog;
import com.example.administrator.xingruitong.entity.CertificateModel;
import com.example.administrator.xingruitong.nohttp.CallServer;
import com.example.administrator.xingruitong.nohttp.HttpCallBack;
import com.example.administrator.xingruitong.nohttp.UserInfoRequest;
import com.example.administrator.xingruitong.util.SharedPreferencesUtils;
import com.example.administrator.xingruitong.util.Toast;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnItemLongClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyGiftCertificate_Activity extends BaseActivity {
    /**
     * Request code given to CallServer and checked in onSucceed, so only replies to SendMsg are
     * handled as coupon pages.
     */
    private final int COUPONLIST = 1;
    private static final String TAG = "lzx";
    /**
     * 总的数据数量
     */
    private static final int TOTAL_COUNTER = 1000;
    /**
     * 每页数据的数量
     */
    private static final int REQUEST_COUNT = 5;

    /**
     * Count of items appended by addItems; being static, it is shared by every instance of this
     * activity and outlives one until the next refresh sets it back to 0.
     */
    private static int mCurrentCounter = 0;

    /**
     * Page number sent by SendMsg; it starts at 1, is reset to 1 on refresh and advances only
     * after a page returns data, so a failed request retries the same page.
     */
    private int page = 1;
    /**
     * Carries the last page's parsed array from the network callback to PreviewHandler, which
     * reads it when message -1 is handled.
     */
    private JSONArray jsonArray;
    /**
     * 数据列表控件
     */
    private LRecyclerView mRecyclerView = null;

    private Certificate_Adapter mDataAdapter = null;

    /**
     * Created with the activity's field initialisation, so it runs on the main thread's looper and
     * the list updates for -1 and -3 happen there.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);

    private View nodate_view;

    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.my_gift_certificate_layout);

        mRecyclerView = (LRecyclerView) findViewById(R.id.certificate_list);
        mDataAdapter = new Certificate_Adapter(this);
        nodate_view = findViewById(R.id.nodate_view);

        // The wrapper adds the refresh header and load-more footer around the data adapter, which
        // is why change notifications go through mLRecyclerViewAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        //添加分割线
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.aliceblue)
                .build();
        mRecyclerView.addItemDecoration(divider);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over with page 1, an empty list and a zero counter, so the
                // reply replaces the list rather than extending it.
                page = 1;
                mDataAdapter.clear();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                mCurrentCounter = 0;
                SendMsg();
            }
        });

        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With the 1000-item cap, 995 loaded items still request another page, while 1000
                // marks the list as ended without any request.
                if (mCurrentCounter < TOTAL_COUNTER) {
                    // loading more
                    SendMsg();
                } else {
                    //the end
                    mRecyclerView.setNoMore(true);
                }

            }

        });

        mRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {

            }
        });

        mRecyclerView.setHeaderViewColor(R.color.text_bom_account, R.color.text_bom_account, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.text_bom_account, R.color.text_bom_account, android.R.color.white);
        mRecyclerView.setFooterViewHint("拼命加载中", "已经加载到底啦", "网络不给力啊，点击再试一次吧");
        // Starts the first load through the refresh listener above, so the list fills as soon as
        // the screen opens.
        mRecyclerView.refresh();

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions beyond the loaded data are ignored, so get() cannot go out of range.
                if (mDataAdapter.getDataList().size() > position) {
                    CertificateModel item = mDataAdapter.getDataList().get(position);
                    Intent intent = new Intent(NoHttp.getContext(), BorrowMoneyFordatails_Activity.class);
                    // The id is passed as a String extra; concatenating with an empty string turns
                    // a null id into the text null.
                    intent.putExtra("id", item.id + "");
                    startActivity(intent);
                }
            }
        });
        mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                CertificateModel model = mDataAdapter.getDataList().get(position);
            }
        });
    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a parsed page and advances mCurrentCounter by the same count, keeping the load-more
     * check in step with the list.
     */
    private void addItems(ArrayList<CertificateModel> list) {
        mDataAdapter.addAll(list);
        mCurrentCounter += list.size();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive;
     * a message that arrives after it is collected or while it is finishing is dropped.
     */
    private static class PreviewHandler extends Handler {

        private WeakReference<MyGiftCertificate_Activity> ref;

        PreviewHandler(MyGiftCertificate_Activity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final MyGiftCertificate_Activity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case -1:
                    // Existing item count used for the cap: with 998 items and a 5-element page,
                    // the loop stops after 2 items and the list ends at 1000.
                    int currentSize = activity.mDataAdapter.getItemCount();

                    ArrayList<CertificateModel> newList = new ArrayList<>();
                    for (int i = 0; i < activity.jsonArray.size(); i++) {
                        if (newList.size() + currentSize >= TOTAL_COUNTER) {
                            break;
                        }
                        CertificateModel item = new CertificateModel();
                        JSONObject bannerobj = (JSONObject) activity.jsonArray.get(i);
                        item.id = bannerobj.getString("id");
                        item.coupon_info = bannerobj.getString("coupon_info");
                        item.coupon_name = bannerobj.getString("coupon_name");
                        item.coupon_des = bannerobj.getString("coupon_des");
                        item.add_time = bannerobj.getString("add_time");
                        item.end_time = bannerobj.getString("end_time");
                        item.state = bannerobj.getString("state");
                        newList.add(item);
                    }
                    activity.addItems(newList);

                    // Ends the refresh or load-more indicator only after the new items are in the
                    // adapter.
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    break;
                case -3:
                    // A transport failure still ends the indicator, then registers a reload that
                    // calls SendMsg again with the unchanged page number.
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    activity.notifyDataSetChanged();
                    activity.mRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            activity.SendMsg();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 请求优惠券列表
     */
    public void SendMsg() {
        // Posts the current page number; uid and token are read with an empty-string default and
        // sent as headers.
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/couponList", RequestMethod.POST);
        request.add("page", page + "");
        request.addHeader("uid", SharedPreferencesUtils.getParam(this, "User_id", "") + "");
        request.addHeader("token", SharedPreferencesUtils.getParam(this, "Token", "") + "");
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, COUPONLIST, false, false, true);
    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            if (what == COUPONLIST) {
                BeasJavaBean javaBean = response.get();
                if (javaBean.isSucceed()) {
                    Logger.i(javaBean.getData());
                    // When isDateNull reports data, the array is stored before message -1 is sent
                    // because the handler reads jsonArray when it runs; page then moves on for the
                    // next load-more.
                    if (javaBean.isDateNull()) {
                        jsonArray = JSON.parseArray(javaBean.getData());
                        mHandler.sendEmptyMessage(-1);
                        page++;
                        isDateNull = true;
                    } else {
                        // A reply without data ends paging; if no page has brought data yet in
                        // this activity, the empty-state view is shown as well.
                        if (!isDateNull) {
                            mRecyclerView.setNoMore(true);
                            nodate_view.setVisibility(View.VISIBLE);
                        } else {
                            mRecyclerView.setNoMore(true);
                        }
                    }
                } else {
                    mRecyclerView.refreshComplete(REQUEST_COUNT);
                    Toast.show(javaBean.getMsg());
                }

            }
        }

        // Set once any page has returned data; it tells an empty first page apart from the end of
        // a longer list.
        private boolean isDateNull = false;

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
            mHandler.sendEmptyMessage(-3);
        }
    };

    @Override
    protected void fnisBar() {
        // Title bar: the left icon closes the screen, and the right icon is made visible and opens
        // CertificateDialog as an activity.
        super.fnisBar();
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        ImageView login_close_right = (ImageView) findViewById(R.id.title_include_r_img);
        TextView name = (TextView) findViewById(R.id.title_include_c_name);
        login_close_right.setImageResource(R.mipmap.icon_wrong);
        login_close_right.setVisibility(View.VISIBLE);
        name.setText("我的礼券");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login_close_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyGiftCertificate_Activity.this, CertificateDialog.class));
            }
        });
    }
}

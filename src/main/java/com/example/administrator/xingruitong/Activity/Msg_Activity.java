/*
 * Shows a paged, pull-to-refresh list of the user's messages, and a tap opens
 * MessageFordatails_Activity with that message's id. Refresh resets page to 1 and clears the list,
 * and both refresh and load-more call SendMsg, which posts the current page with the saved uid and
 * token headers. A successful reply with data stores its JSON array in a field and posts message
 * -1 to PreviewHandler, which turns the array into MessageModel items; a failed request posts -3,
 * which ends the refresh and sets a reload hook. The list stops growing at TOTAL_COUNTER items.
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
import com.example.administrator.xingruitong.adapte.MessageAdapter;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.entity.MessageModel;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Msg_Activity extends BaseActivity {

    private LRecyclerView mRecyclerView = null;
    private MessageAdapter mDataAdapter = null;
    /**
     * Count of items added since the last refresh; because it is static, every instance of this
     * screen shares it, and onRefresh sets it back to 0.
     */
    private static int mCurrentCounter = 0;
    /**
     * Holds this activity only weakly, so queued messages can tell when the screen is gone.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    private static final String TAG = "lzx";
    /**
     * Upper bound on list items: load-more stops requesting once mCurrentCounter reaches it, and
     * message -1 trims a page so the adapter's count does not go past it.
     */
    private static final int TOTAL_COUNTER = 1000;
    private static final int REQUEST_COUNT = 5;
    /**
     * Next page to request. It starts at 1, is reset to 1 on refresh and rises by one only after a
     * reply that carries data, so an empty or failed reply leaves the same page to be asked for
     * next time.
     */
    private int page = 1;
    /**
     * Latest page of data, passed from the network callback to PreviewHandler through this field
     * rather than inside the Message.
     */
    private JSONArray jsonArray;
    private View nodate_view;
    /**
     * Becomes true after the first page with data and is not reset on refresh, so an empty reply
     * shows the empty-state view only if no page has ever returned data.
     */
    private boolean isDateNull = false;
    private final int USERMSGLIST = 1;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.msg_layout);
        mRecyclerView = (LRecyclerView) findViewById(R.id.list);
        mDataAdapter = new MessageAdapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setPadding(R.dimen.default_divider_padding)
                .setColorResource(R.color.aliceblue)
                .build();
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(22);
        nodate_view = findViewById(R.id.nodate_view);
        mRecyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging and the shared counter are reset before fetching, so the first reply
                // after a refresh fills an empty list starting from page 1.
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
                // Load-more keeps requesting pages while fewer than TOTAL_COUNTER items have been
                // added; after that it only marks the list as having no more.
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
        // Triggers the refresh listener above, which makes the first SendMsg call; init itself
        // makes no request.
        mRecyclerView.refresh();
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions beyond the data list are ignored, so a click on a row with no matching
                // MessageModel opens nothing.
                if (mDataAdapter.getDataList().size() > position) {
                    MessageModel item = mDataAdapter.getDataList().get(position);
                    Intent intent=new Intent(NoHttp.getContext(),MessageFordatails_Activity.class);
                    // The id is concatenated into a String because the detail screen reads it with
                    // getStringExtra, which returns null for an extra of another type.
                    intent.putExtra("id",""+item.id);
                    startActivity(intent);
                }
            }
        });
        mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                MessageModel model = mDataAdapter.getDataList().get(position);
            }
        });

    }

    /**
     * Applies list updates for the network callback: message -1 appends the parsed page, and -3
     * handles a failed request.
     */
    private class PreviewHandler extends Handler {
        private WeakReference<Msg_Activity> ref;

        PreviewHandler(Msg_Activity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Msg_Activity activity = ref.get();
            // Messages that arrive after the activity has been collected, or while it is
            // finishing, are dropped, so no view of a closed screen is touched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -3:
                    // Ends the refresh indicator and registers a reload hook, so the list's
                    // network-error retry calls SendMsg again for the same page.
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    notifyDataSetChanged();
                    //设置刷新网络异常监听
                    activity.mRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            SendMsg();
                        }
                    });
                    break;
                case -1:
                    int currentSize = activity.mDataAdapter.getItemCount();
                    ArrayList<MessageModel> newList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // The loop stops once existing plus new items reach TOTAL_COUNTER. For
                        // example, with 998 items shown and a page of 5, i=0 and i=1 are added and
                        // i=2 breaks, so only 2 are added.
                        if (newList.size() + currentSize >= TOTAL_COUNTER) {
                            break;
                        }
                        MessageModel item = new MessageModel();
                        JSONObject bannerobj = (JSONObject) jsonArray.get(i);
                        // Each field is read as a string from the JSON key of the same name; a
                        // missing key leaves that field null.
                        item.id=bannerobj.getString("id");
                        item.title=bannerobj.getString("title");
                        item.add_time=bannerobj.getString("add_time");
                        item.content=bannerobj.getString("content");
                        newList.add(item);
                    }
                    // addItems also raises mCurrentCounter, which load-more compares against
                    // TOTAL_COUNTER.
                    activity.addItems(newList);
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    break;
            }
        }
    }

    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps mCurrentCounter equal to the number of items added since the last refresh.
     */
    private void addItems(ArrayList<MessageModel> list) {
        mDataAdapter.addAll(list);
        mCurrentCounter += list.size();
    }

    public void SendMsg() {
        UserInfoRequest request = new UserInfoRequest("http://203.0.113.10/mobile/api/userMsgList", RequestMethod.POST);
        request.add("page", page + "");
        request.addHeader("uid", SharedPreferencesUtils.getParam(Msg_Activity.this, "User_id", "") + "");
        request.addHeader("token", SharedPreferencesUtils.getParam(Msg_Activity.this, "Token", "") + "");
        // The USERMSGLIST code lets the callback ignore replies to other requests.
        CallServer.getInstance().add(NoHttp.getContext(), request, callBack, USERMSGLIST, false, false, true);

    }

    private HttpCallBack<BeasJavaBean> callBack = new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            if (what == USERMSGLIST) {
                BeasJavaBean javaBean = response.get();
                if (javaBean.isSucceed()) {
                    // With data present, the page is handed to the handler and page advances. The
                    // handler may run after this callback returns, so it reads whatever jsonArray
                    // holds at that time.
                    if (javaBean.isDateNull()) {
                            jsonArray = JSON.parseArray(javaBean.getData());
                            mHandler.sendEmptyMessage(-1);
                            page++;
                            isDateNull = true;
                    } else {
                        // An empty reply before any data has arrived shows the empty-state view;
                        // after data has arrived it only marks the end of the list.
                        if (!isDateNull){
                            mRecyclerView.setNoMore(true);
                            nodate_view.setVisibility(View.VISIBLE);
                        }else {
                            mRecyclerView.setNoMore(true);
                        }

                    }
                } else {
                    // A failure reported by the server still ends the refresh indicator before its
                    // message is shown.
                    mRecyclerView.refreshComplete(REQUEST_COUNT);
                    Toast.show(javaBean.getMsg());

                }
            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
            // Network failures go through the handler's -3 case, so the list updates happen there.
            mHandler.sendEmptyMessage(-3);

        }
    };

    @Override
    protected void fnisBar() {
        super.fnisBar();
        // The back icon in the shared title bar only closes the list.
        ImageView login_close = (ImageView) findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name = (TextView) findViewById(R.id.title_include_c_name);
        title_include_c_name.setText("消息");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

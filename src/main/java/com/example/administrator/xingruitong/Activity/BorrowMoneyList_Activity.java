/*
 * Shows a paged list of borrow records: it requests pages from a server, turns each JSON page into
 * BorrowMoneyModel rows and opens a detail screen when a row is tapped. A pull-down refresh resets
 * the page number, the row counter and the adapter, then calls SendMsg. Load-more calls SendMsg
 * again for the next page. The network callback keeps the parsed array in jsonArray and signals
 * PreviewHandler, which builds the rows on the handler's thread and appends them. The activity and
 * PreviewHandler share the page, jsonArray, isDateNull and mCurrentCounter fields.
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
import com.example.administrator.xingruitong.adapte.BorrowMoneyList_Adapter;
import com.example.administrator.xingruitong.bean.BeasJavaBean;
import com.example.administrator.xingruitong.entity.BorrowMoneyModel;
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

public class BorrowMoneyList_Activity extends BaseActivity {
    private static final String TAG = "lzx";
    private View nodate_view;
    /**
     * Passed to refreshComplete each time a request ends, whether rows were added or the call
     * failed.
     */
    private static final int REQUEST_COUNT = 5;


    /**
     * Upper bound on rows: load-more stops asking once mCurrentCounter reaches it, and the parsing
     * loop never lets the adapter grow past it.
     */
    private static final int TOTAL_COUNTER = 1000;
    /**
     * Static, so the class holds one value shared by all instances. onRefresh sets it to 0 and
     * addItems adds each page's size.
     */
    private static int mCurrentCounter = 0;
    /**
     * Written by the network callback just before it sends message -1, then read by
     * PreviewHandler.
     */
    private JSONArray jsonArray;
    /**
     * Page number sent with the next request; it starts at 1, is reset to 1 on refresh and goes up
     * only after a page whose bean reports isDateNull() true.
     */
    private int page=1;
    /**
     * Request id given to CallServer so onSucceed can tell this request's responses apart in its
     * switch.
     */
    private final int USERMSGLIST=1;

    private LRecyclerView mRecyclerView = null;
    private BorrowMoneyList_Adapter mDataAdapter = null;
    private PreviewHandler mHandler = new PreviewHandler(this);
    private LRecyclerViewAdapter mLRecyclerViewAdapter = null;
    /**
     * Set to true once a page with data has arrived. An empty reply after that only ends paging,
     * while an empty reply before it also shows nodate_view. Refresh does not reset it.
     */
    private boolean isDateNull=false;
    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.borrowmoney_list_layout);
        nodate_view = findViewById(R.id.nodate_view);
        mRecyclerView = (LRecyclerView) findViewById(R.id.borrowmoney_list_lrcycler);

        // 下拉刷新的RecyclerView，使用LRecyclerViewAdapter代理DataAdapter
        mDataAdapter = new BorrowMoneyList_Adapter(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDataAdapter);
        mRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // 添加分割线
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
                // Refresh restarts from page 1 and empties the list before asking again, so old
                // rows are not kept alongside the fresh first page.
                page=1;

                mDataAdapter.clear();
                mLRecyclerViewAdapter.notifyDataSetChanged();
                mCurrentCounter = 0;
                SendMsg();
            }
        });

        // 加载更多
        mRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With 15 rows loaded, 15 < 1000, so the next page is requested; at 1000 the
                // footer is switched to its no-more state instead.
                if (mCurrentCounter < TOTAL_COUNTER) {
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

        // 设置顶部和底部的颜色
        mRecyclerView.setHeaderViewColor(R.color.text_bom_account, R.color.text_bom_account, android.R.color.white);
        mRecyclerView.setFooterViewColor(R.color.text_bom_account, R.color.text_bom_account, android.R.color.white);
        mRecyclerView.setFooterViewHint("拼命加载中", "已经加载到底啦", "网络不给力啊，点击再试一次吧");

        // Triggers the refresh listener above, which makes the first request for page 1.
        mRecyclerView.refresh();



        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Skips clicks whose position is past the end of the loaded data list.
                if (mDataAdapter.getDataList().size() > position) {
                    BorrowMoneyModel item = mDataAdapter.getDataList().get(position);
                    Intent intent=new Intent(NoHttp.getContext(),BorrowMoneyFordatails_Activity.class);
                    // The id is sent as a string, and verify_time goes under the key "data".
                    intent.putExtra("id",""+item.id);
                    intent.putExtra("data",item.verify_time);
                    startActivity(intent);
                }
            }
        });

        mLRecyclerViewAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                BorrowMoneyModel item = mDataAdapter.getDataList().get(position);
            }
        });


    }
    private void notifyDataSetChanged() {
        mLRecyclerViewAdapter.notifyDataSetChanged();
    }
    private void addItems(ArrayList<BorrowMoneyModel> list) {
        mDataAdapter.addAll(list);
        // Keeps the counter in step with the rows appended, for the cap check in onLoadMore.
        mCurrentCounter += list.size();
    }
    public void SendMsg(){
        UserInfoRequest mRequest=new UserInfoRequest("http://203.0.113.10/mobile/api/borrowList", RequestMethod.POST);
        mRequest.add("page",""+page);
        // uid and token come from SharedPreferences. If a key is missing, its "" default is sent.
        mRequest.addHeader("uid",""+SharedPreferencesUtils.getParam(this, "User_id", ""));
        mRequest.addHeader("token",""+SharedPreferencesUtils.getParam(this, "Token", ""));
        // The request is tagged USERMSGLIST so the shared callBack routes its answer to the
        // matching case.
        CallServer.getInstance().add(NoHttp.getContext(),mRequest, callBack,USERMSGLIST, false, false,true);

    }

    /**
     * 接收请求结果
     */
    private  HttpCallBack<BeasJavaBean> callBack= new HttpCallBack<BeasJavaBean>() {
        @Override
        public void onSucceed(int what, Response<BeasJavaBean> response) {
            switch (what){
                case USERMSGLIST:
                    BeasJavaBean javaBean=  response.get();
                    if (javaBean.isSucceed()) {
                        // Only when the bean reports isDateNull() true is the data parsed and the
                        // page number advanced. Otherwise paging ends.
                        if(javaBean.isDateNull()){
                            jsonArray=JSON.parseArray( javaBean.getData());
                            //通知Handler
                            mHandler.sendEmptyMessage(-1);
                            page++;
                            isDateNull=true;
                        }else{
                            if(!isDateNull){
                                mRecyclerView.setNoMore(true);
                                nodate_view.setVisibility(View.VISIBLE);
                            }else{
                                mRecyclerView.setNoMore(true);
                            }
                        }

                    }else{
                        // A reply marked unsuccessful still ends the loading state, then shows the
                        // server's message.
                        mRecyclerView.refreshComplete(REQUEST_COUNT);
                        Toast.show(javaBean.getMsg());
                    }
                    break;

            }
        }

        @Override
        public void onFailed(int what, Response<BeasJavaBean> response) {
            // Message -3 ends the loading state and sets up a retry.
            mHandler.sendEmptyMessage(-3);

        }
    };
    private class PreviewHandler extends Handler {
        private WeakReference<BorrowMoneyList_Activity> ref;
        PreviewHandler(BorrowMoneyList_Activity activity) {
            ref = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BorrowMoneyList_Activity activity = ref.get();
            // A finished or collected activity drops the message, so no views are touched after
            // the screen is gone.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what){
                case -3:
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    activity.notifyDataSetChanged();
                    // The retry calls SendMsg with the unchanged page, so the same page is
                    // requested again.
                    activity.mRecyclerView.setOnNetWorkErrorListener(new OnNetWorkErrorListener() {
                        @Override
                        public void reload() {
                            SendMsg();
                        }
                    });
                    break;

                case -1:
                    // Used with TOTAL_COUNTER to limit the rows taken from this page. For example,
                    // with 998 items already shown and 5 in the array, the loop stops after 2.
                    final int currentSize = activity.mDataAdapter.getItemCount();

                    ArrayList<BorrowMoneyModel> newList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.size()&&newList.size() + currentSize < TOTAL_COUNTER; i++) {
                        BorrowMoneyModel item = new BorrowMoneyModel();
                        // Each element must be a JSON object. Its id, borrow_info and verify_time
                        // are read as strings.
                        JSONObject bannerobj=(JSONObject)jsonArray.get(i);
                        item.id=bannerobj.getString("id");
                        item.borrow_info=bannerobj.getString("borrow_info");
                        item.verify_time=bannerobj.getString("verify_time");
                        newList.add(item);
                    }
                    activity.addItems(newList);
                    // Called after the rows are added so the header or footer leaves its loading
                    // state.
                    activity.mRecyclerView.refreshComplete(REQUEST_COUNT);
                    break;
            }
        }
    }

    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView login_close=(ImageView)findViewById(R.id.title_include_l_fnish);
        TextView title_include_c_name=(TextView)findViewById(R.id.title_include_c_name);
        // Sets the title bar text; the close icon below ends this activity.
        title_include_c_name.setText("借款记录");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });

    }
}

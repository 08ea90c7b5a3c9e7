// Stand-in for the LRecyclerView library (com.github.jdsjlzx): a RecyclerView with a refresh header and a
// load-more footer, both built in code (LRecyclerViewAdapter puts them in rows 0 and last). refresh() shows the
// header, resets no-more and calls the refresh listener (there is no pull gesture). When the footer comes into
// view after a scroll, a layout pass or refreshComplete(), onLoadMore() is called once, unless refreshing,
// already loading, no more, in the network-error state, or no row has come since refresh() or the last
// onLoadMore() (a refused page is not asked for again and again). refreshComplete() ends refreshing and loading
// (pageSize is not used); setNoMore(true) shows the no-more hint and also ends them. setOnNetWorkErrorListener()
// shows the network-error hint; a click on the footer then shows loading and calls reload().
// The progress styles are accepted and ignored (the indicators are plain ProgressBars).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    public interface LScrollListener {
        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private LRecyclerViewAdapter mWrapAdapter;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private OnNetWorkErrorListener mNetWorkErrorListener;
    private LScrollListener mLScrollListener;

    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMore;
    private boolean mNetError;
    private int mAskedRows; // the rows when refresh() or onLoadMore() last asked for a page

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;

    private LinearLayout mFooterView;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private String mLoadingHint = "正在加载...";
    private String mNoMoreHint = "没有更多了";
    private String mNetErrorHint = "网络不给力，点击重试";

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int rowHeight = (int) (50 * getResources().getDisplayMetrics().density);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.setMinimumHeight(rowHeight);
        mHeaderProgress = new ProgressBar(context);
        mHeaderText = new TextView(context);
        mHeaderText.setText("正在刷新...");
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(rowHeight / 2, rowHeight / 2));
        mHeaderContent.addView(mHeaderText);
        mHeaderContent.setVisibility(View.GONE);
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mFooterView = new LinearLayout(context);
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setMinimumHeight(rowHeight);
        mFooterProgress = new ProgressBar(context);
        mFooterText = new TextView(context);
        mFooterView.addView(mFooterProgress, new LinearLayout.LayoutParams(rowHeight / 2, rowHeight / 2));
        mFooterView.addView(mFooterText);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNetError && mNetWorkErrorListener != null) {
                    mNetError = false;
                    mLoading = true;
                    updateViews();
                    mNetWorkErrorListener.reload();
                }
            }
        });
        updateViews();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = (LRecyclerViewAdapter) adapter;
        mWrapAdapter.setHeaderFooter(mHeaderView, mFooterView);
        super.setAdapter(adapter);
    }

    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        mLScrollListener = listener;
    }

    public void setHeaderViewColor(int indicatorColorRes, int hintColorRes, int backgroundColorRes) {
        mHeaderProgress.setIndeterminateTintList(ColorStateList.valueOf(color(indicatorColorRes)));
        mHeaderText.setTextColor(color(hintColorRes));
        mHeaderView.setBackgroundColor(color(backgroundColorRes));
    }

    public void setFooterViewColor(int indicatorColorRes, int hintColorRes, int backgroundColorRes) {
        mFooterProgress.setIndeterminateTintList(ColorStateList.valueOf(color(indicatorColorRes)));
        mFooterText.setTextColor(color(hintColorRes));
        mFooterView.setBackgroundColor(color(backgroundColorRes));
    }

    public void setFooterViewHint(String loading, String noMore, String noNetWork) {
        mLoadingHint = loading;
        mNoMoreHint = noMore;
        mNetErrorHint = noNetWork;
        updateViews();
    }

    public void refresh() {
        mRefreshing = true;
        mLoading = false;
        mNoMore = false;
        mNetError = false;
        updateViews();
        scrollToPosition(0);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
        mAskedRows = mWrapAdapter == null ? 0 : mWrapAdapter.getItemCount();
    }

    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoading = false;
        mNetError = false;
        updateViews();
        removeCallbacks(mLoadMoreCheck);
        post(mLoadMoreCheck);
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        if (noMore) {
            mRefreshing = false;
            mLoading = false;
            mNetError = false;
        }
        updateViews();
    }

    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        mNetWorkErrorListener = listener;
        mNetError = true;
        mRefreshing = false;
        mLoading = false;
        updateViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        removeCallbacks(mLoadMoreCheck);
        post(mLoadMoreCheck);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLScrollListener != null) {
            if (dy > 0) {
                mLScrollListener.onScrollUp();
            } else if (dy < 0) {
                mLScrollListener.onScrollDown();
            }
            mLScrollListener.onScrolled(dx, dy);
        }
        removeCallbacks(mLoadMoreCheck);
        post(mLoadMoreCheck);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mLScrollListener != null) {
            mLScrollListener.onScrollStateChanged(state);
        }
    }

    // Run after a scroll or a layout pass (posted, so it never changes views in the middle of a layout):
    // asks for the next page when the footer is in view and nothing else is going on.
    private Runnable mLoadMoreCheck = new Runnable() {
        @Override
        public void run() {
            if (mLoadMoreListener == null || mWrapAdapter == null || mRefreshing || mLoading || mNoMore
                    || mNetError || hasPendingAdapterUpdates() || mWrapAdapter.getItemCount() == mAskedRows
                    || !(getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            if (last != mWrapAdapter.getItemCount() - 1) {
                return;
            }
            mLoading = true;
            mAskedRows = mWrapAdapter.getItemCount();
            updateViews();
            mLoadMoreListener.onLoadMore();
        }
    };

    private void updateViews() {
        mHeaderContent.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
        mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
        if (mLoading) {
            mFooterText.setText(mLoadingHint);
        } else if (mNetError) {
            mFooterText.setText(mNetErrorHint);
        } else if (mNoMore) {
            mFooterText.setText(mNoMoreHint);
        } else {
            mFooterText.setText("");
        }
    }

    private int color(int colorRes) {
        return ContextCompat.getColor(getContext(), colorRes);
    }
}

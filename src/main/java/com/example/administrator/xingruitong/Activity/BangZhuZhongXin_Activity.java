/*
 * Help screen with two swipeable pages under a fixed tab strip. init inflates the two page
 * layouts, pairs them with two titles and hands the views to MyPagerAdapter, which keeps
 * ready-made views and adds or removes them from the ViewPager as pages come and go. The TabLayout
 * is then linked to the ViewPager so tab selection and swiping stay in step.
 */
package com.example.administrator.xingruitong.Activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

import java.util.ArrayList;
import java.util.List;

public class BangZhuZhongXin_Activity extends BaseActivity {
    private ViewPager guanyugelinyidai_viewpager;
    private TabLayout guanyugelinyidai_tablayout;
    private List<String> mTitleList = new ArrayList<>();
    private List<View> mViewList = new ArrayList<>();
    private LayoutInflater mInflater;
    private View view1, view2;

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.bangzhuzhongxin_layout);
        guanyugelinyidai_viewpager = (ViewPager) findViewById(R.id.guanyugelinyidai_viewpager);
        guanyugelinyidai_tablayout = (TabLayout) findViewById(R.id.guanyugelinyidai_tablayout);
        mInflater = LayoutInflater.from(this);
        view1 = mInflater.inflate(R.layout.bangzhu1, null);
        view2 = mInflater.inflate(R.layout.bangzhu2, null);
        // The order of this list decides page order: bangzhu2 becomes page 0 under the first title
        // and bangzhu1 page 1 under the second.
        mViewList.add(view2);
        mViewList.add(view1);
        //添加文字
        mTitleList.add("借款攻略");
        mTitleList.add("还款指南");
        //固定模式，标签不可滑动
        guanyugelinyidai_tablayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below rebuilds the tabs from the adapter's page titles, so these tabs
        // are replaced by ones with the same texts.
        guanyugelinyidai_tablayout.addTab(guanyugelinyidai_tablayout.newTab().setText(mTitleList.get(0)));
        guanyugelinyidai_tablayout.addTab(guanyugelinyidai_tablayout.newTab().setText(mTitleList.get(1)));
        MyPagerAdapter mAdapter = new MyPagerAdapter(mViewList);
        guanyugelinyidai_viewpager.setAdapter(mAdapter);
        guanyugelinyidai_tablayout.setupWithViewPager(guanyugelinyidai_viewpager);
        guanyugelinyidai_tablayout.setTabsFromPagerAdapter(mAdapter);
    }
    /**
     * Pager over a fixed list of pre-inflated views: each page object is the view itself, so
     * isViewFromObject is an identity check, and titles come from the outer mTitleList, which must
     * hold at least as many entries as there are views.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> mViewList;

        public MyPagerAdapter(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same view instance every time, which works because destroyItem removes it
            // from the container before the page can be instantiated again.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }
    }
    @Override
    protected void fnisBar() {
        super.fnisBar();
        ImageView  login_close=(ImageView)findViewById(R.id.title_include_l_fnish);
        TextView tv=(TextView)findViewById(R.id.title_include_c_name);
        tv.setText("帮助中心");
        login_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}

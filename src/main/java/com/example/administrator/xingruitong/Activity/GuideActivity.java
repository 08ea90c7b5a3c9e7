/*
 * Shows three inflated guide pages in a ViewPager, and the button on the last page opens
 * Home_Activity and ends the guide. initView builds the pages once and keeps them in views. The
 * adapter adds and removes those same View objects instead of inflating new ones.
 */
package com.example.administrator.xingruitong.Activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.administrator.xingruitong.BaseActivity;
import com.example.administrator.xingruitong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次使用时的引导页
 */
public class GuideActivity extends BaseActivity {

    private ViewPager guide_viewpager;
    private List<View> views = new ArrayList<>();

    @Override
    protected void init() {
        super.init();
        setContentView(R.layout.guide_layout);
    }

    @Override
    protected void initView() {
        super.initView();
        guide_viewpager = (ViewPager) findViewById(R.id.guide_viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The order of the adds is the page order.
        views.add(inflater.inflate(R.layout.guide_page1, null));
        views.add(inflater.inflate(R.layout.guide_page2, null));
        views.add(inflater.inflate(R.layout.guide_page3, null));

        // guide_btn is looked up only in the page at index 2, so adding or reordering pages means
        // changing this index too.
        Button guide_btn = (Button) views.get(2).findViewById(R.id.guide_btn);
        guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, Home_Activity.class));
                finish();
            }
        });

        guide_viewpager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is removed from the container but kept in views, so it can be added
                // again when the user pages back.
                container.removeView((View) object);
            }
        });
    }
}

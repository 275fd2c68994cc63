/*
 * Shows a swipeable intro: a ViewPager of GuideFragment pages with a row of dot images beneath it
 * that tracks the selected page. onCreate builds the page list through getData, which also stores
 * it in the fragments field. It then creates one dot per page and, on each page selection,
 * disables the dot for the current page.
 */
package com.garretia.qdg_bulk.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretia.qdg_bulk.R;
import com.garretia.qdg_bulk.adapter.GuideViewPagerAdapter;
import com.garretia.qdg_bulk.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends AppCompatActivity{

    private ViewPager  mViewPager;
    private List<Fragment> fragments;
    private GuideViewPagerAdapter  adapter;
    private LinearLayout linearLayout;   // 引导页下方小圆点的容器
    /**
     * One dot per page, indexed like the pages; the single disabled dot marks the current page.
     */
    private ImageView [] dots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mViewPager = (ViewPager)findViewById(R.id.vp_guide);
        // getData runs here, before initBottomDot, because it fills the fragments field that the
        // dot setup and the page listener read; reversing the order would throw a
        // NullPointerException.
        adapter =  new GuideViewPagerAdapter(getSupportFragmentManager(),getData());

        //配置适配器
        mViewPager.setAdapter(adapter);

        //初始化下方的圆点
        linearLayout = (LinearLayout)findViewById(R.id.guide_container);
        initBottomDot();

        /**
         * ViewPage配置监听滑动事件
         */

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {  }

            @Override
            public void onPageSelected(int i) {   //选中页卡时

                // Re-enable every dot, then disable the selected one; with two pages, selecting
                // page 1 leaves dots[0] enabled and dots[1] disabled.
                for (int j = 0; j < fragments.size(); j++) {
                    dots[j].setEnabled(true);
                }
                dots[i].setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {  }
        });
    }

    /**
     * 初始化底部的点
     */
    private void initBottomDot() {
        dots = new ImageView[fragments.size()];
        for (int i = 0; i< fragments.size() ; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.guide_dots);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, so the 5 + 5 gap between dots is not scaled with screen
            // density.
            params.leftMargin = 5;
            params.rightMargin = 5;
            imageView.setLayoutParams(params);
            linearLayout.addView(imageView);
            dots[i] = imageView;
            dots[i].setEnabled(true);
        }
        // The pager starts on page 0, so its dot starts disabled.
        dots[0].setEnabled(false);
    }

    /**
     * 初始化数据
     */
    private List<Fragment> getData(){
        fragments =  new ArrayList<Fragment>();

        GuideFragment  fg1 = GuideFragment.newInstance("0",R.mipmap.guide01);
        GuideFragment  fg2 = GuideFragment.newInstance("1",R.mipmap.guide01);
        fragments.add(fg1);
        fragments.add(fg2);

        return  fragments;
    }


}

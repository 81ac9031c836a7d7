/*
 * Shows a two-tab screen of follow lists: one fragment per tab inside a ViewPager, with a
 * SlidingTabLayout as the tab strip. A tab tap moves the pager, and a swipe moves the selected
 * tab, so the two always show the same position. The header is reused from a shared layout, with
 * search and the network banner hidden.
 */
package com.talnorex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talnorex.R;
import com.talnorex.fragment.FollowMeFragment;
import com.talnorex.fragment.FollowOtherFragment;
import com.talnorex.fragment.MainAdapter;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.Utils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FollowActivity extends AppCompatActivity{
    
    /**
     * Position i of this array titles fragment i in followFragments, so the two must keep the same
     * length and order.
     */
    private String[] followTabTitles = new String[]{"我的关注", "关注我的"};
    
    private static final String TAG = FollowActivity.class.getSimpleName();

    private ArrayList<CustomTabEntity> followTabEntities = new ArrayList<>();
    private MainAdapter followAdapter;
    private SlidingTabLayout followTabLayout;
    private ActionPresenter mActionPresenter;
    List<Fragment> followFragments;
    ViewPager followViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        Utils.setStatusBarTransparent(FollowActivity.this);

        // This must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_follow);

        TextView tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setText("关注");

        ImageView ivHeaderLeft = findViewById(R.id.iv_header_left);
        ivHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iv_header_right = findViewById(R.id.iv_search);
        iv_header_right.setVisibility(View.GONE);

        RelativeLayout network_prompt = findViewById(R.id.network_prompt);
        network_prompt.setVisibility(View.GONE);

        followViewPager = findViewById(R.id.follow_viewpager);
        // Insertion order fixes the tab positions: 0 is FollowOtherFragment and 1 is
        // FollowMeFragment, matching the titles array.
        followFragments = new ArrayList<>();
        followFragments.add(new FollowOtherFragment());
        followFragments.add(new FollowMeFragment());
        followAdapter = new MainAdapter(getSupportFragmentManager(), followFragments, followTabTitles);
        followViewPager.setAdapter(followAdapter);
        followTabLayout = findViewById(R.id.follow_tablayout);
        // Binds the strip to the pager and takes the same titles array, so both show two tabs.
        followTabLayout.setViewPager(followViewPager, followTabTitles);
        followTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab tap to pager. Selecting the already current item causes no further page
                // change, so the two listeners do not loop.
                followViewPager.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {
            }
        });
        followViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Swipe to tab, the reverse of the tab listener above.
                followTabLayout.setCurrentTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The screen always opens on the first tab.
        followViewPager.setCurrentItem(0);

    }

}

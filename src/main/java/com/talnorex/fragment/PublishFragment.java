/*
 * Builds the posting screen: a sliding tab bar over a ViewPager with one CategoryFragment per main
 * category. initView either reads the cached MainCategoryBean.json when offline and feeds it
 * straight into update2loadData, or asks an ActionPresenter, whose result comes back to the same
 * method. update2loadData writes the cache on first load, builds the pages and titles, and keeps
 * tabs and pages selected in step. NetWorkEvent messages toggle the offline banner and trigger a
 * reload.
 */
package com.talnorex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talnorex.R;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.JudgeNetWorkState;
import com.talnorex.utils.ReadFile;
import com.talnorex.utils.WriteFile;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发帖界面的Fragment
 * */
public class PublishFragment extends Fragment implements IActionView {
    /**
     * Passed as tag[1] with reloads; update2loadData here does not read the tags.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";
    private View publishView;
    private LayoutInflater inflater;
    private SlidingTabLayout publishTabLayout;  //滑动的标签
    private ViewPager publishViewPager;              //选项卡
    private ActionPresenter mActionPresenter;
    private RelativeLayout networkPrompt;             //无网络提示
    /**
     * Last category data loaded from cache or presenter.
     */
    private MainCategoryBean datas ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The cached view is detached from any old parent before reuse, and EventBus registration
        // happens only on first inflation since a second register of the same subscriber throws.
        if (publishView != null) {
            ViewGroup parent = (ViewGroup) publishView.getParent();
            if (parent != null) {
                parent.removeView(publishView);
            }
        } else {
            this.inflater = inflater;
            initView();
            EventBus.getDefault().register(this);
        }
        return publishView;
    }

    private void initView() {
        publishView = inflater.inflate(R.layout.fragment_publish, null);
        publishViewPager = publishView.findViewById(R.id.publish_viewpager);
        //设置header
        ((TextView) (publishView.findViewById(R.id.tv_header_title))).setText("发表贴子");
        publishView.findViewById(R.id.iv_header_left).setVisibility(View.GONE);
        publishView.findViewById(R.id.iv_search).setVisibility(View.GONE);
        networkPrompt = publishView.findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        networkPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        // The offline path calls update2loadData directly with the cached bean and leaves
        // mActionPresenter null until a connected NetWorkEvent creates it.
        if (new File(getContext().getFilesDir(), "MainCategoryBean.json").exists() && !JudgeNetWorkState.isConn
                (getActivity())) {
            String json = ReadFile.ReadFile(getContext(), "MainCategoryBean.json");
            datas = new Gson().fromJson(json,new TypeToken<MainCategoryBean>() {
            }.getType());
            update2loadData(new String[]{"PublishFragment", TYPE_PULLREFRESH}, datas);
            hideLoading();
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            //拉取数据
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            String[] tags = new String[2];
            tags[0] = "PublishFragment";
            tags[1] = TYPE_PULLREFRESH;
            mActionPresenter.loadData(tags);
        }
    }

    /**
     * Rebuilds the whole pager from the bean on every call, whatever the tags hold, so a reload
     * replaces all category pages.
     */
    @Override
    public void update2loadData(String[] tag, Object object) {
        datas = (MainCategoryBean) object;
        //首次获取数据之后写入到FileSystem
        if (!new File(getContext().getFilesDir(), "MainCategoryBean.json").exists()) {
            String json = new Gson().toJson(datas);
            WriteFile.WriteFile(getContext(), json, "MainCategoryBean");
        }
        List<Fragment> fragments = new ArrayList<>();
        // Titles and fragments come from the same list in the same order, so tab i labels page i;
        // with categories A, B, C the pager gets three CategoryFragments and the tabs read A, B,
        // C.
        String[] titles = datas.getMaincategorys().toArray(new String[datas.getMaincategorys().size()]);
        for (int i = 0; i < datas.getMaincategorys().size(); i++) {
            fragments.add(new CategoryFragment(datas.getMaincategorys().get(i)));
        }
        //给ViewPager添加fragment
        MainAdapter pagerAdapter = new MainAdapter(getChildFragmentManager(), fragments, titles);
        publishViewPager.setAdapter(pagerAdapter);
        //给SlidingTab设置ViewPager和标题
        publishTabLayout = publishView.findViewById(R.id.publish_tablayout);
        publishTabLayout.setViewPager(publishViewPager, titles);
        // A dot marker is shown on the first tab.
        publishTabLayout.showDot(0);
        // The two listeners keep the tab bar and the pager on the same index whichever one the
        // user moves.
        publishTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                publishViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        publishViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int
                    positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                publishTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Each rebuild starts on the first category.
        publishViewPager.setCurrentItem(0);
    }

    /**
     * Loading callbacks are no-ops here; initView still calls hideLoading on the cache path.
     */
    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading(String msg) {
    }

    @Override
    public void showError(String msg) {

    }


    @Override
    public void update2addData(String[] tag, Object object) {

    }

    @Override
    public void update2delData(String[] tag, Object object) {

    }

    @Override
    public void update2updateData(String[] tag, Object object) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    //处理网络状态变化事件
    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // Anything other than noNet is treated as connected: the banner is hidden and a full
        // reload rebuilds the pager.
        if (event.getNetType().equals("noNet")) {
            //显示"无网络提示"
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            //隐藏"无网络提示"
            networkPrompt.setVisibility(View.GONE);
            //离线启动时尚未创建presenter
            if (mActionPresenter == null) {
                mActionPresenter = new ActionPresenter();
                mActionPresenter.attachView(this);
            }
            String[] tags = new String[2];
            tags[0] = "PublishFragment";
            tags[1] = TYPE_PULLREFRESH;
            mActionPresenter.loadData(tags);
        }
    }
}

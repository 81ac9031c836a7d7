/*
 * Lists, one per row, the users returned for the logged-in user's phone number, ten per page. Each
 * presenter request carries {"FollowMeFragment", type, phone, page}. Results come back to
 * update2loadData, which replaces the list for type "1" and appends for any other type, then sets
 * up the refresh frame. Pulling down reloads page 1. Pulling up asks for the next page while the
 * total count from the last response says more rows exist. The view and presenter are built once
 * and reused across view recreation.
 */
package com.talnorex.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.FollowMeAdapter;
import com.talnorex.bean.UserBean;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

public class FollowMeFragment extends Fragment implements IActionView {
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    private View followMeView;
    private LayoutInflater inflater;
    private FollowMeAdapter mFollowMeAdapter;
    private GridLayoutManager gridLayoutManager;
    private Bookends<FollowMeAdapter> mBookends;

    private static final String TYPE_PULLREFRESH = "1";    // 下拉刷新
    private static final String TYPE_UPLOADREFRESH = "2";    // 上拉加载更多

    /**
     * One-based page number sent to the presenter; reset to 1 on each pull-down and raised by one
     * on each pull-up.
     */
    private int page;
    /**
     * Latest response; its getCount total decides whether another page is requested.
     */
    private UserBean datas;
    private ActionPresenter mActionPresenter;

    public FollowMeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A repeat call returns the existing view without requesting data again, after detaching
        // it from its old parent, since a view cannot have two parents.
        if (followMeView != null) {
            ViewGroup parent = (ViewGroup) followMeView.getParent();
            if (parent != null) {
                parent.removeView(followMeView);
            }
        } else {
            this.inflater = inflater;
            // The presenter must exist before initView, which hands it to FollowMeAdapter;
            // reversing the two would give the adapter null.
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            initView();
            page = 1;
            String[] params = {"FollowMeFragment", TYPE_PULLREFRESH, SharedUtils.getUserPhone(getContext()), String.valueOf(page)};
            mActionPresenter.loadData(params);
        }
        return followMeView;
    }

    private void initView() {
        followMeView = inflater.inflate(R.layout.fragment_followother, null);
        // 加载动画
        animation = followMeView.findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();
        RecyclerView rvFollowMe = followMeView.findViewById(R.id.rv_followother);
        // One span per row; the lookup still returns the span count for header and footer rows,
        // which here is also 1.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rvFollowMe.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean isSpecialPos = mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position));        //header、footer单独占一行
                return isSpecialPos ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mFollowMeAdapter = new FollowMeAdapter(getContext());
        mFollowMeAdapter.setActionPresenter(mActionPresenter);
        mBookends = new Bookends<>(mFollowMeAdapter);
        // The Bookends wrapper, not mFollowMeAdapter, is the RecyclerView's adapter, so later data
        // changes notify both.
        rvFollowMe.setAdapter(mBookends);
    }

    @Override
    public void update2addData(String[] params, Object data) {

    }

    @Override
    public void update2loadData(String[] params, Object data) {
        datas = (UserBean) data;

        String type = params[1];
        // Any type other than "1" is treated as a further page and appended.
        if (type.equals(TYPE_PULLREFRESH)) {
            // A count of zero empties the list and shows the no-data image in the loading view,
            // which stays up; the refresh control is still set up.
            if (datas.getCount() != 0) {
                mFollowMeAdapter.setDatas(datas.getUsers());
                mFollowMeAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
            } else {
                ToastUtil.showInCenter("没有数据");
                mFollowMeAdapter.setDatas(datas.getUsers());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
        } else {
            // The list from getDataList is extended in place, so the new page follows the rows
            // already shown.
            mFollowMeAdapter.getDataList().addAll(datas.getUsers());
            mFollowMeAdapter.notifyDataSetChanged();
            mBookends.notifyDataSetChanged();
        }

        // The refresh frame is rebuilt after every load, including appended pages.
        onRefreshEvent();

        hideLoading();
    }

    @Override
    public void update2updateData(String[] params, Object data) {

    }

    @Override
    public void update2delData(String[] params, Object data) {

    }

    @Override
    public void showLoading(String title) {

    }

    @Override
    public void hideLoading() {
        animationDrawable.stop();
        // Stops the animation started in initView and hides its view.
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {

    }

    // PtrFrameLayout 下拉刷新控件
    private void onRefreshEvent() {
        // Both gestures here send real requests, but the indicator still closes on a fixed 1.5 s
        // timer whether or not the response has arrived.
        final PtrFrameLayout ptrFrameLayout = followMeView.findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(getContext());

        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        final StoreHouseHeader footer = new StoreHouseHeader(getContext());
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        // 双向加载
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);

        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // page is raised before the check and stays raised even when nothing is requested;
                // only a pull-down resets it. With a count of 25, page 2 gives 10 < 25 and loads,
                // page 3 gives 20 < 25 and loads, and page 4 gives 30, so the toast shows instead.
                page++;
                if ((page - 1) * 10 < datas.getCount()) {
                    // Sends type "2", so update2loadData appends the results.
                    String[] params = {"FollowMeFragment", TYPE_UPLOADREFRESH, SharedUtils.getUserPhone(getContext()), String.valueOf(page)};
                    mActionPresenter.loadData(params);
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // refreshComplete is posted 1500 ms later, whatever the request's outcome.
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting to 1 makes the next pull-up request page 2 again, and the type "1"
                // response replaces the list.
                page = 1;
                String[] params = {"FollowMeFragment", TYPE_PULLREFRESH, SharedUtils.getUserPhone(getContext()), String.valueOf(page)};
                mActionPresenter.loadData(params);
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }
        });
    }

}

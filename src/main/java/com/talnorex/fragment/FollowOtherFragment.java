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
import com.talnorex.adapter.FollowOtherAdapter;
import com.talnorex.bean.UserBean;
import com.talnorex.eventbus.FollowEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FollowOtherFragment extends Fragment implements IActionView {
    private View followotherView;
    private GridLayoutManager gridLayoutManager;
    private int page;
    private ActionPresenter mActionPresenter;
    private Bookends<FollowOtherAdapter> mBookends;
    private FollowOtherAdapter mFollowOtherAdapter;
    private LayoutInflater inflater;
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    private UserBean datas;
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (followotherView != null) {
            ViewGroup parent = (ViewGroup) followotherView.getParent();
            if (parent != null) {
                parent.removeView(followotherView);
            }
        }
        else {
            this.inflater=inflater;
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            initView();
            page = 1;
            mActionPresenter.loadData("FollowOtherFragment",TYPE_PULLREFRESH,SharedUtils.getUserPhone(getContext()),String.valueOf(page));
            EventBus.getDefault().register(this);
        }
        return followotherView;

    }

    private void initView() {
        followotherView=inflater.inflate(R.layout.fragment_followother, null);
        animation=followotherView.findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        animationDrawable = (AnimationDrawable)animation.getDrawable();
        animationDrawable.start();
        RecyclerView rv_followother = followotherView.findViewById(R.id.rv_followother);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rv_followother.setLayoutManager(gridLayoutManager);
        // header and footer rows span the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean fullSpan = mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position));
                return  fullSpan ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mFollowOtherAdapter=new FollowOtherAdapter(getContext());
        mFollowOtherAdapter.setActionPresenter(mActionPresenter);
        mBookends=new Bookends<>(mFollowOtherAdapter);
        rv_followother.setAdapter(mBookends);

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void update2addData(String[] params, Object value) {

    }

    @Override
    public void update2delData(String[] params, Object value) {
        if (params[0].equals("delFollow")) {
            int dataPosition = Integer.parseInt(params[3]);
            mFollowOtherAdapter.getDataList().remove(dataPosition);
            mFollowOtherAdapter.notifyItemRemoved(dataPosition);
            mBookends.notifyItemRemoved(dataPosition + mBookends.getHeaderCount());
            mFollowOtherAdapter.notifyItemRangeChanged(dataPosition, mFollowOtherAdapter.getItemCount() - dataPosition);
            mBookends.notifyItemRangeChanged(dataPosition + mBookends.getHeaderCount(), mFollowOtherAdapter.getItemCount() - dataPosition);
            if (mFollowOtherAdapter.getDataList().size()==0){
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void update2updateData(String[] params, Object value) {

    }

    @Override
    public void update2loadData(String[] params, Object value) {
        datas = (UserBean) value;
        if (params[1].equals(TYPE_PULLREFRESH)) {
            if (datas.getCount()==0){
                mFollowOtherAdapter.setDatas(datas.getUsers());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
            else {
                mFollowOtherAdapter.setDatas(datas.getUsers());

            }

        }
        else {
            mFollowOtherAdapter.getDataList().addAll(datas.getUsers());
        }
        mFollowOtherAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        onRefreshEvent();
        hideLoading();
    }

    private void onRefreshEvent() {
        // header
        final PtrFrameLayout ptrFrameLayout = followotherView.findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //footer
        StoreHouseHeader footer = new StoreHouseHeader(getContext());
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        //功能设置
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame,content,footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                page += 1;
                if ((page-1)* 10 < datas.getCount()) {
                    mActionPresenter.loadData("FollowOtherFragment",TYPE_UPLOADREFRESH,SharedUtils.getUserPhone(getContext()),String.valueOf(page));
                }
                else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1500);

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                mActionPresenter.loadData("FollowOtherFragment",TYPE_PULLREFRESH,SharedUtils.getUserPhone(getContext()),String.valueOf(page));
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1500);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(FollowEvent followEvent) {
        mFollowOtherAdapter.getDataList().clear();
        mBookends.notifyDataSetChanged();
        page = 1;
        mActionPresenter.loadData("FollowOtherFragment",TYPE_PULLREFRESH,SharedUtils.getUserPhone(getContext()),String.valueOf(page));
    }
}

/*
 * Shows a paged list of favourite records in a RecyclerView and fills it from ActionPresenter
 * through the IActionView callbacks, with the same flow as the comments screen. onCreate attaches
 * the presenter, builds the views and asks for page 1 using the stored user phone. update2loadData
 * replaces or appends rows, then calls onRefreshEvent to install the pull-down reload and pull-up
 * paging handlers. Those handlers share the page counter and the last MyCommentBean with
 * update2loadData. EventBus network events show an offline prompt or reload page 1, and a
 * deleteFavort result removes one row from the inner adapter and its Bookends wrapper.
 */
package com.talnorex.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.OtherFavortAdapter;
import com.talnorex.bean.MyCommentBean;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OtherFavortActivity extends AppCompatActivity implements IActionView {

    /**
     * Type strings sent to loadData and matched against msg[1] in update2loadData: "1" means
     * reload from page 1, "2" means append the next page.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";

    private ActionPresenter mActionPresenter;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView rv_comment;
    private OtherFavortAdapter mOtherFavortAdapter;
    /**
     * The RecyclerView holds this wrapper, so every change to the inner adapter is also reported
     * here with positions shifted by getHeaderCount().
     */
    private Bookends<OtherFavortAdapter> mBookends;
    /**
     * Response from the latest load; its count bounds how far onLoadMoreBegin may page.
     */
    private MyCommentBean datas;
    private AnimationDrawable animationDrawable;
    private ImageView animation;
    /**
     * Page number of the last request, starting at 1; full reloads reset it and each pull-up
     * increments it.
     */
    private int page;
    private RelativeLayout networkPrompt;
    private String userid;
    private LinearLayout mainHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);

        initView();

        // The views and adapter built by initView must exist before any result reaches
        // update2loadData.
        mActionPresenter.loadData("OtherFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(this), String.valueOf(page = 1));

        // Unregistered in onDestroy, so NetWorkEvent posts reach onMessageEvent only while this
        // screen exists.
        EventBus.getDefault().register(this);
    }

    private void initView() {

        Utils.setStatusBarTransparent(this);

        setContentView(R.layout.activity_mycomment);

        mainHeader = findViewById(R.id.ll_header_content);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.otherFavorts);

        findViewById(R.id.iv_header_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_search).setVisibility(View.GONE);

        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);

        animation = findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        // Casting works only if app_people is an animation-list; the animation plays until
        // hideLoading.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_comment = findViewById(R.id.rv_comment);

        gridLayoutManager = new GridLayoutManager(this, 1);
        rv_comment.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // position is a Bookends position, so header and footer rows are recognised by
                // view type and take the full span count.
                if (mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position))) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        mOtherFavortAdapter = new OtherFavortAdapter(this);
        mOtherFavortAdapter.setActionPresenter(mActionPresenter);
        mBookends = new Bookends<>(mOtherFavortAdapter);
        rv_comment.setAdapter(mBookends);
    }

    /**
     * Installs a StoreHouseHeader for pull-down reload and another as footer for pull-up paging,
     * both 20dp padded, and the handler driving them. It is called again after each load result.
     */
    private void onRefreshEvent() {
        // 下拉刷新
        final PtrFrameLayout ptrFrameLayout = findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        final StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        // BOTH lets the same frame take pull-down and pull-up gestures.
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Incrementing before the test means page 3 with a count of 20 checks 20 < 20,
                // fails, and shows a toast; page 2 with that count checks 10 < 20 and loads.
                page++;
                if ((page - 1) * 10 < datas.getCount()) {
                    mActionPresenter.loadData("OtherFavortActivity", TYPE_UPLOADREFRESH, SharedUtils.getUserPhone(OtherFavortActivity.this), String.valueOf(page));
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }

                // refreshComplete is posted after a fixed 1500 ms, independent of when the
                // presenter answers.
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

                // The title bar stays hidden while the pull-down header is shown and returns when
                // the delayed task runs.
                mainHeader.setVisibility(View.GONE);
                // Pull-down always restarts at page 1 and replaces the list.
                mActionPresenter.loadData("OtherFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(OtherFavortActivity.this), String.valueOf(page = 1));

                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainHeader.setVisibility(View.VISIBLE);
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void update2delData(String[] msg, Object obj) {
        switch (msg[0]){
            // A comment-deletion result makes no change to this list.
            case "deleteComment":
                break;
            case "deleteFavort":
                // msg[1] is parsed as the row index in the favourites adapter; non-numeric text
                // throws NumberFormatException.
                int position = Integer.parseInt(msg[1]);
                mOtherFavortAdapter.getDatas().remove(position);
                mOtherFavortAdapter.notifyItemRemoved(position);
                // Offsetting by the header count: with two headers, removing favourite 0 notifies
                // Bookends position 2.
                mBookends.notifyItemRemoved(mBookends.getHeaderCount() + position);
                // After the removal, 8 items left and position 2 marks the 6 rows from index 2 as
                // changed.
                mOtherFavortAdapter.notifyItemRangeChanged(position, mOtherFavortAdapter.getItemCount() - position);
                mBookends.notifyItemRangeChanged(mBookends.getHeaderCount() + position,
                        mOtherFavortAdapter.getItemCount() - position);

                // After the row is removed, a LoginEvent carrying "login" is posted to other
                // EventBus subscribers.
                EventBus.getDefault().post(new LoginEvent("login"));
                break;
        }
    }

    @Override
    public void update2addData(String[] msg, Object obj) {

    }

    @Override
    public void update2updateData(String[] msg, Object obj) {

    }

    @Override
    public void update2loadData(String[] msg, Object obj) {
        datas = (MyCommentBean) obj;

        // Type "1" replaces the list and type "2" appends to it; an unmatched type leaves the data
        // as it is but still notifies and reinstalls the handlers.
        if (msg[1].equals(TYPE_PULLREFRESH)) {
            // No data empties the list and shows the no-data image; the pull handlers are still
            // installed.
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
                mOtherFavortAdapter.setDatas(datas.getMycomments());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
            mOtherFavortAdapter.setDatas(datas.getMycomments());
        } else if (msg[1].equals(TYPE_UPLOADREFRESH)) {
            // Appending keeps earlier pages, so ten new rows on top of ten existing ones give
            // twenty.
            mOtherFavortAdapter.getDatas().addAll(datas.getMycomments());
        }

        mOtherFavortAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        // Only non-empty pull results and page results hide the image; an empty pull leaves it
        // showing the no-data picture.
        hideLoading();
        onRefreshEvent();
    }

    @Override
    public void hideLoading() {
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // "noNet" shows the offline prompt; any other type hides it and reloads from page 1.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
            mActionPresenter.loadData("OtherFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(OtherFavortActivity.this), String.valueOf(page = 1));
        }
    }
}

/*
 * Shows a paged list of comment records in a RecyclerView and feeds it from ActionPresenter
 * through the IActionView callbacks. onCreate attaches the presenter, builds the views, then
 * requests page 1 with the stored user phone. Results arrive in update2loadData, which replaces or
 * appends the adapter data and then installs the pull-to-refresh handlers through onRefreshEvent.
 * The page counter and the latest MyCommentBean are shared between update2loadData and the pull
 * callbacks to decide whether another page exists. EventBus network events toggle an offline
 * prompt or reload page 1, and a delete result removes one row from both adapters.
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
import com.talnorex.adapter.OtherCommentAdapter;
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

public class OtherCommentActivity extends AppCompatActivity implements IActionView {

    /**
     * Request-type strings passed to loadData: "1" reloads from page 1 and replaces the list, "2"
     * appends the next page; update2loadData tells them apart by comparing msg[1].
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";

    private ActionPresenter mActionPresenter;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView rv_comment;
    private OtherCommentAdapter mOtherCommentAdapter;
    /**
     * Wraps the comment adapter so header and footer rows can surround it; its positions are
     * offset from the inner adapter's by getHeaderCount().
     */
    private Bookends<OtherCommentAdapter> mBookends;
    /**
     * Latest load response; onLoadMoreBegin reads its count to decide whether another page exists.
     */
    private MyCommentBean datas;
    private AnimationDrawable animationDrawable;
    private ImageView animation;
    /**
     * 1-based number of the last requested page; every full reload resets it to 1 and each pull-up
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

        // initView runs first so the adapter and loading animation used by update2loadData exist;
        // page is reset to 1 inline.
        mActionPresenter.loadData("OtherCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(this), String.valueOf(page = 1));

        EventBus.getDefault().register(this);
    }

    private void initView() {

        Utils.setStatusBarTransparent(this);

        setContentView(R.layout.activity_mycomment);

        mainHeader = findViewById(R.id.ll_header_content);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.otherComments);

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
        // The cast requires app_people to be an animation-list drawable; it keeps running until
        // hideLoading stops it.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_comment = findViewById(R.id.rv_comment);

        // With one span the grid lays out as a vertical list; the lookup below gives header and
        // footer rows the full span count.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rv_comment.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position))) {
                    return gridLayoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });

        mOtherCommentAdapter = new OtherCommentAdapter(this);
        mOtherCommentAdapter.setActionPresenter(mActionPresenter);
        mBookends = new Bookends<>(mOtherCommentAdapter);
        rv_comment.setAdapter(mBookends);
    }

    /**
     * Sets up the pull frame with a StoreHouseHeader above for pull-down reload and another below
     * for pull-up paging, each padded 20dp top and bottom. It runs after each load result, setting
     * the header, footer and handler again.
     */
    private void onRefreshEvent() {
        // 下拉刷新
        final PtrFrameLayout ptrFrameLayout = findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        // The header closes over 1500 ms, the same delay the callbacks wait before calling
        // refreshComplete.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        final StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // page is advanced first, and a request goes out only while the rows before this
                // page are fewer than the last count. With a count of 25: page 2 checks 10 < 25
                // and loads, page 3 checks 20 < 25 and loads, page 4 checks 30 < 25 and shows a
                // toast instead.
                page++;
                if ((page - 1) * 10 < datas.getCount()) {
                    mActionPresenter.loadData("OtherCommentActivity", TYPE_UPLOADREFRESH, SharedUtils.getUserPhone(OtherCommentActivity.this), String.valueOf(page));
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }

                // The frame is closed after a fixed 1500 ms whether or not the presenter has
                // answered.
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
                // The title bar is hidden while the refresh header shows and is restored by the
                // delayed task below.
                mainHeader.setVisibility(View.GONE);
                mActionPresenter.loadData("OtherCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(OtherCommentActivity.this), String.valueOf(page = 1));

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
            case "deleteComment":
                // msg[1] is a position in the comment adapter, not in Bookends; a non-numeric
                // value throws NumberFormatException.
                int position = Integer.parseInt(msg[1]);
                mOtherCommentAdapter.getDatas().remove(position);
                mOtherCommentAdapter.notifyItemRemoved(position);
                // The Bookends position is shifted by its header count: with one header, removing
                // comment 3 notifies Bookends position 4.
                mBookends.notifyItemRemoved(mBookends.getHeaderCount() + position);
                // getItemCount already reflects the removal, so with 10 comments before deleting
                // position 3, the 6 rows from 3 onward are marked changed.
                mOtherCommentAdapter.notifyItemRangeChanged(position, mOtherCommentAdapter.getItemCount() - position);
                mBookends.notifyItemRangeChanged(mBookends.getHeaderCount() + position,
                        mOtherCommentAdapter.getItemCount() - position);

                EventBus.getDefault().post(new LoginEvent("login"));
                break;
            case "deleteFavort":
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

        // A type "1" result replaces the list and a type "2" result appends to it; any other type
        // changes no data and only notifies and reinstalls the handlers.
        if (msg[1].equals(TYPE_PULLREFRESH)) {
            // An empty page empties the list and shows the no-data image in the loading view; the
            // pull gestures are still wired up, so the user can pull again.
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
                mOtherCommentAdapter.setDatas(datas.getMycomments());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
            mOtherCommentAdapter.setDatas(datas.getMycomments());
        } else if (msg[1].equals(TYPE_UPLOADREFRESH)) {
            // Rows already shown are kept, so a second page of ten on top of the first ten gives
            // twenty rows.
            mOtherCommentAdapter.getDatas().addAll(datas.getMycomments());
        }

        mOtherCommentAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        // Reached only with data; the empty path instead leaves the image visible with the no-data
        // picture.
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
        // Any net type other than "noNet" counts as connected: the prompt is hidden and the list
        // reloads from page 1.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
            mActionPresenter.loadData("OtherCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(OtherCommentActivity.this), String.valueOf(page = 1));
        }
    }
}

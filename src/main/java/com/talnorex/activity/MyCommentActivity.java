/*
 * Shows a paged, pull-to-refresh list of comments for the user identified by
 * SharedUtils.getUserPhone, and lets rows be deleted. onCreate attaches an ActionPresenter and
 * requests page 1. The presenter answers through the IActionView callbacks, where update2loadData
 * replaces or extends the CommentAdapter list (wrapped in Bookends) and then installs the pull
 * handlers. The page field and the last loaded MyCommentBean are shared between that callback and
 * the pull-up handler, which uses the bean's count to decide whether another page exists.
 * NetWorkEvent messages from EventBus show a prompt or trigger a fresh page-1 load.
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
import com.talnorex.adapter.CommentAdapter;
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

public class MyCommentActivity extends AppCompatActivity implements IActionView {
    private LinearLayout mainHeader;
    private RecyclerView rv_comment;
    private CommentAdapter mCommentAdapter;
    private GridLayoutManager gridLayoutManager;
    private Bookends<CommentAdapter> mBookends;
    private String userid;
    private AnimationDrawable animationDrawable;
    private ImageView animation;
    /**
     * Last response from the presenter; its count drives the has-more check in onLoadMoreBegin,
     * and it is set once update2loadData has run.
     */
    private MyCommentBean datas;
    /**
     * These request type values travel in params[1]: "1" replaces the list and "2" appends a page.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";
    private ActionPresenter mActionPresenter;
    private RelativeLayout networkPrompt;
    /**
     * Page number last requested; every full reload resets it to 1 and each pull-up increments it.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached first so the presenter has this activity as its view; initView then hands the
        // same presenter to the adapter.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        initView();
        // The inline assignment resets page to 1 before it is sent, so the first request always
        // asks for the first page. The second element TYPE_PULLREFRESH makes
        // update2loadData replace the list instead of appending.
        mActionPresenter.loadData(new String[]{"MyCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(this), String.valueOf(page = 1)});
        //注册EventBus
        EventBus.getDefault().register(this);

    }

    private void initView() {
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_mycomment);
        mainHeader = findViewById(R.id.ll_header_content);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.myComments);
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
        // The cast requires R.drawable.app_people to yield an AnimationDrawable; the animation
        // runs until hideLoading stops it.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_comment = findViewById(R.id.rv_comment);
        gridLayoutManager = new GridLayoutManager(MyCommentActivity.this, 1);
        rv_comment.setLayoutManager(gridLayoutManager);
        // With a span count of 1 both branches return 1, so this lookup only matters if the span
        // count is raised; Bookends header and footer rows would then fill the whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mBookends.isHeader(mBookends.getItemViewType(position))
                        || mBookends.isFooter(mBookends.getItemViewType(position))
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mCommentAdapter = new CommentAdapter(MyCommentActivity.this);
        mCommentAdapter.setActionPresenter(mActionPresenter);
        // Bookends wraps the adapter so header and footer rows can surround the comments; its
        // positions are offset by its header count, which update2delData accounts for.
        mBookends = new Bookends<CommentAdapter>(mCommentAdapter);
        rv_comment.setAdapter(mBookends);
    }

    /**
     * Builds the pull-down header and pull-up footer on the ptr frame and installs the handler; it
     * runs from update2loadData, so datas is already set when onLoadMoreBegin reads it.
     */
    private void onRefreshEvent() {
        final PtrFrameLayout frame = findViewById(R.id.store_house_ptr_frame);
        // header
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        frame.setDurationToCloseHeader(1500);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);

        // footer
        final StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        frame.setFooterView(footer);
        frame.addPtrUIHandler(footer);

        // BOTH enables pull-down refresh and pull-up load-more on the same frame.
        frame.setMode(PtrFrameLayout.Mode.BOTH);

        frame.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout layout) {
                // Example: with a count of 25, page 2 checks 10 < 25 and page 3 checks 20 < 25,
                // and both load; page 4 checks 30 < 25, so only the toast is shown.
                page++;
                if ((page-1)*10 < datas.getCount()) {
                    String[] params = new String[]{"MyCommentActivity", TYPE_UPLOADREFRESH, SharedUtils.getUserPhone(MyCommentActivity.this), String.valueOf(page)};
                    mActionPresenter.loadData(params);
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // The footer closes after a fixed 1500 ms whether or not the request has answered.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout layout) {
                // The screen header is hidden while the pull-down header shows, and the delayed
                // task restores it when it ends the refresh.
                mainHeader.setVisibility(View.GONE);
                // Same request as onCreate: page goes back to 1 and TYPE_PULLREFRESH replaces the
                // list.
                String[] params = new String[]{"MyCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(MyCommentActivity.this), String.valueOf(page = 1)};
                mActionPresenter.loadData(params);
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainHeader.setVisibility(View.VISIBLE);
                        frame.refreshComplete();
                    }
                }, 1500);
            }

        });
    }

    @Override
    public void showLoading(String title) {

    }

    @Override
    public void hideLoading() {
        // Called once a non-empty page arrives; nothing in this class makes the loading view
        // visible again afterwards.
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void update2addData(String[] params, Object data) {

    }

    @Override
    public void update2delData(String[] params, Object data) {
        // params[0] names the deleted kind; only deleteComment changes this list, and params[1]
        // carries the adapter index of the removed row.
        if (params[0].equals("deleteFavort")) {
        } else if (params[0].equals("deleteComment")) {
            int index = Integer.parseInt(params[1]);
            // The data is removed before the notifications so getItemCount reports the new size;
            // Bookends is notified at header count plus index because its positions include header
            // rows.
            mCommentAdapter.getDatas().remove(index);
            mCommentAdapter.notifyItemRemoved(index);
            mBookends.notifyItemRemoved(mBookends.getHeaderCount() + index);
            // The rows after the removed one are rebound so each shows its new position. For
            // example, with 1 header, removing index 2 of 5 leaves 4 items, and Bookends refreshes
            // 4-2 = 2 rows starting at position 3.
            mCommentAdapter.notifyItemRangeChanged(index, mCommentAdapter.getItemCount() - index);
            mBookends.notifyItemRangeChanged(mBookends.getHeaderCount() + index, mCommentAdapter.getItemCount() - index);
            // A LoginEvent is posted on EventBus so subscribers elsewhere learn of the change.
            EventBus.getDefault().post(new LoginEvent("login"));
        }
    }

    @Override
    public void update2updateData(String[] params, Object data) {

    }

    @Override
    public void update2loadData(String[] params, Object data) {
        // The bean is kept for the count check in onLoadMoreBegin.
        datas = (MyCommentBean) data;
        String type = params[1];
        // params[1] is the type sent with the request:
        // TYPE_PULLREFRESH replaces the list and TYPE_UPLOADREFRESH appends the next page.
        if (type.equals(TYPE_PULLREFRESH)) {
            // A zero count returns before hideLoading and onRefreshEvent, so the no-data image
            // replaces the animation and this call installs no pull handlers.
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
                animation.setImageResource(R.mipmap.app_nodata);
                return;
            } else {
                mCommentAdapter.setDatas(datas.getMycomments());
            }
        } else if (type.equals(TYPE_UPLOADREFRESH)) {
            // Appending relies on a list already set by an earlier TYPE_PULLREFRESH response.
            mCommentAdapter.getDatas().addAll(datas.getMycomments());
        }
        // Both the inner adapter and the Bookends wrapper are notified, because Bookends is the
        // adapter set on the RecyclerView.
        mCommentAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        // Runs after every non-empty load, so the pull handlers are set up again each time.
        onRefreshEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus stops delivering NetWorkEvent to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // Only the value noNet shows the prompt; any other network type hides it and reloads from
        // page 1, replacing the list.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
            String[] params = new String[]{"MyCommentActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(MyCommentActivity.this), String.valueOf(page = 1)};
            mActionPresenter.loadData(params);
        }
    }
}

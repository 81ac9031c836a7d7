/*
 * Lists the entries handled by FavortAdapter, wrapped in Bookends, in a paged pull-to-refresh list
 * that reuses the comment screen's layout. onCreate attaches an ActionPresenter and requests page
 * 1. Results return through update2loadData, which replaces or extends the list and then installs
 * the pull handlers through onRefreshEvent. The page counter and the last MyCommentBean response
 * are shared between that callback and onLoadMoreBegin, whose count check decides whether another
 * page is requested. Removed rows arrive through update2delData, and NetWorkEvent messages from
 * EventBus toggle a network prompt and reload page 1.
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
import com.talnorex.adapter.FavortAdapter;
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

public class MyFavortActivity extends AppCompatActivity implements IActionView{
    private LinearLayout mainHeader;
    private RecyclerView rv_comment;
    private FavortAdapter mFavortAdapter;
    private GridLayoutManager gridLayoutManager;
    private Bookends<FavortAdapter> mBookends;
    private String userid;
    private AnimationDrawable animationDrawable;
    private ImageView animation;
    /**
     * Most recent presenter response, typed as MyCommentBean here as well; onLoadMoreBegin reads
     * its count, and it is set before onRefreshEvent first runs.
     */
    private MyCommentBean datas;
    /**
     * Sent as params[1]: update2loadData replaces the list on "1" and appends on "2".
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";
    private ActionPresenter mActionPresenter;
    private RelativeLayout networkPrompt;
    /**
     * Current page; every full reload sets it to 1 and each pull-up adds 1 before the count check.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionPresenter = new ActionPresenter();
        // Attaching before initView lets the adapter receive a presenter that already has this
        // activity as its view.
        mActionPresenter.attachView(this);
        initView();
        // The inline assignment resets page to 1. The second element TYPE_PULLREFRESH makes
        // update2loadData replace the list rather than appending.
        mActionPresenter.loadData(new String[]{"MyFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(this), String.valueOf(page = 1)});
        //注册EventBus
        EventBus.getDefault().register(this);

    }

    private void initView() {
        Utils.setStatusBarTransparent(this);
        // Shares the comment screen's layout, so the same view ids are looked up below; only the
        // title string differs.
        setContentView(R.layout.activity_mycomment);
        mainHeader = findViewById(R.id.ll_header_content);
        ((TextView)findViewById(R.id.tv_header_title)).setText(R.string.myFavorts);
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
        // The cast requires animation.getDrawable to be an AnimationDrawable; it keeps running
        // until hideLoading stops it.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_comment = findViewById(R.id.rv_comment);
        gridLayoutManager = new GridLayoutManager(MyFavortActivity.this, 1);
        rv_comment.setLayoutManager(gridLayoutManager);
        // Header and footer rows of Bookends take the full span count; with one column every row
        // already spans 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mBookends.isHeader(mBookends.getItemViewType(position))
                        || mBookends.isFooter(mBookends.getItemViewType(position))
                        ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mFavortAdapter = new FavortAdapter(MyFavortActivity.this);
        mFavortAdapter.setActionPresenter(mActionPresenter);
        // Positions in the Bookends wrapper are the adapter's indices shifted by the header count.
        mBookends = new Bookends<FavortAdapter>(mFavortAdapter);
        rv_comment.setAdapter(mBookends);
    }

    /**
     * Wires the ptr frame's header, footer and handler; it is called only from update2loadData,
     * after datas holds a response.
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

        frame.setMode(PtrFrameLayout.Mode.BOTH);//pull down refresh and pull up refresh

        // pull-down and pull-up after the event callback
        frame.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Load-more may start only when the library's default check says the content can
                // be pulled up.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout layout) {
                // Worked case: with a count of 12, page 2 loads because 10 < 12; page 3 gives 20 <
                // 12, which is false, so the toast shows and no request is sent.
                page++;
                if ((page-1)*10 < datas.getCount()) {
                    String[] params = new String[]{"MyFavortActivity", TYPE_UPLOADREFRESH, SharedUtils.getUserPhone(MyFavortActivity.this), String.valueOf(page)};
                    mActionPresenter.loadData(params);
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                //delay Loade popup
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // refreshComplete runs after 1500 ms regardless of when the presenter
                        // answers.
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
                // The screen header stays hidden until the delayed task below restores it and
                // completes the refresh.
                mainHeader.setVisibility(View.GONE);
                // page = 1 inside the array restarts paging before the request is sent.
                String[] params = new String[]{"MyFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(MyFavortActivity.this), String.valueOf(page = 1)};
                mActionPresenter.loadData(params);
                //delay Loade popup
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
        // Stops and hides the loading animation after data arrives; the empty-result branch of
        // update2loadData makes the same view visible again with the no-data image.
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
        // params[0] selects the deleted kind; only deleteFavort edits this list, reading the row
        // index from params[1], and deleteComment does nothing here.
        switch (params[0]) {
            case "deleteFavort":
                int index = Integer.parseInt(params[1]);
                // The item is removed first so getItemCount already reflects the shorter list; the
                // Bookends notice adds the header count to the index.
                mFavortAdapter.getDatas().remove(index);
                mFavortAdapter.notifyItemRemoved(index);
                mBookends.notifyItemRemoved(mBookends.getHeaderCount() + index);
                // The rows after the removed one are rebound so they show their new positions. For
                // example, with 1 header, removing index 0 of 4 leaves 3 items, and Bookends
                // refreshes 3-0 = 3 rows from position 1.
                mFavortAdapter.notifyItemRangeChanged(index, mFavortAdapter.getItemCount() - index);
                mBookends.notifyItemRangeChanged(mBookends.getHeaderCount() + index, mFavortAdapter.getItemCount() - index);
                // Posts a LoginEvent on EventBus after each removal so other subscribers hear of
                // it.
                EventBus.getDefault().post(new LoginEvent("login"));
                break;
            case "deleteComment":
                break;
        }
    }

    @Override
    public void update2updateData(String[] params, Object data) {

    }

    @Override
    public void update2loadData(String[] params, Object data) {
        // Saved so onLoadMoreBegin can compare the page offset with its count.
        datas = (MyCommentBean) data;
        String type = params[1];
        // params[1] is the type given with the request:
        // TYPE_PULLREFRESH replaces the list and TYPE_UPLOADREFRESH appends the next page.
        if (type.equals(TYPE_PULLREFRESH)) {
            // On an empty page the list is emptied, the no-data image replaces the animation and the
            // loading view stays up; onRefreshEvent still lets the user pull again.
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
                mFavortAdapter.setDatas(datas.getMycomments());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                // Visibility is forced on because an earlier non-empty load may have hidden this
                // view through hideLoading.
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            } else {
                mFavortAdapter.setDatas(datas.getMycomments());
            }
        } else if (type.equals(TYPE_UPLOADREFRESH)) {
            // Appends the next page to the list set by an earlier TYPE_PULLREFRESH response.
            mFavortAdapter.getDatas().addAll(datas.getMycomments());
        }
        // Both adapters are notified because the RecyclerView shows the Bookends wrapper.
        mFavortAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        // Called after each non-empty load as well, so the frame's handlers are set again on every
        // response.
        onRefreshEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate and ends NetWorkEvent delivery once the activity
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // noNet shows the prompt; any other type hides it and requests page 1 with
        // TYPE_PULLREFRESH so the list is rebuilt.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
            String[] params = new String[]{"MyFavortActivity", TYPE_PULLREFRESH, SharedUtils.getUserPhone(MyFavortActivity.this), String.valueOf(page = 1)};
            mActionPresenter.loadData(params);
        }
    }

}

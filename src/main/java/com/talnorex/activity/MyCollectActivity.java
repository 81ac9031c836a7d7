/*
 * Lists the user's collected items in a one-column RecyclerView wrapped by Bookends, with
 * pull-down refresh and pull-up paging. Each request goes through ActionPresenter.loadData as
 * {class name, type flag, stored phone, page}. update2loadData replaces the list for type "1" or
 * appends for type "2", then hides the loading animation and sets up the PtrFrameLayout. Deletions
 * come back through update2delData and are removed from both the inner adapter and the wrapper.
 * The activity subscribes to EventBus from onCreate to onDestroy and reloads page 1 whenever a
 * connection is reported again.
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
import com.talnorex.adapter.CollectAdapter;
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

/**
 * @描述 我的收藏
 */
public class MyCollectActivity extends AppCompatActivity implements IActionView
{

    /**
     * Request type flags, sent as params[1] and read back in update2loadData to choose between
     * replacing and appending.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";
    private RecyclerView rv_comment;
    private LinearLayout mainHeader;
    private GridLayoutManager gridLayoutManager;
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    private CollectAdapter mCollectAdapter;
    private RelativeLayout networkPrompt;
    private ActionPresenter mActionPresenter;
    /**
     * The last loaded page's result; its count sets the paging limit. onRefreshEvent is installed
     * only from update2loadData after this is set, so onLoadMoreBegin never sees it unassigned.
     */
    private MyCommentBean datas;
    private Bookends<CollectAdapter> mBookends;
    private String userid;
    /**
     * 1-based page number, reset inline with (page = 1) on every full reload.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter has to exist before initView, which hands it to CollectAdapter.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        initView();
        mActionPresenter.loadData(new String[]{MyCollectActivity.class.getSimpleName(), TYPE_PULLREFRESH,
                SharedUtils.getUserPhone(this),(page = 1)+""});
        EventBus.getDefault().register(this);
    }

    private void initView()
    {
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_mycomment);
        mainHeader = findViewById(R.id.ll_header_content);
        TextView tv_title = findViewById(R.id.tv_header_title);
        tv_title.setText(R.string.myCollects);

        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        iv_header_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        ImageView iv_search = findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);
        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);

        animation = findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        // The cast needs app_people to be an animation-list drawable; the animation runs until
        // hideLoading stops it.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_comment = findViewById(R.id.rv_comment);
        // A span count of 1 makes the grid behave as a plain list; the lookup below still gives
        // header and footer rows the full width.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rv_comment.setLayoutManager(gridLayoutManager);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                return mBookends.isHeader(mBookends.getItemViewType(position))
                        || mBookends.isFooter(mBookends.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mCollectAdapter = new CollectAdapter(this);
        mCollectAdapter.setActionPresenter(mActionPresenter);
        // Bookends wraps the adapter, so RecyclerView positions are offset by its header count,
        // which update2delData adds back in.
        mBookends = new Bookends<>(mCollectAdapter);
        rv_comment.setAdapter(mBookends);
    }

    /**
     * 下拉刷新、上加载控件
     */
    private void onRefreshEvent()
    {
        // Runs after each load response and sets up the header, the footer and the handler on this
        // frame each time.
        final PtrFrameLayout ptrFrame = findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        // The 1500 ms close duration matches the 1500 ms delay before refreshComplete in both
        // handlers.
        ptrFrame.setDurationToCloseHeader(1500);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);

        StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrame.setFooterView(footer);
        ptrFrame.addPtrUIHandler(footer);

        // BOTH enables pull-down refresh and pull-up loading on the same frame.
        ptrFrame.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrame.setPtrHandler(new PtrHandler2()
        {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer)
            {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame)
            {
                // Pages are taken as 10 rows. With a count of 25, page 2 gives 10 < 25 and page 3
                // gives 20 < 25, so both load; page 4 gives 30, so only the toast shows. page is
                // not reduced afterwards, so later pulls keep showing the toast.
                page++;
                if((page - 1) * 10 < datas.getCount())
                    mActionPresenter.loadData(new String[]{MyCollectActivity.class.getSimpleName(), TYPE_UPLOADREFRESH,
                            SharedUtils.getUserPhone(MyCollectActivity.this),page+""});
                else
                    ToastUtil.showInCenter("没有更多数据了");
                // The frame is closed after 1500 ms whether or not the response has arrived.
                ptrFrame.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View footer)
            {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, footer);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // The top header is hidden during the refresh and shown again in the delayed
                // runnable below.
                mainHeader.setVisibility(View.GONE);
                mActionPresenter.loadData(new String[]{MyCollectActivity.class.getSimpleName(), TYPE_PULLREFRESH,
                        SharedUtils.getUserPhone(MyCollectActivity.this),(page = 1)+""});
                ptrFrame.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mainHeader.setVisibility(View.VISIBLE);
                        ptrFrame.refreshComplete();
                    }
                }, 1500);
            }
        });
    }

    @Override
    public void showLoading(String content)
    {

    }

    @Override
    public void hideLoading()
    {
        // Called only for non-empty results here, so the no-data image set in update2loadData
        // stays on screen.
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg)
    {

    }

    @Override
    public void update2loadData(String[] params, Object datas)
    {
        this.datas = (MyCommentBean) datas;
        String flag = params[1];
        if (flag.equals(TYPE_PULLREFRESH))
        {
            // An empty page empties the list and swaps in the no-data image; it skips hideLoading,
            // so the image stays visible, and still sets up pull-to-refresh.
            if(this.datas.getCount() == 0)
            {
                ToastUtil.showInCenter("没有数据");
                mCollectAdapter.setDatas(this.datas.getMycomments());
                mBookends.notifyDataSetChanged();
                animation.setImageResource(R.mipmap.app_nodata);
                animation.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
            mCollectAdapter.setDatas(this.datas.getMycomments());
        }else if (flag.equals(TYPE_UPLOADREFRESH))
        {
            // Appends to the list the adapter already holds rather than replacing it.
            mCollectAdapter.getDatas().addAll(this.datas.getMycomments());
        }
        mCollectAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        onRefreshEvent();
    }

    @Override
    public void update2addData(String[] params, Object datas)
    {

    }

    @Override
    public void update2updateData(String[] params, Object datas)
    {

    }

    @Override
    public void update2delData(String[] params, Object datas)
    {
        switch (params[0])
        {
            case "deleteCollect":
                // params[1] is the item's index in the inner adapter; with one header, deleting
                // index 2 removes wrapper position 3.
                int i = Integer.parseInt(params[1]);
                mCollectAdapter.getDatas().remove(i);
                mCollectAdapter.notifyItemRemoved(i);
                mBookends.notifyItemRemoved(i + mBookends.getHeaderCount());
                // Rows after the removed one are rebound so any position-based state they hold
                // stays correct.
                mCollectAdapter.notifyItemRangeChanged(i, mCollectAdapter.getItemCount() - i);
                // This count is computed after the removal, so it covers every row from i to the
                // end of the wrapped items.
                mBookends.notifyItemRangeChanged(i + mBookends.getHeaderCount(), mCollectAdapter.getItemCount() - i);
                // Posts the same LoginEvent("login") as the name screen does after a change.
                EventBus.getDefault().post(new LoginEvent("login"));
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检测网络的变化
     */
    @Subscribe
    public void onMessageEvent(NetWorkEvent event)
    {
        String netType = event.getNetType();
        // "noNet" shows the banner; any other value hides it and reloads page 1 as a type "1"
        // request, which replaces the list.
        if (netType.equals("noNet"))
        {
            networkPrompt.setVisibility(View.VISIBLE);
        } else
        {
            networkPrompt.setVisibility(View.GONE);
            mActionPresenter.loadData(new String[]{MyCollectActivity.class.getSimpleName(), TYPE_PULLREFRESH,
                    SharedUtils.getUserPhone(this),(page = 1)+""});
        }

    }
}

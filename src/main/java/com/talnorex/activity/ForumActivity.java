/*
 * Lists the categories of one forum section, named by the "mainCategory" intent extra, in a
 * one-column RecyclerView wrapped by a Bookends adapter. onCreate builds the views, attaches an
 * ActionPresenter and asks it for a pull-refresh load. The presenter answers through
 * update2loadData, which builds the adapter, opens TopicDetailsActivity on item clicks and then
 * sets up the pull-to-refresh frame. EventBus network and selection events trigger fresh loads.
 * Registration in onCreate is undone in onDestroy.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.ForumAdapter;
import com.talnorex.adapter.RecycleViewItemListener;
import com.talnorex.bean.Category;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.Utils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ForumActivity extends AppCompatActivity implements IActionView{
    private RecyclerView rv_category;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout load_layout;
    private ActionPresenter mActionPresenter;
    private ForumAdapter mForumAdapter;
    private Bookends<ForumAdapter> mBookends;
    private TextView tvTitle;
    private String mainCategory;
    private RelativeLayout networkPrompt;
    /**
     * Load-type codes go at index 1 of the params array, and update2loadData branches on them.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before loadParams is built, because it fills mainCategory from the intent.
        // Otherwise index 2 would be null.
        initView();
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        // Layout: [0] caller name, [1] load type, [2] main category; update2loadData reads index 1
        // of the array it receives back.
        String[] loadParams = {"ForumActivity",TYPE_PULLREFRESH,mainCategory};

        mActionPresenter.loadData(loadParams);

        //注册事件监听总线
        EventBus.getDefault().register(this);

    }

    private void initView() {

        Utils.setStatusBarTransparent(ForumActivity.this);

        setContentView(R.layout.activity_category);
        load_layout = findViewById(R.id.load_layout);
        
        tvTitle = findViewById(R.id.tv_header_title);
        
        ImageView ivHeaderLeft = findViewById(R.id.iv_header_left);
        ivHeaderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView iv_header_right = findViewById(R.id.iv_search);
        iv_header_right.setVisibility(View.GONE);
        
        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and String.format("%s", null) then
        // shows the literal title "null".
        mainCategory= intent.getStringExtra("mainCategory");
        tvTitle.setText(String.format("%s", mainCategory));

        rv_category = findViewById(R.id.category_rv);
        gridLayoutManager = new GridLayoutManager(ForumActivity.this,1);
        rv_category.setLayoutManager(gridLayoutManager);
        // With a span count of 1, both branches return 1; the lookup only widens headers and
        // footers if the span count is raised. It runs only after an adapter is set, which happens
        // once mBookends exists.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // header and footer take the whole row
                return ((mBookends.isHeader(mBookends.getItemViewType(position))) || ( mBookends.isFooter(mBookends.getItemViewType(position)))) ? gridLayoutManager
                        .getSpanCount() : 1;
            }
        });
    }
    
    /**
     * Called after every load, so each call builds new top and bottom StoreHouseHeader views and
     * adds them as UI handlers to the same frame. Both pull directions only close the indicator
     * after 1500 ms and request no data.
     */
    private void onRefreshEvent(){
        final PtrFrameLayout ptrFrameLayout;
        StoreHouseHeader storeHouseHeaderTop;
        StoreHouseHeader storeHouseHeaderBottom;


        ptrFrameLayout = findViewById(R.id.store_house_ptr_frame);

        storeHouseHeaderTop = new StoreHouseHeader(APP.getContext());
        storeHouseHeaderTop.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        storeHouseHeaderTop.initWithString("Xia La Shua Xin");
        storeHouseHeaderTop.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(storeHouseHeaderTop);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeaderTop);

        storeHouseHeaderBottom = new StoreHouseHeader(APP.getContext());
        storeHouseHeaderBottom.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        storeHouseHeaderBottom.initWithString("Shang La Jia Zai");
        storeHouseHeaderBottom.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setFooterView(storeHouseHeaderBottom);
        ptrFrameLayout.addPtrUIHandler(storeHouseHeaderBottom);
        // BOTH enables pull-down refresh and pull-up load-more on the same frame.
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Pull-up is allowed only when the content cannot scroll further down.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                ptrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrameLayout.refreshComplete();

                    }
                }, 1500);
            }
        });
    }

    /**
     * 加载数据后的回调函数
     */

    @Override
    public void update2loadData(String[] params, Object datas) {
        // Unchecked cast: a datas object of another type fails only when its elements are read,
        // for example in the click handler.
        final List<Category> categories = (List<Category>)datas;
        String loadType = params[1];

        // Only a pull-refresh load creates the adapters; the upload branch does nothing, and other
        // codes fall through to the shared steps below.
        if(loadType.equals(TYPE_PULLREFRESH)){
            if(categories != null){
                load_layout.setVisibility(View.GONE);
            }

            mForumAdapter = new ForumAdapter(APP.getContext(),categories);
            mBookends = new Bookends<>(mForumAdapter);
            rv_category.setAdapter(mBookends);
            // Hides the loading view even when categories is null.
            load_layout.setVisibility(View.GONE);

            mForumAdapter.setOnItemClickListener(new RecycleViewItemListener(){
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(ForumActivity.this,TopicDetailsActivity.class);
                    // position indexes categories directly, as the list handed to ForumAdapter.
                    // The extra key "maincategory" is lowercase, unlike the "mainCategory" key
                    // this screen reads.
                    intent.putExtra("category",categories.get(position).getCategory());
                    intent.putExtra("maincategory",categories.get(position).getMaincategory());
                    ForumActivity.this.startActivity(intent);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            });          
        }else if(loadType.equals(TYPE_UPLOADREFRESH)){

        }

        // For a TYPE_UPLOADREFRESH load, this needs mForumAdapter from an earlier pull-refresh
        // load, or it is null here.
        mForumAdapter.notifyDataSetChanged();

        hideLoading();
        onRefreshEvent();

    }

    @Override
    public void update2addData(String[] params, Object datas) {

    }

    @Override
    public void update2delData(String[] params, Object datas) {

    }

    @Override
    public void update2updateData(String[] params, Object datas) {

    }

    /**
     * Does nothing, so a failed load leaves load_layout in whatever state it was in.
     */
    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void showLoading(String title) {

    }

    @Override
    public void hideLoading() {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so this destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus的监听函数
     */

    @Subscribe
    public void onMessageEvent(NetWorkEvent event){

        // "noNet" shows the banner. Any other value, for example "wifi", hides it and reloads the
        // whole list as a pull refresh.
        String netType = event.getNetType();
        if(netType.equals("noNet")){
            networkPrompt.setVisibility(View.VISIBLE);
        }else{
            networkPrompt.setVisibility(View.GONE);
            String[] loadParams = {"ForumActivity",TYPE_PULLREFRESH,mainCategory};
            mActionPresenter.loadData(loadParams);
        }
    }

    @Subscribe
    public void onMessageEvent(SelectEvent event){
        // Every SelectEvent triggers a full reload; the event's contents are not read.
        String[] loadParams = {"ForumActivity",TYPE_PULLREFRESH,mainCategory};
        mActionPresenter.loadData(loadParams);
    }

}

/*
 * Shows, in a three-column grid, the categories whose main category matches the one this fragment
 * was created for. A logged-in, unrestricted user can tap one to open PublishThreadActivity for
 * it. onCreateView builds the view once, then asks ActionPresenter for data with params
 * {"CategoryFragment", "1"}. The answer arrives in update2loadData, which filters it, fills
 * CategoryAdapter through the Bookends wrapper, sets up the refresh frame and hides the loading
 * animation. When a CategoryBean.json file exists and there is no connection, initView sends the
 * parsed file down the same update2loadData path. Pull gestures only close their indicator after
 * 1.5 s and fetch nothing.
 */
package com.talnorex.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.R;
import com.talnorex.activity.PublishThreadActivity;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.CategoryAdapter;
import com.talnorex.adapter.RecycleViewItemListener;
import com.talnorex.bean.Category;
import com.talnorex.bean.CategoryBean;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.JudgeNetWorkState;
import com.talnorex.utils.ReadFile;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.WriteFile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements IActionView {
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    /**
     * Root view kept across view recreation; onCreateView reuses it instead of inflating and
     * loading again.
     */
    private View bbsView;
    /**
     * Main-category name compared against Category.getMaincategory when filtering; it comes from
     * the constructor or, after recreation, from the arguments bundle.
     */
    private String category;
    private LayoutInflater inflater;
    private CategoryAdapter mCategoryAdapter;
    private RecyclerView rvCategory;
    private GridLayoutManager gridLayoutManager;
    /**
     * The adapter actually set on the RecyclerView, wrapping mCategoryAdapter; the span lookup
     * asks it which positions are header or footer rows.
     */
    private Bookends<CategoryAdapter> mBookends;

    /**
     * Sent as params[1] to the presenter; update2loadData branches on params[1] of the array it
     * receives.
     */
    private static final String TYPE_PULLREFRESH = "1";    // 下拉刷新
    private static final String TYPE_UPLOADREFRESH = "2";    // 上拉加载更多

    /**
     * Latest CategoryBean, from the cache file or from the presenter, holding the categories of
     * every main category before filtering.
     */
    private CategoryBean datas;
    private ActionPresenter mActionPresenter;

    public CategoryFragment(String category) {
        this.category = category;
        // The category goes into the arguments bundle as well as the field, so the value survives
        // when the system recreates the fragment through the no-argument constructor.
        Bundle arguments = new Bundle();
        arguments.putString("category", category);
        setArguments(arguments);
    }

    /**
     * The system recreates the fragment with this constructor; onCreateView then takes the category
     * back from the arguments.
     */
    public CategoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call the cached view is returned without reloading. It must first leave its
        // previous parent, because Android throws IllegalStateException when a view that already
        // has a parent is added to another.
        if (bbsView != null) {
            ViewGroup parent = (ViewGroup) bbsView.getParent();
            if (parent != null) {
                parent.removeView(bbsView);
            }
        } else {
            this.inflater = inflater;
            if (getArguments() != null) {
                category = getArguments().getString("category");
            }
            // initView runs before the request so the adapter and loading animation exist when
            // results, from the cache or the presenter, reach update2loadData.
            initView();
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            String[] params = {"CategoryFragment", TYPE_PULLREFRESH};
            mActionPresenter.loadData(params);
        }
        return bbsView;
    }

    private void initView() {
        bbsView = inflater.inflate(R.layout.fragment_category, null);
        // 加载动画
        animation = bbsView.findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        // The cast needs app_people to be an animation-list drawable; hideLoading later stops this
        // same instance.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rvCategory = bbsView.findViewById(R.id.rv_category);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvCategory.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows span all 3 columns while ordinary items take 1, so three
                // categories share each row.
                boolean isSpecialPos = mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position));        //header、footer单独占一行
                return isSpecialPos ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        mCategoryAdapter = new CategoryAdapter(getContext());
        mBookends = new Bookends<>(mCategoryAdapter);
        rvCategory.setAdapter(mBookends);

        // 离线加载
        File categoryFile = new File(getContext().getFilesDir(), "CategoryBean.json");
        // The cache is read only when the file exists and the device reports no connection. In
        // every other case this empty branch leaves loading to the presenter request made in
        // onCreateView.
        if (!categoryFile.exists() || JudgeNetWorkState.isConn(getActivity())) {
        } else {
            String jsonData = ReadFile.ReadFile(getContext(), "CategoryBean.json");
            datas = new Gson().fromJson(jsonData, new TypeToken<CategoryBean>() {}.getType());
            String[] params = {"CategoryFragment", TYPE_PULLREFRESH};
            // The parsed file takes the same path as presenter data, with the pull-refresh type,
            // so it is filtered and shown.
            update2loadData(params, datas);
            hideLoading();
        }
    }

    @Override
    public void update2addData(String[] params, Object data) {

    }

    @Override
    public void update2loadData(String[] params, Object data) {
        datas = (CategoryBean) data;

        // 离线存储
        File categoryFile = new File(getContext().getFilesDir(), "CategoryBean.json");
        // Writing is skipped whenever CategoryBean.json already exists, so an existing cache is
        // never replaced here.
        if (!categoryFile.exists()) {
            String jsonList = new Gson().toJson(datas);
            WriteFile.WriteFile(getContext(), jsonList, "CategoryBean");
        }

        String type = params[1];
        if (type.equals(TYPE_PULLREFRESH)) {
            if (datas != null) {
                final List<Category> newCategoryData = new ArrayList<>();

                // Keeps, in their original order, only entries whose main category equals this
                // fragment's; with five entries of which two match, the grid shows two items.
                for (int i = 0; i < datas.getCategorys().size(); i++) {
                    if (datas.getCategorys().get(i).getMaincategory().equals(category)) {
                        newCategoryData.add(datas.getCategorys().get(i));
                    }
                }

                mCategoryAdapter.setDatas(newCategoryData);
                // The Bookends wrapper is notified because it, not mCategoryAdapter, is the
                // adapter attached to the RecyclerView.
                mBookends.notifyDataSetChanged();

                // The listener is replaced on every load and indexes the newCategoryData list
                // built in that same load.
                mCategoryAdapter.setOnItemClickListener(new RecycleViewItemListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // No stored phone counts as not logged in, and a VIP value of "-1" marks a
                        // restricted user; both show a toast instead of opening the publish
                        // screen.
                        if (SharedUtils.getUserPhone(getContext()) == null) {
                            ToastUtil.showInCenter("登录之后才能发帖");
                        } else if (SharedUtils.getUserIsVIP(getContext()).equals("-1")) {
                            ToastUtil.showInCenter("限制用户不能发咨询贴");
                        } else {
                            Intent intent = new Intent(getContext(), PublishThreadActivity.class);
                            intent.putExtra("maincategory", newCategoryData.get(position).getMaincategory());
                            intent.putExtra("category", newCategoryData.get(position).getCategory());
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemLongClick(View v, int pos) {

                    }
                });
            } else {
                Toast.makeText(getContext(), "没有内容", Toast.LENGTH_LONG).show();
            }

        } else if (type.equals(TYPE_UPLOADREFRESH)) {
        }

        // Every load rebuilds the header, footer and handler on the refresh frame, so this runs
        // after each result, including a null one.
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
        // Stops the animation started in initView and hides its view; called at the end of each
        // load.
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {

    }

    // PtrFrameLayout 下拉刷新控件
    private void onRefreshEvent() {
        // Both gestures only close the indicator after 1.5 s; neither asks the presenter for new
        // data.
        final PtrFrameLayout ptrFrameLayout = bbsView.findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(getContext());

        // 20 dp of padding above and below gives the StoreHouse text room; dp2px converts it to
        // pixels for this screen.
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        // The header takes 1500 ms to close once refreshComplete is called.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        // Header and footer are registered as UI handlers so they receive the pull-state callbacks
        // that drive their animation.
        ptrFrameLayout.addPtrUIHandler(header);

        StoreHouseHeader footer = new StoreHouseHeader(getContext());
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // The library helpers decide from the content's scroll position whether a pull-up
                // or pull-down may start.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // refreshComplete is posted with a 1500 ms delay so the indicator shows briefly
                // before closing.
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

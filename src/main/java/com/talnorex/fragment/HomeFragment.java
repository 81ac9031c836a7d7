/*
 * Shows a feed of posts below three header views, loads its pages through an ActionPresenter and
 * takes the results back through the IActionView callbacks. onCreateView builds the view hierarchy
 * only on the first call and returns the same view later; judgeNetWork then fills the list from a
 * cached JSON file when offline, or requests page 1. update2loadData replaces or appends posts,
 * update2addData and update2delData change one post's collects, likes or comments by data
 * position, and update2updateData drives the comment box and profile navigation. Because Bookends
 * wraps the CircleAdapter, positions given to Bookends are the data position plus
 * getHeaderCount(). A layout listener tracks keyboard height to scroll the chosen post above the
 * comment box, and EventBus events reload page 1.
 */
package com.talnorex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.talnorex.R;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.activity.SearchActivity;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.CircleAdapter;
import com.talnorex.bean.Collect;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.engine.HomeBannerDataEngine;
import com.talnorex.engine.HomeMenuDataEngine;
import com.talnorex.engine.HomeScrollTextEngine;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.CommonUtils;
import com.talnorex.utils.JudgeNetWorkState;
import com.talnorex.utils.ReadFile;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.WriteFile;
import com.talnorex.widgets.CommentListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends Fragment implements IActionView {
    /**
     * Refresh types sent as params[1] to loadData and compared in update2loadData:
     * TYPE_PULLREFRESH replaces the list and TYPE_UPLOADREFRESH appends to it.
     */
    private static final String TYPE_UPLOADREFRESH = "2";
    private static final String TYPE_PULLREFRESH = "1";
    private LayoutInflater inflater;
    private RecyclerView rv_topics;
    private ActionPresenter mActionPresenter;
    private CircleAdapter mCircleAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * One-based page number, reset to 1 for every full reload and incremented by load-more.
     */
    private int page;
    private View headView;
    private View homeView;
    private AnimationDrawable animationDrawable;
    private ImageView animationIV;
    private LinearLayout mainHeader;
    private RelativeLayout networkPrompt;
    private View homeMenu;
    /**
     * Scroll distance in pixels over which the header bar fades from clear to opaque, set once
     * after headView is laid out.
     */
    private int mHeight; //实时高度
    /**
     * Last ThreadBean passed to update2loadData; its count is the total that load-more checks
     * against, and deleting a post lowers it by one.
     */
    private ThreadBean datas;
    private Bookends<CircleAdapter> mBookends;
    private View homeScrollTextView;
    private RelativeLayout bodyLayout;
    private EditText editText;
    private ImageView sendIv;
    private LinearLayout edittextbody;
    /**
     * screenHeight, editTextBodyHeight and currentKeyboardH are written by the bodyLayout layout
     * listener and read by getListviewOffset.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;
    private CommentConfig commentConfig;
    /**
     * selectCircleItemH and selectCommentItemOffset are measured by
     * measureCircleItemHighAndCommentItemOffset when the comment box is shown or hidden.
     */
    private int selectCircleItemH;
    private int selectCommentItemOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment keeps homeView across view destruction, and a View may have only one
        // parent, so it is detached from its old parent before being returned again.
        if (homeView != null) {
            ViewGroup parent = (ViewGroup) homeView.getParent();
            if (parent != null) {
                parent.removeView(homeView);
            }
        } else {
            // Runs only on first creation. The presenter must exist before initView, which hands
            // it to the adapter, and initView must run before judgeNetWork, which uses
            // networkPrompt and mCircleAdapter. The EventBus registration here is undone in
            // onDestroy.
            this.inflater = inflater;
            mActionPresenter = new ActionPresenter();
            mActionPresenter.attachView(this);
            initView();
            EventBus.getDefault().register(this);
            judgeNetWork();
        }
        return homeView;
    }

    private void judgeNetWork() {
        //如果有文件，并且没网
        File file = new File(getContext().getFilesDir(), "homeDatas.json");
        // The cache is used only when the file exists and there is no connection; no load callback
        // will follow, so the loading animation is stopped here.
        if (file.exists() && !JudgeNetWorkState.isConn(getActivity())) {
            networkPrompt.setVisibility(View.VISIBLE);
            hideLoading();
            String json = ReadFile.ReadFile(getContext(), "homeDatas.json");
            Gson gson = new Gson();
            List<CircleItem> list = gson.fromJson(json, new TypeToken<List<CircleItem>>() {
            }.getType());
            mCircleAdapter.setDatas(list);
        } else {
            //先加载数据
            page = 1;
            // Requests the first page as a pull refresh, so update2loadData replaces the list
            // instead of appending.
            mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_PULLREFRESH, String.valueOf(page)});
        }
    }

    /**
     * 初始化一些界面的元素
     */
    private void initView() {
        // Every findViewById call below reads from homeView, so it has to be inflated first.
        homeView = inflater.inflate(R.layout.fragment_home, null);
        mainHeader = homeView.findViewById(R.id.ll_header_content);
        ImageView leftImage = homeView.findViewById(R.id.iv_header_left);
        leftImage.setVisibility(View.GONE);
        ImageView searchImage = homeView.findViewById(R.id.iv_search);
        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
            }
        });
        networkPrompt = homeView.findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        networkPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到设置界面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        animationIV = homeView.findViewById(R.id.animationIV);
        animationIV.setImageResource(R.drawable.app_people);
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        rv_topics = homeView.findViewById(R.id.rv_home);
        // A single-span grid; the span lookup gives header and footer rows the full span count,
        // which with one span is the same width as a normal row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rv_topics.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mBookends.isHeader(mBookends.getItemViewType(position))
                        || mBookends.isFooter(mBookends.getItemViewType(position))
                ) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        headView = HomeBannerDataEngine.getCustomHeaderView(getContext());
        homeMenu = HomeMenuDataEngine.getCustomMenuView(getContext());
        homeScrollTextView = HomeScrollTextEngine.getScrollTextView(getContext());

        //布局完成，布局的宽高已经被初始化，可以获得宽高了动态改变背景透明度实体。
        headView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means mHeight is computed only once, on the first
                // layout.
                headView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, a 600 px banner under a 150 px header bar gives mHeight 450.
                mHeight = headView.getHeight() - mainHeader.getHeight();
            }
        });
        rv_topics.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //总计移动的距离
                int totalDy = getScollYDistance();
                // getScollYDistance returns -1 once the banner row is no longer first, so the bar
                // keeps the last colour it was given.
                if (totalDy < 0)
                    return;
                // Worked example with mHeight 450: a scroll of 225 gives 225 / 450 * 255 = 127.5,
                // so alpha 127; a scroll of 900 is capped at 450, giving 255, fully opaque.
                int alpha = (totalDy > mHeight) ? mHeight : totalDy;
                float fraction = alpha * 1.0f / mHeight * 255;
                //根据手势移动的距离设置view的颜色
                mainHeader.setBackgroundColor(Color.argb((int) fraction, 0x2c, 0x97, 0xde));
            }
        });

        rv_topics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the comment box is open, a touch on the list closes it and is consumed, so
                // the tap does not reach the rows.
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                    return true;
                }
                return false;
            }
        });

        mCircleAdapter = new CircleAdapter(getContext());
        mCircleAdapter.setActionPresenter(mActionPresenter);
        mBookends = new Bookends<>(mCircleAdapter);
        // Headers are added in order banner, menu, scrolling text, so data rows follow all three.
        mBookends.addHeader(headView);
        mBookends.addHeader(homeMenu);
        mBookends.addHeader(homeScrollTextView);
        rv_topics.setAdapter(mBookends);

        edittextbody = homeView.findViewById(R.id.editTextBodyLl);
        editText = homeView.findViewById(R.id.circleEt);
        sendIv = homeView.findViewById(R.id.sendIv);
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionPresenter != null) {
                    // A blank comment after trimming shows a toast and returns before the hide
                    // call below, so the box stays open.
                    String content = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showInCenter("评论内容不能为空...");
                        return;
                    }
                    HashMap<String, RequestBody> commentInfos = new HashMap<>();
                    CommentItem commentItem = new CommentItem();
                    // The comment gets a random UUID id, the current user's phone, name and avatar
                    // from SharedUtils, a creation date at day precision, and the reply target
                    // from commentConfig.
                    commentItem.setId(UUID.randomUUID().toString());
                    commentItem.setUser(new User(SharedUtils.getUserPhone(getContext()), SharedUtils.getUserName(getContext()), SharedUtils.getHeadUrl(getContext())));
                    commentItem.setContent(content);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String createTime = formatter.format(curDate);
                    commentItem.setCreateTime(createTime);
                    commentItem.setToReplyUser(commentConfig.replyUser);
                    Gson gson = new Gson();
                    String submitInfo = gson.toJson(commentItem);
                    // The request is a map of two parts: the comment serialized to JSON under
                    // "CommentItem", and the post's thread id from commentConfig.id under
                    // "threadid".
                    RequestBody commentBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), submitInfo);
                    commentInfos.put("CommentItem", commentBody);
                    RequestBody threadIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), commentConfig.id);
                    commentInfos.put("threadid", threadIdBody);
                    // The data position travels in addInfo so that update2addData can append the
                    // saved comment to the right post.
                    String[] addInfo = {"addComment", String.valueOf(commentConfig.circlePosition)};
                    //利用极光发布一条新的消息
                    if (!commentConfig.replyUser.getId().equals(SharedUtils.getUserPhone(getContext()))) {
                        Conversation conversation = JMessageClient.getSingleConversation(commentConfig.replyUser.getId(), "YOUR_JMESSAGE_APPKEY");
                        if (conversation == null) {
                            conversation = Conversation.createSingleConversation(commentConfig.replyUser.getId(), "YOUR_JMESSAGE_APPKEY");
                        }
                        Message message = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                        JMessageClient.sendMessage(message);
                    }
                    mActionPresenter.addData(addInfo, commentInfos);
                }
                // Hiding passes a null config, which clears commentConfig, so the layout listener
                // stops scrolling the list afterwards.
                update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
            }
        });
        setViewTreeObserver();
    }

    private void setViewTreeObserver() {
        bodyLayout = homeView.findViewById(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                // Under an immersive status bar r.top can be 0, so it is forced to the status bar
                // height before the visible height is computed.
                if (r.top != statusBarH) {
                    //在沉浸式状态栏时r.top＝0，通过getStatusBarHeight获取状态栏高度
                    r.top = statusBarH;
                }
                // Example: root height 1920, r.top 72, r.bottom 1000 gives 1920 - 928 = 992. With
                // no keyboard r.bottom is 1920, which gives 72, so the status bar height remains
                // even when the keyboard is closed.
                int keyboardH = screenH - (r.bottom - r.top);
                // Later layout passes with an unchanged keyboard height return here, including the
                // passes caused by the setPadding calls below.
                if (keyboardH == currentKeyboardH) {
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
                View decorView = getActivity().getWindow().getDecorView();
                int bottomGap = decorView.getContext().getResources().
                        getDisplayMetrics().heightPixels - r.bottom;
                int topGap = r.top;
                //如果两者不想等，则说明有navigationbar
                int navigationBarHeight = bottomGap - topGap;
                if (navigationBarHeight != 0) {  //存在虚拟按键栏，可能还在隐藏中
                    if (bodyLayout.getPaddingBottom() != navigationBarHeight) {
                        //重点，获取view到底部的距离并setPadding
                        bodyLayout.setPadding(0, 0, 0, navigationBarHeight);
                    }
                } else {
                    if (bodyLayout.getPaddingBottom() != 0) {  //不存在虚拟按键
                        bodyLayout.setPadding(0, 0, 0, 0);
                    }
                }

                // Values under 210 px, such as the status-bar-only 72 in the example above, count
                // as a closed keyboard and close the comment box.
                if (keyboardH < 210) {//说明是隐藏键盘的情况
                    update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                    return;
                }
                //偏移listview
                if (gridLayoutManager != null && commentConfig != null) {
                    // Places the chosen post, shifted by the header count, so that its top sits at
                    // the offset from getListviewOffset, just above the comment box.
                    gridLayoutManager.scrollToPositionWithOffset(commentConfig.circlePosition + mBookends.getHeaderCount(), getListviewOffset(commentConfig));
                }
            }
        });
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension and returns 0 if it cannot be found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null) return 0;
        //这里如果你的listview上面还有其它占高度的控件，则需要减去该控件高度，listview的headview除外。
        int listviewOffset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight - mainHeader.getHeight();
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            // For a reply, the offset grows by the distance from the replied comment to the post's
            // bottom, so the comment itself, not the post's end, lands above the box.
            listviewOffset = listviewOffset + selectCommentItemOffset;
        }
        Log.i("ContentValues", "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }

    private void onRefreshEvent() {
        //下拉刷新
        final PtrFrameLayout ptrFrameLayout = homeView.findViewById(R.id.store_house_ptr_frame);
        StoreHouseHeader header = new StoreHouseHeader(getContext());
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));

        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        // The header closes over 1500 ms, matching the fixed delay before refreshComplete below.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        //上拉加载更多
        StoreHouseHeader footer = new StoreHouseHeader(getContext());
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
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                page++;
                // Assumes 10 posts per page. With a count of 25, page 2 checks 10 < 25 and page 3
                // checks 20 < 25, so both load; page 4 checks 30 < 25, which fails, and shows a
                // toast.
                if ((page - 1) * 10 < datas.getCount()) {
                    mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_UPLOADREFRESH, String.valueOf(page)});
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // The pull UI is closed after a fixed 1500 ms whether or not the response has
                // arrived.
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
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The header bar is hidden while the pull header is shown and restored when the
                // refresh UI closes.
                mainHeader.setVisibility(View.GONE);
                page = 1;
                mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_PULLREFRESH, String.valueOf(page)});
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
    public void hideLoading() {
        // Stops the loading animation and hides its image, which the empty-result branch of
        // update2loadData reuses for its no-data picture.
        animationDrawable.stop();
        animationIV.setVisibility(View.GONE);
    }

    /**
     * Presenter calls to showLoading and showError leave the screen as it is.
     */
    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void showError(String msg) {

    }

    @Override
    public void update2loadData(String[] params, Object obj) {
        datas = (ThreadBean) obj;
        // params[1] selects between replacing the list for a pull refresh and appending for
        // load-more.
        String refreshType = params[1];
        if (refreshType.equals(TYPE_PULLREFRESH)) {
            // An empty page empties the list and swaps the loading image for the no-data image.
            // hideLoading is then skipped, so that image stays visible, and the pull handler is set
            // up so the user can pull again.
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
                mCircleAdapter.setDatas(datas.getCircleItems());
                mBookends.notifyDataSetChanged();
                animationIV.setImageResource(R.mipmap.app_nodata);
                animationIV.setVisibility(View.VISIBLE);
                onRefreshEvent();
                return;
            }
            // Only a non-empty first page is written to the cache, so judgeNetWork shows the
            // latest first page when offline.
            mCircleAdapter.setDatas(datas.getCircleItems());
            Gson gson = new Gson();
            String json = gson.toJson(datas.getCircleItems());
            WriteFile.WriteFile(getContext(), json, "homeDatas");
        } else if (refreshType.equals(TYPE_UPLOADREFRESH)) {
            // Appends in place to the list held by the adapter, so only notifications are needed
            // afterwards.
            List<CircleItem> list = mCircleAdapter.getDatas();
            list.addAll(datas.getCircleItems());
        }
        mCircleAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        onRefreshEvent();
    }

    @Override
    public void update2addData(String[] params, Object obj) {
        // params[0] names the action and params[1] is the data position of the changed post. For
        // collects and likes a null result returns with nothing changed.
        switch (params[0]) {
            case "addCollect":  //收藏成功，刷新数据列表
                Collect collect = (Collect) obj;
                if (collect == null) return;
                // params[1] is a data position without headers. Bookends needs getHeaderCount()
                // added, while the inner adapter is notified with the raw position.
                int collectPosition = Integer.parseInt(params[1]);
                // Adds the new collect to the post's collect list, then refreshes that row in both
                // adapters.
                List<Collect> collects = mCircleAdapter.getDatas().get(collectPosition).getCollect();
                collects.add(collect);
                mCircleAdapter.notifyItemChanged(collectPosition);
                mBookends.notifyItemChanged(collectPosition + mBookends.getHeaderCount());
                break;
            case "addFavort": //点赞成功，刷新数据列表
                FavortItem addItem = (FavortItem) obj;
                if (addItem == null) return;
                int favortPosition = Integer.parseInt(params[1]);
                // Adds the new like to the post's liker list, then refreshes that row in both
                // adapters.
                List<FavortItem> favortItems = mCircleAdapter.getDatas().get(favortPosition).getFavorters();
                favortItems.add(addItem);
                mCircleAdapter.notifyItemChanged(favortPosition);
                mBookends.notifyItemChanged(favortPosition + mBookends.getHeaderCount());
                //如果不是本人的话，就给他发一条消息提醒一下
                if (!addItem.getToFavortUser().getId().equals(SharedUtils.getUserPhone(getContext()))) {
                    Conversation conversation = JMessageClient.getSingleConversation(addItem.getToFavortUser().getId(), "YOUR_JMESSAGE_APPKEY");
                    if (conversation == null) {
                        conversation = Conversation.createSingleConversation(addItem.getToFavortUser().getId(), "YOUR_JMESSAGE_APPKEY");
                    }
                    Message message = conversation.createSendMessage(new TextContent("点赞了您的帖子"));
                    JMessageClient.sendMessage(message);
                }
                break;
            case "addComment": //有人评论，刷新数据列表
                CommentItem commentItem = (CommentItem) obj;
                if (commentItem != null) {
                    int position = Integer.parseInt(params[1]);
                    // Appends the saved comment to the post's comment list so it shows without a
                    // reload.
                    List<CommentItem> commentItems = mCircleAdapter.getDatas().get(position).getComments();
                    commentItems.add(commentItem);
                    mCircleAdapter.notifyItemChanged(position);
                    mBookends.notifyItemChanged(position + mBookends.getHeaderCount());
                }
                // The input is cleared even when the presenter returned no comment.
                editText.setText("");
                break;
        }
    }

    @Override
    public void update2delData(String[] params, Object obj) {
        // Each branch searches linearly, removes only the first match, notifies and returns; when
        // nothing matches, no notification is sent.
        switch (params[0]) {
            case "deleteCollect": //取消收藏，刷新数据列表
                int collectPosition = Integer.parseInt(params[1]);
                List<Collect> delCollects = mCircleAdapter.getDatas().get(collectPosition).getCollect();
                String delCollectThreadid = params[2];
                String usePhone = params[3];
                for (int i = 0; i < delCollects.size(); i++) {
                    // A collect is matched on both the user phone in params[3] and the thread id
                    // in params[2].
                    if (usePhone.equals(delCollects.get(i).getUserid()) && delCollectThreadid.equals(delCollects.get(i).getThreadid())) {
                        delCollects.remove(i);
                        mCircleAdapter.notifyItemChanged(collectPosition);
                        mBookends.notifyItemChanged(collectPosition + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;
            case "deleteFavort": //取消点赞，刷新数据列表
                int favortPosition = Integer.parseInt(params[1]);
                List<FavortItem> delFavortItems = mCircleAdapter.getDatas().get(favortPosition).getFavorters();
                String delFavortItemId = params[2];
                for (int i = 0; i < delFavortItems.size(); i++) {
                    // A like is matched on its id in params[2].
                    if (delFavortItemId.equals(delFavortItems.get(i).getId())) {
                        delFavortItems.remove(i);
                        mCircleAdapter.notifyItemChanged(favortPosition);
                        mBookends.notifyItemChanged(favortPosition + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;
            case "deleteComment": //删除评论，刷新数据列表
                int commentPosition = Integer.parseInt(params[1]);
                List<CommentItem> delCommentItems = mCircleAdapter.getDatas().get(commentPosition).getComments();
                String delCommentItemId = params[2];
                for (int i = 0; i < delCommentItems.size(); i++) {
                    // A comment is matched on its id in params[2].
                    if (delCommentItemId.equals(delCommentItems.get(i).getId())) {
                        delCommentItems.remove(i);
                        mCircleAdapter.notifyItemChanged(commentPosition);
                        mBookends.notifyItemChanged(commentPosition + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;
            // The post is found by its id in params[2], while the notifications use the position
            // from params[1].
            case "deleteCircle":
                int delPosition = Integer.parseInt(params[1]);
                String delCircleItemId = params[2];
                List<CircleItem> delCircleItems = mCircleAdapter.getDatas();
                for (int i = 0; i < delCircleItems.size(); i++) {
                    if (delCircleItemId.equals(delCircleItems.get(i).getId())) {
                        delCircleItems.remove(i);
                        // Lowering the total keeps the load-more page check in step with the posts
                        // that are left.
                        datas.setCount(datas.getCount() - 1);
                        mCircleAdapter.notifyItemRemoved(delPosition);
                        //刷新被移除item后面的所有item的位置，防止下标出现问题
                        mCircleAdapter.notifyItemRangeChanged(delPosition, mCircleAdapter.getItemCount() - delPosition);
                        //外层带头部的适配器同样刷新
                        mBookends.notifyItemRemoved(delPosition + mBookends.getHeaderCount());
                        // The count is the inner remaining items from delPosition, the rows that
                        // follow the removed one.
                        mBookends.notifyItemRangeChanged(delPosition + mBookends.getHeaderCount(), mCircleAdapter.getItemCount() - delPosition);
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void update2updateData(String[] params, Object obj) {
        switch (params[0]) {
            case "showEditTextBody":
                // obj is the comment target when opening and null when closing. Measuring here,
                // before the keyboard appears, gives the layout listener its heights in time.
                commentConfig = (CommentConfig) obj;
                int visibility = Integer.parseInt(params[1]);
                edittextbody.setVisibility(visibility);
                measureCircleItemHighAndCommentItemOffset(commentConfig);
                if (View.VISIBLE == visibility) {
                    editText.requestFocus();
                    //弹出键盘
                    CommonUtils.showSoftInput(editText.getContext(), editText);
                } else if (View.GONE == visibility) {
                    //隐藏键盘
                    CommonUtils.hideSoftInput(editText.getContext(), editText);
                }
                break;
            case "clickPraise":
                // params[1] to params[3] carry the tapped user's id, name and avatar URL to
                // MyTopicActivity.
                Intent intent = new Intent(getContext(), MyTopicActivity.class);
                intent.putExtra("userid", params[1]);
                intent.putExtra("username", params[2]);
                intent.putExtra("headUrl", params[3]);
                startActivity(intent);
                break;
        }
    }

    /**
     * 返回Recycleview的滚动距离，第一项不可见时返回-1
     */
    public int getScollYDistance() {
        // Row heights vary, so a distance is worked out only while the first row is on screen; its
        // top is above the list by the scrolled amount, for example a top of -120 returns 120.
        int position = gridLayoutManager.findFirstVisibleItemPosition();
        if (position != 0) {
            return -1;
        }
        View firstVisiableChildView = gridLayoutManager.findViewByPosition(position);
        return -firstVisiableChildView.getTop();
    }

    /**
     * 测量要操作的那一条数据
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
            return;
        // getChildAt indexes only attached views, so the adapter position is converted by
        // subtracting the first visible position. Example: post 2 after three headers with first
        // visible 4 gives child index 1.
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = gridLayoutManager.getChildAt(commentConfig.circlePosition + mBookends.getHeaderCount() - firstPosition);
        // If the post is off screen, the height from the last measurement is kept.
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
        if (commentConfig.commentType == CommentConfig.Type.REPLY && selectCircleItem != null) {
            //回复评论的情况
            CommentListView commentLv = selectCircleItem.findViewById(R.id.commentList);
            if (commentLv != null) {
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    //选择的commentItem距选择的CircleItem底部的距离
                    selectCommentItemOffset = 0;
                    View parentView;
                    // Walks up from the comment view, adding the gap between each view's bottom
                    // and its parent's height until the post's root view is reached. Example: a
                    // comment bottom at 300 in a 400-high list adds 100, and that list's bottom at
                    // 500 in a 560-high post adds 60, giving 160.
                    do {
                        int subItemBottom = selectCommentItem.getBottom();
                        parentView = (View) selectCommentItem.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                        }
                        selectCommentItem = parentView;
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single EventBus registration made on the first onCreateView.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(SelectEvent selectEvent) {
        // A selection event reloads the first page as a pull refresh, replacing the list.
        page=1;
        mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_PULLREFRESH, String.valueOf(page)});
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent networkEvent) {
        // "noNet" shows the prompt that opens system settings; any other type hides it and reloads
        // the first page.
        if (networkEvent.getNetType().equals("noNet")) { //没网显示
            networkPrompt.setVisibility(View.VISIBLE);
        }else{ //有网隐藏
            networkPrompt.setVisibility(View.GONE);
            page=1;
            mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_PULLREFRESH,String.valueOf(page)});
        }

    }
    @Subscribe
    public void onMessageEvent(LoginEvent loginEvent) {
        // A login event also reloads the first page, replacing the list.
        page=1;
        mActionPresenter.loadData(new String[]{"HomeFragment", TYPE_PULLREFRESH, String.valueOf(page)});
    }
}

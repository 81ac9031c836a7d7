/*
 * Shows one thread with its author header, likes, photos and a paged list of comments, and lets
 * the signed-in user like, collect, comment on, reply to or delete it. onCreate attaches an
 * ActionPresenter and asks it for page 1, and the presenter answers through the IActionView
 * callbacks, which fill the header view and the ThreadAdapter that Bookends wraps so the header
 * sits above the comments. Every request and callback carries a string array whose first element
 * names the action; for loads the second element picks replace or append. The loaded CircleItem is
 * held in one field that the header, the click handlers and the paging check all read. Likes and
 * replies also send a short text message to the other user through JMessageClient, and each add or
 * delete callback posts a LoginEvent on EventBus.
 */
package com.talnorex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.ThreadAdapter;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.PhotoInfo;
import com.talnorex.bean.circleBean.User;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.CommonUtils;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;
import com.talnorex.widgets.MultiImageView;
import com.talnorex.widgets.PraiseListView;
import com.talnorex.widgets.selectabletext.SelectableTextView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the presenter's view and as the shared click listener for the header's like and
 * comment buttons and the send button.
 */
public class ThreadActivity extends AppCompatActivity implements IActionView, View.OnClickListener {

    private ImageView animation, iv_userhead_head, sendIv, iv_header_left;
    private AnimationDrawable animationDrawable;
    private GridLayoutManager gridLayoutManager;
    private Bookends<ThreadAdapter> mBookends;
    private ActionPresenter mActionPresenter;
    private TextView tv_publishtime_head, tv_username_head, btn_favor, btn_comment, tv_collect_head;
    private SelectableTextView contentText_head;
    private ThreadAdapter mThreadAdapter;
    /**
     * The thread from the latest update2loadData call, replaced on every load including load-more
     * pages, so its comment list holds only the newest page while the adapter keeps the
     * accumulated list.
     */
    private CircleItem datas;
    private View headView;
    private PraiseListView praiseListView;
    private LinearLayout mainHeader, edittextbody;
    private RelativeLayout bodyLayout, networkPrompt;
    private EditText editText;
    /**
     * Read from the "threadid" intent extra in initView and sent with every load, like and comment
     * request.
     */
    private String threadid;
    private MultiImageView multiImagView;
    private RecyclerView rv_thread;
    /**
     * Whether the thread had likes when the header was last bound; deleteFavort hides the like
     * list only when this is false.
     */
    private boolean hasFavort;
    /**
     * Target of the next comment, set through showEditTextBody; null means a public comment on the
     * thread.
     */
    private CommentConfig commentConfig;
    /**
     * One-based comment page, reset to 1 by onCreate and by pull refresh and raised by each
     * pull-up.
     */
    private int page;
    /**
     * Second element of a load request: update2loadData replaces the comment list for the first
     * value and appends to it for the second.
     */
    private static final String TYPE_PULLREFRESH = "1", TYPE_UPLOADREFRESH = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, which hands it to the adapter; initView in
        // turn sets threadid, so it must run before the first load.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        initView();
        page = 1;
        // Load array layout: caller name, load type, thread id, page number as text.
        mActionPresenter.loadData(new String[]{"ThreadActivity", TYPE_PULLREFRESH, threadid, String.valueOf(page)});
    }

    private void initView() {

        Utils.setStatusBarTransparent(this);

        // Read before the layout is set; getStringExtra gives null when the extra is absent, and
        // that null is then sent with each request.
        threadid = getIntent().getStringExtra("threadid");
        setContentView(R.layout.activity_thread);
        mainHeader = findViewById(R.id.ll_header_content);
        ((TextView) findViewById(R.id.tv_header_title)).setText(R.string.threadInfo);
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
        // The loading animation keeps running until update2loadData calls hideLoading after a
        // successful load.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();

        rv_thread = findViewById(R.id.rv_thread);
        rv_thread.setHasFixedSize(true);
        rv_thread.setNestedScrollingEnabled(false);
        // A single-column grid, so every row is one span wide.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rv_thread.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows of Bookends take the whole span count, other rows one
                // span; with one column both branches return 1.
                return ((mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position)))
                        ? gridLayoutManager.getSpanCount() : 1);
            }
        });
        // Any touch on the list hides the keyboard through showEditTextBody with GONE and a null
        // config, which also clears commentConfig; returning false lets the list still scroll.
        rv_thread.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String[] strings = new String[2];
                strings[0] = "showEditTextBody";
                strings[1] = String.valueOf(View.GONE);
                update2updateData(strings, null);
                return false;
            }
        });
        /**
         * 填充适配器
         */
        mThreadAdapter = new ThreadAdapter(ThreadActivity.this);
        mThreadAdapter.setActionPresenter(mActionPresenter);

        // Inflated with no parent and kept hidden until a load returns a thread with an id.
        headView = LayoutInflater.from(ThreadActivity.this).inflate(R.layout.item_threadhead, null);
        headView.setVisibility(View.GONE);
        iv_userhead_head = headView.findViewById(R.id.iv_userhead_head);
        tv_username_head = headView.findViewById(R.id.tv_username_head);
        tv_publishtime_head = headView.findViewById(R.id.tv_publishtime_head);
        tv_collect_head = headView.findViewById(R.id.tv_collect_head);

        contentText_head = headView.findViewById(R.id.contentText_head);
        multiImagView = headView.findViewById(R.id.multiImagView);
        praiseListView = headView.findViewById(R.id.praiseListView);
        btn_favor = headView.findViewById(R.id.btn_favor);
        btn_favor.setOnClickListener(this);
        btn_comment = headView.findViewById(R.id.btn_comment);
        btn_comment.setOnClickListener(this);

        // Bookends puts headView ahead of the adapter's rows, so a comment at adapter position p
        // is row p plus the header count in the list.
        mBookends = new Bookends<>(mThreadAdapter);
        mBookends.addHeader(headView);
        rv_thread.setAdapter(mBookends);

        edittextbody = findViewById(R.id.editTextBodyLl);
        // The comment input stays hidden until a thread loads.
        edittextbody.setVisibility(View.GONE);
        editText = findViewById(R.id.circleEt);
        sendIv = findViewById(R.id.sendIv);
        sendIv.setOnClickListener(this);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send does what the send button does.
                onClick(sendIv);
                // Returning false does not consume the editor action.
                return false;
            }
        });

        setViewTreeObserver();
    }

    /**
     * Pads the bottom of bodyLayout by the height the soft keyboard covers so the input bar stays
     * above it.
     */
    private void setViewTreeObserver() {
        bodyLayout = findViewById(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getContext().getResources().getDisplayMetrics().heightPixels;
                // Screen height minus the bottom of the visible frame, plus 70 px; e.g. a 1920 px
                // screen gives 70 with no keyboard and 890 when the keyboard raises the frame
                // bottom to 1100.
                int heightDifference = screenHeight - r.bottom + 70;

                if (heightDifference != 0) {
                    // Padding is set only when it differs, because setPadding requests a new
                    // layout and this listener fires on every global layout pass.
                    if (bodyLayout.getPaddingBottom() != heightDifference) {
                        bodyLayout.setPadding(0, 0, 0, heightDifference);
                    }

                } else {

                    if (bodyLayout.getPaddingBottom() != 0) {
                        bodyLayout.setPadding(0, 0, 0, 0);
                    }
                }

            }
        });
    }

    /**
     * Sets up pull-to-refresh with StoreHouse header and footer views: pulling down reloads page 1
     * and pulling up fetches the next page. update2loadData calls it after each load.
     */
    private void onRefreshEvent() {
        final PtrFrameLayout ptrFrameLayout;
        ptrFrameLayout = findViewById(R.id.store_house_ptr_frame);

        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));

        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        // The header takes 1500 ms to close after a refresh completes.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));

        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);

        // BOTH enables pull-down refresh and pull-up load more on the same frame.
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);

        ptrFrameLayout.setPtrHandler(new PtrHandler2() {
            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
                // Defers to the library's default check of whether the content can be pulled up.
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Pages hold 10 comments: page 3 is fetched only when 20 is below the comment
                // count; with 25 comments page 3 loads, while page 4 gives 30, which is not below
                // 25, so the toast shows instead.
                page++;
                if ((page - 1) * 10 < datas.getCommentCount()) {
                    mActionPresenter.loadData(new String[]{"ThreadActivity", TYPE_UPLOADREFRESH, threadid, String.valueOf(page)});
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // The frame closes after a fixed 1500 ms, whether or not the presenter has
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
                // The title bar is hidden while refreshing and shown again when the frame closes
                // 1500 ms later.
                mainHeader.setVisibility(View.GONE);
                page = 1;
                mActionPresenter.loadData(new String[]{"ThreadActivity", TYPE_PULLREFRESH, threadid, String.valueOf(page)});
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
    public void showError(String str) {

    }

    @Override
    public void showLoading(String str) {

    }

    /**
     * Stops the frame animation and removes the loading view.
     */
    @Override
    public void hideLoading() {
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    /**
     * Stores the loaded thread, then fills or extends the list depending on the load type in
     * params[1].
     */
    @Override
    public void update2loadData(String[] params, Object datas) {
        this.datas = (CircleItem) datas;
        if (params[1].equals(TYPE_PULLREFRESH)) {
            // A null id marks a deleted thread: the loading image is swapped and the method
            // returns before hideLoading and onRefreshEvent, so the input, header and refresh
            // gestures stay off.
            if (this.datas.getId() == null) {
                ToastUtil.showInCenter("没有数据，帖子已删除。");
                animation.setImageResource(R.mipmap.app_nodata);
                return;
            }
            edittextbody.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
            // Binds the header before the comments so the like list and photos reflect this load.
            initHeadView();
            mThreadAdapter.setDatas(this.datas.getComments());
            // Gives the adapter the author id so it can tell the author's comments and actions
            // apart.
            mThreadAdapter.setCircleUserId(this.datas.getUser().getId());
        } else if (params[1].equals(TYPE_UPLOADREFRESH)) {//加载更多评论
            // Appends the new page to the list the adapter already holds.
            mThreadAdapter.getDatas().addAll((this.datas.getComments()));
        }
        // Both adapters are notified because Bookends passes the wrapped adapter's rows on with an
        // offset.
        mThreadAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        // Runs the refresh setup again after every load, so handlers are installed once data
        // exists for the paging check.
        onRefreshEvent();
    }

    /**
     * Applies the result of an add; params[0] is the action name the presenter echoes back.
     */
    @Override
    public void update2addData(String[] params, Object datas) {
        switch (params[0]) {
            case "addFavort":
                FavortItem favortItem = (FavortItem) datas;
                // Adds the new like to the thread's likes and shows the like list even if it was
                // hidden.
                this.datas.getFavorters().add(favortItem);
                praiseListView.setDatas(this.datas.getFavorters());
                praiseListView.setVisibility(View.VISIBLE);
                // The liked user is notified unless it is the current user, whose id is the stored
                // phone.
                if (!favortItem.getToFavortUser().getId().equals(SharedUtils.getUserPhone(ThreadActivity.this))) {
                    // Reuses the single conversation with that user if one exists, otherwise
                    // creates it, then sends the text.
                    Conversation conversation = JMessageClient.getSingleConversation(favortItem.getToFavortUser().getId(), "YOUR_JPUSH_APP_KEY");
                    Message message;
                    if (conversation == null) {
                        conversation = Conversation.createSingleConversation(favortItem.getToFavortUser().getId(), "YOUR_JPUSH_APP_KEY");
                        message = conversation.createSendMessage(new TextContent("点赞了您的帖子"));
                    } else {
                        message = conversation.createSendMessage(new TextContent("点赞了您的帖子"));
                    }
                    JMessageClient.sendMessage(message);
                }
                break;
            case "addComment":
                CommentItem commentItem = (CommentItem) datas;
                // The new comment goes to the top of the list; scrolling to row 1 shows it because
                // row 0 is the header.
                this.mThreadAdapter.getDatas().add(0, commentItem);
                this.mThreadAdapter.notifyItemInserted(0);
                this.rv_thread.scrollToPosition(1);
                this.mThreadAdapter.notifyDataSetChanged();
                this.mBookends.notifyDataSetChanged();
                editText.setText("");
                // Clears the input and hides the keyboard; the null config also resets the next
                // comment to public.
                update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                break;
            case "addCollect":
                tv_collect_head.setText("取消收藏");
                break;
        }
        // Posted after every add action, including names no case matches.
        EventBus.getDefault().post(new LoginEvent("login"));
    }

    /**
     * Applies the result of a delete; the action name is in params[0].
     */
    @Override
    public void update2delData(String[] params, Object datas) {
        switch (params[0]) {
            case "deleteCircle":
                // The thread itself is gone, so the screen closes.
                finish();
                break;
            case "deleteComment":
                // params[1] is the adapter position and params[2] the comment id; the comment is
                // found by id, and the position is used only for the change notices.
                int position = Integer.parseInt(params[1]);
                String commentId = params[2];
                List<CommentItem> commentItems = mThreadAdapter.getDatas();
                for (int i = 0; i < commentItems.size(); i++) {
                    if (commentId.equals(commentItems.get(i).getId())) {
                        commentItems.remove(i);
                        // Keeps the comment count in step with the list so the page check in
                        // onLoadMoreBegin stays right.
                        this.datas.setCommentCount(this.datas.getCommentCount() - 1);
                        this.mThreadAdapter.notifyItemRemoved(position);
                        //这个是有头部的情况下删除更新
                        this.mBookends.notifyItemRemoved(position + mBookends.getHeaderCount());
                        // Rows after the removed one are rebound so their bound positions shift
                        // down; e.g. with one header and position 2, list row 3 is removed and
                        // rows from 3 on are refreshed.
                        this.mThreadAdapter.notifyItemRangeChanged(position,
                                this.mThreadAdapter.getItemCount() - position);
                        this.mBookends.notifyItemRangeChanged(position + mBookends.getHeaderCount(),
                                this.mThreadAdapter.getItemCount() - position);
                        // Only the first comment with a matching id is removed.
                        break;
                    }
                }
                break;
            case "deleteFavort":
                // Removes the like whose id is params[2] and rebinds the like list.
                List<FavortItem> items = this.datas.getFavorters();
                String favorId = params[2];
                for (int i = 0; i < items.size(); i++) {
                    if (favorId.equals(items.get(i).getId())) {
                        items.remove(i);
                        praiseListView.setDatas(items);
                        if (!hasFavort)     //之前没有点赞，就隐藏点赞列表
                            praiseListView.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            case "deleteCollect":
                // Label text doubles as the collect state, so it must match the text the header
                // click handler compares.
                tv_collect_head.setText("收藏");
                break;
        }
        EventBus.getDefault().post(new LoginEvent("login"));
    }

    /**
     * Handles UI-only requests: showing or hiding the comment input, and opening a liker's
     * profile.
     */
    @Override
    public void update2updateData(String[] params, Object datas) {
        switch (params[0]) {
            case "showEditTextBody":
                // The passed config always replaces the stored one, so a null config from a list
                // touch or a finished comment clears it.
                commentConfig = (CommentConfig) datas;
                // View.VISIBLE opens the keyboard and View.GONE closes it. Any other value only
                // stores the config. A null config here is replaced with a PUBLIC
                // one on the next send.
                boolean showEditBox = Integer.parseInt(params[1]) == View.VISIBLE;
                if (showEditBox) {
                    editText.requestFocus();
                    // 弹出键盘
                    CommonUtils.showSoftInput(editText.getContext(), editText);
                } else if (View.GONE == Integer.parseInt(params[1])) {
                    // 隐藏键盘
                    CommonUtils.hideSoftInput(editText.getContext(), editText);
                }
                break;
            case "clickPraise":
                // params[1] to params[3] are the user's id, name and avatar URL, passed as extras
                // to MyTopicActivity.
                String userId = params[1];
                String userName = params[2];
                String headUrl = params[3];
                Intent intent = new Intent(this, MyTopicActivity.class);
                intent.putExtra("userid", userId);
                intent.putExtra("username", userName);
                intent.putExtra("headUrl", headUrl);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds the header from the loaded thread: avatar, name, time, text, collect or delete label,
     * like list and photo grid. It runs again on each pull refresh.
     */
    private void initHeadView() {
        // Loads the author avatar with Glide, caching on disk, showing a plain color until loaded
        // and rounding it with GlideRoundTransform.
        Glide.with(this).load(datas.getUser().getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).transform(new GlideRoundTransform(this)).into(iv_userhead_head);
        // Tapping the avatar or the name opens the author's topic page with the same three extras.
        iv_userhead_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreadActivity.this, MyTopicActivity.class);
                intent.putExtra("userid", datas.getUser().getId());
                intent.putExtra("username", datas.getUser().getName());
                intent.putExtra("headUrl", datas.getUser().getHeadUrl());
                startActivity(intent);
            }
        });
        tv_username_head.setText(datas.getUser().getName());
        tv_username_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreadActivity.this, MyTopicActivity.class);
                intent.putExtra("userid", datas.getUser().getId());
                intent.putExtra("username", datas.getUser().getName());
                intent.putExtra("headUrl", datas.getUser().getHeadUrl());
                startActivity(intent);
            }
        });
        tv_publishtime_head.setText(datas.getCreateTime());
        contentText_head.setText(datas.getContent());

        // The author (by id, the stored phone) gets "删除" (delete) in place of collect or uncollect.
        if (datas.getUser().getId().equals(SharedUtils.getUserPhone(ThreadActivity.this))) {
            tv_collect_head.setText("删除");
        } else if (!datas.getCurUserCollect(SharedUtils.getUserPhone(ThreadActivity.this), datas.getId()).isEmpty()) {
            tv_collect_head.setText("取消收藏");
        } else {
            tv_collect_head.setText("收藏");
        }
        tv_collect_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen by the current label, so the three texts set above and in
                // the add and delete callbacks must match exactly.
                if (tv_collect_head.getText().equals("取消收藏")) {
                    // Collect array layout: action, 0, thread id, user phone.
                    String[] collect = {"deleteCollect", String.valueOf(0), datas.getId(), SharedUtils.getUserPhone(ThreadActivity.this)};
                    mActionPresenter.delData(collect);
                } else if (tv_collect_head.getText().equals("收藏")) {
                    // A null stored phone means nobody is signed in.
                    if (SharedUtils.getUserPhone(ThreadActivity.this) == null) {
                        ToastUtil.showInCenter("登录之后才能收藏帖子");
                        return;
                    }
                    String[] collect = {"addCollect", String.valueOf(0), datas.getId(), SharedUtils.getUserPhone(ThreadActivity.this)};
                    mActionPresenter.addData(collect, null);
                } else {//删除自己的发帖。
                    if (mActionPresenter != null) {
                        // Deleting one's own thread asks for confirmation first; a successful
                        // deleteCircle closes the screen through update2delData.
                        new AlertDialog.Builder(ThreadActivity.this).setTitle("确定删除吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (mActionPresenter != null) {
                                            String[] strings = {"deleteCircle", String.valueOf(0), datas.getId()};
                                            mActionPresenter.delData(strings);
                                        }
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                }
            }
        });

        // Snapshot used later by deleteFavort to decide whether to hide the like list.
        hasFavort = datas.hasFavort();
        final List<FavortItem> favortDatas = datas.getFavorters();
        if (hasFavort) {
            // The click listener picks the liker at the tapped index of the list taken at bind
            // time and opens their topic page.
            praiseListView.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                @Override
                public void onClick(int position) {
                    String userName = favortDatas.get(position).getUser().getName();
                    String userid = favortDatas.get(position).getUser().getId();
                    String headUrl = favortDatas.get(position).getUser().getHeadUrl();
                    Intent intent = new Intent(ThreadActivity.this, MyTopicActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("username", userName);
                    intent.putExtra("headUrl", headUrl);
                    startActivity(intent);
                }
            });
            praiseListView.setDatas(favortDatas);
            praiseListView.setVisibility(View.VISIBLE);
        } else {
            praiseListView.setVisibility(View.GONE);
        }

        final List<PhotoInfo> photos = datas.getPhotos();
        final List<String> photoUrls = new ArrayList<>();
        // A null photo list is treated as empty, which hides the grid.
        if (photos != null) {
            for (PhotoInfo photo : photos) {
                photoUrls.add(photo.url);
            }
        }
        if (photoUrls.size() > 0) {
            multiImagView.setVisibility(View.VISIBLE);
            multiImagView.setList(photoUrls);
            multiImagView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The tapped image's measured size is handed to the pager along with all URLs
                    // and the tapped index.
                    ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(
                            view.getMeasuredWidth(), view.getMeasuredHeight());
                    ImagePagerActivity.startImagePagerActivity(ThreadActivity.this, photoUrls, position, imageSize);
                }
            });
        } else {
            multiImagView.setVisibility(View.GONE);
        }
    }

    /**
     * Shared handler for the like button, the comment button and the send button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_header_left:
                finish();
                break;
            case R.id.btn_favor:
                // A null stored phone means nobody is signed in; likes need a signed-in user.
                if (SharedUtils.getUserPhone(ThreadActivity.this) == null) {
                    ToastUtil.showInCenter("登录之后才能点赞");
                    return;
                }
                // A non-empty like id by the current user means this tap removes that like;
                // otherwise a new like is sent.
                String favortId = datas.getCurUserFavortId(SharedUtils.getUserPhone(ThreadActivity.this));
                if (!TextUtils.isEmpty(favortId)) {
                    //已点赞，取消点赞
                    String[] strings = {"deleteFavort", String.valueOf(0), favortId};
                    mActionPresenter.delData(strings);
                } else {
                    // Like array layout: action, 0, thread id; the map carries the new like as a
                    // JSON part named "FavortItem".
                    String[] strings = {"addFavort", String.valueOf(0), threadid};
                    FavortItem favortItem = createFavortItem();
                    HashMap<String, RequestBody> map = new HashMap<>();
                    String json = new Gson().toJson(favortItem);
                    map.put("FavortItem", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
                    mActionPresenter.addData(strings, map);
                }
                break;
            case R.id.btn_comment:
                if (SharedUtils.getUserPhone(ThreadActivity.this) == null) {
                    ToastUtil.showInCenter("登录之后才能评论");
                    return;
                }
                // Only a user whose VIP flag is "1" or the thread's author may comment; e.g. a
                // user with flag "0" on someone else's thread gets the toast.
                if (!SharedUtils.getUserIsVIP(this).equals("1") && !(SharedUtils.getUserPhone(ThreadActivity.this).equals(datas.getUser().getId()))) {
                    ToastUtil.showInCenter("仅认证律师和本帖咨询者具有回复权限");
                    break;
                }
                // Builds a public comment config for this thread and opens the input with the
                // keyboard.
                CommentConfig config = new CommentConfig();
                config.commentType = CommentConfig.Type.PUBLIC;
                config.id = datas.getId();
                update2updateData(new String[]{"showEditTextBody", String.valueOf(View.VISIBLE)}, config);
                break;
            case R.id.sendIv:
                if (SharedUtils.getUserPhone(ThreadActivity.this) == null) {
                    ToastUtil.showInCenter("登录之后才能评论");
                    return;
                }

                if (mActionPresenter != null) {
                    // Input is trimmed, so whitespace-only text counts as empty and is rejected.
                    String content = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showInCenter("评论内容不能为空...");
                        return;
                    }
                    HashMap<String, RequestBody> map = new HashMap<>();
                    CommentItem commentItem = new CommentItem();
                    // The client assigns a random UUID and a date-only creation time to the
                    // comment before sending it.
                    commentItem.setId(UUID.randomUUID().toString());
                    commentItem.setUser(new User(SharedUtils.getUserPhone(ThreadActivity.this), SharedUtils.getUserName(ThreadActivity.this), SharedUtils.getHeadUrl(ThreadActivity.this)));
                    commentItem.setContent(content);
                    commentItem.setCreateTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
                    //评论的是主贴还是评论贴
                    if (commentConfig == null) {
                        CommentConfig publicConfig = new CommentConfig();
                        publicConfig.commentType = CommentConfig.Type.PUBLIC;
                        commentConfig = publicConfig;
                    }
                    // A reply targets the user in the config; a public comment targets the thread
                    // author. Either target is notified unless it is the current user.
                    if (commentConfig.commentType.equals(CommentConfig.Type.REPLY)) {
                        commentItem.setToReplyUser(commentConfig.replyUser);
                        if (!commentConfig.replyUser.getId().equals(SharedUtils.getUserPhone(ThreadActivity.this))) {
                            Conversation conversation = JMessageClient.getSingleConversation(commentConfig.replyUser.getId(), "YOUR_JPUSH_APP_KEY");
                            Message message;
                            if (conversation == null) {
                                conversation = Conversation.createSingleConversation(commentConfig.replyUser.getId(), "YOUR_JPUSH_APP_KEY");
                                message = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                            } else {
                                message = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                            }
                            JMessageClient.sendMessage(message);
                        }
                    } else {
                        commentItem.setToReplyUser(datas.getUser());
                        if (!datas.getUser().getId().equals(SharedUtils.getUserPhone(ThreadActivity.this))) {
                            Conversation conversation = JMessageClient.getSingleConversation(datas.getUser().getId(), "YOUR_JPUSH_APP_KEY");
                            Message message;
                            if (conversation == null) {
                                conversation = Conversation.createSingleConversation(datas.getUser().getId(), "YOUR_JPUSH_APP_KEY");
                                message = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                            } else {
                                message = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                            }
                            JMessageClient.sendMessage(message);
                        }
                    }
                    // The request carries the comment as a JSON part and the thread id as a
                    // form-data part.
                    String json = new Gson().toJson(commentItem);
                    map.put("CommentItem", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
                    map.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), threadid));
                    String[] strings = new String[2];
                    strings[0] = "addComment";
                    // The config's circlePosition goes to the presenter as the second array
                    // element.
                    strings[1] = String.valueOf(commentConfig.circlePosition);
                    mActionPresenter.addData(strings, map);
                }
                // After a send the config is reset to a public comment on this thread and the
                // keyboard is hidden; this runs even when the presenter is null.
                commentConfig.commentType = CommentConfig.Type.PUBLIC;
                commentConfig.id = datas.getId();
                update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, commentConfig);
                break;
        }
    }

    /**
     * Builds a like from the stored user's phone, name and avatar, aimed at the thread author,
     * with a random UUID id and a date-only creation time.
     */
    private FavortItem createFavortItem() {
        FavortItem favortItem = new FavortItem();
        favortItem.setId(UUID.randomUUID().toString());
        favortItem.setUser(new User(SharedUtils.getUserPhone(ThreadActivity.this), SharedUtils.getUserName(ThreadActivity.this), SharedUtils.getHeadUrl(ThreadActivity.this)));
        favortItem.setToFavortUser(datas.getUser());
        favortItem.setCreateTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
        return favortItem;
    }
}

/*
 * Shows the posts of one topic category in a RecyclerView, loads them page by page through
 * ActionPresenter, and applies each result through the IActionView callbacks. onCreate attaches
 * the presenter, builds the views and requests page 1. update2loadData replaces or appends items
 * and only then wires up pull-to-refresh. Likes, comments, collects and deletes come back through
 * update2addData and update2delData, which edit the adapter's lists in place and notify both the
 * inner adapter and its header-shifted Bookends wrapper. A global layout listener measures the
 * soft keyboard so the tapped post scrolls above the comment bar. EventBus events reload page 1.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.CircleAdapter;
import com.talnorex.bean.Collect;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.CommonUtils;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;
import com.talnorex.widgets.CommentListView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicDetailsActivity extends AppCompatActivity implements IActionView {

    /**
     * Load-type codes sent as params[1] to loadData and echoed back into update2loadData: "1"
     * replaces the list, "2" appends the returned page to it.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";

    /**
     * Both values come from the launching Intent and are sent with every load request; category
     * also becomes the header title, and both are forwarded to PublishThreadActivity.
     */
    private String category;
    private String maincategory;

    /**
     * Target of the comment being typed, set by update2updateData("showEditTextBody"). Hiding the
     * bar stores the null passed with it, so readers must expect null.
     */
    private CommentConfig commentConfig;
    private LinearLayout edittextbody;
    private EditText editText;
    private ImageView sendIv;
    private RecyclerView rv_topics;
    private CircleAdapter mCircleAdapter;

    /**
     * 测量CircleItem高度，以及点击的评论Item底部到CircleItem底部距离
     */
    private int selectCircleItemH;
    /**
     * When replying to a comment, this holds the summed gap from the tapped comment's bottom up
     * through its ancestor views to the post item's bottom. It is added to the scroll offset so
     * that the comment, not the post, lines up above the bar.
     */
    private int selectCommentItemOffset;

    /**
     * screenHeight, editTextBodyHeight and currentKeyboardH are captured in onGlobalLayout
     * whenever the keyboard height changes, and getListviewOffset consumes them.
     */
    private int screenHeight;
    private int editTextBodyHeight;
    private int currentKeyboardH;

    private ActionPresenter mActionPresenter;
    private GridLayoutManager gridLayoutManager;
    private Bookends<CircleAdapter> mBookends;

    private RelativeLayout bodyLayout;
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    /**
     * Last ThreadBean response. Its count is the total number of posts, which decides whether
     * another page exists, and it is decremented when a post is deleted.
     */
    private ThreadBean datas;
    private LinearLayout mainHeader;
    /**
     * 1-based number of the last requested page. Every full reload resets it to 1, and each
     * pull-up increments it.
     */
    private int page;
    /**
     * Banner that stays visible while NetWorkEvent reports no network.
     */
    private RelativeLayout networkPrompt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, because the adapter is handed mActionPresenter
        // there.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        initView();
        // page = 1 assigns the field and passes "1" in one expression. The array order is source
        // tag, load type, category, maincategory, page.
        mActionPresenter.loadData(new String[]{"TopicDetailsActivity", TYPE_PULLREFRESH, category, maincategory, String.valueOf(page = 1)});
        // Registration happens after the first request and is balanced by unregister in onDestroy.
        EventBus.getDefault().register(this);
    }


    private void initView() {
        Utils.setStatusBarTransparent(this);
        Intent intent = getIntent();
        // The extras are read before any request, since onCreate's loadData call uses these fields
        // right after initView returns.
        category = intent.getStringExtra("category");
        maincategory = intent.getStringExtra("maincategory");
        setContentView(R.layout.activity_topic);
        animation = findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        // The cast assumes app_people is a frame-animation drawable. The animation runs until
        // hideLoading stops it after the first successful load.
        animationDrawable = (AnimationDrawable) animation.getDrawable();
        animationDrawable.start();
        mainHeader = findViewById(R.id.ll_header_content);
        TextView titleText = findViewById(R.id.tv_header_title);
        titleText.setText(category);
        ImageView iv_header_left = findViewById(R.id.iv_header_left);
        iv_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ImageView iv_search = findViewById(R.id.iv_search);
        // 显示本地图片资源
        iv_search.setImageURI(Uri.parse("android.resource://" + APP.getContext().getPackageName() + "/" + R.mipmap.publish));
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a stored phone, which stands for being logged in, and a VIP flag
                // other than "-1". equals is called directly on getUserIsVIP, so it must not
                // return null for a logged-in user.
                if (SharedUtils.getUserPhone(TopicDetailsActivity.this) == null) {
                    ToastUtil.showInCenter("登录之后才能发帖");
                } else if (SharedUtils.getUserIsVIP(TopicDetailsActivity.this).equals("-1")) {
                    ToastUtil.showInCenter("限制用户不能发咨询贴");
                } else {
                    Intent intent = new Intent(TopicDetailsActivity.this, PublishThreadActivity.class);
                    intent.putExtra("maincategory", maincategory);
                    intent.putExtra("category", category);
                    startActivity(intent);
                }
            }
        });
        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        rv_topics = findViewById(R.id.rv_topic);
        // A span count of 1 makes the grid a single-column list. The lookup gives Bookends header
        // and footer rows the full span, so they stay full-width if the span count changes.
        gridLayoutManager = new GridLayoutManager(this, 1);
        rv_topics.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1);
            }
        });
        // While the comment bar is open, a touch on the list closes it and is consumed. That first
        // touch therefore neither scrolls nor clicks an item.
        rv_topics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                    return true;
                }
                return false;
            }
        });
        // 圈子
        mCircleAdapter = new CircleAdapter(this);
        mCircleAdapter.setActionPresenter(mActionPresenter);
        // Bookends wraps the adapter with header and footer rows, and the RecyclerView sees
        // Bookends positions. Every notify for a data position therefore adds getHeaderCount().
        mBookends = new Bookends<CircleAdapter>(mCircleAdapter);
        rv_topics.setAdapter(mBookends);
        edittextbody = findViewById(R.id.editTextBodyLl);
        editText = findViewById(R.id.circleEt);
        sendIv = findViewById(R.id.sendIv);
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionPresenter != null) {
                    String content = editText.getText().toString().trim();
                    // Whitespace-only text is trimmed to empty and rejected before any request is
                    // built.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showInCenter("评论内容不能为空...");
                        return;
                    }
                    HashMap<String, RequestBody> params = new HashMap<>();
                    // The comment is built locally with a random UUID id, the current user's
                    // phone, name and avatar from SharedUtils, and a date formatted as year, month
                    // and day with Chinese unit characters.
                    CommentItem commentItem = new CommentItem();
                    commentItem.setId(UUID.randomUUID().toString());
                    User user = new User(SharedUtils.getUserPhone(TopicDetailsActivity.this), SharedUtils.getUserName(TopicDetailsActivity.this), SharedUtils.getHeadUrl(TopicDetailsActivity.this));
                    commentItem.setUser(user);
                    commentItem.setContent(content);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                    String date = sdf.format(new Date(System.currentTimeMillis()));
                    commentItem.setCreateTime(date);
                    // @别人
                    commentItem.setToReplyUser(commentConfig.replyUser);
                    // The request is multipart: the comment serialized as a JSON part named
                    // "CommentItem", and the post id as a "threadid" part.
                    String jsonstr = new Gson().toJson(commentItem);
                    // 创建RequestBody对象，用来封装构建的参数
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                            jsonstr);
                    params.put("CommentItem", requestBody);
                    params.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"),
                            commentConfig.id));
                    // The replied-to user gets an IM text notice unless they are the current user.
                    // A single conversation is created first if none exists yet.
                    if (!commentConfig.replyUser.getId().equals(SharedUtils.getUserPhone(TopicDetailsActivity.this))) {
                        Conversation conversation = JMessageClient.getSingleConversation(commentConfig.replyUser.getId(), "YOUR_JMESSAGE_APP_KEY");
                        if (conversation == null) {
                            conversation = Conversation.createSingleConversation(commentConfig.replyUser.getId(), "YOUR_JMESSAGE_APP_KEY");
                        }
                        // 发文本消息
                        Message msg = conversation.createSendMessage(new TextContent("给您发了一条新的回复"));
                        JMessageClient.sendMessage(msg);
                    }
                    // The post's adapter position travels as strings[1], so update2addData can
                    // find the post when the result returns.
                    mActionPresenter.addData(new String[]{"addComment", String.valueOf(commentConfig.circlePosition)}, params);
                }
                // The bar and keyboard are hidden after a send attempt; the empty-text case
                // returned earlier and leaves them open.
                update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
            }
        });
        // This is installed after edittextbody is found, because onGlobalLayout reads its height.
        setViewTreeObserver();
    }


    /**
     * 设置键盘监听
     */
    private void setViewTreeObserver() {
        bodyLayout = findViewById(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();
                int screenH = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarH) {
                    //沉浸式状态栏时r.top＝0，通过getStatusBarHeight获取状态栏高度
                    r.top = statusBarH;
                }
                // Keyboard height is root height minus visible frame height, with top forced to
                // the status bar height. For example, root 2000, bottom 1200 and top 60 give 2000
                // - 1140 = 860.
                int keyboardH = screenH - (r.bottom - r.top);
                Log.d("ContentValues", "screenH＝ " + screenH + " &keyboardH = " + keyboardH + " &r.bottom=" + r.bottom + " &top=" + r.top + " &statusBarH=" + statusBarH);
                // The listener fires on every layout pass, including those caused by its own
                // setPadding and scrolling. Proceeding only on a changed height stops that
                // repeated work.
                if (keyboardH == currentKeyboardH) {//有变化时才处理
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
                // The bottom padding is the display height minus the visible bottom plus 70 px.
                // For example, display 1920 and bottom 1100 give 890, lifting the content and bar
                // above the keyboard.
                final int heightDifference = getWindow().getDecorView().getContext()
                        .getResources().getDisplayMetrics().heightPixels - r.bottom + 70;
                if (heightDifference != 0) {
                    if (bodyLayout.getPaddingBottom() != heightDifference) {
                        bodyLayout.setPadding(0, 0, 0, heightDifference);
                    }
                } else {
                    if (bodyLayout.getPaddingBottom() != 0) {
                        bodyLayout.setPadding(0, 0, 0, 0);
                    }
                }
                // Heights under 210 px are treated as the keyboard being closed. Closing the bar
                // passes null, so commentConfig is cleared and no scroll happens.
                if (keyboardH < 210) {//说明是隐藏键盘的情况
                    update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                    return;
                }
                //偏移listview
                if (gridLayoutManager != null && commentConfig != null) {
                    gridLayoutManager.scrollToPositionWithOffset(commentConfig.circlePosition + mBookends.getHeaderCount(), getListviewOffset(commentConfig));
                }
            }
        });
    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension and falls back to 0 when the resource
        // id is not found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取评论布局需要偏移的高度
     *
     * @param commentConfig
     * @return
     */
    private int getListviewOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return 0;
        }
        //这里如果你的listview上面还有其它占高度的控件，则需要减去该控件高度，listview的headview除外。
        int listviewOffset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight - mainHeader.getHeight();
        if (commentConfig.commentType == CommentConfig.Type.REPLY) {
            //回复评论的情况
            listviewOffset += selectCommentItemOffset;
        }
        Log.i("ContentValues", "listviewOffset : " + listviewOffset);
        return listviewOffset;
    }


    /**
     * Installs header and footer views in BOTH mode, plus the handler for pull-down reload and
     * pull-up paging. update2loadData calls it after each successful load.
     */
    private void onRefreshEvent() {
        final PtrFrameLayout frame = findViewById(R.id.store_house_ptr_frame);
        //下拉
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        frame.setDurationToCloseHeader(1500);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        //上拉
        final StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        frame.setFooterView(footer);
        frame.addPtrUIHandler(footer);
        frame.setMode(PtrFrameLayout.Mode.BOTH);
        frame.setPtrHandler(new PtrHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                page++;
                // page is incremented before the check, and 10 is the page size. With a count of
                // 25, page 2 (10 < 25) and page 3 (20 < 25) load, while page 4 (30) only shows the
                // toast; page stays incremented either way.
                if ((page - 1) * 10 < datas.getCount()) {
                    mActionPresenter.loadData(new String[]{"TopicDetailsActivity", TYPE_UPLOADREFRESH, category, maincategory, String.valueOf(page)});
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // The indicator closes after a fixed 1.5 s, not when the response arrives.
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frame.refreshComplete();
                    }
                }, 1500);
            }

            @Override
            public boolean checkCanDoLoadMore(PtrFrameLayout frame,
                                              View content, View footer) {
                return PtrDefaultHandler2.checkContentCanBePulledUp(frame, content, footer);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame,
                                             final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The header row is hidden during the pull-down and restored with refreshComplete
                // after 1.5 s.
                mainHeader.setVisibility(View.GONE);
                mActionPresenter.loadData(new String[]{"TopicDetailsActivity", TYPE_PULLREFRESH, category, maincategory, String.valueOf(page = 1)});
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
    public void update2addData(String[] strings, Object datas) {
        // strings[0] names the action and strings[1] is the post's data position. A null result
        // leaves the list unchanged, though addComment still clears the input.
        switch (strings[0]) {
            case "addFavort"://点赞
                FavortItem favortItem = (FavortItem) datas;
                if (favortItem != null) {
                    int position = Integer.parseInt(strings[1]);
                    mCircleAdapter.getDatas().get(position).getFavorters().add(favortItem);
                    mCircleAdapter.notifyItemChanged(position);
                    // Both the inner adapter and the wrapper are notified; the wrapper needs the
                    // position shifted by its header count.
                    mBookends.notifyItemChanged(position + mBookends.getHeaderCount());
                    //点赞信息
                    if (!favortItem.getToFavortUser().getId().equals(SharedUtils.getUserPhone(TopicDetailsActivity.this))) {
                        Conversation conversation = JMessageClient.getSingleConversation(favortItem.getToFavortUser().getId(), "YOUR_JMESSAGE_APP_KEY");
                        if (conversation == null) {
                            conversation = Conversation.createSingleConversation(favortItem.getToFavortUser().getId(), "YOUR_JMESSAGE_APP_KEY");
                        }
                        // 发文本消息
                        Message msg = conversation.createSendMessage(new TextContent("点赞了您的帖子"));
                        JMessageClient.sendMessage(msg);
                    }
                }
                break;
            case "addComment"://评论
                CommentItem commentItem = (CommentItem) datas;
                if (commentItem != null) {
                    int position = Integer.parseInt(strings[1]);
                    mCircleAdapter.getDatas().get(position).getComments().add(commentItem);
                    mCircleAdapter.notifyItemChanged(position);
                    mBookends.notifyItemChanged(position + mBookends.getHeaderCount());
                }
                editText.setText("");
                break;
            case "addCollect"://收藏
                Collect collectItem = (Collect) datas;
                if (collectItem != null) {
                    int position = Integer.parseInt(strings[1]);
                    mCircleAdapter.getDatas().get(position).getCollect().add(collectItem);
                    mCircleAdapter.notifyItemChanged(position);
                    mBookends.notifyItemChanged(position + mBookends.getHeaderCount());
                }
                break;
        }
    }

    @Override
    public void update2delData(String[] strings, Object datas) {
        // Each case finds the post by strings[1] and removes only the first entry matching the id
        // in strings[2]. If nothing matches, nothing changes and nothing is notified.
        switch (strings[0]) {
            case "deleteFavort"://点赞
                int favortPosition = Integer.parseInt(strings[1]);
                List<FavortItem> favorters = mCircleAdapter.getDatas().get(favortPosition).getFavorters();
                String favortitemid = strings[2];
                for (int j = 0; j < favorters.size(); j++) {
                    if (favortitemid.equals(favorters.get(j).getId())) {
                        favorters.remove(j);
                        mCircleAdapter.notifyItemChanged(favortPosition);
                        mBookends.notifyItemChanged(favortPosition + mBookends.getHeaderCount());
                        break;
                    }
                }
                break;
            case "deleteComment"://评论
                int commentPosition = Integer.parseInt(strings[1]);
                String commentid = strings[2];
                List<CommentItem> comments = mCircleAdapter.getDatas().get(commentPosition).getComments();
                for (int k = 0; k < comments.size(); k++) {
                    if (commentid.equals(comments.get(k).getId())) {
                        comments.remove(k);
                        mCircleAdapter.notifyItemChanged(commentPosition);
                        mBookends.notifyItemChanged(commentPosition + mBookends.getHeaderCount());
                        break;
                    }
                }
                break;
            case "deleteCircle"://删除圈子item
                int position = Integer.parseInt(strings[1]);
                String id = strings[2];
                List<CircleItem> data = mCircleAdapter.getDatas();
                for (int h = 0; h < data.size(); h++) {
                    if (id.equals(data.get(h).getId())) {
                        data.remove(h);
                        // The total count is kept in step with removed posts, so the page check in
                        // onLoadMoreBegin stays consistent.
                        this.datas.setCount(this.datas.getCount() - 1);
                        mCircleAdapter.notifyItemRemoved(position);
                        mBookends.notifyItemRemoved(position + mBookends.getHeaderCount());
                        // The range change after the removal makes the items below it rebind with
                        // their shifted positions.
                        mCircleAdapter.notifyItemRangeChanged(position, mCircleAdapter.getItemCount() - position);
                        mBookends.notifyItemRangeChanged(position + mBookends.getHeaderCount(), mCircleAdapter.getItemCount() - position);
                        break;
                    }
                }
                break;
            case "deleteCollect"://取消收藏
                int collectPosition = Integer.parseInt(strings[1]);
                List<Collect> collects = mCircleAdapter.getDatas().get(collectPosition).getCollect();
                String circlethreadid = strings[2];
                String userid = strings[3];
                for (int j = 0; j < collects.size(); j++) {
                    // A collect entry matches only when both the user id (strings[3]) and the
                    // thread id (strings[2]) are equal.
                    if (userid.equals(collects.get(j).getUserid()) && circlethreadid.equals(collects.get(j).getThreadid())) {
                        collects.remove(j);
                        mCircleAdapter.notifyItemChanged(collectPosition);
                        mBookends.notifyItemChanged(collectPosition + mBookends.getHeaderCount());
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void update2updateData(String[] strings, Object datas) {
        switch (strings[0]) {
            case "showEditTextBody":
                // The config is replaced by whatever datas carries, which is null on every hide
                // call in this class.
                commentConfig = (CommentConfig) datas;
                int visibility = Integer.parseInt(strings[1]);
                edittextbody.setVisibility(visibility);
                // Measuring happens right after the visibility change and before the keyboard's
                // layout pass, so getListviewOffset reads current heights.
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
                // strings[1] to strings[3] carry the user id, name and avatar URL for that user's
                // topic page.
                Intent intent = new Intent(this, MyTopicActivity.class);
                intent.putExtra("userid", strings[1]);
                intent.putExtra("username", strings[2]);
                intent.putExtra("headUrl", strings[3]);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void update2loadData(String[] params, Object datas) {
        // The response is stored before the switch. On a pull-down with count 0, the no-data image
        // is shown and the method returns before hiding the loader or installing refresh.
        this.datas = (ThreadBean) datas;
        switch (params[1]) {
            case TYPE_PULLREFRESH://下拉刷新
                if (this.datas.getCount() == 0) {
                    ToastUtil.showInCenter("没有数据");
                    animation.setImageResource(R.mipmap.app_nodata);
                    return;
                }
                mCircleAdapter.setDatas(this.datas.getCircleItems());
                break;
            case TYPE_UPLOADREFRESH://上拉加载
                // The returned page is appended to the existing list instead of replacing it.
                mCircleAdapter.getDatas().addAll(this.datas.getCircleItems());
                break;
        }
        mCircleAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();
        hideLoading();
        // Pull handlers are installed only after a successful load, so datas is non-null when
        // onLoadMoreBegin reads it.
        onRefreshEvent();
    }


    @Override
    public void hideLoading() {
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {

    }

    /**
     * 测量CircleItem高度，以及点击的评论Item底部到CircleItem底部距离
     *
     * @param commentConfig
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null) {
            return;
        }
        // getChildAt indexes attached children, so the data position plus header count minus the
        // first visible position gives the child index. An off-screen item yields null and keeps
        // the previous height.
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = gridLayoutManager.getChildAt(commentConfig.circlePosition + mBookends.getHeaderCount() - firstPosition);
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
        if (commentConfig.commentType == CommentConfig.Type.REPLY && selectCircleItem != null) {
            //如果是回复评论  则需要偏移
            CommentListView commentLv = selectCircleItem.findViewById(R.id.commentList);
            if (commentLv == null) {
                return;
            }
            // commentPosition is used as a child index within the post's CommentListView.
            View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
            if (selectCommentItem != null) {
                //选择的commentItem距选择的CircleItem底部的距离
                selectCommentItemOffset = 0;
                View parentView;
                // The walk goes up from the comment view and adds each level's gap between the
                // child's bottom and its parent's height, including the step into the post item. A
                // comment gap of 100 inside a list, plus that list's gap of 50 inside the item,
                // gives 150.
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


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the register call in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // Only "noNet" shows the banner. Any other network type hides it and reloads from page 1.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else {
            networkPrompt.setVisibility(View.GONE);
            mActionPresenter.loadData(new String[]{"TopicDetailsActivity", TYPE_PULLREFRESH, category, maincategory, String.valueOf(page = 1)});
        }
    }

    @Subscribe
    public void onMessageEvent(SelectEvent event) {
        // Any SelectEvent reloads page 1 whatever it contains.
        mActionPresenter.loadData(new String[]{"TopicDetailsActivity", TYPE_PULLREFRESH, category, maincategory, String.valueOf(page = 1)});
    }
}

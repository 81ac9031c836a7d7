/*
 * Shows one user's posts as a one-column list under a profile header, fetching them in pages of
 * ten through ActionPresenter. Each request carries a string array whose first entry names the
 * action, and the presenter answers through one of the four update2* callbacks, which switch on
 * that entry. A comment bar opens for replies. A global-layout listener then measures the
 * keyboard, pads the root layout and scrolls the chosen post above the bar, using heights recorded
 * when the bar opened. Pull-down and network reconnect reload page 1, and pull-up appends the next
 * page.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.CircleAdapter;
import com.talnorex.bean.Collect;
import com.talnorex.bean.Message;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.eventbus.FollowEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.CommonUtils;
import com.talnorex.utils.GlideRoundTransform;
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

/**
 * Implements IActionView so the presenter can deliver results here. In most cases params[1] is the
 * post's index in the adapter's own data, without the header.
 */
public class MyTopicActivity extends AppCompatActivity implements IActionView {

    private static final String TAG = "ContentValues";
    /**
     * Passed as the app key every time a single conversation is looked up or created to send a
     * like or reply notification.
     */
    private static final String JPUSH_APP_KEY = "YOUR_JPUSH_APP_KEY";

    private ActionPresenter mActionPresenter;
    private RecyclerView rv_topics; //recyclerView：帖子列表
    private Bookends<CircleAdapter> mBookends;// 带页首的adapter
    private CircleAdapter mCircleAdapter;// adapter
    private LinearLayout edittextbody;// 评论
    private LinearLayout mainHeader;
    private EditText editText; //动态评论输入框
    private ImageView sendIv; // 发送按钮
    private TextView tv_my; // 主页关注按钮
    private GridLayoutManager gridLayoutManager;

    private View headView;//页首

    private int screenHeight;//屏幕高度
    /**
     * Keyboard height seen by the last processed layout pass; it starts at 0, so only a layout
     * that yields a different height is handled.
     */
    private int currentKeyboardH;
    /**
     * Recorded by the layout listener and read by getListviewOffset together with screenHeight and
     * currentKeyboardH.
     */
    private int editTextBodyHeight;
    /**
     * Height of the post being replied to and its reply comment's distance from the post bottom,
     * both filled by measureCircleItemHighAndCommentItemOffset.
     */
    private int selectCircleItemH;
    private int selectCommentItemOffset;

    /**
     * Target of the open comment bar (post position, thread id, reply user, type); replaced on
     * every showEditTextBody call and null when the bar is closed by touch or keyboard.
     */
    private CommentConfig commentConfig;


    private RelativeLayout networkPrompt; // 没有网络

    /**
     * Sent as params[1] of loadData and echoed back, so update2loadData can tell whether to
     * replace the list or append to it.
     */
    private static final String TYPE_PULLREFRESH="1";// 下拉刷新还是上拉加载的标识
    private static final String TYPE_UPLOADREFRESH="2";
    /**
     * Reset to 1 on every full reload and incremented on each pull-up.
     */
    private int page; // 请求数据的页数，从第一页开始
    /**
     * Latest ThreadBean received; its count is the total number of posts, used to decide whether
     * another page exists and decremented when a post is deleted.
     */
    private ThreadBean datas;
    private ImageView animation;// 网络数据获取成功前的动画
    private AnimationDrawable animationDrawable;// 动画播放

    private RelativeLayout bodyLayout;// 布局的根节点
    private String userid; // 用户id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, which hands it to the adapter.
        mActionPresenter = new ActionPresenter();
        mActionPresenter.attachView(this);
        initView();
        // Must follow initView because userid is read from the intent there; page=1 inside the
        // array both resets the field and sends "1".
        String[] params = {"MyTopicActivity", TYPE_PULLREFRESH, userid,String.valueOf(page=1)};
        mActionPresenter.loadData(params);// 获取数据
        // Unregistered in onDestroy.
        EventBus.getDefault().register(this);// 注册广播
    }

    private void initView() {
        Utils.setStatusBarTransparent(this);
        Intent intent=this.getIntent();
        // clickPraise puts the same three extras, so this screen can open itself for another user.
        userid=intent.getStringExtra("userid");
        String username=intent.getStringExtra("username");
        String headUrl=intent.getStringExtra("headUrl");
        setContentView(R.layout.activity_mytopic);
        mainHeader = findViewById(R.id.ll_header_content);
        TextView tv_headName=findViewById(R.id.tv_header_title);
        // The title switches to the own-posts text when the passed name matches the stored user
        // name.
        if(username.equals(SharedUtils.getUserName(this))){
            tv_headName.setText(R.string.myTopics);
        }else
            tv_headName.setText(String.format("%s%s",username,"的帖子"));

        ImageView iv_back=findViewById(R.id.iv_header_left);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView searchImage=findViewById(R.id.iv_search);
        searchImage.setVisibility(View.GONE);

        networkPrompt = findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);

        // 请求服务器的过程中，显示动画
        animation = findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        animationDrawable = (AnimationDrawable)animation.getDrawable();
        animationDrawable.start();

        rv_topics = findViewById(R.id.rv_topic);

        //创建一个GridLayoutManager
        gridLayoutManager=new GridLayoutManager(this, 1);
        rv_topics.setLayoutManager(gridLayoutManager);
        //设置header、footer跨列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take the full span count and posts take 1; with the
                // current count of 1 both branches give 1.
                return (mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position))) ? gridLayoutManager.getSpanCount() :  1;
            }
        });
        // rv_topics触摸事件
        rv_topics.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the comment bar is visible, the first touch on the list only closes it and
                // consumes the event. Passing null as the config also clears commentConfig.
                if(edittextbody.getVisibility()==View.VISIBLE){
                    String[] params={"showEditTextBody", View.GONE+""};
                    update2updateData(params,null);
                    return true;
                }
                return false;
            }
        });
        // 创建一个CircleAdapter
        mCircleAdapter = new CircleAdapter(this);
        // Item actions such as like, comment and delete go through this presenter, which reports
        // back through the update2* methods.
        mCircleAdapter.setActionPresenter(mActionPresenter);
        //构建Adapter，添加Footer和Header
        mBookends = new Bookends<CircleAdapter>(mCircleAdapter);

        //页首
        headView = LayoutInflater.from(this).inflate(R.layout.head_circle, rv_topics, false);
        // Kept hidden until the first data arrives; hideLoading shows it.
        headView.setVisibility(View.GONE);
        ImageView iv_my = headView.findViewById(R.id.iv_my);
        Glide.with(this).load(headUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).transform(new GlideRoundTransform(this)).
                into(iv_my);
        ((TextView)headView.findViewById(R.id.tv_myname)).setText(username);
        // This button gets its click listener and text only in the updateFollow case.
        tv_my=headView.findViewById(R.id.tv_my);
        mBookends.addHeader(headView);

        rv_topics.setAdapter(mBookends);

        edittextbody = findViewById(R.id.editTextBodyLl);
        editText = findViewById(R.id.circleEt);
        sendIv = findViewById(R.id.sendIv);
        //发表评论
        sendIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mActionPresenter != null){
                    // Text is trimmed, so whitespace-only input is rejected with a toast and the
                    // bar stays open.
                    String content = editText.getText().toString().trim();
                    if(TextUtils.isEmpty(content)){
                        ToastUtil.showInCenter("评论内容不能为空...");
                        return;
                    }
                    HashMap maps=new HashMap();

                    //评论
                    CommentItem addItem=new CommentItem();

                    // The id is made on the client; deleteComment later finds comments by this id.
                    addItem.setId(UUID.randomUUID().toString());
                    // The stored phone is used as the user id here and in every id comparison in
                    // this class.
                    addItem.setUser(new User(SharedUtils.getUserPhone(MyTopicActivity.this), SharedUtils.getUserName(MyTopicActivity.this),
                            SharedUtils.getHeadUrl(MyTopicActivity.this)));
                    addItem.setContent(content);
                    // Only the date is kept, in year-month-day form, with no time of day.
                    addItem.setCreateTime(
                            new SimpleDateFormat("yyyy年MM月dd日")//设置日期格式
                                    .format(new Date(System.currentTimeMillis())));
                    addItem.setToReplyUser(commentConfig.replyUser);

                    // The comment goes as a JSON part and the thread id as a form part, both in
                    // the map passed to addData.
                    String commentJson = new Gson().toJson(addItem);
                    RequestBody commentBody= RequestBody.create(MediaType.parse("application/json; charset=utf-8"), commentJson);
                    maps.put("CommentItem", commentBody);
                    RequestBody threadbody = RequestBody.create(MediaType.parse("multipart/form-data"), commentConfig.id);
                    maps.put("threadid", threadbody);
                    // The post position is echoed back to update2addData, which uses it to find
                    // the post whose comment list grows.
                    String[] params={"addComment", commentConfig.circlePosition+""};
                    // The reply notification goes only when the reply target is someone else. It
                    // is sent before addData, so it does not wait for the server's answer.
                    if(!commentConfig.replyUser.getId().equals(SharedUtils.getUserPhone(MyTopicActivity.this))){
                        // 通知被回复的人
                        Conversation conversation = JMessageClient.getSingleConversation(commentConfig.replyUser.getId(),JPUSH_APP_KEY);
                        if (conversation == null) {
                            conversation = Conversation.createSingleConversation(commentConfig.replyUser.getId(), JPUSH_APP_KEY);
                        }
                        JMessageClient.sendMessage(conversation.createSendMessage(new TextContent("给您发了一条新的回复")));

                    }
                    mActionPresenter.addData(params, maps);
                }
                // Runs after every send that passes the empty check, closing the bar and hiding
                // the keyboard.
                String[] params={"showEditTextBody", View.GONE+""};
                update2updateData(params,null);
            }
        });

        // 解决遮挡问题
        setViewTreeObserver();
    }
    private void setViewTreeObserver() {
        bodyLayout = findViewById(R.id.bodyLayout);
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                // The visible frame's bottom drops while the keyboard is shown; top is forced to
                // the status-bar height so the difference is keyboard height alone.
                bodyLayout.getWindowVisibleDisplayFrame(r);
                int statusBarH = getStatusBarHeight();//状态栏高度
                int screenH = bodyLayout.getRootView().getHeight();
                if (r.top != statusBarH) {
                    r.top = statusBarH;
                }
                // Example: screenH 2000, top 60, bottom 1200 gives 2000 - 1140 = 860; with no
                // keyboard and bottom 2000 it gives 60.
                int keyboardH = screenH - (r.bottom - r.top);
                Log.d(TAG, "screenH＝ " + screenH + " &keyboardH = " + keyboardH + " &r.bottom=" + r.bottom + " &top=" + r.top + " &statusBarH=" + statusBarH);
                // 与当前键盘差值不一样时，键盘才是有变化的
                if(keyboardH == currentKeyboardH){//有变化时才处理，否则会陷入死循环
                    // setPadding below triggers another layout pass, and this early return keeps
                    // that pass from repeating the work.
                    return;
                }
                currentKeyboardH = keyboardH;
                screenHeight = screenH;//应用屏幕的高度
                editTextBodyHeight = edittextbody.getHeight();
                // 获取像素高度，metrics.widthPixels为像素宽度
                DisplayMetrics metric = getWindow().getDecorView().getContext().getResources().getDisplayMetrics();
                // The gap between the display height and the visible bottom, plus a fixed 70,
                // becomes bottom padding so the bar sits above the keyboard. Example: 2000 - 1200
                // + 70 = 870.
                int bottomSpace = metric.heightPixels-r.bottom+70;
              if (bottomSpace != 0) {
                    if (bodyLayout.getPaddingBottom() != bottomSpace) {
                        bodyLayout.setPadding(0, 0, 0, bottomSpace);
                    }
                } else {
                    if (bodyLayout.getPaddingBottom() != 0) {
                        bodyLayout.setPadding(0, 0, 0, 0);
                    }
                }
                //验证键盘高度，小于210判定为隐藏键盘
                if (keyboardH < 210) {
                    String[] params={"showEditTextBody", View.GONE+""};
                    update2updateData(params,null);
                    return;
                }else{
                    if(gridLayoutManager!=null && commentConfig != null) {
                        // Scrolls the wrapper position of the target post (adapter position plus
                        // header count) to the offset computed from the measured heights.
                        gridLayoutManager.scrollToPositionWithOffset(commentConfig.circlePosition + mBookends.getHeaderCount(), getListviewOffset(commentConfig));
                    }
                }
            }
        });
    }
    //获取状态栏高度
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status-bar dimension by name; if it is missing the result stays 0
        // and the visible-frame top is forced to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    //listview 滑动的距离offset
    private int getListviewOffset(CommentConfig config) {
        if (config == null)
            return 0;

        // Example: screen 2000, post 500, keyboard 860, bar 120, title header 150 gives 370, so
        // the post's bottom lands at 870, the top of the bar minus the header height.
        int offset = screenHeight - selectCircleItemH - currentKeyboardH - editTextBodyHeight-mainHeader.getHeight();

        if (config.commentType == CommentConfig.Type.REPLY) {
            //回复评论的情况
            offset =offset+ selectCommentItemOffset;
        }
        Log.i(TAG, "listviewOffset : " + offset);
        return offset;
    }
    /**
     * Configures pull-down and pull-up on the frame; it is called from update2loadData after each
     * successful load, so the gestures are wired only once data has arrived.
     */
    private void onRefreshEvent() {
        // header
        final PtrFrameLayout frame = findViewById(R.id.store_house_ptr_frame);
        final StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        // StoreHouseHeader draws this string as animated letter lines.
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        int delayMillis = 1500;

        frame.setDurationToCloseHeader(delayMillis);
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
            public void onLoadMoreBegin(final PtrFrameLayout frame) {// 上拉加载回来的数据
                // Example: page 2 becomes 3, and (3-1)*10 = 20 is below a count of 25, so page 3
                // is requested. With a count of 20 only the toast is shown.
                page++;
                // 每页10条
                if (((page - 1) * 10) < datas.getCount()) {
                    String[] params = {"MyTopicActivity", TYPE_UPLOADREFRESH, userid, String.valueOf(page)};
                    mActionPresenter.loadData(params);
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }

                // The indicator closes after a fixed 1500 ms whether or not the response has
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
                // The title bar is hidden during the pull and shown again when the indicator
                // closes 1500 ms later.
                mainHeader.setVisibility(View.GONE);
                String[] params = {"MyTopicActivity", TYPE_PULLREFRESH, userid, String.valueOf(page=1)};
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
    /**
     * 添加多条数据
     *
     * @param params 第一个参数为调用的方法名，其余为所需参数
     * @param o 添加的数据
     */
    @Override
    public void update2addData(String[] params, Object o) {
        // Each add case edits the adapter's list in place and then notifies both the adapter and
        // the wrapper, the wrapper at the shifted position.
        switch (params[0]) {
            case "addFavort": // 点赞
                FavortItem favortItem=(FavortItem)o;
                if(favortItem!=null) {
                    //点赞成功，回显并更新ui
                    int circlePosition = Integer.parseInt(params[1]);
                    List<FavortItem> addItems=mCircleAdapter.getDatas().get(circlePosition).getFavorters();
                    addItems.add(favortItem);
                    mCircleAdapter.notifyItemChanged(circlePosition);
                    mBookends.notifyItemChanged(circlePosition+mBookends.getHeaderCount());
                    // A like notification goes only when the liked user's id differs from the
                    // current user's phone.
                    if(!favortItem.getToFavortUser().getId().equals(SharedUtils.getUserPhone(this))) {// 被点赞人不是点赞的人
                        Conversation conversation = JMessageClient.getSingleConversation(favortItem.getToFavortUser().getId(),JPUSH_APP_KEY);
                        if (conversation == null) {
                            conversation = Conversation.createSingleConversation(favortItem.getToFavortUser().getId(), JPUSH_APP_KEY);
                        }
                        JMessageClient.sendMessage(conversation.createSendMessage(new TextContent("点赞了您的帖子")));
                    }
                }
                break;

            case "addComment": // 评论
                CommentItem addItem=(CommentItem) o;
                if(addItem!=null) {
                    //评论成功，回显并更新ui
                    int circlePosition = Integer.parseInt(params[1]);
                    List<CommentItem> addItems=mCircleAdapter.getDatas().get(circlePosition).getComments();
                    addItems.add(addItem);
                    mCircleAdapter.notifyItemChanged(circlePosition);
                    mBookends.notifyItemChanged(circlePosition+mBookends.getHeaderCount());
                }
                // The input is cleared even when the presenter returns no comment item.
                editText.setText("");
                break;
            case "addFollow":// 关注
                tv_my.setText("取消关注");
                // Other EventBus subscribers learn that the follow state changed; this class
                // subscribes only to NetWorkEvent.
                EventBus.getDefault().post(new FollowEvent());//发送广播
                break;
            case "addCollect": // 收藏
                Collect collect = (Collect) o;
                if (collect != null) {
                    //收藏成功，回显并更新ui
                    int circlePosition = Integer.parseInt(params[1]);
                    List<Collect> addItems = mCircleAdapter.getDatas().get(circlePosition).getCollect();
                    addItems.add(collect);
                    mCircleAdapter.notifyItemChanged(circlePosition);
                    mBookends.notifyItemChanged(circlePosition + mBookends.getHeaderCount());
                }
                break;
        }
    }

    /**
     * 删除多条数据
     *
     * @param params 第一个参数为调用的方法名，其余为所需参数
     * @param  o 删除的数据
     */
    @Override
    public void update2delData(String[] params, Object o) {
        // Each list case removes the first matching entry, notifies and returns; if nothing
        // matches it reaches break without notifying.
        switch (params[0]) {
            case "deleteFavort": // 取消点赞
                int position = Integer.parseInt(params[1]); // 第几个帖子
                List<FavortItem> favorters = mCircleAdapter.getDatas().get(position).getFavorters();
                String favortId = params[2];// 点赞的id
                for (int i = 0; i < favorters.size(); i++) {
                    if (favortId.equals(favorters.get(i).getId())) {
                        favorters.remove(i);
                        mCircleAdapter.notifyItemChanged(position);
                        mBookends.notifyItemChanged(position + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;

            case "deleteComment": // 取消评论
                int comPosition = Integer.parseInt(params[1]);
                String commentId = params[2];
                List<CommentItem> comItems = mCircleAdapter.getDatas().get(comPosition).getComments();
                for (int i = 0; i < comItems.size(); i++) {
                    if (commentId.equals(comItems.get(i).getId())) {
                        comItems.remove(i);
                        mCircleAdapter.notifyItemChanged(comPosition);
                        mBookends.notifyItemChanged(comPosition + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;

            case "deleteCircle":
                int circlePosition = Integer.parseInt(params[1]);
                String id = params[2];
                List<CircleItem> cirItems = mCircleAdapter.getDatas();
                for (int i = 0; i < cirItems.size(); i++) {
                    if (id.equals(cirItems.get(i).getId())) {
                        cirItems.remove(i);
                        // Keeps the total in step with the list, so the pull-up page check counts
                        // only remaining posts.
                        datas.setCount(datas.getCount() - 1);
                        mCircleAdapter.notifyItemRemoved(circlePosition);
                        mBookends.notifyItemRemoved(circlePosition + mBookends.getHeaderCount());
                        // Rows after the removed one are rebound so they show their new positions.
                        // Example: with 5 posts, removing position 1 leaves 4 and refreshes
                        // positions 1 to 3, a count of 3.
                        mCircleAdapter.notifyItemRangeChanged(circlePosition, mCircleAdapter.getItemCount() - circlePosition);//让列表自动刷新移除项后面的条目
                        mBookends.notifyItemRangeChanged(circlePosition + mBookends.getHeaderCount(),
                                mCircleAdapter.getItemCount() - circlePosition);
                        return;
                    }
                }
                break;

            case "delFollow":
                tv_my.setText("+关注");
                EventBus.getDefault().post(new FollowEvent());//发送广播
                break;

            case "deleteCollect": // 取消收藏
                int collectPosition = Integer.parseInt(params[1]); // 第几个帖子
                List<Collect> delCollects = mCircleAdapter.getDatas().get(collectPosition).getCollect();
                String threadid = params[2];// 帖子id
                String collectorId = params[3]; // 收藏人id
                for (int i = 0; i < delCollects.size(); i++) {
                    // An entry matches only when both the collector id and the thread id are
                    // equal.
                    if (collectorId.equals(delCollects.get(i).getUserid())&&threadid.equals(delCollects.get(i).getThreadid())) {
                        delCollects.remove(i);
                        mCircleAdapter.notifyItemChanged(collectPosition);
                        mBookends.notifyItemChanged(collectPosition + mBookends.getHeaderCount());
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 更新多条数据
     *
     * @param params 第一个参数为调用的方法名，其余为所需参数
     * @param o 更新的数据
     */
    @Override
    public void update2updateData(String[] params, Object o) {
        switch (params[0]) {
            case "showEditTextBody": // 点击回复
                commentConfig=(CommentConfig)o;
                int visibility=Integer.parseInt(params[1]);
                edittextbody.setVisibility(visibility);

                // Measures while the list still shows the tapped post, before the keyboard opens,
                // so the layout listener has the heights when the keyboard height changes.
                measureCircleItemHighAndCommentItemOffset(commentConfig);
                if(View.VISIBLE==visibility){
                    editText.requestFocus();
                    //弹出键盘
                    CommonUtils.showSoftInput(editText.getContext(), editText);
                }else if(View.GONE==visibility){
                    //隐藏键盘
                    CommonUtils.hideSoftInput(editText.getContext(), editText);
                }
                break;

            case "clickPraise":// 点击别人的名称
                // Opens a new instance of this screen for the tapped user; params 1 to 3 carry id,
                // name and avatar URL.
                Intent intent=new Intent(this, MyTopicActivity.class);
                intent.putExtra("userid",params[1]);
                intent.putExtra("username", params[2]);
                intent.putExtra("headUrl", params[3]);

                startActivity(intent);
                break;

            case "updateFollow":
                Message message = (Message) o;
                // A message of "1" is shown as already following; any other value is shown as not
                // following.
                if (message.getMessage().equals("1")) {
                    tv_my.setText("取消关注");
                } else {
                    tv_my.setText("+关注");
                }
                tv_my.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] params;
                        // The button's current text decides the action; update2addData and
                        // update2delData flip the text after each answer.
                        if (tv_my.getText().equals("取消关注")) {
                            params = new String[]{"delFollow", userid, SharedUtils.getUserPhone(MyTopicActivity.this)};
                            mActionPresenter.delData(params);
                        } else {
                            params = new String[]{"addFollow", userid, SharedUtils.getUserPhone(MyTopicActivity.this)};
                            mActionPresenter.addData(params, null);
                        }
                    }
                });
                // The follow button is hidden when the shown user id equals the current user's
                // phone.
                if (userid.equals(SharedUtils.getUserPhone(this))) { // 自己的主页隐藏关注按钮
                    tv_my.setVisibility(View.GONE);
                }
                break;
        }
    }
    /**
     * 加载多条数据
     *
     * @param params 第一个参数为调用的方法名，其余为所需参数
     * @param o 加载的数据
     */
    @Override
    public void update2loadData(String[] params, Object o) {
        // Replaced on every load, including pull-up, so the count always comes from the latest
        // response.
        datas=(ThreadBean)o;
        String type=params[1];
        if(type.equals(TYPE_PULLREFRESH)){
            // An empty first page swaps in the no-data image and returns before hideLoading, so
            // the image stays visible and the header stays hidden.
            if (datas.getCount()==0){
                ToastUtil.showInCenter("没有数据");
                animation.setImageResource(R.mipmap.app_nodata);
                return;
            }
            mCircleAdapter.setDatas(datas.getCircleItems());
            // 查询是否关注
            params=new String[]{"updateFollow", userid, SharedUtils.getUserPhone(this)};
            mActionPresenter.updateData(params, null);
        }else if(type.equals(TYPE_UPLOADREFRESH)){
            // Pull-up appends the new page to the adapter's existing list instead of replacing it.
            mCircleAdapter.getDatas().addAll(datas.getCircleItems());
        }
        mCircleAdapter.notifyDataSetChanged();
        mBookends.notifyDataSetChanged();

        // Stops the loading image and reveals the header once data is bound.
        hideLoading();
        // 使用 PtrFrameLayout
        onRefreshEvent();
    }

    @Override
    public void showLoading(String title) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void hideLoading() {
        //  请求图片的动画
        animationDrawable.stop();
        // Shows the profile header that was hidden in initView.
        animation.setVisibility(View.GONE);
        headView.setVisibility(View.VISIBLE);
    }

    /**
     * 测量CircleItem 高度, 评论Y轴距移动距离, 需要刷新的评论item的位置
     */
    private void measureCircleItemHighAndCommentItemOffset(CommentConfig commentConfig) {
        if (commentConfig == null)
            return;
        // getChildAt counts only attached rows, so the wrapper position is converted to a child
        // index. Example: post 3, one header and first visible row 2 give child 2.
        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();

        //只能返回当前可见区域（列表可滚动）的子项
        View selectCircleItem = gridLayoutManager.getChildAt(commentConfig.circlePosition + mBookends.getHeaderCount() - firstPosition);

        // When the post is off-screen the child is null and the previous height is kept.
        if (selectCircleItem != null) {
            selectCircleItemH = selectCircleItem.getHeight();
        }
        if (commentConfig.commentType == CommentConfig.Type.REPLY && selectCircleItem != null) {
            //回复评论的情况,去的适配器中去找刷新位置
            CommentListView commentLv = selectCircleItem.findViewById(R.id.commentList);
            if (commentLv != null) {
                //找到要回复的评论view,计算出该view距离所属动态底部的距离
                View selectCommentItem = commentLv.getChildAt(commentConfig.commentPosition);
                if (selectCommentItem != null) {
                    //选择的commentItem距选择的CircleItem底部的距离
                    selectCommentItemOffset = 0;
                    View parentView = selectCommentItem;
                    // Walks up from the comment, adding the gap between each child's bottom and
                    // its parent's bottom until the post view is reached. Example: comment bottom
                    // 300 in a 400-high list, list bottom 800 in a 900-high post, total 200.
                    do {
                        int subItemBottom = parentView.getBottom();
                        parentView = (View) parentView.getParent();
                        if (parentView != null) {
                            selectCommentItemOffset += (parentView.getHeight() - subItemBottom);
                        }
                    } while (parentView != null && parentView != selectCircleItem);
                }
            }
        }
    }
    /**
     *Activity被销毁时，解绑
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so no more events reach this screen.
        EventBus.getDefault().unregister(this);
    }
    // 使用注解方式获取在后台收到的网络广播
    @Subscribe
    public void onMessageEvent(NetWorkEvent event) {
        // "noNet" shows the offline prompt; any other type hides it and reloads page 1 as a pull
        // refresh.
        if (event.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);
        } else { // 当网络重连后，主动去加载数据
            networkPrompt.setVisibility(View.GONE);
            String[] params = {"MyTopicActivity", TYPE_PULLREFRESH, userid,String.valueOf(page=1)};
            mActionPresenter.loadData(params);// 获取数据
        }
    }
}

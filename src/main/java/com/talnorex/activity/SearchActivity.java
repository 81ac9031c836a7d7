/*
 * Searches threads by keyword and shows the matches in a CircleAdapter list, with paging, refresh
 * and the same like, comment, collect and delete actions as the feed. Every request goes through
 * ActionPresenter, which answers through the IActionView callbacks. update2loadData fills or
 * extends the list, update2addData and update2delData patch one row by position, and
 * update2updateData toggles the comment bar or opens a user's topics. The current key, page and
 * last result are shared by the search box, the pull handlers and these callbacks, and
 * pull-to-refresh is set up only once the first result arrives.
 */
package com.talnorex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;

import com.talnorex.R;
import com.talnorex.adapter.CircleAdapter;
import com.talnorex.bean.Collect;
import com.talnorex.bean.ThreadBean;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.CommonUtils;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.Utils;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.StoreHouseHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 搜索帖子：输入关键字，列出内容包含它的帖子，每页十条，帖子的操作与首页相同
 */
public class SearchActivity extends AppCompatActivity implements IActionView {
    /**
     * Appkey for the JMessage single conversations that notifyUser looks up or creates.
     */
    private static final String JMESSAGE_APPKEY = "YOUR_JMESSAGE_APPKEY";
    /**
     * Request types sent with loadData and read back as params[1] in update2loadData: the first
     * replaces the rows and the second appends a page.
     */
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";

    private ActionPresenter mActionPresenter;
    private CircleAdapter mCircleAdapter;
    private EditText et_search;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Becomes true on the first loaded result so that initRefresh runs only once.
     */
    private boolean refreshReady;
    private LinearLayout edittextbody;
    private EditText editText;
    /**
     * Set every time the comment bar is shown or hidden. sendComment reads the thread id, the
     * reply user and the row position from it, and hiding the bar with a null object clears it.
     */
    private CommentConfig commentConfig;
    /**
     * The most recent page result; its count is the total number of matches, used for paging and
     * kept in step when a thread is deleted.
     */
    private ThreadBean datas;
    private String key;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarTransparent(this);
        setContentView(R.layout.activity_search);
        mActionPresenter = new ActionPresenter();
        // Attached before any listener can send a request.
        mActionPresenter.attachView(this);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search = findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        RecyclerView rv_search = findViewById(R.id.rv_search);
        rv_search.setLayoutManager(new LinearLayoutManager(this));
        mCircleAdapter = new CircleAdapter(this);
        mCircleAdapter.setActionPresenter(mActionPresenter);
        rv_search.setAdapter(mCircleAdapter);
        rv_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // As in the feed, a touch while the comment bar is open only closes it.
                if (edittextbody.getVisibility() == View.VISIBLE) {
                    update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
                    // Consuming the touch keeps that tap from also scrolling the list or reaching
                    // a row.
                    return true;
                }
                return false;
            }
        });

        edittextbody = findViewById(R.id.editTextBodyLl);
        editText = findViewById(R.id.circleEt);
        findViewById(R.id.sendIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        ptrFrameLayout = findViewById(R.id.store_house_ptr_frame);
    }

    private void search() {
        String text = et_search.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showInCenter("请输入搜索内容");
            return;
        }
        // The key is kept apart from the text box, so later pages and pull refreshes repeat this
        // search even if the box is edited.
        key = text;
        page = 1;
        CommonUtils.hideSoftInput(this, et_search);
        mActionPresenter.loadData("SearchActivity", TYPE_PULLREFRESH, key, String.valueOf(page));
    }

    private void sendComment() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showInCenter("评论内容不能为空...");
            return;
        }
        CommentItem commentItem = new CommentItem();
        commentItem.setId(UUID.randomUUID().toString());
        commentItem.setUser(new User(SharedUtils.getUserPhone(this), SharedUtils.getUserName(this), SharedUtils.getHeadUrl(this)));
        commentItem.setContent(content);
        // The creation time is the device's local day as a formatted string.
        commentItem.setCreateTime(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis())));
        commentItem.setToReplyUser(commentConfig.replyUser);
        HashMap<String, RequestBody> commentInfos = new HashMap<>();
        // The comment goes as JSON in one multipart part and the thread id in another.
        commentInfos.put("CommentItem", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(commentItem)));
        commentInfos.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), commentConfig.id));
        // No notification is sent when the reply user's id equals the current user's stored phone.
        if (!commentConfig.replyUser.getId().equals(SharedUtils.getUserPhone(this))) {
            notifyUser(commentConfig.replyUser.getId(), "给您发了一条新的回复");
        }
        mActionPresenter.addData(new String[]{"addComment", String.valueOf(commentConfig.circlePosition)}, commentInfos);
        // This must come after addData, because hiding the bar passes null and clears
        // commentConfig, whose circlePosition the line above still reads.
        update2updateData(new String[]{"showEditTextBody", String.valueOf(View.GONE)}, null);
    }

    private void notifyUser(String userid, String text) {
        // An existing conversation with the user is reused, otherwise one is created, before the
        // text goes out as a message.
        Conversation conversation = JMessageClient.getSingleConversation(userid, JMESSAGE_APPKEY);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(userid, JMESSAGE_APPKEY);
        }
        JMessageClient.sendMessage(conversation.createSendMessage(new TextContent(text)));
    }

    /**
     * Set up after the first result, so a pull never runs before there is a key and a count.
     */
    private void initRefresh() {
        StoreHouseHeader header = new StoreHouseHeader(this);
        header.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        header.initWithString("Xia La Shua Xin");
        header.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        StoreHouseHeader footer = new StoreHouseHeader(this);
        footer.setPadding(0, PtrLocalDisplay.dp2px(20), 0, PtrLocalDisplay.dp2px(20));
        footer.initWithString("Shang La Jia Zai");
        footer.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
        ptrFrameLayout.setFooterView(footer);
        ptrFrameLayout.addPtrUIHandler(footer);
        // Matches the 1500 ms that closeLater waits before it finishes the refresh.
        ptrFrameLayout.setDurationToCloseHeader(1500);
        // Both ends are active: pulling down refreshes from page 1 and pulling up loads the next
        // page.
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(final PtrFrameLayout frame) {
                // Ten a page: page n is asked for only while the earlier pages hold fewer than count.
                if (page * 10 < datas.getCount()) {
                    // Example with 25 matches: on page 2, 20 < 25, so page 3 is requested; on page
                    // 3, 30 is not below 25, so the toast shows instead.
                    page++;
                    mActionPresenter.loadData("SearchActivity", TYPE_UPLOADREFRESH, key, String.valueOf(page));
                } else {
                    ToastUtil.showInCenter("没有更多数据了");
                }
                // The frame closes after a fixed delay, whether or not the response has arrived.
                closeLater(frame);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                mActionPresenter.loadData("SearchActivity", TYPE_PULLREFRESH, key, String.valueOf(page));
                closeLater(frame);
            }
        });
    }

    /**
     * Posted on the frame's view, so refreshComplete runs on the main thread after 1.5 seconds.
     */
    private void closeLater(final PtrFrameLayout frame) {
        frame.postDelayed(new Runnable() {
            @Override
            public void run() {
                frame.refreshComplete();
            }
        }, 1500);
    }

    @Override
    public void update2loadData(String[] params, Object obj) {
        datas = (ThreadBean) obj;
        // A null result returns before touching the list or setting up refresh.
        if (datas == null) {
            return;
        }
        if (params[1].equals(TYPE_PULLREFRESH)) {
            // A new search replaces the rows, so a word no thread has leaves the list empty.
            mCircleAdapter.setDatas(datas.getCircleItems());
            if (datas.getCount() == 0) {
                ToastUtil.showInCenter("没有数据");
            }
        } else {
            // A later page is appended to the adapter's own list, so existing rows keep their
            // positions.
            mCircleAdapter.getDatas().addAll(datas.getCircleItems());
        }
        mCircleAdapter.notifyDataSetChanged();
        // Runs once; later results only update the rows.
        if (!refreshReady) {
            refreshReady = true;
            initRefresh();
        }
    }

    @Override
    public void update2addData(String[] params, Object obj) {
        // params holds the action at index 0 and the row position at index 1; obj is the item the
        // server returned.
        int position = Integer.parseInt(params[1]);
        CircleItem circleItem = mCircleAdapter.getDatas().get(position);
        switch (params[0]) {
            case "addFavort":
                FavortItem favortItem = (FavortItem) obj;
                if (favortItem == null) return;
                circleItem.getFavorters().add(favortItem);
                // The user from getToFavortUser is notified unless their id equals the current
                // user's stored phone.
                if (!favortItem.getToFavortUser().getId().equals(SharedUtils.getUserPhone(this))) {
                    notifyUser(favortItem.getToFavortUser().getId(), "点赞了您的帖子");
                }
                break;
            case "addComment":
                // The input is cleared before the null check, so it is emptied even when no
                // comment comes back.
                editText.setText("");
                if (obj == null) return;
                circleItem.getComments().add((CommentItem) obj);
                break;
            case "addCollect":
                if (obj == null) return;
                circleItem.getCollect().add((Collect) obj);
                break;
        }
        // Reached only when an item was added or when the action name matched none of the cases.
        mCircleAdapter.notifyItemChanged(position);
    }

    @Override
    public void update2delData(String[] params, Object obj) {
        int position = Integer.parseInt(params[1]);
        List<CircleItem> circleItems = mCircleAdapter.getDatas();
        CircleItem circleItem = circleItems.get(position);
        switch (params[0]) {
            case "deleteCircle":
                circleItems.remove(circleItem);
                // The total shrinks with the row so the page check in onLoadMoreBegin stays in
                // step; for example, 25 becomes 24.
                datas.setCount(datas.getCount() - 1);
                mCircleAdapter.notifyItemRemoved(position);
                // Later rows keep the positions they were bound with until rebound.
                mCircleAdapter.notifyItemRangeChanged(position, circleItems.size() - position);
                return;
            case "deleteFavort":
                // params[2] is the id to remove. The loop stops right after the removal, so the
                // for-each never steps over the changed list.
                for (FavortItem favortItem : circleItem.getFavorters()) {
                    if (params[2].equals(favortItem.getId())) {
                        circleItem.getFavorters().remove(favortItem);
                        break;
                    }
                }
                break;
            case "deleteComment":
                for (CommentItem commentItem : circleItem.getComments()) {
                    if (params[2].equals(commentItem.getId())) {
                        circleItem.getComments().remove(commentItem);
                        break;
                    }
                }
                break;
            case "deleteCollect":
                for (Collect collect : circleItem.getCollect()) {
                    // A collect entry is matched by the thread id in params[2] and the user id in
                    // params[3].
                    if (params[3].equals(collect.getUserid()) && params[2].equals(collect.getThreadid())) {
                        circleItem.getCollect().remove(collect);
                        break;
                    }
                }
                break;
        }
        mCircleAdapter.notifyItemChanged(position);
    }

    @Override
    public void update2updateData(String[] params, Object obj) {
        switch (params[0]) {
            case "showEditTextBody":
                commentConfig = (CommentConfig) obj;
                // params[1] is a View visibility constant written as a string, such as the value
                // of View.GONE.
                int visibility = Integer.parseInt(params[1]);
                edittextbody.setVisibility(visibility);
                // Showing the bar focuses the input and opens the keyboard; any other value hides
                // the keyboard.
                if (View.VISIBLE == visibility) {
                    editText.requestFocus();
                    CommonUtils.showSoftInput(this, editText);
                } else {
                    CommonUtils.hideSoftInput(this, editText);
                }
                break;
            case "clickPraise":
                // params[1] to params[3] carry the user id, name and head URL that are passed to
                // the topic screen.
                Intent intent = new Intent(this, MyTopicActivity.class);
                intent.putExtra("userid", params[1]);
                intent.putExtra("username", params[2]);
                intent.putExtra("headUrl", params[3]);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showError(String msg) {

    }
}

package com.talnorex.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.talnorex.R;
import com.talnorex.activity.OtherCommentActivity;
import com.talnorex.activity.OtherFavortActivity;
import com.talnorex.adapter.Bookends;
import com.talnorex.adapter.MessageAdapter;
import com.talnorex.bean.MainCategoryBean;
import com.talnorex.eventbus.CommentCountEvent;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.ResetCommentCountEvent;
import com.talnorex.eventbus.ResetPraiseCountEvent;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.mvp.view.IActionView;
import com.talnorex.utils.BadgeView;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageFragment extends Fragment implements IActionView {
    private View messageView;
    private GridLayoutManager gridLayoutManager;
    private Bookends mBookends;
    private LayoutInflater inflater;
    private MessageAdapter mMessageAdapter;
    private RecyclerView rv_message;
    private RelativeLayout networkPrompt;
    private ImageView animation;
    private AnimationDrawable animationDrawable;
    private MainCategoryBean datas;
    private ActionPresenter mActionPresenter;
    private static final String TYPE_PULLREFRESH = "1";
    private static final String TYPE_UPLOADREFRESH = "2";
    private View headView;
    private BadgeView praiseBadgeView;
    private BadgeView commentBadgeView;
    private List<Conversation> list;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (messageView != null) {
            ViewGroup parent = (ViewGroup) messageView.getParent();
            if (parent != null) {
                parent.removeView(messageView);
            }
        }
        else {
            this.inflater= inflater;
            initView();
            loadViewData();
            EventBus.getDefault().register(this);
        }
        return messageView;
    }

    private void initView() {
        messageView = inflater.inflate(R.layout.fragment_message, null);
        TextView tv_header_title = messageView.findViewById(R.id.tv_header_title);
        tv_header_title.setText("消息");
        ImageView iv_header_left = messageView.findViewById(R.id.iv_header_left);
        iv_header_left.setVisibility(View.GONE);
        ImageView iv_header_right = messageView.findViewById(R.id.iv_search);
        iv_header_right.setVisibility(View.GONE);
        networkPrompt=messageView.findViewById(R.id.network_prompt);
        networkPrompt.setVisibility(View.GONE);
        networkPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        animation=messageView.findViewById(R.id.animation);
        animation.setImageResource(R.drawable.app_people);
        animationDrawable = (AnimationDrawable)animation.getDrawable();
        animationDrawable.start();
        rv_message = messageView.findViewById(R.id.rv_message);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        rv_message.setLayoutManager(gridLayoutManager);
        // header and footer rows span the full width
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                boolean fullSpan = mBookends.isHeader(mBookends.getItemViewType(position)) || mBookends.isFooter(mBookends.getItemViewType(position));
                return fullSpan ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        headView = LayoutInflater.from(getContext()).inflate(R.layout.header_message, null, false);
        praiseBadgeView = headView.findViewById(R.id.praise_unread_count_view);
        praiseBadgeView.setText(String.format("%d", SharedUtils.getUserPraise(getActivity())));

        commentBadgeView = headView.findViewById(R.id.comment_unread_count_view);
        commentBadgeView.setText(String.format("%d", SharedUtils.getUserComment(getActivity())));
        RelativeLayout rl_comment = headView.findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.getUserPhone(getContext())!=null) {
                    SharedUtils.saveUserComment(getContext(), 0);
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < JMessageClient.getConversationList().size(); i++) {
                                JMessageClient.getConversationList().get(i).resetUnreadCount();
                            }
                            commentBadgeView.setText("0");
                        }
                    });
                    int commentCount = SharedUtils.getUserComment(getActivity()) + SharedUtils.getUserPraise(getActivity());
                    EventBus.getDefault().post(new CommentCountEvent(commentCount));
                    Intent intent = new Intent(getContext(), OtherCommentActivity.class);
                    startActivity(intent);
                }
                else {
                    ToastUtil.showInCenter("请先登录才能查看");
                }
            }
        });

        RelativeLayout rl_praise = headView.findViewById(R.id.rl_praise);
        rl_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.getUserPhone(getContext())!=null) {
                    SharedUtils.saveUserPraise(getContext(), 0);
                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < JMessageClient.getConversationList().size(); i++) {
                                JMessageClient.getConversationList().get(i).resetUnreadCount();
                            }
                            praiseBadgeView.setText("0");
                        }
                    });
                    int commentCount = SharedUtils.getUserComment(getActivity()) + SharedUtils.getUserPraise(getActivity());
                    EventBus.getDefault().post(new CommentCountEvent(commentCount));
                    Intent intent = new Intent(getContext(), OtherFavortActivity.class);
                    startActivity(intent);
                }
                else {
                    ToastUtil.showInCenter("请先登录才能查看");
                }
            }
        });

        headView.setVisibility(View.GONE);
        mMessageAdapter = new MessageAdapter(getContext());
        mBookends = new Bookends(mMessageAdapter);
        mBookends.addHeader(headView);
        rv_message.setAdapter(mBookends);
        JMessageClient.registerEventReceiver(this);

    }


    @SuppressLint("SetTextI18n")
    public void onEvent(MessageEvent event) {
        Message msg = event.getMessage();
        if (msg.getContentType() == ContentType.text) {
            TextContent textContent = (TextContent) msg.getContent();
            if (textContent.getText().equals("给您发了一条新的回复")) {
                int commentNumber = SharedUtils.getUserComment(getActivity()) + 1;
                SharedUtils.saveUserComment(getActivity(),commentNumber);
            }
            if (textContent.getText().equals("点赞了您的帖子")) {
                int praiseNumber = SharedUtils.getUserPraise(getActivity()) + 1;
                SharedUtils.saveUserPraise(getActivity(),praiseNumber);
            }
            if (textContent.getText().equals("修改了您的权限为限制用户")) {
                SharedUtils.saveUserInformation(getActivity(), SharedUtils.getUserName(getActivity()),SharedUtils.getHeadUrl(getActivity()),SharedUtils.getUserPhone(getActivity()),"-1");
            }
            if (textContent.getText().equals("修改了您的权限为认证律师")) {
                SharedUtils.saveUserInformation(getActivity(), SharedUtils.getUserName(getActivity()),SharedUtils.getHeadUrl(getActivity()),SharedUtils.getUserPhone(getActivity()),"1");
            }
            if (textContent.getText().equals("修改了您的权限为问题咨询")) {
                SharedUtils.saveUserInformation(getActivity(), SharedUtils.getUserName(getActivity()),SharedUtils.getHeadUrl(getActivity()),SharedUtils.getUserPhone(getActivity()),"0");
            }
        }
        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                praiseBadgeView.setText(String.format("%d",SharedUtils.getUserPraise(getActivity())));
                commentBadgeView.setText(String.format("%d",SharedUtils.getUserComment(getActivity())));
                EventBus.getDefault().post(new CommentCountEvent(SharedUtils.getUserPraise(getActivity())+SharedUtils.getUserComment(getActivity())));
            }
        });

    }


    private void loadViewData() {
            if (JMessageClient.getMyInfo()==null&&SharedUtils.getUserPhone(getContext())!=null){
                JMessageClient.login(SharedUtils.getUserPhone(getContext()) , "JMESSAGE_PASSWORD_PLACEHOLDER" , new BasicCallback()
                {

                    @Override
                    public void gotResult(int responseCode, String responseMessage)
                    {

                    }
                });
            }
            hideLoading();
    }


    @Override
    public void showError(String msg) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {
        animationDrawable.stop();
        animation.setVisibility(View.GONE);
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    public void update2addData(String[] params, Object value) {

    }

    @Override
    public void update2delData(String[] params, Object value) {

    }

    @Override
    public void update2updateData(String[] params, Object value) {

    }

    @Override
    public void update2loadData(String[] params, Object value) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        JMessageClient.unRegisterEventReceiver(this);
    }

    @Subscribe
    public void onMessageEvent(LoginEvent loginEvent) {
        if (loginEvent.getLoginState().equals("login")) {
            loadViewData();
        }
        else {
            mMessageAdapter.getDatas().clear();
            mMessageAdapter.notifyDataSetChanged();
            mBookends.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onMessageEvent(NetWorkEvent netWorkEvent) {
        if (netWorkEvent.getNetType().equals("noNet")) {
            networkPrompt.setVisibility(View.VISIBLE);

        }
        else {
            networkPrompt.setVisibility(View.GONE);
            loadViewData();
        }
    }

    @Subscribe
    public void onMessageEvent(ResetCommentCountEvent resetCommentCountEvent) {
        if (SharedUtils.getUserPhone(getContext())!=null) {
            SharedUtils.saveUserComment(getContext(), 0);
            for (int i = 0; i < JMessageClient.getConversationList().size(); i++) {
                JMessageClient.getConversationList().get(i).resetUnreadCount();
            }
            commentBadgeView.setText("0");
        }
    }
    @Subscribe
    public void onMessageEvent(ResetPraiseCountEvent resetPraiseCountEvent) {
        if (SharedUtils.getUserPhone(getContext())!=null) {
            SharedUtils.saveUserPraise(getContext(), 0);
            for (int i = 0; i < JMessageClient.getConversationList().size(); i++) {
                JMessageClient.getConversationList().get(i).resetUnreadCount();
            }
            praiseBadgeView.setText("0");
        }
    }
}

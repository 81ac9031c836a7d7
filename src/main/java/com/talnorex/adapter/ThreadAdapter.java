/*
 * Binds a thread's replies (CommentItem) to rows showing avatar, name, time, content and one
 * action button. Tapping the avatar or name opens MyTopicActivity for that commenter. The action
 * button becomes "删除" for the logged-in user's own comments and "回复" for everyone else's. Delete,
 * reply and name-span taps are all sent to ActionPresenter as string-array commands. Those actions
 * need setActionPresenter, and the author comparisons need setCircleUserId, before rows are tapped
 * or bound.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.APP;
import com.talnorex.R;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.bean.circleBean.CommentConfig;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.spannable.SpannableClickable;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;
import com.talnorex.utils.ToastUtil;
import com.talnorex.utils.UrlUtils;
import com.talnorex.widgets.selectabletext.SelectableTextView;

import java.util.ArrayList;
import java.util.List;

public class ThreadAdapter extends RecyclerView.Adapter {
    private Context context;
    private ActionPresenter actionPresenter;
    /**
     * Stays null until setDatas or getDatas; getItemCount reports 0 while it is null.
     */
    private List<CommentItem> mDatas;
    /**
     * Compared against reply-target ids and against the stored user phone, which the code treats
     * as the user id.
     */
    private String circleUserId;//帖子发布者的用户id

    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }

    public void setDatas(List<CommentItem> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Creates an empty list on first use, so callers can fill it and the adapter binds that same
     * list.
     */
    public List<CommentItem> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    public void setCircleUserId(String circleUserId) {
        this.circleUserId = circleUserId;
    }

    public ThreadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //这句决定下面的ViewHolder用哪个布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thread, parent, false);
        return new ThreadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ThreadViewHolder threadHolder = (ThreadViewHolder) holder;
        // position is captured by the listeners below and used to index mDatas when tapped, so it
        // must still match after list changes.
        final CommentItem commentItem = mDatas.get(position);
        final String username = commentItem.getUser().getName();
        final String headUrl = commentItem.getUser().getHeadUrl();
        final String content = commentItem.getContent();
        final String date = commentItem.getCreateTime();
        Glide.with(context).load(headUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(context))
                .into(threadHolder.iv_userhead);
        // The avatar and the name both start MyTopicActivity with the extras "userid", "username"
        // and "headUrl".
        threadHolder.iv_userhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyTopicActivity.class);
                intent.putExtra("userid", commentItem.getUser().getId());
                intent.putExtra("username", commentItem.getUser().getName());
                intent.putExtra("headUrl", commentItem.getUser().getHeadUrl());
                context.startActivity(intent);
            }
        });
        threadHolder.tv_username.setText(username);
        threadHolder.tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MyTopicActivity.class);
                intent.putExtra("userid", commentItem.getUser().getId());
                intent.putExtra("username", commentItem.getUser().getName());
                intent.putExtra("headUrl", commentItem.getUser().getHeadUrl());
                context.startActivity(intent);
            }
        });
        threadHolder.tv_publishtime.setText(date);
        if (!TextUtils.isEmpty(content)) {
            // A reply with a named target gets a spannable body; otherwise only the URL-formatted
            // content is shown.
            if (commentItem.getToReplyUser().getName() != null) {
                User toReplyUser = commentItem.getToReplyUser();
                String toReplyUserName = "";
                // Example: replying to the post author adds no prefix; replying to anyone else
                // yields " 回复 name: content".
                if (toReplyUser != null && !commentItem.getToReplyUser().getId().equals(circleUserId)) {
                    // 回复对象不是帖子发布者时，才在内容前显示“回复 对象名:”
                    toReplyUserName = commentItem.getToReplyUser().getName();
                }
                SpannableStringBuilder sb = new SpannableStringBuilder();
                if (!TextUtils.isEmpty(toReplyUserName)) {
                    sb.append(" 回复 ");
                    // The target's name becomes a clickable span; see setClickableSpan for the
                    // command it sends.
                    sb.append(setClickableSpan(toReplyUserName, commentItem.getToReplyUser().getId(), commentItem.getToReplyUser().getHeadUrl()));
                    sb.append(": ");
                }
                sb.append(UrlUtils.formatUrlString(commentItem.getContent()));
                threadHolder.contentText.setText(sb);
                // LinkMovementMethod is what routes taps on the text to its ClickableSpans;
                // without it the name span does nothing.
                threadHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                threadHolder.contentText.setText(UrlUtils.formatUrlString(content));
            }
        }

        // With empty content the text is left unset and the view is hidden instead.
        threadHolder.contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        // Without a stored phone number, the action button's text and listener are not set here.
        if (SharedUtils.getUserPhone(context) != null) {
            // The comment is the user's own when its author id equals the stored phone.
            if (SharedUtils.getUserPhone(context).equals(commentItem.getUser().getId())) {
                threadHolder.tv_collect.setText("删除");
                threadHolder.tv_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionPresenter != null) {
                            // Delete command layout: command name, row position as a string, then
                            // the comment id.
                            String[] params = {"deleteComment", String.valueOf(position), mDatas.get(position).getId()};
                            actionPresenter.delData(params);
                        }
                    }
                });
            } else {
                threadHolder.tv_collect.setText("回复");
                //回复部分
                threadHolder.tv_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Replies are allowed for VIP users (flag "1") or for the post author;
                        // anyone else gets a toast and nothing is sent.
                        if (!SharedUtils.getUserIsVIP(context).equals("1") && !SharedUtils.getUserPhone(context).equals(circleUserId)) {
                            ToastUtil.showInCenter("仅认证律师和本帖咨询者具有回复权限");
                            return;
                        }
                        if (SharedUtils.getUserPhone(context) == null) {
                            ToastUtil.showInCenter("登陆之后才能回复");
                            return;
                        }
                        if (actionPresenter != null) {
                            // The REPLY config carries the comment's author as replyUser and the
                            // comment id. The "showEditTextBody" command with VISIBLE asks the
                            // presenter to show the input box.
                            CommentConfig config = new CommentConfig();
                            config.commentType = CommentConfig.Type.REPLY;
                            config.replyUser = commentItem.getUser();
                            config.id = mDatas.get(position).getId();
                            String[] params = {"showEditTextBody", String.valueOf(View.VISIBLE)};
                            Log.i("show", "ceshi88");
                            actionPresenter.updateData(params, config);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // Zero rows until a list has been supplied.
        if (mDatas != null) {
            return mDatas.size();
        }
        return 0;
    }

    /**
     * Looks up the row views once per inflated item_thread layout.
     */
    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_userhead;
        TextView tv_username;
        TextView tv_publishtime;
        TextView tv_collect;
        SelectableTextView contentText;

        ThreadViewHolder(View itemview) {
            super(itemview);
            iv_userhead = itemview.findViewById(R.id.iv_userhead);
            tv_username = itemview.findViewById(R.id.tv_username);
            tv_publishtime = itemview.findViewById(R.id.tv_publishtime);
            tv_collect = itemview.findViewById(R.id.tv_collect);
            contentText = itemview.findViewById(R.id.contentText);
        }
    }

    /**
     * Wraps the whole name in one clickable span colored praise_item_default. A tap sends
     * "clickPraise" with the id, name and avatar URL, plus a null config, to the presenter.
     */
    private SpannableString setClickableSpan(final String textStr, final String id, final String headUrl) {
        SpannableString subjectSpanText = new SpannableString(textStr);
        subjectSpanText.setSpan(new SpannableClickable(ContextCompat.getColor(APP.getContext(), R.color.praise_item_default)) {
            @Override
            public void onClick(View widget) {
                String[] params = {"clickPraise", id, textStr, headUrl};
                actionPresenter.updateData(params, null);
            }
        }, 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }
}

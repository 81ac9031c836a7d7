/*
 * Binds each Comment from the inherited list into the inherited PlateViewHolder. The first line
 * shows the commenter's name and the action text, followed by the name again, the content being
 * answered and a rounded avatar. Tapping a row opens ThreadActivity for the comment's thread, and
 * the delete button sends a delete request through the presenter. getDeleteType and getActionText
 * are the two points a subclass overrides to reuse this row for other kinds of entries.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.activity.ThreadActivity;
import com.talnorex.bean.Comment;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;

/**
 * 别人给我的回复：与我的评论同样的一行，显示谁回复的、回复了什么、回复的是哪条内容
 */
public class OtherCommentAdapter extends CommentAdapter {

    private Context mContext;
    private ActionPresenter mActionPresenter;

    public OtherCommentAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void setActionPresenter(ActionPresenter mActionPresenter) {
        super.setActionPresenter(mActionPresenter);
        this.mActionPresenter = mActionPresenter;
    }

    /**
     * 删除一行时发给 Presenter 的操作名
     */
    protected String getDeleteType() {
        return "deleteComment";
    }

    /**
     * 这一行的第一行文字
     */
    protected String getActionText(Comment comment) {
        return comment.getContent();
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, final int position) {
        final Comment comment = getDatas().get(position);
        // Example: a user named A with the content ok shows as "A：ok", joined with a full-width
        // colon.
        holder.tv_mycomment.setText(String.format("%s：%s", comment.getUser().getName(), getActionText(comment)));
        holder.tv_name.setText(comment.getUser().getName());
        holder.tv_content.setText(comment.getToContent());
        Glide.with(mContext).load(comment.getUser().getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext)).into(holder.iv_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ThreadActivity.class);
                intent.putExtra("threadid", comment.getThreadid());
                mContext.startActivity(intent);
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is the one SearchActivity's update2delData reads: the action name at
                // index 0, the position at bind time at 1 and the item id at 2.
                String[] params = {getDeleteType(), String.valueOf(position), comment.getId()};
                mActionPresenter.delData(params);
            }
        });
    }
}

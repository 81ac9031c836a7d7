package com.talnorex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.activity.ThreadActivity;
import com.talnorex.bean.Comment;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * 别人给我的回复：谁回复的、回复了什么、回复的是哪条内容
 */
public class OtherCommentAdapter extends RecyclerView.Adapter<OtherCommentAdapter.PlateViewHolder> {

    private Context mContext;
    private List<Comment> mDatas = new ArrayList<>();
    private ActionPresenter mActionPresenter;

    public OtherCommentAdapter(Context context) {
        this.mContext = context;
    }

    public void setActionPresenter(ActionPresenter mActionPresenter) {
        this.mActionPresenter = mActionPresenter;
    }

    public void setDatas(List<Comment> mDatas) {
        this.mDatas = mDatas;
    }

    public List<Comment> getDatas() {
        return mDatas;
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
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mycomment, parent, false);
        return new PlateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, final int position) {
        final Comment comment = mDatas.get(position);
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
                String[] params = {getDeleteType(), String.valueOf(position), comment.getId()};
                mActionPresenter.delData(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    static class PlateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_mycomment;
        ImageView iv_head;
        TextView tv_name;
        TextView tv_content;
        TextView btn_del;

        PlateViewHolder(View itemView) {
            super(itemView);
            tv_mycomment = itemView.findViewById(R.id.tv_mycomment);
            iv_head = itemView.findViewById(R.id.iv_head);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_content = itemView.findViewById(R.id.tv_content);
            btn_del = itemView.findViewById(R.id.btn_del);
        }
    }
}

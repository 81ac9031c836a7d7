/*
 * Displays the signed-in user's own comments as a list. Each row shows that comment's text, the
 * user it replied to, that user's avatar and the replied-to content. Tapping a row opens
 * ThreadActivity for the comment's thread. The delete button passes an action key, the row index
 * and the comment id to ActionPresenter.delData. setDatas swaps the list reference without
 * notifying the RecyclerView, so the caller must refresh, and setActionPresenter has to run before
 * any delete tap.
 */
package com.talnorex.adapter;

import android.annotation.SuppressLint;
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

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.PlateViewHolder> {

    private Context mContext;
    /**
     * Starts as an empty list, so getItemCount reports 0 until setDatas is called; setDatas may
     * still replace it with null, which getItemCount also treats as 0.
     */
    private List<Comment> mDatas = new ArrayList<>();
    private ActionPresenter mActionPresenter;
    public void setActionPresenter(ActionPresenter mActionPresenter) {
        this.mActionPresenter = mActionPresenter;
    }
    public CommentAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the caller's list reference rather than copying it and does not notify the
     * RecyclerView, so the caller must trigger a refresh after calling this.
     */
    public void setDatas(List<Comment> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Returns the same list the adapter binds from, so a caller that removes an entry changes what
     * later binds and counts see.
     */
    public List<Comment> getDatas() {
        return mDatas;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将自定义的子项布局加载进来
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mycomment, parent, false);
        return new PlateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Comment comment = mDatas.get(position);
        // The user's own comment text is shown behind the fixed "我：" label, e.g. content "ok"
        // becomes "我：ok".
        holder.tv_mycomment.setText(String.format("我：%s", comment.getContent()));
        holder.tv_name.setText(comment.getToReplyUser().getName());
        holder.tv_content.setText(comment.getToContent());
        // Loads the replied-to user's avatar and shows the placeholder colour until it arrives.
        // DiskCacheStrategy.ALL keeps both the source image and the transformed result on disk,
        // and GlideRoundTransform reshapes the bitmap before display.
        Glide.with(mContext).load(comment.getToReplyUser().getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext)).into(holder.iv_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ThreadActivity.class);
                // Looks the comment up again by the bound position at click time instead of using
                // the captured comment.
                intent.putExtra("threadid", mDatas.get(position).getThreadid());
                mContext.startActivity(intent);
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter receives the array in the order action key, row index as a string,
                // comment id. For example, row 2 with id "c17" sends {"deleteComment", "2",
                // "c17"}.
                String[] params = {"deleteComment", String.valueOf(position), mDatas.get(position).getId()};
                mActionPresenter.delData(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up the row's views once, when the layout is inflated, so each bind can reuse them.
     */
    class PlateViewHolder extends RecyclerView.ViewHolder {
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

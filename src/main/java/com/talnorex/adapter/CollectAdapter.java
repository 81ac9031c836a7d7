/*
 * Shows a list of Comment records in the item_mycomment layout. Each row has the viewer's own text
 * prefixed with "我：", the name, avatar and text of the user it answered, and a delete button.
 * Tapping a row opens ThreadActivity for the comment's thread id. Tapping delete sends a
 * deleteCollect string array with the row position, comment id and stored phone to the
 * ActionPresenter. setDatas and setActionPresenter only store references, so both must be set
 * before rows are bound or tapped.
 */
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
import com.talnorex.utils.SharedUtils;

import java.util.List;

public class CollectAdapter extends RecyclerView.Adapter<CollectAdapter.PlateViewHolder> {
    private List<Comment> mDatas;
    private Context mContext;
    private ActionPresenter mActionPresenter;

    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.mActionPresenter = actionPresenter;
    }

    public void setDatas(List<Comment> datas) {
        this.mDatas = datas;
    }

    public List<Comment> getDatas() {
        return mDatas;
    }

    public CollectAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, and viewType is not consulted.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_mycomment, parent, false);
        return new PlateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, final int position) {
        Comment comment = mDatas.get(position);
        // String.format puts the fixed label in front of the viewer's own comment text.
        holder.tv_mycomment.setText(String.format("我：%s", comment.getContent()));
        holder.tv_name.setText(comment.getToReplyUser().getName());
        holder.tv_content.setText(comment.getToContent());
        Glide.with(mContext)
                .load(comment.getToReplyUser().getHeadUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext))
                .into(holder.iv_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ThreadActivity.class);
                // The thread id is read at click time through the bound position.
                intent.putExtra("threadid", mDatas.get(position).getThreadid());
                mContext.startActivity(intent);
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The params are the action key, the position as text, the comment id and the
                // stored phone. The presenter is called without a null check, so it has to be
                // assigned first.
                String[] params = {"deleteCollect", String.valueOf(position), mDatas.get(position).getId(), SharedUtils.getUserPhone(mContext)};
                mActionPresenter.delData(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        // No list yet means zero rows.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up the five row views once per inflated layout so that binding does not search the
     * view tree again.
     */
    class PlateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_mycomment;
        TextView tv_name;
        TextView tv_content;
        TextView btn_del;
        ImageView iv_head;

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

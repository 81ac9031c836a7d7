/*
 * Displays a list of Comment records built from the item_mycomment row layout. Each row shows the
 * user's own text, the replied-to user's name and avatar, and the content replied to. Tapping a
 * row opens ThreadActivity for that record's thread. The delete button sends a "deleteFavort"
 * request through ActionPresenter.delData, carrying the row index and record id. The list comes
 * from setDatas without a refresh call, so whoever sets it must notify the RecyclerView, and the
 * presenter must be set before any delete tap.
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

public class FavortAdapter extends RecyclerView.Adapter<FavortAdapter.PlateViewHolder> {

    private Context mContext;
    /**
     * Initialised empty so the count is 0 before any data is set; a later null from setDatas is
     * also counted as 0.
     */
    private List<Comment> mDatas = new ArrayList<>();
    private ActionPresenter mActionPresenter;
    public void setActionPresenter(ActionPresenter mActionPresenter) {
        this.mActionPresenter = mActionPresenter;
    }
    public FavortAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the given list itself with no copy and no notify call; the caller is responsible for
     * refreshing the view.
     */
    public void setDatas(List<Comment> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Exposes the live backing list, so edits made through it affect subsequent binds and item
     * counts.
     */
    public List<Comment> getDatas() {
        return mDatas;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mycomment, parent, false);
        return new PlateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Comment comment = mDatas.get(position);
        // Prefixes the record's own content with the "我：" label, so "nice" is shown as "我：nice".
        holder.tv_mycomment.setText(String.format("我：%s", comment.getContent()));
        holder.tv_name.setText(comment.getToReplyUser().getName());
        holder.tv_content.setText(comment.getToContent());
        // Avatar loading uses a colour placeholder until the image arrives, caches both source and
        // transformed images on disk, and applies GlideRoundTransform before the image is set on
        // the view.
        Glide.with(mContext).load(comment.getToReplyUser().getHeadUrl()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext)).into(holder.iv_head);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ThreadActivity.class);
                // Reads the thread id from the list at click time, using the position captured
                // when the row was bound.
                intent.putExtra("threadid", mDatas.get(position).getThreadid());
                mContext.startActivity(intent);
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the array in the order action key, index, id. For example, row 0 with id
                // "f9" becomes {"deleteFavort", "0", "f9"}.
                String[] params = {"deleteFavort", String.valueOf(position), mDatas.get(position).getId()};
                mActionPresenter.delData(params);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Caches the row's child views once per inflated view so rebinding skips the findViewById
     * lookups.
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

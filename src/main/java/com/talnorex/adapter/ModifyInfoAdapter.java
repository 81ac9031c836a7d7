/*
 * Lists a fixed set of three profile rows, each built from item_modifyinfo with a title from
 * TITLES and a value read from SharedUtils each time the row is bound. Clicks report the row index
 * to an optional listener.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.utils.GlideRoundTransform;
import com.talnorex.utils.SharedUtils;

/**
 * The rows of the profile screen: 0 avatar, 1 name, 2 phone. Each row reads SharedUtils when it
 * is bound, so the screen only saves and notifies the row.
 */
public class ModifyInfoAdapter extends RecyclerView.Adapter<ModifyInfoAdapter.InfoViewHolder> {

    /**
     * The array length is the row count, and its index order matches the values chosen in
     * onBindViewHolder, so adding a row means changing both.
     */
    private static final String[] TITLES = {"头像", "昵称", "手机号"};
    private Context mContext;
    private RecycleViewItemListener mListener;

    public ModifyInfoAdapter(Context context) {
        this.mContext = context;
    }

    public void setOnItemClickListener(RecycleViewItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_modifyinfo, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, final int position) {
        holder.tv_title.setText(TITLES[position]);
        // The avatar row swaps the text value for a rounded image. Other rows hide the image
        // again, because a recycled holder may come from the avatar row.
        if (position == 0) {
            holder.iv_head.setVisibility(View.VISIBLE);
            holder.tv_value.setVisibility(View.GONE);
            Glide.with(mContext).load(SharedUtils.getHeadUrl(mContext)).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.bg_no_photo)
                    .transform(new GlideRoundTransform(mContext)).into(holder.iv_head);
        } else {
            holder.iv_head.setVisibility(View.GONE);
            holder.tv_value.setVisibility(View.VISIBLE);
            // Index 1 shows the stored name and any other index shows the stored phone.
            holder.tv_value.setText(position == 1 ? SharedUtils.getUserName(mContext) : SharedUtils.getUserPhone(mContext));
        }
        // Capturing the bound position works here because the row set never changes; without a
        // listener, the click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_value;
        ImageView iv_head;

        InfoViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_value = itemView.findViewById(R.id.tv_value);
            iv_head = itemView.findViewById(R.id.iv_head);
        }
    }
}

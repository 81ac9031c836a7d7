/*
 * Shows the picked image paths as rounded thumbnails, followed by one "add" tile while there are
 * fewer than nine images. The add tile and each thumbnail's delete icon report taps through the
 * same RecycleViewItemListener. For a tap on the add tile, the position passed equals
 * dataList.size(). For a delete tap, it is the image's index, which delData can then remove.
 */
package com.talnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;
import com.talnorex.utils.GlideRoundTransform;

import java.util.List;

public class PublishThreadAdapter extends RecyclerView.Adapter {
    /**
     * Positions 0..size-1 are images; index size is the add tile, and it only exists while
     * getItemCount adds one extra row.
     */
    private List<String> dataList;   //图片数据源
    private Context mContext;
    /**
     * Used both for the add tile and for delete taps; without it neither control gets a click
     * listener.
     */
    private RecycleViewItemListener mOnItemClickListener;

    public void setOnItemClickListener(RecycleViewItemListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }


    public PublishThreadAdapter(Context context, List<String> datas) {
        this.mContext = context;
        this.dataList = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.publish_type_img, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder imageHolder = (ViewHolder) holder;
        // Holders are recycled, so the delete icon is hidden first and only re-shown for image
        // rows.
        imageHolder.iv_delbtn.setVisibility(View.GONE);
        // Example: with 3 images the count is 4, so position 3 shows the add icon; with 9 images
        // no position equals size, so there is no add tile.
        if (position == dataList.size() && mOnItemClickListener != null) {
            imageHolder.img_pic.setImageResource(R.mipmap.addpic);
            //设置点击监听
            imageHolder.img_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        } else {
            //填充图片
            Glide.with(mContext).load(dataList.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.color.bg_no_photo).dontAnimate()
                    .transform(new GlideRoundTransform(mContext,5))
                    .into(imageHolder.img_pic);
            // Holds for every image row, so the delete icon appears on each thumbnail once a
            // listener is set.
            if (position < dataList.size() && mOnItemClickListener != null) {
                imageHolder.iv_delbtn.setVisibility(View.VISIBLE);
                imageHolder.iv_delbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
            }
        }
    }


    /**
     * Listeners capture their position when bound, so rows after the removed one are rebound to
     * refresh it. Example: removing index 1 from 4 images leaves 3, so rows 1..2 are marked
     * changed.
     */
    public void delData(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
        this.notifyItemRangeChanged(position, dataList.size()-position);
    }

    @Override
    public int getItemCount() {
        // Example: 5 images give 6 rows (5 plus the add tile); 9 or more give exactly 9 image rows
        // and no add tile.
        if (dataList.size() >= 9) {
            return 9;
        } else {
            return dataList.size() + 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_pic;
        ImageView iv_delbtn;

        public ViewHolder(View itemView) {
            super(itemView);
            img_pic = itemView.findViewById(R.id.img_pic);
            iv_delbtn = itemView.findViewById(R.id.iv_delbtn);
        }
    }
}

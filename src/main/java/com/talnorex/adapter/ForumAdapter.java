/*
 * Shows forum categories as rows with an image, name, description and a topic count. Counts above
 * 10000 are shown in units of 万 with one decimal; smaller counts are shown in full. The list is
 * given in the constructor. Row taps are forwarded, with the bound position, to a
 * RecycleViewItemListener, but only to rows bound after that listener was set.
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
import com.talnorex.bean.Category;
import com.talnorex.utils.GlideRoundTransform;

import java.text.DecimalFormat;
import java.util.List;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.PlateViewHolder> {

    private Context mContext;
    private List<Category> mDatas;
    private RecycleViewItemListener mOnItemClickListener;
    private LayoutInflater mInflater;
    /**
     * "#0.0" always prints one decimal digit and at least one integer digit, e.g. 1.5 prints as
     * "1.5" and 0.25 as "0.2" under DecimalFormat's default half-even rounding.
     */
    private DecimalFormat oneDecimalFormat;
    private DecimalFormat wholeNumberFormat;

    /**
     * Rows already bound keep no listener until they are bound again, because the click handler is
     * attached only while binding.
     */
    public void setOnItemClickListener(RecycleViewItemListener listener) {
        this.mOnItemClickListener = listener;
    }

    public ForumAdapter(Context context, List<Category> datas) {
        this.mContext = context;
        this.mDatas = datas;
        mInflater = LayoutInflater.from(mContext);
        oneDecimalFormat = new DecimalFormat("#0.0");
        // Both formatters are built once here so that binding does not create new DecimalFormat
        // objects for each row.
        wholeNumberFormat = new DecimalFormat("#0");
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 将自定义的子项布局加载进来
        View view = mInflater.inflate(R.layout.item_plate, parent, false);
        return new PlateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlateViewHolder holder, final int position) {
        Category category = mDatas.get(position);
        holder.plateName.setText(category.getCategory());
        holder.plateDescription.setText(category.getCategoryDescription());
        // The test is strictly greater than, so exactly 10000 takes the else branch and prints
        // "10000".
        if (category.getCategoryCount() > 10000) {
            // Divides by 10000f and formats with one decimal. For example, 123456 becomes 12.3456,
            // then "12.3", and shows as "话题:12.3万".
            String countText = oneDecimalFormat.format(category.getCategoryCount() / 10000f) + "万";
            holder.topicCount.setText(String.format("话题:%s", countText));
        } else {
            // wholeNumberFormat prints whole numbers with no grouping, so 9876 shows as "9876".
            holder.topicCount.setText(String.format("话题:%s", wholeNumberFormat.format(category.getCategoryCount())));
        }
        // The category image shows a placeholder colour until loaded, is cached on disk in both
        // source and transformed forms, and is reshaped by GlideRoundTransform.
        Glide.with(mContext).load(category.getCategoryImg()).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext)).into(holder.plateIv);
        // With no listener set, no click handler is attached, so tapping the row does nothing.
        if (mOnItemClickListener != null) {
            // 为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time together with the row's view.
                    mOnItemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    /**
     * Returns the list passed to the constructor, so changes made to it appear on the next
     * refresh.
     */
    public List<Category> getDataList() {
        return mDatas;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Resolves the four row views once per inflated layout for reuse on each bind.
     */
    class PlateViewHolder extends RecyclerView.ViewHolder {
        ImageView plateIv;
        TextView plateName;
        TextView plateDescription;
        TextView topicCount;

        public PlateViewHolder(View itemView) {
            super(itemView);
            plateIv = itemView.findViewById(R.id.plateIv);
            plateName = itemView.findViewById(R.id.plateName);
            plateDescription = itemView.findViewById(R.id.plateDescription);
            topicCount = itemView.findViewById(R.id.topicCount);
        }
    }
}

/*
 * Shows a list of Category items as grid cells in a RecyclerView. Each cell is inflated from
 * item_category_grid and filled with the category's name, its description and an image loaded by
 * Glide. When a listener is set, the cell passes clicks and long clicks on with its bound
 * position. The list and the listener come from outside and are read at bind time, so they need to
 * be set before rows are bound.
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
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.GlideRoundTransform;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Category> mDatas;
    private ActionPresenter actionPresenter;
    public RecycleViewItemListener mOnItemClickListener;

    /**
     * Keeps the caller's list reference rather than a copy, so later edits to that list appear
     * once the adapter is notified; null is allowed and counts as zero items.
     */
    public void setDatas(List<Category> datas) {
        this.mDatas = datas;
    }

    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }

    public void setOnItemClickListener(RecycleViewItemListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CategoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the parent's layout params,
        // while RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.item_category_grid, parent,false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        Category category = mDatas.get(position);
        holder.categoryName.setText(category.getCategory());
        holder.categoryDescription.setText(category.getCategoryDescription());

        // Caches both the source and the transformed image on disk and shows the bg_no_photo color
        // until loading ends. The load passes 5 to GlideRoundTransform and then draws into
        // categoryIv.
        Glide.with(mContext)
                .load(category.getCategoryImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.bg_no_photo)
                .transform(new GlideRoundTransform(mContext,5))
                .into(holder.categoryIv);

        // Listeners are attached only if one is set when the row binds, so rows bound earlier have
        // no click handling until they are bound again.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(holder.itemView,position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onItemLongClick(holder.itemView,position);
                    // Returning false leaves the long press unconsumed, so the view may still
                    // treat the release as a normal click.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks onBindViewHolder to bind a row
        // with no data behind it.
        if (mDatas != null) {
            return mDatas.size();
        } else {
            return 0;
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryIv;
        TextView categoryName;
        TextView categoryDescription;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryIv = itemView.findViewById(R.id.categoryIv);
            categoryName = itemView.findViewById(R.id.categoryName);
            categoryDescription = itemView.findViewById(R.id.categoryDescription);
        }
    }
}

/*
 * Lays out image URLs as square, Glide-loaded cells. A single image gets one cell two thirds of
 * the width; several images flow left to right in rows of three, separated by a 4dp gap. setList
 * replaces all children. onMeasure sizes each child and the total height from the child count, and
 * onLayout places the children using the same cell arithmetic. A tap reports the child's index.
 */
package com.talnorex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talnorex.R;

import java.util.List;

/**
 * 九宫格图片：一张时显示大图，多张时每行三张
 */
public class MultiImageView extends ViewGroup {
    private static final int COLUMNS = 3;

    private final int gap;
    private OnItemClickListener onItemClickListener;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setList(List<String> urls) {
        removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
            Glide.with(getContext())
                    .load(urls.get(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.color.bg_no_photo)
                    .into(imageView);
            addView(imageView);
        }
    }

    private int columns() {
        return getChildCount() == 1 ? 1 : COLUMNS;
    }

    private int cellSize(int width) {
        // With a width of 900 px and an 8 px gap (density 2), cells are (900 - 16) / 3 = 294 px; a
        // single image gets 900 * 2 / 3 = 600 px.
        return getChildCount() == 1 ? width * 2 / 3 : (width - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // An empty list measures zero height at the full width.
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int cell = cellSize(width);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Ceiling division: 5 images give (5 + 2) / 3 = 2 rows, so the height is 2 * 294 + 8 = 596
        // px.
        int rows = (count + columns() - 1) / columns();
        setMeasuredDimension(width, rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The width is recomputed from the bounds. Image 4 lands in column 1, row 1, at left = top
        // = 294 + 8 = 302 px.
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % columns()) * (cell + gap);
            int top = (i / columns()) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

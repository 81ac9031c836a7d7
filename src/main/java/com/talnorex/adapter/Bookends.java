/*
 * Wraps a RecyclerView adapter so that its rows sit between a list of header views and a list of
 * footer views. Positions are split in order: headers first, then the wrapped adapter's rows
 * shifted by the header count, then footers. View types outside the two reserved ranges go to the
 * wrapped adapter for creating and binding holders, while header and footer views are only wrapped
 * in holders and never bound.
 */
package com.talnorex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 在内部适配器的前后加上头部和尾部。
 * 不转发内部适配器的数据变化通知：调用者自己同时通知两者。
 */
public class Bookends<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each header gets its own view type counting up from this floor, and each footer from the
     * midpoint of the negative range, so the type alone picks the view from its list.
     */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE = Integer.MIN_VALUE / 2;

    private final T mBase;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    public Bookends(T base) {
        mBase = base;
    }

    public void addHeader(View view) {
        mHeaders.add(view);
    }

    public void addFooter(View view) {
        mFooters.add(view);
    }

    public int getHeaderCount() {
        return mHeaders.size();
    }

    public boolean isHeader(int viewType) {
        return viewType >= HEADER_TYPE && viewType < HEADER_TYPE + mHeaders.size();
    }

    public boolean isFooter(int viewType) {
        return viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaders.size()) {
            return HEADER_TYPE + position;
        }
        int basePosition = position - mHeaders.size();
        if (basePosition < mBase.getItemCount()) {
            return mBase.getItemViewType(basePosition);
        }
        // Example with 2 headers, 5 base rows and 1 footer: position 7 gives basePosition 5, and 5
        // - 5 = 0 yields FOOTER_TYPE, the first footer.
        return FOOTER_TYPE + basePosition - mBase.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeader(viewType)) {
            return new WrapperHolder(mHeaders.get(viewType - HEADER_TYPE));
        }
        if (isFooter(viewType)) {
            return new WrapperHolder(mFooters.get(viewType - FOOTER_TYPE));
        }
        return mBase.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer positions fall outside this range and are skipped, since their content
        // is the added view itself.
        int basePosition = position - mHeaders.size();
        if (basePosition >= 0 && basePosition < mBase.getItemCount()) {
            mBase.onBindViewHolder(holder, basePosition);
        }
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mBase.getItemCount() + mFooters.size();
    }

    private static class WrapperHolder extends RecyclerView.ViewHolder {
        WrapperHolder(View view) {
            super(wrap(view));
        }

        private static View wrap(View view) {
            FrameLayout frame = new FrameLayout(view.getContext());
            frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A view can have only one parent, so it is detached from any earlier frame before it
            // is put into this new one.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return frame;
        }
    }
}

/*
 * Shows a dark horizontal popup beside an anchor view, with one label per action (like, comment).
 * mActionItems and mItemViews are parallel lists built together, so index i in one matches index i
 * in the other. update copies each item's title into its label, so callers can edit titles through
 * getmActionItems and then call update. A label tap dismisses the popup and passes the item and
 * its index to the listener.
 */
package com.talnorex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnorex.bean.circleBean.ActionItem;

import java.util.ArrayList;

/**
 * 帖子上的“赞/评论”小框，显示在按钮左边
 */
public class SnsPopupWindow extends PopupWindow {
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private final ArrayList<TextView> mItemViews = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public SnsPopupWindow(Context context) {
        super(context);
        mActionItems.add(new ActionItem("赞"));
        mActionItems.add(new ActionItem("评论"));

        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xff4c5154);
        for (int i = 0; i < mActionItems.size(); i++) {
            TextView item = new TextView(context);
            item.setTextColor(Color.WHITE);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER);
            item.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(mActionItems.get(position), position);
                    }
                }
            });
            layout.addView(item);
            mItemViews.add(item);
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets the focusable popup be dismissed by outside touches and the
        // back key.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        update();
    }

    public ArrayList<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    /**
     * 按 mActionItems 刷新显示的文字
     */
    @Override
    public void update() {
        // The loop runs over the views, so the item list must not shrink below them; items added
        // later get no label.
        for (int i = 0; i < mItemViews.size(); i++) {
            mItemViews.get(i).setText(mActionItems.get(i).mTitle);
        }
        super.update();
    }

    public void showPopupWindow(View anchor) {
        // Acts as a toggle: calling it while the popup is showing just closes it.
        if (isShowing()) {
            dismiss();
            return;
        }
        View content = getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup's right edge meets the anchor's left edge, and the two are centred vertically.
        // For an anchor at (900, 500) that is 60 px tall and a 300 x 100 popup, x = 600 and y =
        // 480.
        int x = location[0] - content.getMeasuredWidth();
        int y = location[1] + (anchor.getHeight() - content.getMeasuredHeight()) / 2;
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }
}

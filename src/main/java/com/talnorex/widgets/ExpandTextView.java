/*
 * Shows a text block that collapses to six lines when it is longer, with a toggle label underneath
 * that switches between collapsed ("全文") and fully expanded ("收起"). setText resets the view and
 * checks the line count only after layout, so the toggle stays hidden for short text. The isExpand
 * flag survives setText calls and is applied whenever the toggle is visible. Each toggle tap flips
 * the flag and reports the new state.
 */
package com.talnorex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnorex.R;

/**
 * 超过 MAX_LINES 行的文字折叠起来，下面显示“全文/收起”
 */
public class ExpandTextView extends LinearLayout {
    private static final int MAX_LINES = 6;

    private TextView contentText;
    private TextView textPlus;
    private boolean isExpand;
    private ExpandStatusListener expandStatusListener;
    private ExpandTextViewListener itemClickListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextSize(15);
        contentText.setTextColor(0xff333333);
        contentText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        addView(contentText);

        textPlus = new TextView(context);
        textPlus.setTextSize(15);
        textPlus.setTextColor(ContextCompat.getColor(context, R.color.praise_item_default));
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        textPlus.setPadding(0, pad, 0, pad);
        textPlus.setVisibility(GONE);
        textPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first so the listener receives the new value.
                setExpand(!isExpand);
                if (expandStatusListener != null) {
                    expandStatusListener.statusChange(isExpand);
                }
            }
        });
        addView(textPlus);
    }

    public void setText(CharSequence content) {
        // Lifts any earlier cap, so the line count measured after layout reflects the full text
        // rather than the previous six-line limit.
        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setText(content);
        textPlus.setVisibility(GONE);
        // 排版之后才知道行数
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // A 10-line text shows the toggle and is cut to 6 lines with "全文" unless isExpand
                // is true. A 6-line text leaves the toggle hidden and uncapped.
                if (contentText.getLineCount() > MAX_LINES) {
                    textPlus.setVisibility(VISIBLE);
                    applyExpand();
                }
            }
        });
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // While the toggle is hidden the state is only stored; the posted check applies it if the
        // text turns out to be long.
        if (textPlus.getVisibility() == VISIBLE) {
            applyExpand();
        }
    }

    private void applyExpand() {
        contentText.setMaxLines(isExpand ? Integer.MAX_VALUE : MAX_LINES);
        textPlus.setText(isExpand ? "收起" : "全文");
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.expandStatusListener = listener;
    }

    public void setOnItemClickListener(ExpandTextViewListener listener) {
        this.itemClickListener = listener;
    }

    public interface ExpandStatusListener {
        void statusChange(boolean isExpand);
    }

    public interface ExpandTextViewListener {
        void onItemClick(View view);
    }
}

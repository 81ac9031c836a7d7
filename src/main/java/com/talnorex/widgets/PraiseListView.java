/*
 * Shows the users who liked a post as one comma-separated line of names. Each name is a clickable
 * span that reports its index in the list to the listener.
 */
package com.talnorex.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.talnorex.R;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.spannable.SpannableClickable;

import java.util.List;

/**
 * 点赞的人的名字，用逗号隔开，每个名字可点击
 */
public class PraiseListView extends AppCompatTextView {
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Rebuilds the whole text on every call; an empty list sets empty text.
     */
    public void setDatas(List<FavortItem> datas) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int color = ContextCompat.getColor(getContext(), R.color.praise_item_default);
        for (int i = 0; i < datas.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            String name = datas.get(i).getUser() == null ? null : datas.get(i).getUser().getName();
            // Each span covers only the name, after the separator: for [A, B] the text is "A, B"
            // and B's span runs from 3 to 4.
            int start = sb.length();
            sb.append(name == null ? "" : name);
            // Copying the index into a final variable lets each span keep its own index.
            final int position = i;
            sb.setSpan(new SpannableClickable(color) {
                @Override
                public void onClick(View widget) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(position);
                    }
                }
            }, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(sb);
        // The movement method is what delivers taps to the spans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}

/*
 * Renders a post's comments as a vertical stack of TextViews, one per comment in list order. Each
 * row is built from the commenter's name, an optional reply target and the content with linked
 * URLs. Taps on a name go to the ActionPresenter, while taps and long presses elsewhere on a row
 * report the row's index to the item listeners. The shared spanClicked flag ties the two paths
 * together: a name span sets it, the row's click handler consumes it, and each new ACTION_DOWN
 * clears it.
 */
package com.talnorex.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talnorex.R;
import com.talnorex.bean.circleBean.CircleItem;
import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.bean.circleBean.User;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.spannable.SpannableClickable;
import com.talnorex.utils.UrlUtils;

import java.util.List;

/**
 * 帖子下的评论列表，每条评论一行（第 i 个子 view 是第 i 条评论）
 */
public class CommentListView extends LinearLayout {
    private ActionPresenter actionPresenter;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    // 点了名字之后，同一次点击不再当作点了整行
    private boolean spanClicked;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setActionPresenter(ActionPresenter actionPresenter) {
        this.actionPresenter = actionPresenter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * Old rows are removed first, so repeated calls never stack rows. The comment list must be
     * non-null, and an empty list leaves the view empty. A post without a user passes a null owner
     * id, so every named reply target is shown.
     */
    public void setDatas(CircleItem circleItem) {
        removeAllViews();
        String circleUserId = circleItem.getUser() == null ? null : circleItem.getUser().getId();
        List<CommentItem> comments = circleItem.getComments();
        for (int i = 0; i < comments.size(); i++) {
            addView(createRow(comments.get(i), circleUserId, i));
        }
    }

    private View createRow(CommentItem item, String circleUserId, final int position) {
        TextView row = new TextView(getContext());
        // Converts 3dp to pixels for the vertical padding; at density 2.0 this gives 6 px above
        // and below.
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        row.setPadding(0, pad, 0, pad);
        row.setTextSize(14);
        row.setTextColor(0xff333333);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        User user = item.getUser();
        if (user != null) {
            sb.append(setClickableSpan(user.getName(), user.getId(), user.getHeadUrl()));
        }
        // 回复对象不是帖子发布者时，才显示“回复 对象名”
        User toReplyUser = item.getToReplyUser();
        // Post owner A and commenter B: a reply to A renders "B: text", while a reply to C renders
        // "B 回复 C: text". A target without a name or id is skipped.
        if (toReplyUser != null && toReplyUser.getName() != null && toReplyUser.getId() != null
                && !toReplyUser.getId().equals(circleUserId)) {
            sb.append(" 回复 ");
            sb.append(setClickableSpan(toReplyUser.getName(), toReplyUser.getId(), toReplyUser.getHeadUrl()));
        }
        sb.append(": ");
        sb.append(UrlUtils.formatUrlString(item.getContent()));
        row.setText(sb);
        // Without this movement method, the name and URL spans would render but never receive
        // taps.
        row.setMovementMethod(LinkMovementMethod.getInstance());

        row.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clears any flag left by an earlier tap whose span click produced no row click.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spanClicked = false;
                }
                // Returning false lets the event continue to the TextView, so spans, clicks and
                // long presses still work.
                return false;
            }
        });
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row relies on the span's onClick running during touch handling before the
                // row click is delivered. A tap on a name therefore arrives here with the flag set
                // and does not also open the row.
                if (spanClicked) {
                    spanClicked = false;
                    return;
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        row.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(position);
                }
                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });
        return row;
    }

    /**
     * Wraps the whole name in one clickable span; a null name becomes an empty string.
     */
    private SpannableString setClickableSpan(final String textStr, final String id, final String headUrl) {
        SpannableString subjectSpanText = new SpannableString(textStr == null ? "" : textStr);
        subjectSpanText.setSpan(new SpannableClickable(ContextCompat.getColor(getContext(), R.color.praise_item_default)) {
            @Override
            public void onClick(View widget) {
                spanClicked = true;
                if (actionPresenter != null) {
                    // The presenter receives the action tag, user id, name and head URL in that
                    // order. With no presenter set, the tap only marks spanClicked.
                    String[] params = {"clickPraise", id, textStr, headUrl};
                    actionPresenter.updateData(params, null);
                }
            }
        }, 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return subjectSpanText;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}

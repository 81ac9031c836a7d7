/*
 * Builds a small title-less menu for one comment. The copy item is always shown; the delete item
 * appears only when the stored user phone equals the comment author's id. Copy puts the comment
 * text on the clipboard, delete passes the post position and comment id to the presenter, and both
 * close the dialog.
 */
package com.talnorex.widgets.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorex.bean.circleBean.CommentItem;
import com.talnorex.mvp.presenter.ActionPresenter;
import com.talnorex.utils.SharedUtils;

/**
 * 评论的操作：复制；自己的评论还可以删除
 */
public class CommentDialog extends Dialog {

    public CommentDialog(final Context context, final ActionPresenter actionPresenter, final CommentItem commentItem, final int circlePosition) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView copyTv = createItem(context, "复制");
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text is copied as plain text under the label "comment".
                clipboard.setPrimaryClip(ClipData.newPlainText("comment", commentItem.getContent()));
                dismiss();
            }
        });
        layout.addView(copyTv);

        String phone = SharedUtils.getUserPhone(context);
        // With no stored phone or no comment user, there is no delete option.
        if (phone != null && commentItem.getUser() != null && phone.equals(commentItem.getUser().getId())) {
            TextView deleteTv = createItem(context, "删除");
            deleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionPresenter != null) {
                        // The presenter gets the action tag, the post's position as a string and
                        // the comment id, in that order.
                        String[] params = {"deleteComment", String.valueOf(circlePosition), commentItem.getId()};
                        actionPresenter.delData(params);
                    }
                    dismiss();
                }
            });
            layout.addView(deleteTv);
        }
        setContentView(layout);
    }

    private TextView createItem(Context context, String text) {
        TextView tv = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        // Padding is 16dp, so the minimum width is 12 * 16 = 192dp; at density 2 that is 32 px
        // padding and 384 px width.
        tv.setMinWidth(pad * 12);
        tv.setTextSize(16);
        tv.setTextColor(0xff333333);
        tv.setText(text);
        return tv;
    }
}

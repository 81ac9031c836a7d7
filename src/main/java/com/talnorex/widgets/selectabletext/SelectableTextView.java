/*
 * Adds copy-on-long-press to a TextView: a long press puts the current text on the clipboard as
 * plain text.
 */
package com.talnorex.widgets.selectabletext;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 长按把文字复制到剪贴板的 TextView
 */
public class SelectableTextView extends AppCompatTextView {

    public SelectableTextView(Context context) {
        this(context, null);
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // getText is read at press time, so later changes to the text are what gets
                // copied.
                clipboard.setPrimaryClip(ClipData.newPlainText("text", getText()));
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
    }
}

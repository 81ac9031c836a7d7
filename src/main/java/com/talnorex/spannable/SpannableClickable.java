/*
 * Subclasses supply only onClick. The colour is an int fixed at construction and replaces the link
 * colour ClickableSpan would otherwise use.
 */
package com.talnorex.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 指定颜色、没有下划线的可点击文字
 */
public abstract class SpannableClickable extends ClickableSpan {
    private final int textColor;

    public SpannableClickable(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(false);
    }
}

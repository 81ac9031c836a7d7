/*
 * Only the XML-inflation constructor exists, so creating the view in code needs an AttributeSet.
 */
package com.talnorex.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 未读数角标：一个在布局里定义外观的 TextView，显示调用者给的数字
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

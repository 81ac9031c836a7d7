/*
 * Creates a title-less dialog whose content comes from the privacy layout, set at construction.
 */
package com.talnorex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.talnorex.R;

/**
 * 用户协议和隐私政策的提示框，布局在构造时设置，调用方在 show() 之前就能取到其中的控件；
 * 只能点按钮关闭
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        // This call must come before setContentView, because window features cannot be requested
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}

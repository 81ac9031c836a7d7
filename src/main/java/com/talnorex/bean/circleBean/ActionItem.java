/*
 * Menu-style item pairing a title with an optional drawable, built either from direct values or
 * from resource ids looked up through a Context.
 */
package com.talnorex.bean.circleBean;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ActionItem {
    /*
   * 定义属性
   */
    public Drawable mDrawable;//Item 图片
    public CharSequence mTitle;//Item  标题

    /*
   * 多个带参数的构造函数，满足多样的实例化
   */
    public ActionItem(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    /**
     * Title-only item; the drawable is null, so code that draws it must handle a missing image.
     */
    public ActionItem(CharSequence title) {
        mDrawable = null;
        mTitle = title;
    }

    /**
     * Both resources are resolved at once; an unknown id makes Resources throw
     * Resources.NotFoundException.
     */
    public ActionItem(Context ctx, int titleId, int drawableId) {
        mTitle = ctx.getResources().getText(titleId);
        mDrawable = ctx.getResources().getDrawable(drawableId);
    }
    public ActionItem(Context ctx, CharSequence title, int drawableId) {
        mTitle = title;
        mDrawable = ctx.getResources().getDrawable(drawableId);

    }
    /**
     * Replaces only the title; the drawable is kept.
     */
    public void setItemTv( CharSequence title) {
      mTitle=title;
    }
}

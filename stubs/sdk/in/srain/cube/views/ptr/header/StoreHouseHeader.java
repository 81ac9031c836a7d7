/*
 * Stands in for the pull-to-refresh load-more library (in.srain.cube.views.ptr), which no
 * registry here serves. Written from the app's callers.
 */
package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * A header (or footer) that draws one line of text, centred. The text shows in proportion to how
 * far it has been pulled into view, and fully while refreshing.
 */
public class StoreHouseHeader extends View implements PtrUIHandler {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private int mTextColor = Color.BLACK;
    private float mProgress;

    public StoreHouseHeader(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    /**
     * Unlike the library's StoreHouseHeader, which turns the string into line-segment bars that
     * fly in while pulled and loop while refreshing, this stub only keeps the text, and onDraw
     * draws it as plain centred text whose alpha follows the pull.
     */
    public void initWithString(String text) {
        mText = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        int height = getPaddingTop() + (int) Math.ceil(fm.descent - fm.ascent) + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(mTextColor);
        mPaint.setAlpha((int) (Color.alpha(mTextColor) * mProgress));
        float baseline = getPaddingTop() - mPaint.getFontMetrics().ascent;
        canvas.drawText(mText, getWidth() / 2f, baseline, mPaint);
    }

    private void setProgress(float progress) {
        mProgress = Math.min(1f, progress);
        invalidate();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setProgress(0f);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        setProgress(0f);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setProgress(1f);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setProgress(0f);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int offset) {
        setProgress(Math.abs(offset) / (float) Math.max(1, getHeight()));
    }
}

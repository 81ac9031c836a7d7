/*
 * Stands in for the pull-to-refresh load-more library (in.srain.cube.views.ptr), which no
 * registry here serves. Written from the app's callers.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one content view (its XML child), a header above it and a footer below it, both hidden at
 * rest. Dragging the content down past the header's height refreshes; dragging it up past the
 * footer's height loads more. The content moves by the pull directly, without animation, and
 * comes back when refreshComplete() is called.
 */
public class PtrFrameLayout extends ViewGroup {

    public enum Mode { NONE, REFRESH, LOAD_MORE, BOTH }

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    // What the current gesture does: not decided yet, pulls the header, pulls the footer, or
    // goes to the content untouched.
    private static final int PULL_UNDECIDED = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    private static final int PULL_PASS = 3;

    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private final int mTouchSlop;
    private View mHeaderView;
    private View mFooterView;
    private PtrHandler mPtrHandler;
    private Mode mMode = Mode.BOTH;
    private int mDurationToCloseHeader;
    private boolean mPinContent;
    private byte mStatus = PTR_STATUS_INIT;
    private int mPull = PULL_PASS;
    private float mDownY;
    private int mOffset;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header);
    }

    public void setFooterView(View footer) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footer;
        addView(footer);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Kept for the callers; the header closes at once when refreshComplete() is called. */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /** When pinned, the content stays put and the header or footer slides over it. */
    public void setPinContent(boolean pinContent) {
        mPinContent = pinContent;
        requestLayout();
    }

    /** Ends a refresh or a load-more: hides the header or footer and tells the UI handlers. */
    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        // A gesture already under way when the refresh ends stays with the content.
        mPull = PULL_PASS;
        setOffset(0, false);
        mStatus = PTR_STATUS_INIT;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIReset(this);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private boolean canRefresh() {
        return (mMode == Mode.REFRESH || mMode == Mode.BOTH) && mHeaderView != null
                && mPtrHandler.checkCanDoRefresh(this, getContentView(), mHeaderView);
    }

    private boolean canLoadMore() {
        return (mMode == Mode.LOAD_MORE || mMode == Mode.BOTH) && mFooterView != null
                && mPtrHandler instanceof PtrHandler2
                && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, getContentView(), mFooterView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mPtrHandler == null || getContentView() == null || mStatus == PTR_STATUS_LOADING) {
            return super.dispatchTouchEvent(event);
        }
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = PULL_UNDECIDED;
                super.dispatchTouchEvent(event);
                // Keep receiving the gesture even when no child takes it.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == PULL_UNDECIDED && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && canRefresh()) {
                        mPull = PULL_DOWN;
                    } else if (dy < 0 && canLoadMore()) {
                        mPull = PULL_UP;
                    } else {
                        mPull = PULL_PASS;
                    }
                    if (mPull != PULL_PASS) {
                        startPull(event);
                    }
                }
                if (mPull == PULL_DOWN) {
                    setOffset(Math.max(0, (int) dy), true);
                    return true;
                }
                if (mPull == PULL_UP) {
                    setOffset(Math.min(0, (int) dy), true);
                    return true;
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull == PULL_DOWN || mPull == PULL_UP) {
                    release();
                    return true;
                }
                return super.dispatchTouchEvent(event);
            default:
                return super.dispatchTouchEvent(event);
        }
    }

    private void startPull(MotionEvent event) {
        // The content loses the gesture it had begun.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
    }

    private void release() {
        int pull = mPull;
        mPull = PULL_PASS;
        int headerHeight = mHeaderView.getMeasuredHeight();
        int footerHeight = mFooterView == null ? 0 : mFooterView.getMeasuredHeight();
        // Refresh starts once the pull reaches the header's full height. The library by default
        // asks for 1.2 times the header height, and it also damps the finger's travel by a
        // resistance factor, which this stub does not do.
        if (pull == PULL_DOWN && mOffset >= headerHeight) {
            mStatus = PTR_STATUS_LOADING;
            setOffset(headerHeight, false);
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
            mPtrHandler.onRefreshBegin(this);
        } else if (pull == PULL_UP && -mOffset >= footerHeight) {
            mStatus = PTR_STATUS_LOADING;
            setOffset(-footerHeight, false);
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        } else {
            setOffset(0, false);
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    private void setOffset(int offset, boolean isUnderTouch) {
        mOffset = offset;
        layoutChildren();
        for (PtrUIHandler handler : mUIHandlers) {
            handler.onUIPositionChange(this, isUnderTouch, mStatus, mOffset);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        View content = getContentView();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null) {
            width += content.getMeasuredWidth();
            height += content.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentBottom = top;
        View content = getContentView();
        if (content != null) {
            int contentTop = top + (mPinContent ? 0 : mOffset);
            content.layout(left, contentTop, left + content.getMeasuredWidth(),
                    contentTop + content.getMeasuredHeight());
            contentBottom = top + content.getMeasuredHeight();
        }
        if (mHeaderView != null) {
            int headerTop = top + mOffset - mHeaderView.getMeasuredHeight();
            mHeaderView.layout(left, headerTop, left + mHeaderView.getMeasuredWidth(),
                    headerTop + mHeaderView.getMeasuredHeight());
        }
        if (mFooterView != null) {
            int footerTop = contentBottom + mOffset;
            mFooterView.layout(left, footerTop, left + mFooterView.getMeasuredWidth(),
                    footerTop + mFooterView.getMeasuredHeight());
        }
    }
}

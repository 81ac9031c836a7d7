/*
 * Stands in for the pull-to-refresh load-more library (in.srain.cube.views.ptr), which no
 * registry here serves. Written from the app's callers.
 */
package in.srain.cube.views.ptr;

/**
 * Hears each step of a pull, for the header and for the footer alike. offset is the current
 * pull in pixels: positive while the header shows, negative while the footer shows.
 */
public interface PtrUIHandler {

    /** Back at rest, nothing shown. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull has started. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The pull was released far enough; refreshing or loading more has begun. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** refreshComplete() was called. */
    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int offset);
}

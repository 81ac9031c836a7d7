/*
 * Stands in for the pull-to-refresh load-more library (in.srain.cube.views.ptr), which no
 * registry here serves. Written from the app's callers.
 */
package in.srain.cube.views.ptr;

import android.view.View;

/** A PtrHandler that also handles the pull-up that loads more. */
public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}

/*
 * Stands in for the pull-to-refresh load-more library (in.srain.cube.views.ptr), which no
 * registry here serves. Written from the app's callers.
 */
package in.srain.cube.views.ptr.util;

import android.content.res.Resources;

public class PtrLocalDisplay {

    /** dp to pixels at the display's density. */
    public static int dp2px(float dp) {
        // Reads the system density on every call, so no init(Context) is needed first, unlike the
        // library's dp2px, which uses the density that init stores.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

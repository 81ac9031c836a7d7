/*
 * Exercises FollowActivity's two tabs against data written through the app's engine: tab 0 lists
 * the users the signed-in user follows and tab 1 the users who follow them, ten to a page with the
 * newest first, and a pull-up at the end loads the next page. open signs in as ME, builds the
 * activity and switches tabs, returning that tab's list; the other helpers read rows, pull for
 * more and check the user page that a row opens. The last two tests cover unfollowing through a
 * confirm dialog and reloading when a FollowEvent is posted.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.eventbus.FollowEvent;
import com.flyco.tablayout.SlidingTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FollowActivityTest extends AppTestCase {
    private static final String ME = "13900000002";    // 李四, follows 王律师 in the seed

    /** Eleven new users 13700000000..10; `me` follows each of them, or each follows `me`. */
    private static void addEleven(boolean iFollowThem) throws Exception {
        // i runs from 0 to 10 inclusive, which gives eleven users.
        for (int i = 0; i <= 10; i++) {
            String phone = String.valueOf(13700000000L + i);
            APP.getInstance().getEngine().addUserData(phone).execute();
            if (iFollowThem) {
                // The followed user comes first and the follower second, as the store check in
                // unfollowsAfterConfirm shows, so here ME follows each new user.
                APP.getInstance().getEngine().addFollowData(phone, ME).execute();
            } else {
                APP.getInstance().getEngine().addFollowData(ME, phone).execute();
            }
        }
    }

    /**
     * Set by open and read by assertOpensUserPage to get the intent this activity started.
     */
    private FollowActivity activity;

    private RecyclerView open(int tab) {
        // Signing in before the activity is built makes its first load fetch ME's lists.
        signIn(ME);
        activity = Robolectric.buildActivity(FollowActivity.class).setup().get();
        SlidingTabLayout tabs = activity.findViewById(R.id.follow_tablayout);
        ((View) tabs.getTitleView(tab).getParent()).performClick();
        idle();
        // The fragment's view is looked up only after the idle above has let the tab switch run.
        return activity.followFragments.get(tab).getView().findViewById(R.id.rv_followother);
    }

    private static String name(RecyclerView list, int pos) {
        return ((TextView) row(list, pos).findViewById(R.id.tv_username)).getText().toString();
    }

    private static void pullUpAtEnd(RecyclerView list) {
        // Scrolls to the last row and lets layout run before pulling on the list's parent; the
        // tests below expect that pull to load the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        pull((View) list.getParent(), false);
    }

    private void assertOpensUserPage(RecyclerView list, int pos, String phone, String name) {
        row(list, pos).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTopicActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(phone, intent.getStringExtra("userid"));
        assertEquals(name, intent.getStringExtra("username"));
        // The avatar URL passed on must equal the stored user's value.
        assertEquals(store().user(phone).headUrl, intent.getStringExtra("headUrl"));
    }

    @Test
    public void listsWhomIFollowPageByPage() throws Exception {
        addEleven(true);
        RecyclerView list = open(0);
        // Eleven new follows plus the seeded one make twelve; the first page holds ten, so the
        // last user added heads it.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("13700000010", name(list, 0));
        assertEquals("13700000001", name(list, 9));
        pullUpAtEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("13700000000", name(list, 10));
        // The second page holds the remaining two, with the seeded follow last as the oldest.
        assertEquals("王律师", name(list, 11));
        idleFor(1500);
        pullUpAtEnd(list);
        // With all twelve shown, a further pull only shows this toast.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertOpensUserPage(list, 11, "13800000001", "王律师");
    }

    @Test
    public void listsWhoFollowsMePageByPage() throws Exception {
        addEleven(false);
        RecyclerView list = open(1);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("13700000010", name(list, 0));
        // Rows on the followers tab hide the follow button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_follow).getVisibility());
        pullUpAtEnd(list);
        // Eleven followers come as ten rows, then one more after the pull.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("13700000000", name(list, 10));
        // New users are named by their phone, so both extras carry the same value.
        assertOpensUserPage(list, 10, "13700000000", "13700000000");
    }

    @Test
    public void unfollowsAfterConfirm() throws Exception {
        APP.getInstance().getEngine().addFollowData("13900000001", ME).execute();
        RecyclerView list = open(0);
        // The follow added here and the seeded one, with the newer one listed first.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("张三", name(list, 0));
        row(list, 0).findViewById(R.id.btn_follow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The store still holds both follows while the dialog is open, so tapping the button only
        // asks and does not unfollow by itself.
        assertEquals(2, store().follows().stream().filter(f -> f.userId.equals(ME)).count());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("王律师", name(list, 0));
        assertFalse(store().follows().stream().anyMatch(f -> f.userId.equals(ME) && f.followUserId.equals("13900000001")));
    }

    @Test
    public void aFollowChangeReloadsTheShownList() throws Exception {
        RecyclerView list = open(0);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        APP.getInstance().getEngine().addFollowData("13900000001", ME).execute();
        EventBus.getDefault().post(new FollowEvent());    // as MyTopicActivity does after a follow
        idle();
        // Right after the event, the rows on screen match the adapter's count at that moment; the
        // new follow appears once the reload finishes.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}

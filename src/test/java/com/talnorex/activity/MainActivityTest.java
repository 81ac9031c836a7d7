/*
 * Tests MainActivity's start-up and its reactions: the privacy dialog and what agreeing or exiting
 * stores, the links in the privacy text, the permission request when permissions are denied, tab
 * and page sync, the message badge, the first back press and connectivity broadcasts. Permissions
 * are granted before each test so a start reaches the screen itself, and the one test that denies
 * them checks the request path. Starts go through start, which builds the activity and runs
 * pending work, and privacyShownBy, which reports whether that start put up a new dialog.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.eventbus.CommentCountEvent;
import com.talnorex.eventbus.NetWorkEvent;
import com.talnorex.eventbus.SelectEvent;
import com.talnorex.utils.PermissionUtils;
import com.talnorex.utils.SPUtil;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestCase {
    /**
     * Granted before each test so start-up does not branch into the permission request.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    @Before
    public void grantPermissions() {
        shadowOf(APP.getInstance()).grantPermissions(PERMISSIONS);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen and returns the privacy dialog it shows, or null. */
    private static Dialog privacyShownBy(Runnable start) {
        // Dialogs from earlier starts stay in Robolectric's list, so only a count that grew means
        // this start showed one; the latest dialog alone could be left over.
        int before = ShadowDialog.getShownDialogs().size();
        start.run();
        Dialog dialog = ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null;
        // A dialog this start showed must still be open once start returns.
        assertTrue(dialog == null || dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeStoresItAndOnlyAnUpgradeAsksAgain() {
        Dialog dialog = privacyShownBy(MainActivityTest::start);
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        // Once agreement is stored, a second start shows no dialog.
        assertNull(privacyShownBy(MainActivityTest::start));
        // A different stored version code makes the next start count as an upgrade, so it asks
        // again despite the stored agreement.
        SPUtil.put(APP.getContext(), "sp_version_code", 99L);
        assertTrue(privacyShownBy(MainActivityTest::start) != null);
    }

    @Test
    public void exitStoresDeclinedClosesAndNextStartAsksAgain() {
        // A one-element array lets the lambda hand back the activity it started.
        MainActivity[] activity = new MainActivity[1];
        Dialog dialog = privacyShownBy(() -> activity[0] = start());
        dialog.findViewById(R.id.btn_exit).performClick();
        // Exit finishes the activity and closes the dialog; the next start asks again because
        // agreement was not stored.
        assertTrue(activity[0].isFinishing());
        assertFalse(dialog.isShowing());
        assertTrue(privacyShownBy(MainActivityTest::start) != null);
    }

    @Test
    public void privacyLinksOpenTheirThreads() {
        MainActivity[] activity = new MainActivity[1];
        TextView tips = privacyShownBy(() -> activity[0] = start()).findViewById(R.id.tv_privacy_tips);
        Spanned text = (Spanned) tips.getText();
        String[] ids = {"ddecc68a-1f11-44f5-80ee-41ac453955dd", "1decc68a-1f11-44f5-80ee-41ac453955db"};
        String[] keys = {activity[0].getString(R.string.privacy_tips_key1), activity[0].getString(R.string.privacy_tips_key2)};
        for (int i = 0; i < 2; i++) {
            // Finds the clickable span covering the first character of each key phrase in the
            // privacy text.
            ClickableSpan[] spans = text.getSpans(text.toString().indexOf(keys[i]), text.toString().indexOf(keys[i]) + 1, ClickableSpan.class);
            spans[0].onClick(tips);
            Intent intent = shadowOf(activity[0]).getNextStartedActivity();
            assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
            // Each key phrase opens its own thread by id.
            assertEquals(ids[i], intent.getStringExtra("threadid"));
        }
    }

    @Test
    public void missingPermissionsAreAskedForAndTheAnswerStored() {
        shadowOf(APP.getInstance()).denyPermissions(PERMISSIONS);
        start();
        // With permissions denied, start launches the permission screen; the intent is read from
        // the application's shadow.
        Intent intent = shadowOf(APP.getInstance()).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), intent.getComponent().getClassName());
        PermissionUtils.PermissionActivity asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, intent).setup().get();
        // The request must cover all four permissions, in any order.
        List<String> asked = Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(PERMISSIONS)));
        shadowOf(APP.getInstance()).grantPermissions(PERMISSIONS);
        // Request code 1 with four zeros, zero being PackageManager.PERMISSION_GRANTED, reports
        // every permission as granted.
        asking.onRequestPermissionsResult(1, PERMISSIONS, new int[]{0, 0, 0, 0});
        assertTrue(SharedUtils.getPermission(APP.getContext()));
        assertTrue(asking.isFinishing());
    }

    @Test
    public void tabsAndPagesFollowEachOtherAndSelectEventTurnsThePage() {
        MainActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        CommonTabLayout tabs = activity.findViewById(R.id.main_tablayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        // Paging the pager moves the tab selection with it.
        assertEquals(3, tabs.getCurrentTab());
        // A SelectEvent turns the page, and the tab selection follows.
        EventBus.getDefault().post(new SelectEvent(1));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void messageBadgeShowsStoredCountsForSignedInUser() {
        signIn("13800000001");
        SharedUtils.saveUserPraise(APP.getContext(), 2);
        SharedUtils.saveUserComment(APP.getContext(), 3);
        CommonTabLayout tabs = start().findViewById(R.id.main_tablayout);
        assertEquals(View.VISIBLE, tabs.getMsgView(2).getVisibility());
        // The badge on tab 2 shows the stored praise and comment counts summed: 2 + 3 = 5.
        assertEquals("5", tabs.getMsgView(2).getText().toString());
        EventBus.getDefault().post(new CommentCountEvent(0));
        // A comment count of 0 hides the badge.
        assertEquals(View.GONE, tabs.getMsgView(2).getVisibility());
    }

    @Test
    public void firstBackPressWarnsAndStaysOpen() {
        MainActivity activity = start();
        // The first press returns false and only shows the warning toast.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Records each NetWorkEvent's net type in arrival order; EventBus needs the subscriber method
     * public to call it.
     */
    public static class NetTypes {
        final List<String> types = new ArrayList<>();

        @Subscribe
        public void onEvent(NetWorkEvent event) {
            types.add(event.getNetType());
        }
    }

    @Test
    public void connectivityChangesReachTheScreens() {
        MainActivity activity = start();
        NetTypes seen = new NetTypes();
        EventBus.getDefault().register(seen);
        View prompt = activity.findViewById(R.id.network_prompt);
        ConnectivityManager cm = (ConnectivityManager) APP.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network simulates going offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        APP.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The last recorded type reflects the most recent broadcast, and the offline prompt shows.
        assertEquals("noNet", seen.types.get(seen.types.size() - 1));
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // A connected Wi-Fi network simulates coming back online, which hides the prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        APP.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("Net", seen.types.get(seen.types.size() - 1));
        assertEquals(View.GONE, prompt.getVisibility());
    }
}

/*
 * Hosts PersonFragment and checks its head and menu: one-click sign-in, the screen each row opens,
 * the update check, pull-to-refresh, sign-out and the saved menu offline. open waits until the
 * list has the head plus the expected rows, six when signed out and seven with the sign-out row,
 * and row(i) skips the head. tapForDialog resets ShadowDialog before tapping, so the dialog it
 * returns is the one that tap raised. One-click sign-in uses the line-1 number read through
 * TelephonyManager, so a test picks failure or success by leaving that number unset or setting it.
 */
package com.talnorex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.activity.FollowActivity;
import com.talnorex.activity.MyCollectActivity;
import com.talnorex.activity.MyCommentActivity;
import com.talnorex.activity.MyFavortActivity;
import com.talnorex.activity.MyTopicActivity;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;

public class PersonFragmentTest extends AppTestCase {
    private static final String ME = "13900000001";
    private AppCompatActivity activity;
    private RecyclerView list;

    /** Hosts the fragment as MainActivity would and waits for the head and the menu rows. */
    private void open(int rows) {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PersonFragment()).commitNow();
        list = activity.findViewById(R.id.rv_person_info);
        // The count is the head plus the menu rows, so six menu rows mean waiting for 7 children.
        waitFor(() -> count(list) == 1 + rows);
    }

    /** Menu row i sits below the head. */
    private View row(int i) {
        // Shifted by one past the head, so row(0) is the first menu row.
        return row(list, i + 1);
    }

    private AlertDialog tapForDialog(int row) {
        // Clears the latest dialog first, so the wait below ends only on a dialog raised by this
        // tap.
        ShadowDialog.reset();
        row(row).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInFromTheHeadFailsWithoutANumberThenStoresAndSignsInTheUser() {
        String phone = "13700000009";
        // With the permission granted, the first failure comes from the missing number, not from a
        // refused read.
        shadowOf(APP.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        open(6);
        View login = activity.findViewById(R.id.btn_login);
        login.performClick();
        // The answer is posted to the main looper, so the toast has to be awaited.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("一键登录失败"));
        assertNull(SharedUtils.getUserPhone(activity));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With a number set, the same tap creates the user in the store, saves the phone and grows
        // the menu to 1 + 7, with 退出登录 as the last row.
        shadowOf(telephony).setLine1Number(phone);
        login.performClick();
        waitFor(() -> count(list) == 1 + 7);
        assertNotNull(store().user(phone));
        assertEquals(phone, SharedUtils.getUserPhone(activity));
        assertEquals(store().user(phone).name, ((TextView) activity.findViewById(R.id.tv_person_name)).getText().toString());
        assertEquals(View.GONE, login.getVisibility());
        assertEquals("退出登录", ((TextView) row(6).findViewById(R.id.tv_person_title)).getText().toString());
        // The JMessage session now runs under the same phone number.
        assertEquals(phone, JMessageClient.getMyInfo().getUserName());
    }

    @Test
    public void rowsAskToSignInThenOpenTheirScreens() {
        open(6);
        // While signed out the first row shows 请先登录 and starts nothing.
        row(0).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn(ME);
        // Rows 0 to 4 open these screens in order; only the first one is checked for the userid
        // extra.
        Class<?>[] screens = {MyTopicActivity.class, MyCommentActivity.class, MyFavortActivity.class,
                MyCollectActivity.class, FollowActivity.class};
        for (int i = 0; i < screens.length; i++) {
            row(i).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (i == 0) {
                assertEquals(ME, intent.getStringExtra("userid"));
            }
        }
    }

    @Test
    public void updateCheckOffersANewerVersionForDownloadOrSaysThereIsNone() throws Exception {
        signIn(ME);
        open(7);
        int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // A server version one above the installed versionCode makes the check offer an update;
        // row 5 is the update row.
        store().setUpdateVersion(version + 1);
        AlertDialog dialog = tapForDialog(5);
        assertEquals(APP.getInstance().getEngine().checkUpdate().execute().body().getUpdateMessage(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting queues exactly one download, and its URI must be the engine's update URL.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(APP.getInstance().getEngine().checkUpdate().execute().body().getUrl(),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // With equal versions the same row ends in the 已是最新版本 toast instead of a dialog.
        store().setUpdateVersion(version);
        row(5).performClick();
        waitFor(() -> "已是最新版本".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pullingDownReloadsTheMenuFromTheServer() {
        open(6);
        signIn(ME);     // posts no LoginEvent: only a reload adds the sign-out row
        // true pulls down to refresh, unlike the pull-ups elsewhere that pass false.
        pull(activity.findViewById(R.id.store_house_ptr_frame), true);
        waitFor(() -> count(list) == 1 + 7);
        idleFor(1500);
    }

    @Test
    public void signOutClearsTheUserAndTheSignOutRow() {
        signIn(ME);
        open(7);
        // Row 6 is the sign-out row, and the positive button of its dialog confirms.
        tapForDialog(6).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SharedUtils.getUserPhone(activity));
        // Back to the head plus six rows, with the JMessage session gone and the login button
        // shown again.
        assertEquals(1 + 6, count(list));
        assertNull(JMessageClient.getMyInfo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void offlineMenuFromTheSavedCopyTakesTheSignOutRowOnSignIn() {
        open(6);    // saves the menu
        ConnectivityManager cm = (ConnectivityManager) APP.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the second open builds the menu from the copy saved by the
        // first.
        open(6);
        signIn(ME);
        // Posting LoginEvent after signIn adds the sign-out row at once, with no wait before the
        // count is read.
        EventBus.getDefault().post(new LoginEvent("login"));
        assertEquals(1 + 7, count(list));
        assertEquals("退出登录", ((TextView) row(6).findViewById(R.id.tv_person_title)).getText().toString());
    }
}

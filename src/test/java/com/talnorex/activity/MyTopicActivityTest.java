/*
 * Exercises the screen that lists one user's threads, opened with that user's id, name and avatar
 * URL read from the server store. The list has a header row, so thread rows start at adapter
 * position 1 and a user with four threads gives five rows. The cases toggle the follow label in
 * the header, like and comment on a row through its popup, and tap a row's second photo to open
 * the image pager at that index.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyTopicActivityTest extends AppTestCase {

    private MyTopicActivity open(String userid) {
        // Name and avatar come from the store, so the header matches the seeded user whose id is
        // passed.
        Intent intent = new Intent().putExtra("userid", userid)
                .putExtra("username", store().user(userid).name).putExtra("headUrl", store().user(userid).headUrl);
        MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_topic);
        // the layout already labels tv_my: its click handler comes with the follow state
        waitFor(() -> count(list) > 1 && activity.findViewById(R.id.tv_my).hasOnClickListeners());
        return activity;
    }

    private static View row(MyTopicActivity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.rv_topic), position);
    }

    /** Opens a row's 赞/评论 popup and taps the item with that title. */
    private static void popup(View row, String title) {
        row.findViewById(R.id.snsBtn).performClick();
        // Takes the latest popup shown anywhere in the app, so this lookup must come right after
        // the tap that opens it.
        PopupWindow popup = shadowOf(APP.getInstance()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        // Items are matched by their visible text, so a changed label makes this lookup fail with
        // the AssertionError below.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    @Test
    public void listsTheUsersThreadsAndFollows() {
        signIn("13900000002");
        MyTopicActivity activity = open("13900000001");
        // The header title is the name from the intent followed by a fixed suffix.
        assertEquals("张三的帖子", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        assertEquals(1 + 4, count(activity.findViewById(R.id.rv_topic)));

        TextView follow = activity.findViewById(R.id.tv_my);
        assertEquals("+关注", follow.getText().toString());
        // Each tap flips the follow record on the server, and the label changes only after the
        // answer comes back, which is why the test waits.
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("取消关注"));
        // Follow records are keyed by the follower's id and the followed user's id.
        assertTrue(store().follows().stream().anyMatch(f -> f.userId.equals("13900000002") && f.followUserId.equals("13900000001")));

        follow.performClick();
        waitFor(() -> follow.getText().toString().equals("+关注"));
        assertFalse(store().follows().stream().anyMatch(f -> f.userId.equals("13900000002") && f.followUserId.equals("13900000001")));
    }

    @Test
    public void likesAndCommentsOnARow() {
        signIn("13800000001");
        MyTopicActivity activity = open("13900000001");

        // Row 1 is the viewed user's newest thread, which the assertions below identify as t8.
        popup(row(activity, 1), "赞");
        waitFor(() -> ((TextView) row(activity, 1).findViewById(R.id.praiseListView)).getText().toString().contains("王律师"));
        assertEquals("t8", store().favorts().get(store().favorts().size() - 1).threadId);

        popup(row(activity, 1), "评论");
        // Choosing the comment item opens the shared input bar, and the send button posts to the
        // row that the popup came from.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextBodyLl).getVisibility());
        ((EditText) activity.findViewById(R.id.circleEt)).setText("可以向法院申请查阅");
        activity.findViewById(R.id.sendIv).performClick();
        waitFor(() -> ((ViewGroup) row(activity, 1).findViewById(R.id.commentList)).getChildCount() == 1);
        assertEquals("t8", store().comments().get(store().comments().size() - 1).threadId);
    }

    @Test
    public void tappingAPhotoOpensThePager() {
        // There is no signIn here, so viewing another user's threads and opening a photo work
        // without a session.
        MyTopicActivity activity = open("13900000002");
        // 李四's threads, newest first: t7, t4 (two photos), t2
        ViewGroup photos = row(activity, 2).findViewById(R.id.multiImg);
        // Child 1 is the row's second photo, and the pager must open at that same index.
        photos.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra(ImagePagerActivity.INTENT_POSITION, -1));
    }
}

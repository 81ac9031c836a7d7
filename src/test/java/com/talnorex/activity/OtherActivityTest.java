/*
 * Checks the two lists of what other users did to the signed-in user's threads: replies addressed
 * to the user and likes on the user's threads. openList builds a screen and waits for its first
 * rows, and deleting a row removes the record from the server store. One case sends two JMessage
 * texts from a second account and taps the resulting notifications, which open the replies list
 * and then the likes list. The last case removes every reply on the server and pulls to refresh,
 * expecting an empty list and the no-data image.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.bean.circleBean.FavortItem;
import com.talnorex.bean.circleBean.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import server.Store;

/** Replies to me and likes on my threads, and the notices that open them. */
public class OtherActivityTest extends AppTestCase {
    private static final String ME = "13900000001";

    private static RecyclerView openList(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_comment);
        waitFor(() -> count(list) > 0);
        return list;
    }

    /**
     * The top row is the newest entry.
     */
    private static void deleteFirstRow(RecyclerView list) {
        row(list, 0).findViewById(R.id.btn_del).performClick();
    }

    @Test
    public void repliesToMePageAndDelete() throws Exception {
        for (int i = 0; i < 10; i++) {
            // With the one reply already seeded, these ten make eleven, one more than the first
            // page shows.
            addComment("t3", "13800000001", ME, "答复" + i);
        }
        signIn(ME);
        RecyclerView list = openList(OtherCommentActivity.class);
        assertEquals(10, count(list));

        row(list, count(list) - 1);
        pull(((Activity) list.getContext()).findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> count(list) == 11);
        idleFor(1500);

        deleteFirstRow(list);
        waitFor(() -> count(list) == 10);
        // Rows run newest first, so the deleted top row was the last reply added, 答复9.
        assertTrue(store().comments().stream().noneMatch(c -> c.content.equals("答复9")));
    }

    @Test
    public void likesOnMyThreadsShowWhoLikedAndDelete() throws Exception {
        Map<String, RequestBody> map = new HashMap<>();
        FavortItem like = new FavortItem();
        like.setId("f3");
        like.setUser(new User("13800000002", null, null));
        map.put("FavortItem", json(like));
        // A like on t6 by a second user, which makes two rows counting the seeded like.
        map.put("threadid", RequestBody.create(MediaType.parse("multipart/form-data"), "t6"));
        APP.getInstance().getEngine().addFavortData(map).execute();
        signIn(ME);
        RecyclerView list = openList(OtherFavortActivity.class);
        assertEquals(2, count(list));
        // The like was sent with a null name, so the name shown comes from the user id alone.
        assertEquals("李律师", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());

        deleteFirstRow(list);
        waitFor(() -> count(list) == 1);
        // The top row was the new like, the only one on t6.
        assertTrue(store().favorts().stream().noneMatch(f -> f.threadId.equals("t6")));
    }

    @Test
    public void tappingANoticeOpensItsScreen() {
        // Registers the second account with the shared test password so that it can log in and
        // send.
        JMessageClient.register("13800000001", PASSWORD, null);
        signIn(ME);
        // The messages go out while the other account is logged in, and then ME logs back in to
        // receive them.
        JMessageClient.login("13800000001", PASSWORD, null);
        idle();
        Conversation conversation = Conversation.createSingleConversation(ME, "");
        // The notice text decides which screen its notification opens: a reply notice opens the
        // replies list and a like notice the likes list, in the order checked below.
        JMessageClient.sendMessage(conversation.createSendMessage(new TextContent("给您发了一条新的回复")));
        JMessageClient.sendMessage(conversation.createSendMessage(new TextContent("点赞了您的帖子")));
        JMessageClient.login(ME, PASSWORD, null);
        idle();

        NotificationManager manager = (NotificationManager) APP.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        String[] screens = {OtherCommentActivity.class.getName(), OtherFavortActivity.class.getName()};
        for (int i = 0; i < 2; i++) {
            try {
                // Sending the content intent does what a tap would, and the started activity is
                // read from the application because no activity launched it.
                shadowOf(manager).getAllNotifications().get(i).contentIntent.send();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            idle();
            Intent started = shadowOf(APP.getInstance()).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
        }
    }

    @Test
    public void aRefreshThatFindsNoRepliesEmptiesTheList() throws Exception {
        addComment("t3", "13800000001", ME, "答复");
        signIn(ME);
        RecyclerView list = openList(OtherCommentActivity.class);
        for (Store.Comment c : store().comments()) {
            // Only replies to ME written by someone else appear in this list, so deleting them
            // leaves it empty.
            if (ME.equals(c.toReplyUserId) && !ME.equals(c.userId)) {
                APP.getInstance().getEngine().delCommentData(c.id).execute();
            }
        }
        Activity activity = (Activity) list.getContext();
        // The true argument asks for a refresh from the top, unlike the load-more pull.
        pull(activity.findViewById(R.id.store_house_ptr_frame), true);
        // Both the adapter count and the laid-out children must reach zero, so that no stale rows
        // stay on screen.
        waitFor(() -> count(list) == 0 && list.getChildCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.animation).getVisibility());
        idleFor(1500);
    }
}

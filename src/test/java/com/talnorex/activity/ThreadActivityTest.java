/*
 * Exercises the thread detail screen, opened by thread id, whose head shows the post and whose
 * list holds the comments. The cases cover paging comments, liking and collecting alone and
 * together, commenting and replying, who may comment or delete, deleting one's own thread through
 * a confirm dialog, and an id the server no longer has. Feed listens for LoginEvent on the
 * EventBus. It is registered partway through a case, so its count covers only the action that
 * follows.
 */
package com.talnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.eventbus.LoginEvent;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import server.Store;

public class ThreadActivityTest extends AppTestCase {

    /** What the home tab hears: it reloads its feed on each LoginEvent. */
    public static class Feed {
        /**
         * Counts the events received since registration, and the test reads it after the action.
         */
        int reloads;

        @Subscribe
        public void onMessageEvent(LoginEvent event) {
            reloads++;
        }
    }

    static ThreadActivity open(String threadid) {
        Intent intent = new Intent().putExtra("threadid", threadid);
        ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        // The head text is filled only once the thread has loaded, so a non-empty head marks the
        // screen as ready.
        waitFor(() -> ((TextView) activity.findViewById(R.id.contentText_head)).length() > 0);
        return activity;
    }

    private static void send(ThreadActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.circleEt)).setText(text);
        activity.findViewById(R.id.sendIv).performClick();
    }

    @Test
    public void showsThreadAndPagesItsComments() throws Exception {
        for (int i = 0; i < 11; i++) {
            addComment("t3", "13800000001", "13900000001", "答复" + i);
        }
        ThreadActivity activity = open("t3");
        assertEquals(store().post("t3").content, ((TextView) activity.findViewById(R.id.contentText_head)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_thread);
        assertEquals(11, count(list));

        row(list, count(list) - 1);
        pull(activity.findViewById(R.id.store_house_ptr_frame), false);
        waitFor(() -> count(list) == 12);
        idleFor(1500);

        // t1 is a seeded thread with photos and a like, opened on a second screen after the paging
        // checks.
        ThreadActivity photos = open("t1");
        assertEquals(View.VISIBLE, photos.findViewById(R.id.multiImagView).getVisibility());
        assertTrue(((TextView) photos.findViewById(R.id.praiseListView)).getText().toString().contains("李四"));
        assertEquals(3, count(photos.findViewById(R.id.rv_thread)));
    }

    @Test
    public void likesAndUnlikes() {
        signIn("13900000001");
        ThreadActivity activity = open("t4");
        TextView praise = activity.findViewById(R.id.praiseListView);

        // The signed-in user is not t4's author, and the first tap adds a like that shows up under
        // the user's name.
        activity.findViewById(R.id.btn_favor).performClick();
        waitFor(() -> praise.getText().toString().contains("张三"));
        assertEquals(1, store().favorts().stream().filter(f -> f.threadId.equals("t4")).count());

        // Registered after the first like, so the single reload counted comes from the unlike
        // alone.
        Feed feed = new Feed();
        EventBus.getDefault().register(feed);
        activity.findViewById(R.id.btn_favor).performClick();
        waitFor(() -> !praise.getText().toString().contains("张三"));
        assertEquals(0, store().favorts().stream().filter(f -> f.threadId.equals("t4")).count());
        assertEquals(1, feed.reloads);
    }

    @Test
    public void likeAndCollectAtOnceBothLand() {
        signIn("13800000001");
        ThreadActivity activity = open("t2");
        TextView praise = activity.findViewById(R.id.praiseListView);
        TextView collect = activity.findViewById(R.id.tv_collect_head);
        activity.findViewById(R.id.btn_favor).performClick();
        collect.performClick();     // before the like's answer is back
        // Both requests must reach the server and update their own views, and this one wait checks
        // both.
        waitFor(() -> praise.getText().toString().contains("王律师") && collect.getText().toString().equals("取消收藏"));
        assertTrue(store().favorts().stream().anyMatch(f -> f.threadId.equals("t2") && f.userId.equals("13800000001")));
        assertTrue(store().collects().stream().anyMatch(c -> c.threadId.equals("t2") && c.userId.equals("13800000001")));
    }

    @Test
    public void commentsRepliesAndDeletesOwnComment() {
        signIn("13800000001");
        ThreadActivity activity = open("t2");
        RecyclerView list = activity.findViewById(R.id.rv_thread);

        // An empty text only brings up the toast checked next.
        send(activity, "");
        assertEquals("评论内容不能为空...", ShadowToast.getTextOfLatestToast());

        send(activity, "先去申请仲裁");
        waitFor(() -> count(list) == 3);
        Store.Comment stored = store().comments().get(store().comments().size() - 1);
        assertEquals("先去申请仲裁", stored.content);
        // A top-level comment is addressed to the thread's author.
        assertEquals("13900000002", stored.toReplyUserId);

        // row 2 is 李律师's seeded comment: reply to it, sending with the keyboard
        row(list, 2).findViewById(R.id.tv_collect).performClick();
        EditText editText = activity.findViewById(R.id.circleEt);
        editText.setText("同意");
        // The keyboard's send action posts just as the send button does, and the reply is
        // addressed to the writer of the comment rather than to the thread's author.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> count(list) == 4);
        assertEquals("13800000002", store().comments().get(store().comments().size() - 1).toReplyUserId);
        // A reply also leaves a JMessage single conversation with the user it answers.
        assertNotNull(JMessageClient.getSingleConversation("13800000002", ""));

        Feed feed = new Feed();
        EventBus.getDefault().register(feed);
        TextView delete = row(list, 1).findViewById(R.id.tv_collect);
        // On one's own comment, the same button reads delete instead of reply.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        waitFor(() -> count(list) == 3);
        // One seeded comment plus the two sent here, less the one deleted.
        assertEquals(2, store().comments().stream().filter(c -> c.threadId.equals("t2")).count());
        // Deleting a comment posts exactly one LoginEvent.
        assertEquals(1, feed.reloads);
    }

    @Test
    public void onlyLawyersAndTheAskerMayComment() {
        signIn("13900000001");
        ThreadActivity activity = open("t2");
        activity.findViewById(R.id.btn_comment).performClick();
        // t2 belongs to another user, so this user is not its asker and gets the refusal toast.
        assertEquals("仅认证律师和本帖咨询者具有回复权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectsAndUncollects() {
        signIn("13900000001");
        // named as t2's author, 李四, but another user: ownership goes by id
        SharedUtils.saveUserInformation(APP.getContext(), "李四", null, "13900000001", "0");
        ThreadActivity activity = open("t2");
        TextView collect = activity.findViewById(R.id.tv_collect_head);
        // On a thread the viewer does not own, the head button offers collect and toggles between
        // collect and uncollect.
        assertEquals("收藏", collect.getText().toString());

        collect.performClick();
        waitFor(() -> collect.getText().toString().equals("取消收藏"));
        assertTrue(store().collects().stream().anyMatch(c -> c.threadId.equals("t2") && c.userId.equals("13900000001")));

        collect.performClick();
        waitFor(() -> collect.getText().toString().equals("收藏"));
        assertFalse(store().collects().stream().anyMatch(c -> c.threadId.equals("t2") && c.userId.equals("13900000001")));
    }

    @Test
    public void deletesOwnThread() {
        signIn("13900000001");
        ThreadActivity activity = open("t3");
        TextView delete = activity.findViewById(R.id.tv_collect_head);
        // On one's own thread, the same head button reads delete.
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertNull(store().post("t3"));
    }

    @Test
    public void deletedThreadShowsNoData() {
        // An id with no thread on the server.
        Intent intent = new Intent().putExtra("threadid", "gone");
        Robolectric.buildActivity(ThreadActivity.class, intent).setup();
        waitFor(() -> "没有数据，帖子已删除。".equals(ShadowToast.getTextOfLatestToast()));
    }
}

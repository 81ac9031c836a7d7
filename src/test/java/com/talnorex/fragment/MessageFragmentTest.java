/*
 * Checks MessageFragment's unread badges, the tab count it posts on EventBus and the stored role,
 * plus ChatAdapter's voice rows. open hosts the fragment, idles, and only then registers a
 * TabCount on the default EventBus, so only later events are caught. receive switches the JMessage
 * session to another user, sends texts to ME and logs ME back in; a reply text raises the comment
 * badge and a like text raises the praise badge. Counts saved in SharedUtils before open are the
 * ones a tap on a badge row clears.
 */
package com.talnorex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorex.APP;
import com.talnorex.AppTestCase;
import com.talnorex.R;
import com.talnorex.activity.OtherCommentActivity;
import com.talnorex.adapter.ChatAdapter;
import com.talnorex.activity.OtherFavortActivity;
import com.talnorex.eventbus.CommentCountEvent;
import com.talnorex.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;

public class MessageFragmentTest extends AppTestCase {
    /**
     * The phone number the fragment is shown for; receive logs this account back in after sending.
     */
    private static final String ME = "13900000001";
    private AppCompatActivity activity;

    /** What MainActivity shows on the message tab: the last CommentCountEvent. */
    public static class TabCount {
        /**
         * Starts at -1, so an assertion can tell a posted zero from no event at all.
         */
        int count = -1;

        @Subscribe
        public void onMessageEvent(CommentCountEvent event) {
            count = event.getCommentCount();
        }
    }

    private TabCount open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commitNow();
        idle();
        TabCount tab = new TabCount();
        // Registered after idling, so the subscriber misses any event posted while the fragment
        // started.
        EventBus.getDefault().register(tab);
        return tab;
    }

    private String badge(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Another user sends these texts to ME through JMessage, as the home tab does; ME then logs in again. */
    private static void receive(String from, String... texts) {
        JMessageClient.logout();
        // Register and login pass no callback; the sender account uses the shared PASSWORD.
        JMessageClient.register(from, PASSWORD, null);
        JMessageClient.login(from, PASSWORD, null);
        // One single conversation addressed to ME, with each text sent as its own message.
        Conversation conversation = Conversation.createSingleConversation(ME, "");
        for (String text : texts) {
            JMessageClient.sendMessage(conversation.createSendMessage(new TextContent(text)));
        }
        JMessageClient.logout();
        // Logging ME back in and idling lets the fragment handle the new messages before the
        // asserts run.
        JMessageClient.login(ME, PASSWORD, null);
        idle();
    }

    @Test
    public void repliesAndLikesRaiseTheirBadgesAndTheTabCount() {
        signIn(ME);
        TabCount tab = open();
        // One reply and two likes give comment badge 1, praise badge 2 and a tab count of 1 + 2 =
        // 3.
        receive("13800000001", "给您发了一条新的回复", "点赞了您的帖子", "点赞了您的帖子");
        assertEquals("1", badge(R.id.comment_unread_count_view));
        assertEquals("2", badge(R.id.praise_unread_count_view));
        assertEquals(3, tab.count);
    }

    @Test
    public void badgeRowsAskToSignInThenOpenTheirListsAndResetTheirCount() {
        // Two saved comments and three saved likes: clearing comments leaves 0 + 3 = 3, then
        // clearing likes leaves 0.
        SharedUtils.saveUserComment(APP.getContext(), 2);
        SharedUtils.saveUserPraise(APP.getContext(), 3);
        TabCount tab = open();
        activity.findViewById(R.id.rl_comment).performClick();
        // While signed out the tap shows a toast and starts nothing.
        assertEquals("请先登录才能查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn(ME);
        activity.findViewById(R.id.rl_comment).performClick();
        assertEquals(OtherCommentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", badge(R.id.comment_unread_count_view));
        assertEquals(3, tab.count);
        activity.findViewById(R.id.rl_praise).performClick();
        assertEquals(OtherFavortActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", badge(R.id.praise_unread_count_view));
        assertEquals(0, tab.count);
    }

    @Test
    public void roleChangeMessageChangesTheStoredRole() {
        signIn(ME);
        open();
        receive("13800000000", "修改了您的权限为认证律师");
        assertEquals("1", SharedUtils.getUserIsVIP(APP.getContext()));
    }

    @Test
    public void chatRowsShowSentAndReceivedVoice() {
        // No fragment here: the adapter is bound directly in a plain RecyclerView set as the
        // content view.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserInfo me = new UserInfo(ME);
        UserInfo other = new UserInfo("13800000001");
        other.setNickname("王律师");
        // Newest first, as the adapter reverses it.
        ChatAdapter adapter = new ChatAdapter(activity, new ArrayList<>(Arrays.asList(
                new Message(new VoiceContent(5), MessageDirect.receive, other, other, 2),
                new Message(new VoiceContent(3), MessageDirect.send, me, other, 1))));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        // Once reversed, row 0 is the sent 3-second voice, shown as 3 followed by a quote mark,
        // and row 1 is the received one with the sender's nickname.
        assertEquals("3\"", ((TextView) row(list, 0).findViewById(R.id.tv_voice_length)).getText().toString());
        assertEquals("王律师", ((TextView) row(list, 1).findViewById(R.id.txt_receiveMsgNickName)).getText().toString());
    }
}

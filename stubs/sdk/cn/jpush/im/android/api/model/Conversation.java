/*
 * Stand-in for JMessage's Conversation (the IM SDK can't be had here): the single chat of one user
 * (the owner) with another (the target), holding their messages and the owner's unread count.
 * JMessageClient keeps the conversations of each user, keyed by the target's user name alone.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final UserInfo owner;
    private final UserInfo target;
    private final List<Message> messages = new ArrayList<>();
    private int unreadCount;

    public Conversation(UserInfo owner, UserInfo target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * The logged-in user's conversation with {@code user}, made if missing. The app key is
     * ignored: the stand-in serves one app. Logged out, the conversation is kept nowhere and
     * its messages are not sent.
     */
    public static Conversation createSingleConversation(String user, String appKey) {
        return JMessageClient.openConversation(user);
    }

    /**
     * A message from the owner (the logged-in user) to the target; JMessageClient.sendMessage
     * sends it.
     */
    public Message createSendMessage(MessageContent content) {
        return new Message(content, MessageDirect.send, owner, target, System.currentTimeMillis());
    }

    public void resetUnreadCount() {
        unreadCount = 0;
    }

    /**
     * Files a message in this conversation; called by JMessageClient.sendMessage.
     */
    public void addMessage(Message message) {
        messages.add(message);
        if (message.getDirect() == MessageDirect.receive) {
            unreadCount++;
        }
    }
}

/*
 * Stand-in for JMessage's Message (the IM SDK can't be had here): one message as held by one
 * user. The sender keeps a "send" copy whose target is the receiver; the receiver gets a "receive"
 * copy whose target is the sender.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;

public class Message {
    private final MessageContent content;
    private final MessageDirect direct;
    private final UserInfo fromUser;
    private final UserInfo targetInfo;
    private final long createTime;

    public Message(MessageContent content, MessageDirect direct, UserInfo fromUser, UserInfo targetInfo,
                   long createTime) {
        this.content = content;
        this.direct = direct;
        this.fromUser = fromUser;
        this.targetInfo = targetInfo;
        this.createTime = createTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public ContentType getContentType() {
        return content.getContentType();
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    /**
     * The other party of the conversation: a UserInfo (single chats only here).
     */
    public Object getTargetInfo() {
        return targetInfo;
    }

    public long getCreateTime() {
        return createTime;
    }
}

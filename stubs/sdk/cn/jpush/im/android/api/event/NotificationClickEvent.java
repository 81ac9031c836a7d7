/*
 * Stand-in for JMessage's NotificationClickEvent (the IM SDK can't be had here): posted to the
 * event receivers' onEvent(NotificationClickEvent) when the notification of a message is tapped.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {
    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}

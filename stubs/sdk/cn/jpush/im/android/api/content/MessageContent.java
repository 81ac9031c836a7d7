/*
 * Stand-in for JMessage's MessageContent (the IM SDK can't be had here): the body of a message,
 * which knows its content type.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public abstract class MessageContent {
    private final ContentType contentType;

    protected MessageContent(ContentType contentType) {
        this.contentType = contentType;
    }

    public ContentType getContentType() {
        return contentType;
    }
}

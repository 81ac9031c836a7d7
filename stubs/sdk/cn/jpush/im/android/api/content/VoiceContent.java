/*
 * Stand-in for JMessage's VoiceContent (the IM SDK can't be had here): a voice message body, which
 * knows how many seconds it lasts.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

public class VoiceContent extends MessageContent {
    private final int duration;

    public VoiceContent(int duration) {
        super(ContentType.voice);
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}

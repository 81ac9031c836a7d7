/*
 * Stand-in for JMessage's ContentType (the IM SDK can't be had here): the kinds of message body
 * the app tells apart. The stand-in only ever sends text.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    text,
    voice
}

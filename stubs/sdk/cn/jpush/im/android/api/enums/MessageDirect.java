/*
 * Stand-in for JMessage's MessageDirect (the IM SDK can't be had here): whether a message was
 * sent by the user who holds it or received by them.
 */
package cn.jpush.im.android.api.enums;

public enum MessageDirect {
    send,
    receive
}

/*
 * Stand-in for JMessage's BasicCallback (the IM SDK can't be had here): the answer to a
 * JMessageClient request, 0 for success. The stand-in calls it on the main thread.
 */
package cn.jpush.im.api;

public abstract class BasicCallback {
    public abstract void gotResult(int responseCode, String responseMessage);
}

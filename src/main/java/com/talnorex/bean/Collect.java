/*
 * Pairs a user id with a thread id; CircleItem.getCurUserCollect matches both against the current
 * user.
 */
package com.talnorex.bean;

/**
 * 收藏；userid 为 "0" 表示收藏失败
 */
public class Collect {
    private String userid;
    private String threadid;

    public String getUserid() {
        return userid;
    }

    public String getThreadid() {
        return threadid;
    }
}

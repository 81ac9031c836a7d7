/*
 * Holds one int count, set only by the constructor and read through getCommentCount.
 */
package com.talnorex.eventbus;

public class CommentCountEvent {
    private int count;

    public CommentCountEvent(int count) {
        this.count = count;
    }

    public int getCommentCount() {
        return count;
    }
}

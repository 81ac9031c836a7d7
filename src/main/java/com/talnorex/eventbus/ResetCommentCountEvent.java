/*
 * Holds no fields or logic, so only the instance's type carries meaning.
 */
package com.talnorex.eventbus;

public class ResetCommentCountEvent {
    /* 此类仅用于刷新评论 */
    public ResetCommentCountEvent() {

    }
}

/*
 * Has no fields or behaviour, so only its type distinguishes an instance.
 */
package com.talnorex.eventbus;

public class ResetPraiseCountEvent {
    /* 此类仅用于刷新点赞 */
    public ResetPraiseCountEvent() {

    }
}

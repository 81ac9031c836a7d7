/*
 * Holds no state, so an instance carries nothing beyond its own type.
 */
package com.talnorex.eventbus;

public class FollowEvent {
    /* 此类仅用于触发关注 */
    public FollowEvent() {
    }
}

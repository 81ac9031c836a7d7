package com.talnorex.eventbus;

/**
 * Carries a login state string to subscribers; null is passed through unchanged.
 */
public class LoginEvent {
    private String loginState;

    public LoginEvent(String getLoginState) {
        this.loginState = getLoginState;
    }

    public String getLoginState() {
        return loginState;
    }
}

/*
 * Wraps one login-state string, set only by the constructor and returned unchanged.
 */
package com.talnorex.eventbus;

public class LoginEvent {
    private String loginState;

    public LoginEvent(String loginState) {
        this.loginState = loginState;
    }

    public String getLoginState() {
        return loginState;
    }
}

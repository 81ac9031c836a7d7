/*
 * Wraps one status string, which can only be read through getMessage.
 */
package com.talnorex.bean;

/**
 * 服务器的应答："1" 成功，"0" 失败
 */
public class Message {
    private String message;

    public String getMessage() {
        return message;
    }
}

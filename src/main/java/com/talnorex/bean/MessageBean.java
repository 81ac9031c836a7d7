/*
 * HomeScrollTextEngine joins these strings with spaces into one scrolling line.
 */
package com.talnorex.bean;

import java.util.List;

/**
 * 首页滚动显示的通知
 */
public class MessageBean {
    private List<String> messages;

    public List<String> getMessages() {
        return messages;
    }
}

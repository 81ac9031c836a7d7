/*
 * A read-only row holding two ids, two text strings and two User objects. Nothing sets them here,
 * so each field stays null until it is filled from outside.
 */
package com.talnorex.bean;

import com.talnorex.bean.circleBean.User;

/**
 * 我的评论、点赞、收藏及别人的回复、点赞列表的一行
 */
public class Comment {
    private String id;
    private String threadid;
    private String content;
    private String toContent;
    private User toReplyUser;
    private User user;

    public String getId() {
        return id;
    }

    public String getThreadid() {
        return threadid;
    }

    public String getContent() {
        return content;
    }

    public String getToContent() {
        return toContent;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public User getUser() {
        return user;
    }
}

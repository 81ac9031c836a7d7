/*
 * A mutable comment row holding an id, text, a creation time string, an author and a second User.
 * Every field starts null, and CircleItem keeps a page of these in its comments list.
 */
package com.talnorex.bean.circleBean;

/**
 * 评论；toReplyUser 是被回复的用户
 */
public class CommentItem {
    private String id;
    private String content;
    private String createTime;
    private User user;
    private User toReplyUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returned exactly as stored; no date parsing happens here.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToReplyUser() {
        return toReplyUser;
    }

    public void setToReplyUser(User toReplyUser) {
        this.toReplyUser = toReplyUser;
    }
}

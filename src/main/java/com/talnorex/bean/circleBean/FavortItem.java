/*
 * A mutable like record kept in CircleItem's favorters list. getCurUserFavortId compares its
 * user's id with the current user and returns this record's id.
 */
package com.talnorex.bean.circleBean;

/**
 * 点赞；toFavortUser 是帖子的作者
 */
public class FavortItem {
    private String id;
    private String createTime;
    private User user;
    private User toFavortUser;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * createTime can be set but has no getter, so it is never read back here.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getToFavortUser() {
        return toFavortUser;
    }

    public void setToFavortUser(User toFavortUser) {
        this.toFavortUser = toFavortUser;
    }
}

/*
 * Holds one user's profile fields. Only id, name and headUrl can be set, and only through the
 * three-argument constructor. userphone and isvip stay null unless they are filled another way.
 */
package com.talnorex.bean.circleBean;

/**
 * 用户；id 即手机号，isvip："1" 认证律师，"0" 问题咨询，"-1" 限制用户
 */
public class User {
    private String id;
    private String name;
    private String headUrl;
    private String userphone;
    private String isvip;

    /**
     * Leaves every field null.
     */
    public User() {
    }

    public User(String id, String name, String headUrl) {
        this.id = id;
        this.name = name;
        this.headUrl = headUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getUserphone() {
        return userphone;
    }

    public String getIsvip() {
        return isvip;
    }

    @Override
    public String toString() {
        // Leaves out userphone and isvip.
        return "id = " + id + "; name = " + name + "; headUrl = " + headUrl;
    }
}

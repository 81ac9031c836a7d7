/*
 * A page of User entries with a total count. Both are read-only, and users may be null.
 */
package com.talnorex.bean;

import com.talnorex.bean.circleBean.User;

import java.util.List;

/**
 * count 为用户总数，users 为当前页
 */
public class UserBean {
    private int count;
    private List<User> users;

    public int getCount() {
        return count;
    }

    public List<User> getUsers() {
        return users;
    }
}

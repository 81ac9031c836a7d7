/*
 * A paged result of Comment rows with a total. Both fields are read-only here, and the list may be
 * null.
 */
package com.talnorex.bean;

import java.util.List;

/**
 * count 为总行数，mycomments 为当前页
 */
public class MyCommentBean {
    private int count;
    private List<Comment> mycomments;

    public int getCount() {
        return count;
    }

    public List<Comment> getMycomments() {
        return mycomments;
    }
}

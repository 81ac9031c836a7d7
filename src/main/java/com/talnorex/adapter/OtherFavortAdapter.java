/*
 * Reuses the reply row with two overrides: the first line reads a fixed like message, and deleting
 * sends deleteFavort instead of deleteComment.
 */
package com.talnorex.adapter;

import android.content.Context;

import com.talnorex.bean.Comment;

/**
 * 别人给我的帖子点的赞，一行与别人的回复相同，删除的是点赞
 */
public class OtherFavortAdapter extends OtherCommentAdapter {

    public OtherFavortAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getDeleteType() {
        return "deleteFavort";
    }

    @Override
    protected String getActionText(Comment comment) {
        return "点赞了您的帖子";
    }
}

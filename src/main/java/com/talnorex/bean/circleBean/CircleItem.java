/*
 * Holds one post with its author, photos, likes, comments and collect records, plus an expand
 * flag. The four list getters create and store an empty ArrayList on first read when the field is
 * null. Callers can therefore iterate or add without null checks, and hasFavort and hasComment
 * never see null. getCurUserFavortId and getCurUserCollect scan those lists for the current user's
 * entries.
 */
package com.talnorex.bean.circleBean;

import com.talnorex.bean.Collect;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子；type "1" 为带图片的帖子，comments 为一页评论，commentCount 为评论总数
 */
public class CircleItem {
    private String id;
    private String content;
    private String createTime;
    private String type;
    private String maincategory;
    private String category;
    private String recommend;
    private User user;
    private List<PhotoInfo> photos;
    private List<FavortItem> favorters;
    private List<CommentItem> comments;
    private List<Collect> collect;
    /**
     * This is kept apart from the comments list, so adding a CommentItem locally does not change
     * it; update both together.
     */
    private int commentCount;
    /**
     * Defaults to false; only setExpand changes it.
     */
    private boolean isExpand;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMaincategory(String maincategory) {
        this.maincategory = maincategory;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<PhotoInfo> getPhotos() {
        // The new list is stored, so items added to the returned list stay on the post.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    public List<FavortItem> getFavorters() {
        if (favorters == null) {
            favorters = new ArrayList<>();
        }
        return favorters;
    }

    public List<CommentItem> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
        }
        return comments;
    }

    public List<Collect> getCollect() {
        if (collect == null) {
            collect = new ArrayList<>();
        }
        return collect;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public boolean hasFavort() {
        // This goes through getFavorters, so a null field counts as empty instead of throwing.
        return !getFavorters().isEmpty();
    }

    public boolean hasComment() {
        return !getComments().isEmpty();
    }

    /**
     * 当前用户的点赞 id，没有点赞时为 ""
     */
    public String getCurUserFavortId(String curUserId) {
        // Returns the first match and skips likes whose user is null. Example: with likes by u1
        // (id f1) and u2 (id f2), curUserId u2 gives f2, while u3 matches nothing.
        for (FavortItem item : getFavorters()) {
            // equals is called on the stored id, so a null curUserId never matches.
            if (item.getUser() != null && item.getUser().getId().equals(curUserId)) {
                return item.getId();
            }
        }
        return "";
    }

    /**
     * 当前用户收藏了该帖子时返回帖子 id，否则为 ""
     */
    public String getCurUserCollect(String curUserId, String threadId) {
        // Both ids must match, so a record for the same user on another thread is ignored. The
        // threadId passed in is what gets returned.
        for (Collect item : getCollect()) {
            if (item.getUserid().equals(curUserId) && item.getThreadid().equals(threadId)) {
                return threadId;
            }
        }
        return "";
    }
}

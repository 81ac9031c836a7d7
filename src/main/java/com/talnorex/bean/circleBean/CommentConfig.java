/*
 * Mutable carrier for where a comment goes: the circle item and comment positions, whether it is
 * public or a reply, and the user replied to.
 */
package com.talnorex.bean.circleBean;

public class CommentConfig {
    public enum Type{
        PUBLIC("public"), REPLY("reply");
        private String value;
        Type (String value){
           this.value =value;
        }

    }
    public int circlePosition;
    public int commentPosition;
    public Type commentType;
    public User replyUser;
    public String id;

    @Override
    public String toString() {
        // A null replyUser prints as empty text rather than "null".
        String replyUserStr = "";
        if (replyUser != null) {
            replyUserStr = replyUser.toString();
        }

        // id is not part of this text.
        return "circlePosition = " + circlePosition + "; commentPosition = " + commentPosition + "; commentType ＝ " + commentType + "; replyUser = " + replyUserStr;
    }
}

/*
 * Stand-in for JMessage's UserInfo (the IM SDK can't be had here): a user of the in-process IM
 * service in JMessageClient, with user name, nickname and avatar file. JMessageClient keeps one
 * instance per user, so messages show the current nickname and avatar.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public class UserInfo {
    /**
     * Only nickname here; JMessage's Field also lists gender, signature, region and more.
     */
    public enum Field {
        nickname
    }

    private final String userName;
    private String nickname;
    private File avatarFile;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * The path of the avatar file, or null when the user has none.
     */
    public String getAvatar() {
        return avatarFile == null ? null : avatarFile.getPath();
    }

    public File getAvatarFile() {
        return avatarFile;
    }

    /**
     * Set by JMessageClient.updateUserAvatar.
     */
    public void setAvatarFile(File avatarFile) {
        this.avatarFile = avatarFile;
    }
}

/*
 * A read-only update record holding an int version code, a message and a url. These are 0 or null
 * until they are filled.
 */
package com.talnorex.bean;

/**
 * 版本更新信息
 */
public class UpdateBean {
    private int versionCode;
    private String updateMessage;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUrl() {
        return url;
    }
}

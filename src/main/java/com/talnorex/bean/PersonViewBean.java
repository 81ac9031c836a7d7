/*
 * A mutable pair of title and image address for one menu row. Both fields stay null until their
 * setters run.
 */
package com.talnorex.bean;

/**
 * “我的”界面的菜单行；img 为 http 或 android.resource 地址
 */
public class PersonViewBean {
    private String title;
    private String img;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}

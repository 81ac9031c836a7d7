/*
 * Banner data held as parallel lists of thread ids, image addresses and tips, plus a count; it has
 * getters only and no setters.
 */
package com.talnorex.bean;

import java.util.List;

/**
 * banner图片实体类
 */

public class BannerBean {

    private List<String> threadids;
    /**
     * count is stored on its own and is not checked against the sizes of the lists.
     */
    private int count;
    private List<String> imgs;
    private List<String> tips;

    public List<String> getThreadids() {
        return threadids;
    }

    public int getCount() {
        return count;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public List<String> getTips() {
        return tips;
    }
}

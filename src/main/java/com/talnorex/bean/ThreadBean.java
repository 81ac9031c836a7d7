/*
 * A page of CircleItem posts with a total. Only count has a setter, and the list stays null unless
 * it is filled from outside.
 */
package com.talnorex.bean;

import com.talnorex.bean.circleBean.CircleItem;

import java.util.List;

/**
 * count 为帖子总数，circleItems 为当前页
 */
public class ThreadBean {
    private int count;
    private List<CircleItem> circleItems;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<CircleItem> getCircleItems() {
        return circleItems;
    }
}

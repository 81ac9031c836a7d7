/*
 * Main category data as two lists, category names and their images, with plain getters and
 * setters; nothing keeps the two lengths equal.
 */
package com.talnorex.bean;

import java.util.List;

/**
 * 主分类
 */

public class MainCategoryBean {
    /**
     * Package-private, unlike the private fields of BannerBean, so classes in the same package can
     * reach these lists directly.
     */
    List<String> maincategorys;
    List<String> maincategorysImg;

    public List<String> getMaincategorysImg() {
        return maincategorysImg;
    }

    public void setMaincategorysImg(List<String> maincategorysImg) {
        this.maincategorysImg = maincategorysImg;
    }

    public List<String> getMaincategorys() {
        return maincategorys;
    }

    public void setMaincategorys(List<String> maincategorys) {
        this.maincategorys = maincategorys;
    }
}

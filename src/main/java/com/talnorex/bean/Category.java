/*
 * Holds one record of six fields, five strings and an int count, readable only through getters;
 * with no setters or explicit constructor, the fields stay null and 0 unless something sets them
 * reflectively.
 */
package com.talnorex.bean;

/**
 * 论坛（子分类）
 */
public class Category {
    private String id;
    private String category;
    private String categoryDescription;
    private String categoryImg;
    private String maincategory;
    private int categoryCount;

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public String getCategoryImg() {
        return categoryImg;
    }

    public String getMaincategory() {
        return maincategory;
    }

    public int getCategoryCount() {
        return categoryCount;
    }
}

/*
 * Wraps the Category list; the getter returns null until the field is filled.
 */
package com.talnorex.bean;

import java.util.List;

/**
 * 所有论坛
 */
public class CategoryBean {
    private List<Category> categorys;

    public List<Category> getCategorys() {
        return categorys;
    }
}

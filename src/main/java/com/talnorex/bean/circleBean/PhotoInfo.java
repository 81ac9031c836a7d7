/*
 * Holds one photo's address as a public, mutable url field.
 */
package com.talnorex.bean.circleBean;

public class PhotoInfo {
    /**
     * 图片地址
     */
    public String url;

}

/*
 * Empty Serializable base class with an explicit serialVersionUID of 1.
 */
package com.talnorex.bean.circleBean;

import java.io.Serializable;

public class BaseBean implements Serializable{
    private static final long serialVersionUID = 1L;
}

/*
 * The values NetworkDetector.typeOf maps connections to; OTHER catches every remaining type.
 */
package com.talnorex.networkdetector;

/**
 * 网络类型
 */
public enum NetworkType {
    WIFI, MOBILE, OTHER
}

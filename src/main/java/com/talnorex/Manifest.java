/*
 * Holds the app's custom permission name as a compile-time constant.
 */
package com.talnorex;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.talnorex.permission.JPUSH_MESSAGE";
  }
}

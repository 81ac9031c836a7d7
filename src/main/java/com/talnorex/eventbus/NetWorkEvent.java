/*
 * Wraps one network-type string, set at construction and read through getNetType.
 */
package com.talnorex.eventbus;

public class NetWorkEvent {

    private String netType;

    public NetWorkEvent(String netType) {
        this.netType = netType;
    }

    public String getNetType() {
        return netType;
    }
}

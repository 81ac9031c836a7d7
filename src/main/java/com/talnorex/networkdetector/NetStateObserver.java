/*
 * Callback contract told when the network connects, with its type, or disconnects.
 */
package com.talnorex.networkdetector;

public interface NetStateObserver {

    /**
     * 检测到已连接到网络
     */
    void onConnected(NetworkType networkType);

    /**
     * 检测到网络已断开
     */
    void onDisconnected();

}

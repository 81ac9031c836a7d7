/*
 * A process-wide singleton that turns connectivity broadcasts into observer calls. init registers
 * one receiver with the application, and deInit removes it. Between the two, each broadcast checks
 * the active network and calls either onConnected with its type or onDisconnected on every
 * observer.
 */
package com.talnorex.networkdetector;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络连接的变化，在主线程通知观察者
 */
public class NetworkDetector {
    private static final NetworkDetector INSTANCE = new NetworkDetector();
    /**
     * Duplicates are allowed: an observer added twice is called twice, and removeObserver drops
     * one copy.
     */
    private final List<NetStateObserver> observers = new ArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Iterates over a copy, so a callback can add or remove observers without a
            // ConcurrentModificationException.
            for (NetStateObserver observer : new ArrayList<>(observers)) {
                // No active network, or one that is not connected, counts as disconnected.
                if (info != null && info.isConnected()) {
                    observer.onConnected(typeOf(info));
                } else {
                    observer.onDisconnected();
                }
            }
        }
    };

    public static NetworkDetector getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state to observers
        // right away.
        application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void deInit(Application application) {
        // Throws IllegalArgumentException if the receiver is not registered, for example when init
        // never ran.
        application.unregisterReceiver(receiver);
    }

    public void addObserver(NetStateObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(NetStateObserver observer) {
        observers.remove(observer);
    }

    private static NetworkType typeOf(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            // Any other transport, such as ethernet, maps to OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}

/*
 * Holds one int, set at construction and returned by getNumber.
 */
package com.talnorex.eventbus;

public class SelectEvent {
    private int num;

    public SelectEvent(int num) {
        this.num = num;
    }

    public int getNumber() {
        return num;
    }
}

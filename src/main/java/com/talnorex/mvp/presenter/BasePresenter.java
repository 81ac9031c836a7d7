/*
 * Stores one view reference; getView returns null until attachView runs.
 */
package com.talnorex.mvp.presenter;

/**
 * 持有界面的 Presenter 基类
 */
public class BasePresenter<V> {
    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }
}

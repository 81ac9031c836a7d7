package com.talnorex.mvp.view;

public interface IActionView extends BaseView {


    /**
     * Each callback gets the keys the caller passed in for one operation plus its result, so one
     * view can tell requests apart.
     */
    void update2addData(String[] params, Object data);

    void update2loadData(String[] params, Object data);

    void update2updateData(String[] params, Object data);

    void update2delData(String[] params, Object data);

}

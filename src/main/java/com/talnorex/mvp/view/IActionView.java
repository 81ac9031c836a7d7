package com.talnorex.mvp.view;

public interface IActionView extends BaseView {


    /**
     * Each callback gets the log lines for one operation plus the tag the caller passed in, so one
     * view can tell requests apart.
     */
    void update2addData(String[] addLog, Object tag);

    void update2loadData(String[] loadLog, Object tag);

    void update2updateData(String[] updateLog, Object tag);

    void update2delData(String[] delLog, Object tag);

}

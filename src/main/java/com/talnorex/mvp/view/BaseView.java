/*
 * Contract for a screen that shows or hides loading and shows errors.
 */
package com.talnorex.mvp.view;

public interface BaseView {

    void showLoading(String loadingMsg);

    void hideLoading();

    void showError(String errorMsg);
}

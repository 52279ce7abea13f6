/*
 * Presenter calls showLoading before a request and hideLoading before reporting how it ended.
 */
package com.example.pricetag.base;

/**
 * What every screen offers its presenter: a loading indicator and a short message.
 */
public interface BaseView {
    void showLoading();

    void showLoading(String msg);

    void hideLoading();

    void showToastMsg(String msg);
}

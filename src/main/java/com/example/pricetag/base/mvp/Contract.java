/*
 * Pairs a view with a presenter: the presenter takes a URL and a parameter map, and
 * getAddDeviceResponse receives the reply body as raw text.
 */
package com.example.pricetag.base.mvp;

import com.example.pricetag.base.BaseView;

import java.util.HashMap;

/**
 * The label server contract: the presenter posts the add-device request and hands the reply to the
 * view.
 */
public interface Contract {
    interface View extends BaseView {
        void getAddDeviceResponse(String msg);
    }

    interface Presenter {
        void addDeviceRequest(String url, HashMap<String, Object> params);
    }
}

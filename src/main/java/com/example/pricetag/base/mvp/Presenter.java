/*
 * Starts one worker thread per request; the worker does the blocking exchange, keeps either the
 * body or an error text, and posts a single task that reports exactly one of them.
 */
package com.example.pricetag.base.mvp;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Posts the params as JSON to the URL off the main thread. The reply's body goes to
 * getAddDeviceResponse, a failure (no server, an HTTP error) to showToastMsg, both on the main
 * thread, between showLoading and hideLoading.
 */
public class Presenter implements Contract.Presenter {
    private final Contract.View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Presenter(Contract.View view) {
        this.view = view;
    }

    @Override
    public void addDeviceRequest(String url, HashMap<String, Object> params) {
        // Runs on the caller's thread before the worker starts; every call is matched by exactly
        // one hideLoading in the posted task.
        view.showLoading();
        new Thread(() -> {
            String body = null;
            String error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    // The map becomes a JSON object; a HashMap gives no fixed member order.
                    out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Any status outside 200 to 299 fails: 404 / 100 is 4, so the error becomes "HTTP
                // 404" and the body is never read.
                if (code / 100 != 2) {
                    error = "HTTP " + code;
                } else {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        for (int n; (n = in.read(chunk)) > 0; ) {
                            buf.write(chunk, 0, n);
                        }
                        body = buf.toString("UTF-8");
                    }
                }
                conn.disconnect();
            } catch (Exception e) {
                // Covers connection and I/O failures; toString keeps the exception class name, so
                // a refused connection shows text containing ConnectException.
                error = e.toString();
            }
            // Copied into effectively final locals because the lambda cannot capture body and
            // error, which are reassigned.
            String reply = body;
            String failure = error;
            mainHandler.post(() -> {
                view.hideLoading();
                // An error wins over a body; when error is null the 2xx branch ran, so reply is
                // set, and a 204 reply gives an empty string.
                if (failure != null) {
                    view.showToastMsg(failure);
                } else {
                    view.getAddDeviceResponse(reply);
                }
            });
        }).start();
    }
}

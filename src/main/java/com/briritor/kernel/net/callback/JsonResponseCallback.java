/*
 * Turns an OkHttp response into listener calls on the main thread. Both callbacks run on an OkHttp
 * background thread and post their listener calls through a main-looper Handler. onResponse
 * decrypts the body with SecurityUtils, requires fastjson to parse it as a JSON object, then
 * passes the decrypted string to onSuccess and, for a CookieListener, the Set-Cookie values to
 * onCookies; any other outcome reaches onFailure as an HttpException with code -1.
 */
package com.briritor.kernel.net.callback;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.briritor.kernel.net.exception.HttpException;
import com.briritor.kernel.net.listener.CookieListener;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.utils.SecurityUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

/**
 * This class decrypts the response body, validates it as JSON and delivers it.
 *
 */
public class JsonResponseCallback implements Callback {
    private ResultListener listener;
    private Class<?> responseClass;


    protected final String errorCodeKey = "ecode";
    protected final int successCode = 0;
    protected final String errorMessageKey = "emsg";
    protected final String emptyValue = "";
    protected final String cookieHeaderName = "Set-Cookie";
    protected final int unknownErrorCode = -1;
    protected final int networkErrorCode = -2;
    protected final int parseErrorCode = -3;

    private Handler mainHandler;
    private boolean cookieEnabled = false;

    /**
     * Constructor for {@link RequestConfig}.
     *
     * @param config configurations for connection.
     */
    public JsonResponseCallback(RequestConfig config) {
        listener = config.listener;
        responseClass = config.responseClass;
        cookieEnabled = config.keepCookies;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new HttpException(unknownErrorCode, e));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body into memory and can be called only once per response.
        final String json = SecurityUtils.decrypt(response.body().string(), "RESPONSE_KEY_PLACEHOLDER");

        // An empty decrypted string, or text fastjson rejects, fails with code -1 and a null
        // cause.
        if (TextUtils.isEmpty(json) || !isValidJson(json)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(new HttpException(unknownErrorCode, null));
                }
            });
            return;
        }

        // Cookies are gathered here, off the main thread, so the posted Runnable only reads
        // finished values.
        final ArrayList<String> cookies = extractCookies(response.headers());

        mainHandler.post(new Runnable() {
          @Override
          public void run() {
              // The listener gets the decrypted JSON text as a String, not a parsed object;
              // onCookies follows it, even with an empty list.
              notifySuccess(json);

              if (listener instanceof CookieListener) {
                  ((CookieListener) listener).onCookies(cookies);
              }
          }
        });
    }

    private ArrayList<String> extractCookies(Headers headers) {
        final ArrayList<String> cookies = new ArrayList<String>();

        // Each matching header yields one entry, in header order, and the name match ignores case;
        // two Set-Cookie headers a=1 and b=2 give [a=1, b=2].
        for (int position = 0, ct = headers.size(); position < ct; position++) {
            String key = headers.name(position);
            if (key.equalsIgnoreCase(cookieHeaderName)) {
                cookies.add(headers.value(position));
            }
        }

        return cookies;
    }


    public boolean isValidJson(String text) {
        boolean isJson = true;
        try {
            // Parsed only as a test: the result is discarded and any exception means the text is
            // not valid.
            JSONObject.parseObject(text);
        } catch (Exception e) {
            isJson = false;
            return isJson;
        }
        return isJson;
    }

    private void notifySuccess(Object data) {
        if (data == null) return;

        listener.onSuccess(data);
    }

}

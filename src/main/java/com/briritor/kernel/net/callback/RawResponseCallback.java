/*
 * Delivers an OkHttp response without decoding it: either the request URL or the body text, chosen
 * by the returnUrl flag given at construction. Listener calls are posted to the main looper, and
 * transport failures reach onFailure as an HttpException with code -1.
 */
package com.briritor.kernel.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.net.exception.HttpException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * This class receives and deliver original Http Response.
 *
 */
public class RawResponseCallback implements Callback {
    private ResultListener listener;
    private Class<?> responseClass;

    private boolean cookieEnabled = false;
    private boolean returnUrl = true;
    protected final int errorCode = -1;

    /**
     * Constructor for {@link RequestConfig}
     *
     * @param config configurations for connection.
     * @param returnUrl if the Http Url returned.
     */
    public RawResponseCallback(RequestConfig config, boolean returnUrl) {
        listener = config.listener;
        responseClass = config.responseClass;
        cookieEnabled = config.keepCookies;
        this.returnUrl = returnUrl;

        mainHandler = new Handler(Looper.getMainLooper());
    }

    private Handler mainHandler;

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new HttpException(errorCode, e));
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read even when only the URL will be delivered.
        final String body = response.body().string();
        // This is the request that produced the response, so after redirects it can differ from
        // the URL the caller built.
        final HttpUrl url = response.request().url();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Exactly one of the two results is delivered, never both.
                if (returnUrl)
                    notifyUrl(url);
                else
                    notifyBody(body);
            }
        });
    }

    private void notifyUrl(HttpUrl url) {
        if (url != null)
            listener.onSuccess(url);
        else {
            // Unlike the transport failure path, this failure carries a null cause rather than an
            // HttpException.
            listener.onFailure(null);
        }
    }

    private void notifyBody(String body) {
        if (body != null)
            listener.onSuccess(body);
        else
            listener.onFailure(null);
    }

}

/*
 * Builds OkHttp Requests from RequestParams maps through static helpers. POST variants put the
 * parameters into a form-urlencoded body; GET variants append them to the URL as a percent-encoded
 * query string. Each variant with a headers argument turns that map's entries into request
 * headers; a null params or headers argument yields an empty body, query or header set.
 */
package com.briritor.kernel.net.request;

import android.net.Uri;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;

/**
 * This class builds the different Requests.
 *
 */
public class RequestFactory {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    public static Request buildPost(String url, RequestParams params) {
        return buildPostWithHeaders(url, params, null);
    }

    public static Request buildPostWithHeaders(String url, RequestParams params, RequestParams headers) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            // No Uri.encode here, because FormBody.Builder encodes names and values itself; pairs
            // follow the map's iteration order.
            for (Map.Entry<String, String> entry : params.values.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.values.entrySet()) {
                // Headers.Builder.add throws on a null or illegal character in a name or value.
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody body = formBuilder.build();
        Headers rs = headersBuilder.build();
        return new Request.Builder().url(url).post(body).headers(rs).build();
    }

    public static Request buildGet(String url, RequestParams params) {
        return buildGetWithHeaders(url, params, null);
    }

    /**
     * With no parameters the appended '?' is trimmed again, so the URL comes back unchanged.
     */
    public static Request buildSimpleGet(String url) {
        return buildGet(url, null);
    }

    public static Request buildGetWithHeaders(String url, RequestParams params, RequestParams headers) {
        StringBuilder param = new StringBuilder(url).append("?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.values.entrySet()) {
                param.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
        }

        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.values.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers rs = headersBuilder.build();
        // drop the trailing "?" or "&"
        return new Request.Builder().url(param.substring(0, param.length() - 1)).get().headers(rs).build();

    }

    /**
     * Produces the same URL and headers as buildGetWithHeaders.
     */
    public static Request buildQueryGet(String url, RequestParams params) {
        return buildQueryGetWithHeaders(url, params, null);
    }

    public static Request buildQueryGetWithHeaders(String url, RequestParams params, RequestParams headers) {
        StringBuilder parameter = new StringBuilder(url).append("?");

        if (params != null) {
            for (Map.Entry<String, String> entry : params.values.entrySet()) {
                parameter.append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue())).append("&");
            }
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.values.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers rs = headersBuilder.build();
        // Same trim as buildGetWithHeaders, removing the final '?' or '&'.
        return new Request.Builder().url(parameter.substring(0, parameter.length() - 1)).get().headers(rs).build();
    }

    /**
     * Same body and headers as buildPostWithHeaders, with the header map always passed by the
     * caller.
     */
    public static Request buildFormPost(String url, RequestParams params, RequestParams headers) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.values.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.values.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody body = formBuilder.build();
        Headers rs = headersBuilder.build();
        return new Request.Builder().url(url).post(body).headers(rs).build();
    }

}

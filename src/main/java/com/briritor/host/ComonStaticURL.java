/*
 * Builds server addresses from a base URL held in the preference store, with a local default, plus
 * fixed path constants. Each getter reads the base again at call time, so a changed setting
 * applies from the next call.
 */
package com.briritor.host;

import com.briritor.kernel.store.preference.PreferenceStore;

/**
 * The server's addresses. The base URL is the setting {@link #KEY_SERVER_URL}; the paths
 * below are appended to it.
 */
public class ComonStaticURL {
    public static final String KEY_SERVER_URL = "host_server_url";
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8090";

    public static final String FIRMWARE_LIST = "/firmware/list";
    /**
     * Ends with a slash so that a caller can append the file name.
     */
    public static final String FIRMWARE_FILE = "/firmware/file/";
    public static final String X9_FLY_TIME = "/statistics/x9FlyTime";
    public static final String X9_USE_RECORD = "/statistics/x9UseRecord";
    public static final String GH2_USE_RECORD = "/statistics/gh2UseRecord";
    public static final String SEND_EMAIL = "/account/sendEmailCode";
    public static final String VERIFY_CODE = "/account/verifyEmailCode";
    public static final String RESET_PASSWORD = "/account/resetPassword";

    public static String getServerUrl() {
        return PreferenceStore.getInstance().getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public static String getUrl(String path) {
        return getServerUrl() + path;
    }

    public static String getFaqUrl() {
        return getUrl("/faq");
    }

    public static String getGuideBookUrl() {
        return getUrl("/guide");
    }
}

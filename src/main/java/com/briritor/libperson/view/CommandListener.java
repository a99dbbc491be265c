package com.briritor.libperson.view;

/**
 * Results of the password-reset requests: ok, or an error text to show.
 */
public interface CommandListener {
    void onSendEmailResult(boolean isSuccess, String error);

    void onVerifyCodeResult(boolean isSuccess, String error);

    void onResetPasswordResult(boolean isSuccess, String error);
}

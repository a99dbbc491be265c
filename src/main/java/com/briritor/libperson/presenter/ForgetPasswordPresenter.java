/*
 * Runs the three steps of an email password reset. Input is checked locally where it can be;
 * otherwise the step posts a form request through one shared OkHttpClient. sendEmail, verifyCode
 * and resetPassword call post with step 0, 1 or 2. post parses the reply as a NetModel, and report
 * maps the step number back to the matching CommandListener callback. Local check failures call
 * the same callbacks with a string resource, so the view gets one result path either way.
 */
package com.briritor.libperson.presenter;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.net.callback.JsonResponseCallback;
import com.briritor.kernel.net.listener.RequestConfig;
import com.briritor.kernel.net.listener.ResultListener;
import com.briritor.kernel.net.request.RequestFactory;
import com.briritor.kernel.net.request.RequestParams;
import com.briritor.kernel.utils.ValidateUtils;
import com.briritor.libperson.R;
import com.briritor.libperson.view.CommandListener;
import com.briritor.network.entity.NetModel;

import okhttp3.OkHttpClient;

/**
 * Password reset by email against the account server: mail a code, verify it, set the new
 * password. Input is checked first; each result (ok, or the error text) goes to the listener
 * on the main thread.
 */
public class ForgetPasswordPresenter {
    /**
     * Static, so every presenter shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final CommandListener listener;
    private final Activity activity;

    public ForgetPasswordPresenter(CommandListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void sendEmail(String email) {
        if (!ValidateUtils.isEmail(email)) {
            listener.onSendEmailResult(false, activity.getString(R.string.login_email_error));
            return;
        }
        post(ComonStaticURL.SEND_EMAIL, params(email, null, null), 0);
    }

    public void verifyCode(String email, String code) {
        // No local check here; the email and code go to the server as given.
        post(ComonStaticURL.VERIFY_CODE, params(email, code, null), 1);
    }

    public void resetPassword(String email, String code, String password, String passwordAgain) {
        // Needs at least 8 characters and an exact repeat: abc1234 (7 characters) fails, while
        // abc12345 typed twice passes.
        if (password.length() < 8 || !password.equals(passwordAgain)) {
            listener.onResetPasswordResult(false, activity.getString(R.string.login_input_password_hint));
            return;
        }
        post(ComonStaticURL.RESET_PASSWORD, params(email, code, password), 2);
    }

    /**
     * email is always put; code and password are added only when non-null, so step 0 sends one
     * field, step 1 two and step 2 three.
     */
    private static RequestParams params(String email, String code, String password) {
        RequestParams params = new RequestParams();
        params.values.put("email", email);
        if (code != null) {
            params.values.put("code", code);
        }
        if (password != null) {
            params.values.put("password", password);
        }
        return params;
    }

    private void post(String path, RequestParams params, final int step) {
        client.newCall(RequestFactory.buildPost(ComonStaticURL.getUrl(path), params))
                .enqueue(new JsonResponseCallback(new RequestConfig(new ResultListener() {
                    @Override
                    public void onSuccess(Object data) {
                        NetModel model = JSON.parseObject(data.toString(), NetModel.class);
                        // ok only when errCode equals 90000; the error passed on is then null,
                        // otherwise it is the server's errMsg.
                        boolean ok = NetModel.SUCCESS.equals(model.getErrCode());
                        report(step, ok, ok ? null : model.getErrMsg());
                    }

                    @Override
                    public void onFailure(Object cause) {
                        report(step, false, activity.getString(R.string.login_network_error));
                    }
                })));
    }

    private void report(int step, boolean ok, String error) {
        // Any step other than 0 or 1 is reported as a reset result.
        if (step == 0) {
            listener.onSendEmailResult(ok, error);
        } else if (step == 1) {
            listener.onVerifyCodeResult(ok, error);
        } else {
            listener.onResetPasswordResult(ok, error);
        }
    }
}

/*
 * Drives a password reset end to end: a ServerStandIn is started and its URL stored as the app's
 * server setting, the reset screen is opened from the host screen's link, and the test goes
 * through email, a wrong and a right code, then a new password. The mailed code is read from the
 * server's log, and each server reply is waited for with await, since it arrives after the click
 * returns.
 */
package com.briritor.app.ui.login;

import static com.briritor.network.DataStatisticsManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briritor.app.R;
import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.store.preference.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.ServerStandIn;

/** H4: password reset from the host main screen against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Test
    public void emailCodeAndNewPasswordResetIt() throws Exception {
        ServerStandIn server = new ServerStandIn(0);
        // The finally block stops the server even when an assertion fails.
        try {
            PreferenceStore.getInstance().put(ComonStaticURL.KEY_SERVER_URL, server.getUrl());
            HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
            host.findViewById(R.id.host_reset_password).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            final ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
            EditText email = activity.findViewById(R.id.et_fp_email_account);
            final EditText code = activity.findViewById(R.id.et_input_verfication_code);
            final EditText password = activity.findViewById(R.id.et_new_password);
            View send = activity.findViewById(R.id.btn_send_email);
            View verify = activity.findViewById(R.id.btn_verfication);
            final TextView error = activity.findViewById(R.id.tv_fp_verfication_hint);
            TextView hint = activity.findViewById(R.id.tv_fp_hint);
            assertEquals("Enter the email of your account; a verification code will be sent to it.", hint.getText().toString());

            email.setText("pilot@example");
            assertFalse(send.isEnabled());
            email.setText("pilot@example.com");
            send.performClick();
            await(() -> code.getVisibility() == View.VISIBLE);
            assertEquals("We have sent you a verification code", hint.getText().toString());
            // The server's log lines are joined and searched for the mail to this address; the six
            // digits ending that line are the code.
            Matcher mail = Pattern.compile("mail to pilot@example.com: .* (\\d{6})").matcher(String.join("\n", server.log));
            assertTrue(mail.find());
            String mailed = mail.group(1);

            // Picks a code that surely differs from the mailed one: 111111 if the mail held
            // 000000, else 000000.
            code.setText(mailed.equals("000000") ? "111111" : "000000");
            verify.performClick();
            await(() -> "Wrong verification code".equals(error.getText().toString()));
            assertEquals(View.INVISIBLE, password.getVisibility());

            // The same verify button serves both steps: with the right code it shows the password
            // fields, and pressed again with both passwords filled it submits them.
            code.setText(mailed);
            verify.performClick();
            await(() -> password.getVisibility() == View.VISIBLE);
            password.setText("secret123");
            ((EditText) activity.findViewById(R.id.et_new_password_again)).setText("secret123");
            verify.performClick();
            // Success finishes the screen and shows the reset-success toast.
            await(activity::isFinishing);
            assertEquals(activity.getString(R.string.login_reset_success), ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}

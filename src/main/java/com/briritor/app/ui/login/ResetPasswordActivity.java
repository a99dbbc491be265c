/*
 * Shows the password reset fragment in a container and acts as its ResetCallback. Back presses are
 * sent to the fragment until it is on its first step, and a successful reset shows a toast and
 * finishes the screen.
 */
package com.briritor.app.ui.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.briritor.app.R;
import com.briritor.libperson.ui.me.login.ForgetPasswordEmailFragment;

/**
 * Hosts ForgetPasswordEmailFragment (email, code, new password). Back goes one step back in
 * the fragment first; a reset that succeeded is shown and closes the screen.
 */
public class ResetPasswordActivity extends AppCompatActivity implements ForgetPasswordEmailFragment.ResetCallback {
    private ForgetPasswordEmailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_reset_password);
        // After the activity is recreated, the fragment manager restores the fragment by itself.
        // Looking it up first keeps a second copy from being added, and a new one is created only
        // when none exists.
        fragment = (ForgetPasswordEmailFragment) getSupportFragmentManager().findFragmentById(R.id.login_reset_container);
        if (fragment == null) {
            fragment = new ForgetPasswordEmailFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.login_reset_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // On any step other than EMAIL, back moves the fragment one step back. Only the first step
        // lets the activity close.
        if (fragment.getStep() != ForgetPasswordEmailFragment.ResetStep.EMAIL) {
            fragment.stepBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResetSuccess() {
        Toast.makeText(this, R.string.login_reset_success, Toast.LENGTH_SHORT).show();
        finish();
    }
}

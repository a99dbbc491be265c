/*
 * Runs a three-step password reset inside a dialog: enter an email, enter a six-digit code, then
 * enter a new password twice. The current stage is held in step, and updateViewsForStep redraws
 * visibility, hint text and button enablement from it. The two button clicks hand input to the
 * presenter, which is built with this fragment as its CommandListener. The three result methods
 * clear the in-flight flags, re-enable the buttons and move step forward on success. An
 * InputWatcher on each field re-checks button enablement on every edit. The host context must
 * implement ResetCallback, because onAttach casts it unconditionally.
 */
package com.briritor.libperson.ui.me.login;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.base.CustomDialog;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.kernel.utils.ValidateUtils;
import com.briritor.libperson.R;
import com.briritor.libperson.presenter.ForgetPasswordPresenter;
import com.briritor.libperson.view.CommandListener;

/**
 * 类描述：忘记密码邮箱Fragment
 */
public class ForgetPasswordEmailFragment extends CustomDialog implements CommandListener {
    /**
     * The view fields are assigned in initViews and stay null before it runs; setEmail checks
     * emailEdit for null for this reason.
     */
    EditText emailEdit;
    EditText passwordEdit;
    EditText passwordAgainEdit;

    View divideView;
    ImageView passwordStateIcon;
    ImageView passwordAgainStateIcon;
    EditText codeEdit;

    TextView hintText;
    TextView errorHintText;
    Button sendEmailButton;
    Button verifyButton;
    TextView emailAddressText;
    TextView subtitleText;

    View passwordDivider,passwordAgainDivider;
    ImageView showPasswordIcon,showPasswordAgainIcon;
    /**
     * Toggled by showPasswordIcon; true means passwordEdit shows plain text and the open-eye
     * drawable is shown.
     */
    private boolean passwordVisible;//密码可见标志
    private boolean passwordAgainVisible;//新密码再次输入可见标志

    /**
     * Starts at EMAIL and is changed by the result methods, stepBack and setStep. The views only
     * follow it once updateViewsForStep runs.
     */
    private ResetStep step = ResetStep.EMAIL;
    /**
     * Captured from emailEdit at the moment of sending. Later edits to the field do not change the
     * address used for verifyCode and resetPassword, or the one shown in emailAddressText.
     */
    private String email;   //邮箱地址
    /**
     * True from the send click until onSendEmailResult. While it is set, the email watcher keeps
     * the send button disabled even for a valid address.
     */
    private boolean sendingEmail;
    /**
     * True from a verify click until onVerifyCodeResult or onResetPasswordResult. setVerifyEnabled
     * refuses to enable the button while it is set.
     */
    private boolean verifying;
    private ForgetPasswordPresenter presenter;


    private ResetCallback resetCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attaching context does not implement ResetCallback.
        resetCallback = (ResetCallback) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_forget_email;
    }

    @Override
    protected void initViews(View contentView) {
        emailEdit = contentView.findViewById(R.id.et_fp_email_account);
        passwordEdit = contentView.findViewById(R.id.et_new_password);
        passwordAgainEdit = contentView.findViewById(R.id.et_new_password_again);
        divideView = contentView.findViewById(R.id.v_divide);

        passwordStateIcon = contentView.findViewById(R.id.iv_new_password_unified);
        passwordAgainStateIcon = contentView.findViewById(R.id.iv_new_password_again_unified);

        codeEdit = contentView.findViewById(R.id.et_input_verfication_code);
        hintText = contentView.findViewById(R.id.tv_fp_hint);
        errorHintText = contentView.findViewById(R.id.tv_fp_verfication_hint);
        sendEmailButton = contentView.findViewById(R.id.btn_send_email);
        verifyButton = contentView.findViewById(R.id.btn_verfication);

        emailAddressText = contentView.findViewById(R.id.tv_emailaddress);
        subtitleText = contentView.findViewById(R.id.tv_title_sub_name);

        passwordDivider = contentView.findViewById(R.id.v_np_divider);
        passwordAgainDivider = contentView.findViewById(R.id.v_np_again_divider);
        showPasswordIcon = contentView.findViewById(R.id.iv_show_password);
        showPasswordAgainIcon = contentView.findViewById(R.id.iv_show_password_again);
        FontUtils.applyFont(getActivity().getAssets(), emailAddressText, hintText, emailEdit, passwordAgainEdit,
                        passwordEdit, codeEdit, verifyButton, subtitleText);

        // The tick-style state icons only appear once both password entries match; they start
        // hidden.
        passwordStateIcon.setVisibility(View.GONE);
        passwordAgainStateIcon.setVisibility(View.GONE);

        emailAddressText.setVisibility(View.INVISIBLE);
        passwordEdit.setVisibility(View.INVISIBLE);
        passwordAgainEdit.setVisibility(View.INVISIBLE);
        divideView.setVisibility(View.INVISIBLE);
        codeEdit.setVisibility(View.INVISIBLE);

        // Each watcher keeps its own EditText so that afterTextChanged can tell the fields apart
        // by view id.
        emailEdit.addTextChangedListener(new InputWatcher(emailEdit));
        codeEdit.addTextChangedListener(new InputWatcher(codeEdit));
        passwordEdit.addTextChangedListener(new InputWatcher(passwordEdit));
        passwordAgainEdit.addTextChangedListener(new InputWatcher(passwordAgainEdit));

        // The presenter receives this fragment as its listener, so its results arrive in the
        // on...Result methods below.
        presenter = new ForgetPasswordPresenter(this, getActivity());

        // Runs last because it touches every view looked up above; calling it earlier would hit
        // null fields.
        updateViewsForStep();
    }

    @Override
    protected void initListeners() {
        bindListeners();

    }

    @Override
    protected void initData() {

    }

    private void bindListeners() {

        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // send email
                NetworkUtils.checkNetwork(context);
                // Disabling before the request stops a second tap from sending twice.
                // onSendEmailResult re-enables the button.
                sendEmailButton.setEnabled(false);
                if (step == ResetStep.EMAIL) {
                    sendingEmail = true;
                    // Snapshot used by every later step; see the email field.
                    email = emailEdit.getText().toString();
                    presenter.sendEmail(email);
                }
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { // verify code or reset password
                NetworkUtils.checkNetwork(context);
                verifyButton.setEnabled(false);
                // Set for both branches. Each presenter call is answered by a result method that
                // clears it and re-enables the button.
                verifying = true;
                if (step == ResetStep.VERIFICATION_CODE) {
                    presenter.verifyCode(email, codeEdit.getText().toString());
                } else if (step == ResetStep.NEW_PASSWORD) {
                    // The code is sent again with the reset. codeEdit still holds it because the
                    // NEW_PASSWORD step only hides that field.
                    presenter.resetPassword(email, codeEdit.getText().toString(),
                            passwordEdit.getText().toString(),passwordAgainEdit.getText().toString());
                }
            }
        });

        //添加点击事件
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masked and plain states alternate on each tap, with the icon swapped to match.
                if(passwordVisible){
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.iv_login_email_password);
                }else{
                    passwordVisible = true;
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageResource(R.drawable.iv_login_email_password_show);
                }
                // Focus and selection move to the end of the text, for example to offset 9 for a
                // nine-character password, so typing continues after the last character.
                passwordEdit.requestFocus();
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        //添加点击事件
        showPasswordAgainIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, applied to the repeated password field.
                if(passwordAgainVisible){
                    passwordAgainVisible = false;
                    passwordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordAgainIcon.setImageResource(R.drawable.iv_login_email_password);
                }else{
                    passwordAgainVisible = true;
                    passwordAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordAgainIcon.setImageResource(R.drawable.iv_login_email_password_show);
                }
                passwordAgainEdit.requestFocus();
                passwordAgainEdit.setSelection(passwordAgainEdit.getText().length());
            }
        });
    }

    @Override
    public void onSendEmailResult(boolean isSuccess, String error) { // send email result
        sendingEmail = false;
        sendEmailButton.setEnabled(true);
        // On success, hintText gets the code hint, but updateViewsForStep then hides hintText for
        // the code step and writes the hint into errorHintText instead.
        if (isSuccess) {
            step = ResetStep.VERIFICATION_CODE;
            hintText.setText(buildCodeHint());
            updateViewsForStep();
        } else {
            // A null error leaves the hint untouched. Otherwise the error colour stays until an
            // EMAIL redraw resets it; the email watcher restores the text but not the colour.
            if (error != null) {
                hintText.setText(error);
                hintText.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }
    }

    @Override
    public void onVerifyCodeResult(boolean isSuccess, String error) { // verify code result
        // Clearing verifying before updateViewsForStep matters: setVerifyEnabled would otherwise
        // keep the button disabled on the new step.
        verifying = false;
        verifyButton.setEnabled(true);
        if (isSuccess) {
            step = ResetStep.NEW_PASSWORD;
            // The button enabled just above may be disabled again here, because the NEW_PASSWORD
            // branch enables it only if the two password fields already match and reach 8
            // characters.
            updateViewsForStep();
            setSendEmailEnabled(false);
            errorHintText.setText(R.string.login_input_password_hint);
            errorHintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
        } else {
            if (error != null) {
                errorHintText.setText(error);
                errorHintText.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }
    }

    @Override
    public void onResetPasswordResult(boolean isSuccess, String error) { // change password
        verifying = false;
        verifyButton.setEnabled(true);
        if (isSuccess) {
            // Fields are cleared and the step reset only when a host callback exists. Each
            // setText(null) fires its watcher with empty text, which disables the matching button
            // before the redraw.
            if (resetCallback != null) {
                emailEdit.setText(null);
                codeEdit.setText(null);
                passwordEdit.setText(null);
                passwordAgainEdit.setText(null);
                step = ResetStep.EMAIL;
                updateViewsForStep();
                // Called after the screen is back at the EMAIL step, so the host sees a cleared
                // form.
                resetCallback.onResetSuccess();
            }
        } else {
            if (error != null) {
                errorHintText.setText(error);
                errorHintText.setTextColor(getResources().getColor(R.color.forget_password_error_hint));
            }
        }
    }

    /**
     * Maps step to the visible inputs, buttons and hints. Each branch sets the inputs and buttons
     * itself, so the result does not depend on the previous step.
     */
    private void updateViewsForStep() {
        if (step == ResetStep.EMAIL) {
            emailEdit.setVisibility(View.VISIBLE);
            codeEdit.setVisibility(View.INVISIBLE);
            emailAddressText.setVisibility(View.GONE);
            emailAddressText.setText("");
            passwordEdit.setVisibility(View.INVISIBLE);
            passwordAgainEdit.setVisibility(View.INVISIBLE);
            divideView.setVisibility(View.INVISIBLE);
            sendEmailButton.setVisibility(View.VISIBLE);
            verifyButton.setVisibility(View.GONE);
            passwordStateIcon.setVisibility(View.GONE);
            passwordAgainStateIcon.setVisibility(View.GONE);
            // Only this branch restores the normal hint colour after a failed send painted it red.
            hintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
            hintText.setText(buildEmailHint());
            errorHintText.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);

            setPasswordStepVisible(false);

            //判断邮箱是否有效
            if (ValidateUtils.isEmail(emailEdit.getText().toString().trim())) {
                setSendEmailEnabled(true);
            } else {
                setSendEmailEnabled(false);
            }
        } else if (step == ResetStep.VERIFICATION_CODE) {
            emailEdit.setVisibility(View.INVISIBLE);
            codeEdit.setVisibility(View.VISIBLE);
            emailAddressText.setVisibility(View.VISIBLE);
            emailAddressText.setText(email);
            passwordEdit.setVisibility(View.INVISIBLE);
            divideView.setVisibility(View.VISIBLE);
            passwordAgainEdit.setVisibility(View.INVISIBLE);
            verifyButton.setText(R.string.login_ensure);
            sendEmailButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.VISIBLE);
            passwordStateIcon.setVisibility(View.GONE);
            passwordAgainStateIcon.setVisibility(View.GONE);
            errorHintText.setText(buildCodeHint());
            errorHintText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);

            setPasswordStepVisible(false);
            // Counts raw length: exactly six characters enables the button, and five or seven
            // disables it.
            if (codeEdit.getText().length() == 6) {
                setVerifyEnabled(true);
            } else {
                setVerifyEnabled(false);
            }
        } else if (step == ResetStep.NEW_PASSWORD) {
            //此处已经不需要显示验证码
            emailEdit.setVisibility(View.INVISIBLE);
            codeEdit.setVisibility(View.INVISIBLE);
            emailAddressText.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.VISIBLE);
            divideView.setVisibility(View.VISIBLE);
            passwordAgainEdit.setVisibility(View.VISIBLE);
            verifyButton.setText(R.string.login_reset_password);
            sendEmailButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.VISIBLE);
            // The send button is hidden here as well as disabled.
            setSendEmailEnabled(false);

            errorHintText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);

            setPasswordStepVisible(true);
            //两次密码一致且不少于8位
            if (passwordAgainEdit.getText().toString().trim().equals(passwordEdit.getText().toString().trim()) && passwordAgainEdit.getText().toString().length() >= 8){
                setVerifyEnabled(true);
            }else {
                setVerifyEnabled(false);
            }
        }
    }

    //设置密码状态可见或显示
    public void setPasswordStepVisible(boolean visible){
        showPasswordIcon.setVisibility(visible?View.VISIBLE:View.GONE);
        showPasswordAgainIcon.setVisibility(visible?View.VISIBLE:View.GONE);
        passwordDivider.setVisibility(visible?View.VISIBLE:View.GONE);
        passwordAgainDivider.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Does nothing before initViews. Afterwards, setText fires the email watcher, which enables
     * sending if the address is valid.
     */
    public void setEmail(String email) {
        if (emailEdit != null)
            emailEdit.setText(email);
    }

    /**
     * Does not redraw; the views change only at the next updateViewsForStep call.
     */
    public void setStep(ResetStep step) {
        this.step = step;
    }

    public ResetStep getStep() {
        return step;
    }

    //步骤返回
    public void stepBack() {
        if (step == ResetStep.EMAIL) {
            emailEdit.setText(null);
        } else if (step == ResetStep.VERIFICATION_CODE) {
            step = ResetStep.EMAIL;
            // Clearing the code fires its watcher while step is still VERIFICATION_CODE, which
            // disables the button before the redraw.
            codeEdit.setText(null);
            emailAddressText.setText(null);
            updateViewsForStep();
        } else if (step == ResetStep.NEW_PASSWORD) {
            step = ResetStep.VERIFICATION_CODE;
            passwordEdit.setText(null);
            passwordAgainEdit.setText(null);
            updateViewsForStep();
        }
    }
    //设置邮件按钮状态
    private void setSendEmailEnabled(boolean enabled) {
        if (enabled) {
            sendEmailButton.setEnabled(true);
        } else {
            sendEmailButton.setEnabled(false);
        }
    }
    //设置验证码按钮状态
    private void setVerifyEnabled(boolean enabled) {
        // A pending verify or reset request keeps it disabled until its result arrives.
        if (enabled && !verifying) {
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setEnabled(false);
        }
    }

    //邮箱提示文字
    private SpannableString buildEmailHint() {
        String hint1 = context.getString(R.string.login_send_email_hint1);
        String hint2 = context.getString(R.string.login_send_email_hint2);
        String hint3 = context.getString(R.string.login_send_email_hint3);

        //邮箱提示的文字
        SpannableString spannableString = new SpannableString(hint1 + hint2 + hint3);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)), 0
                , hint1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement))
                , hint1.length() + hint2.length(), hint1.length() + hint2.length() + hint3.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override public void onClick(View widget) {

            }
        }, hint1.length(), hint1.length() + hint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
    //验证码提示文字
    private SpannableString buildCodeHint() {
        String hint1 = context.getString(R.string.login_email_send_hint1);
        String hint2 = context.getString(R.string.login_send_email_hint2);

        SpannableString spannableString = new SpannableString(hint1 + hint2);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)),
                0, hint1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString
                .setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.register_agreement)),
                hint1.length() + hint2.length(), hint1.length() + hint2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.register_agreement_click));
                ds.setUnderlineText(false);
            }

            @Override public void onClick(View widget) {

            }
        }, hint1.length(), hint1.length() + hint2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Implemented by the host context (see onAttach). Called once a reset succeeds, after the form
     * is cleared and returned to the EMAIL step.
     */
    public interface ResetCallback {
        void onResetSuccess();
    }

    /**
     * Moves forward only through the success results, in declaration order, and backward one step
     * per stepBack call.
     */
    public enum ResetStep {
        EMAIL, VERIFICATION_CODE, NEW_PASSWORD
    }
    //定义文本框变化
    class InputWatcher implements TextWatcher {
        private EditText target;

        public InputWatcher(EditText target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Non-empty and empty text take separate paths. On empty text the button for the
            // edited field is disabled.
            if (s.length() > 0) {
                if (R.id.et_fp_email_account == target.getId()) {
                    //判断邮箱是否有效
                    if (!sendingEmail && ValidateUtils.isEmail(target.getText().toString().trim())) {
                        setSendEmailEnabled(true);
                    } else {
                        setSendEmailEnabled(false);
                    }

                    // Rebuilds the hint text on every edit, which replaces an error message left
                    // by a failed send.
                    hintText.setText(buildEmailHint());
                } else if (R.id.et_input_verfication_code == target.getId()) {
                    //验证码
                    if (s.length() == 6) {
                        setVerifyEnabled(true);
                    } else {
                        setVerifyEnabled(false);
                    }

                    errorHintText.setText(buildCodeHint());
                } else if (R.id.et_new_password == target.getId()){
                    //两次密码一致且不少于8位
                    if (passwordEdit.getText().toString().trim().equals(passwordAgainEdit.getText().toString().trim()) && s.length() >= 8){
                        //密码状态
                        passwordStateIcon.setVisibility(View.VISIBLE);
                        passwordAgainStateIcon.setVisibility(View.VISIBLE);

                        setPasswordStepVisible(false);
                        setVerifyEnabled(true);
                    }else {
                        passwordStateIcon.setVisibility(View.GONE);
                        passwordAgainStateIcon.setVisibility(View.GONE);

                        setPasswordStepVisible(true);
                        setVerifyEnabled(false);
                    }
                    // Replaces any error left by a failed verify or reset with the normal password
                    // hint in the normal colour.
                    errorHintText.setText(R.string.login_input_password_hint);
                    errorHintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
                } else if (R.id.et_new_password_again == target.getId()){
                    //两次密码一致且不少于8位
                    if (passwordAgainEdit.getText().toString().trim().equals(passwordEdit.getText().toString().trim()) && s.length() >= 8){
                        //密码状态
                        passwordStateIcon.setVisibility(View.VISIBLE);
                        passwordAgainStateIcon.setVisibility(View.VISIBLE);

                        setPasswordStepVisible(false);
                        setVerifyEnabled(true);
                    }else {
                        passwordStateIcon.setVisibility(View.GONE);
                        passwordAgainStateIcon.setVisibility(View.GONE);

                        setPasswordStepVisible(true);
                        setVerifyEnabled(false);
                    }
                    errorHintText.setText(R.string.login_input_password_hint);
                    errorHintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
                }
            } else {
                // Empty text can never pass a check, so each field only disables its button and
                // restores its hint.
                if (R.id.et_fp_email_account == target.getId()) {
                    setSendEmailEnabled(false);
                    hintText.setText(buildEmailHint());
                } else if (R.id.et_input_verfication_code == target.getId()) {

                    setVerifyEnabled(false);
                    errorHintText.setText(buildCodeHint());
                } else if(R.id.et_new_password == target.getId()){
                    // Clearing either password disables verification and puts back the normal hint
                    // text and colour.
                    setVerifyEnabled(false);
                    errorHintText.setText(R.string.login_input_password_hint);
                    errorHintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
                } else if(R.id.et_new_password_again == target.getId()){
                    setVerifyEnabled(false);
                    errorHintText.setText(R.string.login_input_password_hint);
                    errorHintText.setTextColor(getResources().getColor(R.color.forget_password_hint));
                }
            }
        }
    }
}

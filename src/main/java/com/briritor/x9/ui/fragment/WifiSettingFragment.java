/*
 * Edits the drone Wi-Fi name and password, picks the 2.4 GHz or 5.8 GHz band, and reports through
 * WifiStateCallback whether the form may be submitted. bindListeners fills the fields from the
 * setters or from stored preferences and locks the form until the kernel handshake is done. After
 * that, PasswordWatcher recomputes pwdValid, ssidValid and canSubmit on each edit, and band clicks
 * update the tabs; both paths end in notifyValidity. notifyValidity reports true only after the
 * handshake and in the normal control state, and only when the chosen band differs from the live
 * link or the edited credentials are valid and differ from the stored ones. sendConfig reads the
 * fields and passes the band, prefixed name and password to an X9Presenter. A
 * SignalStatusPresenter is created on resume and destroyed on stop.
 */
package com.briritor.x9.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.callback.ListCallback;
import com.briritor.x9.model.Constants;
import com.briritor.x9.presenter.SignalStatusPresenter;
import com.briritor.x9.presenter.X9Presenter;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.state.WifiBand;
import com.briritor.x9.view.SwitchWifiDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置wifi相关
 *
 *
 */
public class WifiSettingFragment extends BaseViewFragment implements View.OnClickListener, ListCallback {
    private WifiStateCallback callback;
    private EditText ssidEdit, pwdEdit;
    private String ssidHint, pwdHint;
    private String ssid, password;
    /**
     * Values given to setSsid and setPassword; onFlyModeChanged compares the edit boxes against
     * them, with the name checked as ssidPrefix plus the box text.
     */
    private String lastSsid, lastPassword;
    private X9Presenter configSender;
    private TextView band24Tab, band58Tab, preTag, errorMsg;
    private SwitchWifiDialog confirmDialog;
    /**
     * The user edits only the part after this prefix, and it is prepended again when comparing or
     * sending.
     */
    private final String ssidPrefix = "MiDroneMini_";
    private ImageView cleanSsidBtn, cleanPwdBtn;
    SignalStatusPresenter wifiPresenter;
    /**
     * allowed is true when the selected tab differs from the live link band; canSubmit is true
     * when both fields are valid and differ from the stored credentials; either one lets
     * notifyValidity report true.
     */
    boolean allowed, canSubmit;
    /**
     * Set by PasswordWatcher; credentialsChanged is true when the prefixed name or the password
     * differs from the values saved in preferences.
     */
    private boolean pwdValid = false, ssidValid = false, credentialsChanged = false;
    /**
     * Passwords must be all digits and names all ASCII letters or digits; the plus makes both
     * patterns reject an empty string.
     */
    private final String digitsPattern = "^\\d+$", alnumPattern = "^[A-Za-z0-9]+$";


    /**
     * Also records the value as lastSsid, the baseline that onFlyModeChanged compares against.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
        lastSsid = ssid;
    }

    public void setPassword(String password) {
        this.password = password;
        lastPassword = password;
    }


    @Override
    protected void bindListeners() {
        credentialsChanged = false;
        // With no name from setSsid, falls back to the stored name and shows a hint that depends
        // on whether the handshake has finished.
        if (ssid == null || "".equals(ssid)) {
            ssid = PreferenceStore.getInstance(Constants.shareName).getString(Constants.ssidName);
            if (!KernelState.isHandshakeFinished()) {
                ssidHint = getResources().getString(R.string.wifi_setting_tip);
            } else {
                ssidHint = getResources().getString(R.string.x9_ssid_null);
            }
            preTag.setVisibility(View.GONE);
            ssidEdit.setHint(ssidHint);
        }
        if (password == null || "".equals(password)) {
            password = PreferenceStore.getInstance(Constants.shareName).getString(Constants.passwordKey);
            if (!KernelState.isHandshakeFinished()) {
                pwdHint = getResources().getString(R.string.x9password_setting_tip);
            } else {
                pwdHint = getResources().getString(R.string.x9_password_null);
            }
            pwdEdit.setHint(pwdHint);
        }
        if (ssid != null && !"".equals(ssid)) {
            preTag.setVisibility(View.VISIBLE);
            // Splits on underscores: a stored name "MiDroneMini_abc" gives ["MiDroneMini", "abc"],
            // so the box shows abc and the tag shows MiDroneMini_. A name without an underscore
            // leaves the box and tag unchanged, and anything after a second underscore is left out
            // of the box.
            String[] str = ssid.trim().split("_");
            if (str != null && str.length > 1 && str[1] != null) {
                ssidEdit.setText(str[1]);
                ssidEdit.setSelection(str[1].length());
                preTag.setText(str[0] + "" + "_");
            }

        }
        if (password != null && !"".equals(password)) {
            pwdEdit.setText(password.trim());
            pwdEdit.setTextColor(getContext().getResources().getColor(R.color.white_90));
            // The cursor is placed at the end only for passwords of at most 16 characters.
            if (password != null && password.length() <= 16) {
                pwdEdit.setSelection(password.length());
            }

        }

        // Before the handshake the form is read-only: the tabs show the band saved under
        // Constants.switchWifi (0 for 2.4 GHz, any other value for 5.8 GHz) in dim colours and
        // cannot be clicked.
        if (!KernelState.isHandshakeFinished()) {
            pwdEdit.setEnabled(false);
            ssidEdit.setEnabled(false);
            if (PreferenceStore.getInstance().getInt(Constants.switchWifi, 0) == 0) {
                band24Tab.setSelected(true);
                band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_40));
                band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_20));
                band58Tab.setSelected(false);
            } else {
                band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_20));
                band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_40));
                band24Tab.setSelected(false);
                band58Tab.setSelected(true);
            }
            band24Tab.setEnabled(false);
            band58Tab.setEnabled(false);
            return;
        } else {
            // After the handshake the tabs follow the live link band instead.
            refreshBandSelection();
        }


    }

    @Override
    protected void initViews(View root) {

        TextView tvWifiName = root.findViewById(R.id.tv_wifi_name);
        TextView tvWifiPwd = root.findViewById(R.id.tv_wifi_pwd);
        ssidEdit = root.findViewById(R.id.et_ssdid);
        pwdEdit = root.findViewById(R.id.et_pwd);
        FontUtils.applyFont(getActivity().getAssets(), tvWifiName, tvWifiPwd, pwdEdit, ssidEdit);

        cleanSsidBtn = root.findViewById(R.id.iv_clean_ssid);
        cleanPwdBtn = root.findViewById(R.id.iv_pwd_clean);

        cleanPwdBtn.setOnClickListener(this);
        cleanSsidBtn.setOnClickListener(this);
        // Passwords take 8 to 16 characters and names 1 to 20; the same watcher class serves both
        // boxes and tells them apart by view id.
        pwdEdit.addTextChangedListener(new PasswordWatcher(pwdEdit, 16, 8));
        ssidEdit.addTextChangedListener(new PasswordWatcher(ssidEdit, 20, 1));
        preTag = root.findViewById(R.id.tv_wifi_preTag);
        errorMsg = root.findViewById(R.id.tv_error_msg);
        band24Tab = root.findViewById(R.id.tv_wifi_2_4);
        band58Tab = root.findViewById(R.id.tv_wifi_5_8);

        band24Tab.setOnClickListener(this);
        band58Tab.setOnClickListener(this);
        FontUtils.applyFont(getActivity().getAssets(), errorMsg, band24Tab, band58Tab);
        TextView tvSwitchTip = root.findViewById(R.id.tv_switch_tip);
        FontUtils.applyFont(getActivity().getAssets(), tvSwitchTip);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A presenter left from an earlier resume is destroyed first; onStop destroys and clears
        // the current one.
        if (wifiPresenter != null) {
            wifiPresenter.destroy();
        }
        wifiPresenter = new SignalStatusPresenter(getActivity());

        wifiPresenter.setStatusListener(this);
        // The clear buttons are made visible only once the handshake has finished.
        if (KernelState.isHandshakeFinished()) {
            cleanPwdBtn.setVisibility(View.VISIBLE);
            cleanSsidBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The field is cleared after destroy, so the next onResume builds a fresh presenter
        // without destroying this one a second time.
        if (wifiPresenter != null) {
            wifiPresenter.destroy();
            wifiPresenter = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Before the handshake every click in this fragment is ignored.
        if (!KernelState.isHandshakeFinished()) {
            return;
        }
        if (R.id.iv_clean_ssid == view.getId()) {
            ssidEdit.getText().clear();
        } else if (R.id.iv_pwd_clean == view.getId()) {
            pwdEdit.getText().clear();
        } else if (R.id.tv_wifi_2_4 == view.getId()) {
            // The 2.4 GHz tab switches at once and saves 0 under Constants.switchWifi.
            if (!band24Tab.isSelected()) {
                PreferenceStore.getInstance().put(Constants.switchWifi, 0);
                band24Tab.setSelected(true);
                band58Tab.setSelected(false);
                band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
                band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
                notifyValidity();
            }
        } else if (R.id.tv_wifi_5_8 == view.getId()) {
            if (!band58Tab.isSelected()) {
                // The 5.8 GHz switch needs confirming. The dialog is built once and reused, and
                // the tabs, the saved value 1 and the validity change only in onConfirm.
                if (confirmDialog == null) {
                    confirmDialog = new SwitchWifiDialog(getContext(), R.style.take_off_dialog, new SwitchWifiDialog.SwitchWifiListener() {
                        @Override
                        public void onConfirm() {
                            PreferenceStore.getInstance().put(Constants.switchWifi, 1);
                            band24Tab.setSelected(false);
                            band58Tab.setSelected(true);
                            band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
                            band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
                            notifyValidity();
                        }
                    });
                }
                confirmDialog.show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_wifi_setting_layout;
    }

    /**
     * Reads both boxes into ssid and password. It sends only when the password is all digits with
     * at least 8 characters and the name is alphanumeric with at least 1; for example, box text
     * abc is sent as MiDroneMini_abc. Invalid input or a null presenter sends nothing and gives no
     * feedback.
     */
    public void sendConfig(X9Presenter presenter) {
        password = pwdEdit.getText().toString();
        ssid = ssidEdit.getText().toString();
        boolean pwdFlag = matches3(digitsPattern, password);
        boolean ssidFlag = matches3(alnumPattern, ssid);
        if (pwdFlag & ssidFlag) {
            if (presenter != null && password.length() >= 8 && ssid.length() >= 1) {
                presenter.setWifiConfig(band58Tab.isSelected() ?
                        WifiBand.WIFI_5_8G : WifiBand.WIFI_2_4G, ssidPrefix + ssid, password);
            }
        }
    }

    private boolean matches3(String pattern, String input) {
        // The pattern is compiled again on each call.
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE); // 不区分大小写
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public void setCallback(WifiStateCallback callback) {
        this.callback = callback;
    }

    public void setConfigSender(X9Presenter presenter) {
        this.configSender = presenter;
    }

    @Override
    public void onSessionClosed() {
        // Losing the session always reports that submitting is disabled.
        super.onSessionClosed();
        if (callback != null) {
            callback.onValidityChanged(false);
        }
    }


    @Override
    public void onSessionReady() {
        super.onSessionReady();
        // Re-enables the tabs, syncs them to the live band and evaluates validity again.
        refreshBandSelection();
    }

    /**
     * The fragment takes no action on signal, flip, SDK, headless, takeoff, battery, remote,
     * warning or refresh events.
     */
    @Override
    public void onSignalLevel(SignalStatusPresenter.SignalLevel status) {
    }

    @Override
    public void onFlipStateChanged(boolean finished) {
    }

    @Override
    public void onSdkInfo(String ssid) {
    }

    /**
     * Destroys the current signal presenter, if there is one.
     */
    public void release() {
        if (wifiPresenter != null) {
            wifiPresenter.destroy();
        }
    }

    @Override
    public void onHeadlessChanged(boolean valid) {
    }

    @Override
    public void setTakeoffEnabled(boolean enabled) {
    }

    @Override
    public void setBatteryPercent(int resId) {
    }

    @Override
    public void onRemoteValues(int rssi, int ber) {
    }

    public void refreshBandSelection() {
        band24Tab.setBackgroundResource(R.drawable.x9_switch_wifi_2_4_able);
        band58Tab.setBackgroundResource(R.drawable.x9_switch_wifi_5_8_enable);
        // If the link band matches neither value, the tabs keep their previous selection but are
        // still enabled.
        if (KernelState.linkType == WifiBand.WIFI_2_4G) {
            band24Tab.setSelected(true);
            band58Tab.setSelected(false);
            band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
            band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
        } else if (KernelState.linkType == WifiBand.WIFI_5_8G) {
            band24Tab.setSelected(false);
            band58Tab.setSelected(true);
            band24Tab.setTextColor(getContext().getResources().getColor(R.color.white_30));
            band58Tab.setTextColor(getContext().getResources().getColor(R.color.white_100));
        }
        band24Tab.setEnabled(true);
        band58Tab.setEnabled(true);
        notifyValidity();
    }

    public void notifyValidity() {
        // Without a callback nothing is computed, and allowed keeps its last value.
        if (callback == null) {
            return;
        }
        allowed = false;
        // allowed means a band switch is pending; for example, the link is 2.4 GHz and the 5.8 GHz
        // tab is selected.
        if (KernelState.linkType == WifiBand.WIFI_2_4G && band58Tab.isSelected()
                || KernelState.linkType == WifiBand.WIFI_5_8G && !band58Tab.isSelected()
        ) {
            allowed = true;
        }
        if (callback != null) {
            if (allowed || canSubmit) {
                // Even with a pending change, true is reported only after the handshake and in the
                // normal control state; every other path reports false.
                if ((KernelState.isHandshakeFinished() && ControlState.currentState == ControlState.normalState)) {
                    callback.onValidityChanged(true);
                    return;
                }
            }
            callback.onValidityChanged(false);
        }
    }

    @Override
    public void onFlyModeChanged(int state) {
        // In any state other than normal, the error text is shown and submitting is reported as
        // disabled.
        if (state == ControlState.normalState) {
            errorMsg.setVisibility(View.GONE);
        } else {
            errorMsg.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onValidityChanged(false);
            }
        }
        if (callback != null) {
            // When both fields are valid and still equal the values given to the setters, validity
            // is computed again, so a pending band switch can be reported once the state is back
            // to normal.
            if (pwdValid
                    && ssidValid) {
                if (KernelState.isHandshakeFinished() && ControlState.currentState == ControlState.normalState) {
                    String pwd = pwdEdit.getText().toString().trim();
                    String ssid = ssidEdit.getText().toString().trim();
                    if (pwd.equals(lastPassword) && (ssidPrefix + ssid).equals(lastSsid)) {
                        notifyValidity();
                    }
                }
            }
        }
    }

    @Override
    public void onWarningList(List<FlightError> list, long code) {

    }

    @Override
    public void onRefresh() {
    }


    /**
     * @说明 WiFi参数修改监听
     */
    public interface WifiStateCallback {
        void onValidityChanged(boolean valid);
    }

    /**
     * Watches one edit box, trims it to its maximum length and updates the fragment's shared
     * validity flags.
     */
    class PasswordWatcher implements TextWatcher {
        EditText editText;
        /**
         * The selection is captured at the start of afterTextChanged so that the length trim can
         * use it.
         */
        int selStart, selEnd, maxLength = 16, minLength = 1;

        public PasswordWatcher(EditText editText, int maxLength, int minLength) {
            this.editText = editText;
            this.maxLength = maxLength;
            this.minLength = minLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = editText.getSelectionStart();
            selEnd = editText.getSelectionEnd();
            // Below the minimum (8 for the password, 1 for the name), that field is marked invalid
            // and submitting is turned off.
            if (s.length() < minLength) {
                if (editText.getId() == R.id.et_pwd) {
                    pwdValid = false;
                } else if (editText.getId() == R.id.et_ssdid) {
                    ssidValid = false;
                }
                canSubmit = false;
                notifyValidity();
            } else {
                // Each edit checks both fields again; in the password box, length is already
                // covered by minLength, while the name box checks the password length itself.
                if (editText.getId() == R.id.et_pwd) {
                    pwdValid = matches3(digitsPattern, s.toString());
                    ssidValid = matches3(alnumPattern, ssidEdit.getText().toString());
                }
                if (editText.getId() == R.id.et_ssdid) {
                    ssidValid = matches3(alnumPattern, s.toString());
                    pwdValid = matches3(digitsPattern, pwdEdit.getText().toString())
                            && pwdEdit.getText().length() >= 8;
                }
                // Compares the prefixed name and the password with the preference values;
                // credentialsChanged is false only when both match.
                String ssid = ssidPrefix + ssidEdit.getText();
                if (ssid.toString().equals(PreferenceStore.getInstance(Constants.shareName).getString(Constants.ssidName))
                        && (pwdEdit.getText().toString().equals(PreferenceStore.getInstance(Constants.shareName).getString(Constants.passwordKey)))) {
                    credentialsChanged = false;

                } else {
                    credentialsChanged = true;
                }
                // canSubmit needs both fields valid and at least one of them changed; for example,
                // a valid new name with an unchanged valid password still counts.
                if (pwdValid && ssidValid && credentialsChanged) {
                    canSubmit = true;
                    notifyValidity();
                } else {
                    canSubmit = false;
                    notifyValidity();
                }
            }
            // Over the limit, the text from just before the cursor to the selection end is
            // removed; for example, with a limit of 16 and a 17th character typed at the end,
            // delete(16, 17) drops it. With the cursor at 0 nothing is trimmed.
            if (s.length() > maxLength) {
                if (selStart > 0) {
                    s.delete(selStart - 1, selEnd);
                    int tempSelection = selStart;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
            }
        }
    }
}

/*
 * Shows a dialog that sets a new password once the user has a check code sent by email, in one of
 * two modes chosen by the Builder's userType. With userType 1 the account, email and open id come
 * from LoginSession and the account and mail inputs are hidden; with any other value the user
 * types the account and mail. The Builder holds the listeners and the StatsReporter callback, and
 * show adds the dialog to a FragmentManager. onCreateView then wires every view: the send-code
 * button calls sendMailCode and locks itself behind a countdown, and the submit button checks the
 * input and calls resetPassword. The countdown value is a field shared by the timer, the send-code
 * handler, resetCountdown and the pause and resume hooks.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;

import java.util.regex.Pattern;

/**
 * Instances are made by Builder.buildDialog, which sets builder; onCreateView and every click and
 * key handler dereference builder, so it must be set before the view is created.
 */
public class UserChangePwdDialog extends BaseDialog{
    private Builder builder;
    /**
     * These three fields are assigned in onCreateView; the text watchers and the submit handler
     * read them later, once all three are set.
     */
    EditText passwordEdit, confirmPasswordEdit, checkCodeEdit;
    /**
     * Set by both text watchers: false only when a non-empty confirm entry differs from the
     * password, true when it matches or is empty.
     */
    boolean passwordMatched;
    /**
     * True only when the password watcher saw an alphanumeric password of 6 to 18 characters whose
     * confirm entry is empty or equal.
     */
    boolean pwdValid;
    TextView pwdTips, confirmTips;
    /**
     * Keep the text of the last password or confirm message shown, whether as an inline tip or as
     * a message from the submit handler.
     */
    String pwdError =  "";
    String confirmError =  "";
    private Button sendCodeButton;
    /**
     * Seconds left before the send-code button is enabled again; send-code sets it to 10, each
     * tick takes off 0.5, and it stays above zero across a pause so that onResume can carry on.
     */
    private float countdown = 0;
    /**
     * Runs for 10000 ms with a tick every 500 ms, but the visible count comes from the countdown
     * field and not from millisUntilFinished, so a restarted timer carries on from whatever value
     * the field holds.
     */
    private CountDownTimer timer = new CountDownTimer(10000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick takes half a second off; the button shows the whole seconds left, so 9.5
            // is shown as "(9)".
            countdown -=0.5;
            // Passing below zero ends the countdown early: after a resume with countdown at 4,
            // about nine ticks bring it to -0.5, and the timer is cancelled well before its own
            // 10000 ms run out.
            if(countdown < 0)
            {
                countdown = 0;
                timer.cancel();
                // cancel stops the timer without calling onFinish, so it is called here to unlock
                // the button.
                timer.onFinish();
            }
            else
                sendCodeButton.setText(String.format("(%.0f)", Math.floor(countdown)));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getStringText("SEND_CODE"));
        }
    };

    /**
     * Stops the ticks but keeps countdown, so startCountdown can resume from the same value;
     * onPause relies on this.
     */
    public void cancelCountdown()
    {
        timer.cancel();
    }

    private void setBuilder(Builder builder){
        this.builder = builder;
    }

    @Override
    protected void adjustWindowSize() {
        Window window = getDialog().getWindow();
        int window_width;
        int window_height;
        assert window != null;
        WindowManager wm = window.getWindowManager();
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        window_width = size.x;
        window_height = size.y;

        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a 1080 by 1920 display base is 1080, so the width is 1080*285/324 = 950 and
        // the height 1080*240/324 = 800.
        double base = (window_width < window_height)? window_width: window_height;
        lp.width = (int) (base * 285 / 324);

        // Writes the height into the same attributes object that getAttributes returns, as lp was
        // for the width.
        window.getAttributes().height = (int) (base * 240 / 324);
        AppLog.logWarn("UserChangePwd", "window size:" + "(" + window_width + "," + window_height +
                ")");
        AppLog.logWarn("UserChangePwd", "dialog size:" + "(" + window.getAttributes().width + "," + window.getAttributes().height + ")");

        window.setGravity(Gravity.CENTER);
    }

    /**
     * Shows focus by the pressed state of the account frame; the icon is given the same off
     * drawable whichever way focus goes.
     */
    private void setAccountFocus(View rootView, boolean hasFocus) {
        RelativeLayout accountFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_acc_frame"));
        ImageView user_icon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_icon"));
        accountFrame.setPressed(hasFocus);
        user_icon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "hcicon_user_off"));
    }

    /**
     * Mail field counterpart of setAccountFocus: the frame's pressed state follows focus, and the
     * icon is always set to the off drawable.
     */
    private void setMailFocus(View rootView, boolean hasFocus) {
        RelativeLayout mailFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "mail_edit_frame"));
        ImageView mail_icon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "mail_edit_icon"));
        mailFrame.setPressed(hasFocus);
        mail_icon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "icon_mail_off"));
    }

    /**
     * Takes the frame and icon as arguments so that both password fields can share it.
     */
    private void setPasswordFocus(boolean hasFocus, RelativeLayout loginPwdFrame, ImageView loginPwdIcon) {
        loginPwdFrame.setPressed(hasFocus);
        loginPwdIcon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "hcicon_lock_off"));
    }

    private void setCheckCodeFocus(boolean hasFocus, RelativeLayout checkCodeFrame, ImageView checkCodeIcon) {
        checkCodeFrame.setPressed(hasFocus);
        checkCodeIcon.setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "icon_warn_off"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        final View rootView   = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_user_change_pwd"), container, false);

        String title = "";
        TextView title_view = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "DLG_TITLE"));
        if(builder.userType == 1) {
            title_view.setText(getResources().getString(ResourceUtil.getResourceId(this.context, "string", "TITLE_USER_CHANAGE_PWD")));
            title_view = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "text_show_mail"));
            title = StringUtils.maskAccount(LoginSession.getInstance().getEmail());
        }
        else
            title = getResources().getString(ResourceUtil.getResourceId(context, "string", "TITLE_USER_FORGET_PWD"));
        title_view.setText(title);

        final RelativeLayout mailFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "mail_edit_frame"));
        final RelativeLayout accountFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_acc_frame"));
        final LinearLayout hasMailFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "has_mail_frame"));
        final EditText mailEdit = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_email"));
        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setMailFocus(rootView, hasFocus);
            }
        });
        final EditText accountEdit = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_account"));
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setAccountFocus(rootView, hasFocus);
            }
        });
        // userType 1 hides both inputs and shows the frame with the masked email; any other value
        // shows the inputs and hides that frame.
        if(builder.userType == 1)
        {
            mailFrame.setVisibility(View.GONE);
            accountFrame.setVisibility(View.GONE);
            hasMailFrame.setVisibility(View.VISIBLE);
        }
        else
        {
            mailFrame.setVisibility(View.VISIBLE);
            hasMailFrame.setVisibility(View.GONE);
            accountFrame.setVisibility(View.VISIBLE);
        }
        // Back dismisses the dialog and stops the countdown first; it then hands the click to the
        // listener for the current mode, or does nothing more if that listener is null.
        rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View.OnClickListener listener = null;
                dismissAllowingStateLoss();
                if(timer != null)
                    timer.cancel();
                if(builder.userType == 1)
                {
                    if(builder.loggedInBackListener == null)
                        return;
                    listener = builder.loggedInBackListener;
                }
                else
                {
                    if(builder.backListener == null)
                        return;
                    listener = builder.backListener;
                }
                listener.onClick(view);
            }
        });
        // Close always dismisses and stops the countdown, then passes the click to closeListener
        // if one is set.
        rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if(timer != null)
                    timer.cancel();
                if(builder.closeListener != null)
                {
                    builder.closeListener.onClick(view);
                }
            }
        });

        final RelativeLayout pwdFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_pwd_frame"));
        final ImageView pwdIcon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_pwd_icon"));
        pwdTips = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_register_pwd_tips"));
        confirmTips = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_register_pwd_tips2"));
        passwordEdit = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_mc_platform_register_password")); // password
        // Checks the password live as it is typed, in this order: only letters and digits, then a
        // length of 6 to 18, then a match with the confirm entry; only the first failing rule
        // shows a tip.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordEdit.getText().toString().trim();
                // Reads confirmPasswordEdit, which is assigned further down in onCreateView; this
                // works because the watcher runs only on later edits.
                String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                final String ALNUM_PATTERN = "[A-Za-z0-9]+";
                //check password
                pwdValid = false;
                // The "+" in the pattern needs at least one character, so an empty password also
                // fails here; the tip is then hidden, not shown, so that a cleared field shows no
                // error.
                if (!Pattern.matches(ALNUM_PATTERN, password)) {
                    if(password.length() == 0)
                        pwdTips.setVisibility(View.GONE);
                    else
                        pwdTips.setVisibility(View.VISIBLE);
                    pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_regex"));
                    pwdTips.setText(pwdError);
                } else {
                    pwdError = "";
                    pwdTips.setVisibility(View.GONE);
                    // The length is counted after trim, so spaces typed at either end are not
                    // counted: "abc12 " has length 5 and gets the length tip.
                    if (password.length() < 6 || password.length() > 18) {
                        if(password.length() == 0)
                            pwdTips.setVisibility(View.GONE);
                        else
                            pwdTips.setVisibility(View.VISIBLE);
                        pwdError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
                        pwdTips.setText(pwdError);
                    } else {
                        pwdError = "";
                        pwdTips.setVisibility(View.GONE);
                        // An empty confirm entry counts as matched, so pwdValid can become true
                        // before the user has typed the confirmation.
                        if (!confirmPwd.isEmpty()) {
                            if (!password.equals(confirmPwd)) {
                                confirmTips.setVisibility(View.VISIBLE);
                                confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                                confirmTips.setText(confirmError);
                                passwordMatched = false;
                            }
                            else
                            {
                                passwordMatched = true;
                                confirmTips.setVisibility(View.GONE);
                                pwdValid = true;
                                pwdTips.setVisibility(View.GONE);
                            }

                        } else {
                            passwordMatched = true;
                            confirmTips.setVisibility(View.GONE);
                            pwdValid = true;
                            pwdTips.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPasswordFocus(hasFocus, pwdFrame, pwdIcon);
            }
        });

        final RelativeLayout confirmPwdFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_pwd_frame2"));
        final ImageView confirmPwdIcon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_pwd_icon2"));
        confirmPasswordEdit = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_mc_platform_register_password2"));
        // Checks only the match between the two entries; it does not touch pwdValid or the
        // password tip, which the password watcher owns.
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = passwordEdit.getText().toString().trim();
                String confirmPwd = confirmPasswordEdit.getText().toString().trim();

                // Same rule as the password watcher: an empty confirm entry clears the tip and
                // counts as matched.
                if (!confirmPwd.isEmpty()) {
                    if (!password.equals(confirmPwd)) {
                        confirmTips.setVisibility(View.VISIBLE);
                        confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                        confirmTips.setText(confirmError);
                        passwordMatched = false;
                    }
                    else
                    {
                        passwordMatched = true;
                        confirmTips.setVisibility(View.GONE);
                    }

                } else {
                    passwordMatched = true;
                    confirmTips.setVisibility(View.GONE);
                }
            }
        });
        // Shares setPasswordFocus with the first password field but passes the second frame and
        // icon.
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setPasswordFocus(hasFocus, confirmPwdFrame, confirmPwdIcon);
            }
        });

        final RelativeLayout checkCodeFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "mail_check_code_frame"));
        checkCodeEdit = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "edit_mail_check_code"));
        final ImageView checkCodeIcon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "mail_check_code_icon"));
        checkCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                setCheckCodeFocus(hasFocus, checkCodeFrame, checkCodeIcon);
            }
        });


        // Asks for a check code and locks the button; the countdown starts only after the mode's
        // own input checks pass.
        sendCodeButton = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_send_checkcode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtil.hideKeyboard(context, view);
                String account = "";
                String mail = "";
                int registerType =  Constant.MCH_USER_TYPE_USER;
                // With userType 1 the email and register type come from channelGameInfo and not
                // from the session's getEmail, which the title and the submit handler use.
                if(builder.userType == 1) {
                    account = LoginSession.getInstance().getAccount();
                    mail = LoginSession.getInstance().channelGameInfo.getEMail();
                    registerType = LoginSession.getInstance().channelGameInfo.getUserRegisteType();
                }
                else {
                    account = accountEdit.getText().toString().trim();
                    mail = mailEdit.getText().toString().trim();
                    // In typed mode an empty account or mail shows a message and returns before
                    // the countdown starts, so the button stays usable.
                    if (StringUtils.isEmptyOrNull(account)){
                        String warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_ACCOUNT"));
                        UiUtil.showMessage(context, warning);
                        return;
                    }

                    if (StringUtils.isEmptyOrNull(mail)){
                        String warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                        UiUtil.showMessage(context, warning);
                        return;
                    }
                }
                // Setting countdown before start is needed because onTick counts down this field;
                // with 10 the button shows "(9)" after the first half second.
                countdown = 10;
                sendCodeButton.setEnabled(false);
                timer.start();
                // The countdown starts even when no callback is set. The open id is always taken
                // from the session, whatever the userType.
                if(builder.callback != null) {
                    String openId = LoginSession.getInstance().getOpenId();
                    builder.callback.sendMailCode(registerType, openId, account, mail, 1);
                }
            }
        });

        // Checks the whole form once more on submit and stops at the first failure with a message;
        // only when every check passes is resetPassword called.
        Button submitButton = rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_register"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtil.hideKeyboard(context, view);
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                String checkCode = checkCodeEdit.getText().toString().trim();
                String warning = "";
                String account = "";
                String token = "";
                String mail = "";
                String regex = "[A-Za-z0-9]+";
                // registerType is never changed below, so resetPassword always gets
                // Constant.MCH_USER_TYPE_USER, unlike sendMailCode, which in userType 1 mode takes
                // the type from channelGameInfo.
                int registerType =  Constant.MCH_USER_TYPE_USER;

                // token is filled only here, from the session's open id; in typed mode it stays
                // the empty string.
                if(builder.userType == 1)
                {
                    account = LoginSession.getInstance().getAccount();
                    mail = LoginSession.getInstance().getEmail();
                    token = LoginSession.getInstance().getOpenId();
                }
                else
                {
                    account = accountEdit.getText().toString().trim();
                    // The empty-account message here uses the LOGIN_HINT text, while send-code
                    // uses PLS_INPUT_ACCOUNT for the same case.
                    if(StringUtils.isEmptyOrNull(account))
                    {
                        warning = getStringText("LOGIN_HINT");
                        pwdError = warning;
                        UiUtil.showMessage(context, pwdError);
                        return;
                    }
                    mail = mailEdit.getText().toString().trim();

                    if(StringUtils.isEmptyOrNull(mail))
                    {
                        warning = getStringText("PLS_INPUT_MAIL");
                        pwdError = warning;
                        UiUtil.showMessage(context, pwdError);
                        return;
                    }
                }

                //check password
                if (!Pattern.matches(regex, password)) { // Verify invalid characters
                    warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_regex"));
                    pwdError = warning;
                    UiUtil.showMessage(context, pwdError);
                    return;
                } else {
                    if (password.length() < 6 || password.length() > 18) {
                        warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
                        pwdError = warning;
                        UiUtil.showMessage(context, pwdError);
                        return;
                    } else {
                        // An empty confirm entry skips the match check, so a valid password with a
                        // check code is enough to call resetPassword; both branches make the same
                        // call.
                        if (!confirmPassword.isEmpty()) {
                            if (!password.equals(confirmPassword)) {
                                confirmError = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                                UiUtil.showMessage(context, confirmError);
                                return;
                            } else {
                                // The check code is only tested for being empty; its format and
                                // length are left to the resetPassword callback.
                                if (checkCode.isEmpty()) {
                                    warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_CHECKCODE"));
                                    confirmError = warning;
                                    UiUtil.showMessage(context, confirmError);
                                    return;
                                } else {
                                    if (builder.callback != null) {
                                        builder.callback.resetPassword(registerType, account, token, mail, checkCode, password);
                                    }
                                }
                            }
                        } else {
                            if (checkCode.isEmpty()) {
                                warning = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLS_INPUT_CHECKCODE"));
                                confirmError = warning;
                                UiUtil.showMessage(context, confirmError);
                                return;
                            } else {
                                if (builder.callback != null) {
                                    builder.callback.resetPassword(registerType, account, token, mail, checkCode, password);
                                }
                            }
                        }
                    }
                }
            }
        });
        // With the dialog not cancelable, the back key acts only through the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on the key's release only, so one back press dismisses the dialog once; the
                // press itself and all other keys return false and are left to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP)
                {
                    dismissAllowingStateLoss();

                    // The key event goes to the listener for the current mode, and its return
                    // value is passed on; with no listener the event is reported as consumed.
                    if(builder.userType == 1)
                    {
                        if(builder.loggedInKeyListener == null)
                            return true;
                        else
                            return builder.loggedInKeyListener.onKey(dialog, keyCode, event);
                    }
                    else {
                        if(builder.keyListener == null)
                            return true;
                        else
                            return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Zeroes countdown, unlike cancelCountdown, so a later onResume does not start the timer
     * again, and unlocks the button at once.
     */
    public void resetCountdown()
    {
        timer.cancel();
        countdown = 0;
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(getStringText("SEND_CODE"));
    }

    /**
     * Restarts only a countdown that was cut short; with countdown at 0 the button is already
     * enabled and nothing runs.
     */
    public void startCountdown()
    {
        if(countdown > 0) {
            timer.start();
        }
    }

    @Override
    public void onPause() {
        cancelCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        startCountdown();
        super.onResume();
    }

    /**
     * Collects the listeners, the callback and userType, and is kept by the dialog itself, so
     * changes made after show are seen by handlers that run later.
     */
    public static class Builder {
        private DialogInterface.OnKeyListener keyListener;
        private DialogInterface.OnKeyListener loggedInKeyListener;
        private View.OnClickListener backListener;
        private View.OnClickListener loggedInBackListener;
        private View.OnClickListener closeListener;
        private StatsReporter callback;
        private int userType;

        /**
         * Never filled in the code shown, so the dialog's arguments are an empty Bundle; the real
         * settings travel through the builder reference.
         */
        private final Bundle args = new Bundle();

        /**
         * Gives the new dialog this builder, which its onCreateView needs; show is the only caller
         * here.
         */
        private UserChangePwdDialog buildDialog(Context ctx) {
            UserChangePwdDialog dialog = new UserChangePwdDialog();
            dialog.setArguments(args);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        public Builder setLoggedInKeyListener(DialogInterface.OnKeyListener loggedInKeyListener) {
            this.loggedInKeyListener = loggedInKeyListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder setLoggedInBackListener(View.OnClickListener loggedInBackListener) {
            this.loggedInBackListener = loggedInBackListener;
            return this;
        }

        /**
         * The StatsReporter set here gets both sendMailCode and resetPassword; if none is set,
         * both buttons still check input and the countdown still runs, but nothing is sent.
         */
        public Builder setSendCodeCallback(StatsReporter callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Unlike the other setters it returns void, so it must be a separate statement and not
         * part of a chain; 1 selects the session-based mode and the loggedIn listeners.
         */
        public void setUserType(int type)
        {
            this.userType = type;
        }

        /**
         * Returns null and logs an error when fragmentManager is null; otherwise adds the dialog
         * under the tag "UserChangePwd" and returns it.
         */
        public UserChangePwdDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                AppLog.logError("UserChangePwd", "show error : fragment manager is null.");
                return null;
            }

            UserChangePwdDialog dialog = buildDialog(context);
            AppLog.logDebug("UserChangePwd", "show PlatformLoginDialog.");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialog, "UserChangePwd");
            ft.show(dialog);
            // commitAllowingStateLoss lets show run even after the host's state has been saved,
            // and the commit is applied asynchronously, so the returned dialog may not have its
            // view yet.
            ft.commitAllowingStateLoss();

            return dialog;
        }

        /**
         * Used for the back key in typed mode; userType 1 uses loggedInKeyListener instead.
         */
        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }
    }
}

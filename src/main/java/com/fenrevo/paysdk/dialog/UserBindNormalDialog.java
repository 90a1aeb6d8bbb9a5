/*
 * Shows a form that binds a new account name and password to the session's current account,
 * checking input as it is typed and passing the result to a callback. Each of the three text
 * fields has a watcher that re-checks the input on every edit and stores a pass/fail flag plus the
 * message to show later. The bind button reads those flags in a fixed order and either shows the
 * first failing message or hands the trimmed values to the Builder's bind callback. The nested
 * Builder collects listeners, creates the fragment, links itself as the callbacks holder and
 * commits it. onCreateView reads the listeners through that link, so the dialog gets its callbacks
 * only when built by Builder.show.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UrlOpener;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.login.ApiUrls;
import com.fenrevo.paysdk.login.LoginSession;

import java.util.regex.Pattern;

public class UserBindNormalDialog extends BaseDialog {
    private static final String TAG = "UserBindNormalDialog";
    /**
     * The Builder that created this dialog. Its listener fields are read at the moment a button or
     * key fires, not copied, so changes made to the Builder after show still take effect.
     */
    private Builder callbacks;

    EditText accountEdit;
    EditText passwordEdit;
    EditText confirmPasswordEdit;
    Button agreeButton;
    TextView pwdTipsView;
    TextView confirmTipsView;
    TextView accountTipsView;
    /**
     * Agreement state. It starts true, which matches the checked drawable that onCreateView puts
     * on agreeButton.
     */
    boolean agreed = true;
    /**
     * Flags written by the text watchers and read by the bind button. All start false, so with
     * agreement on, submitting untouched fields fails at the account check first.
     */
    boolean passwordValid = false;
    boolean passwordMatch = false;
    boolean accountValid = false;
    /**
     * Each message is shown by the bind button when its flag is false. onCreateView first fills
     * them with hint strings, and the watchers replace them with the message for the rule that
     * failed.
     */
    String pwdErrorMsg="";

    String pwdMismatchMsg="";
    String accountErrorMsg="";

    /**
     * The account frame's pressed state follows focus. The user icon gets the same drawable
     * whether focus is gained or lost.
     */
    private void highlightAccountField(View contentView, boolean hasFocus) {
        RelativeLayout accountLayout = contentView.findViewById(ResourceUtil.getResourceId(context, "id","login_edit_acc_frame"));
        ImageView accountIcon = contentView.findViewById(ResourceUtil.getResourceId(context,"id","login_icon"));
        accountLayout.setPressed(hasFocus);
        accountIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_user_off"));
    }

    /**
     * Shared by the password and confirm fields, each of which passes its own frame and icon.
     */
    private void highlightPasswordField(View contentView, boolean hasFocus, RelativeLayout pwdFrame, ImageView pwdIcon) {

        pwdFrame.setPressed(hasFocus);
        pwdIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "hcicon_lock_off"));
    }

    private void setCallbacks(Builder callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment machinery. The returned view
        // becomes the dialog's content.
        View contentView = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "dialog_fentezo_user_bind"), container, false);
        // an untouched field asks for its input
        accountErrorMsg = getStringText("LOGIN_HINT");
        // Both password messages start as the same hint until a watcher replaces one of them.
        pwdErrorMsg = pwdMismatchMsg = getStringText("LOGIN_HINT_PWD");

        contentView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the optional back listener runs, so the listener
                // can show another dialog without this one still on screen.
                dismissAllowingStateLoss();
                if (callbacks.backListener != null)
                    callbacks.backListener.onClick(v);
            }
        });
        //关闭按钮
        contentView.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (callbacks.closeListener != null)
                    callbacks.closeListener.onClick(v);
            }
        });

        accountEdit = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account"));
        accountTipsView = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account_tips"));
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks use the trimmed text, so outer spaces are ignored, but "ab c12" still
                // fails the letters-and-digits pattern because of the inner space.
                final String acc = accountEdit.getText().toString().trim();
                // Reset first, so every branch except the in-range one leaves the account
                // rejected.
                accountValid = false;
                // The pattern needs at least one character, so an empty field also lands here. The
                // tip is hidden, but accountErrorMsg still becomes the regex message, and the bind
                // button will show it.
                if (!Pattern.matches("[A-Za-z0-9]+", acc)) {
                    if (acc.length() == 0)
                        accountTipsView.setVisibility(View.GONE);
                    else
                        accountTipsView.setVisibility(View.VISIBLE);
                    accountErrorMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_acc_regex"));
                    accountTipsView.setText(accountErrorMsg);
                } else {
                    // Both bounds are inclusive and are read from the trimmed acc. For example,
                    // "abc12" (5 characters) gets the length message, while "abc123" (6) is valid.
                    if (acc.length() >= 6 && acc.length() <= 18) {
                        accountValid = true;
                        accountTipsView.setVisibility(View.GONE);
                    } else {
                        if (accountEdit.length() == 0)
                            accountTipsView.setVisibility(View.GONE);
                        else
                            accountTipsView.setVisibility(View.VISIBLE);
                        accountErrorMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_acc_wrong_length"));
                        accountTipsView.setText(accountErrorMsg);
                    }
                }
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightAccountField(contentView, hasFocus);
            }
        });


        //密码
        final RelativeLayout loginPwdLayout = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
        final ImageView loginPwdIcon = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
        pwdTipsView = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips"));
        confirmTipsView = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips2"));
        passwordEdit = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password"));
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This reads confirmPasswordEdit, which is assigned further down in this method. That
                // works because watchers fire only on later text changes, after onCreateView has
                // assigned both fields.
                final String pwd = passwordEdit.getText().toString().trim();
                final String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                // Reset first. Only the in-range, matching branch below sets this back to true.
                passwordValid = false;
                if (!Pattern.matches("[A-Za-z0-9]+", pwd)) {
                    if (pwd.length() == 0)
                        pwdTipsView.setVisibility(View.GONE);
                    else
                        pwdTipsView.setVisibility(View.VISIBLE);
                    pwdErrorMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_regex"));
                    pwdTipsView.setText(pwdErrorMsg);
                } else {
                    if (pwd.length() >= 6 && pwd.length() <= 18) {
                        // An in-range password is still rejected while a non-empty confirmation
                        // differs, and an empty confirmation counts as a match. For example,
                        // "abc123" with confirmation "abc124" leaves passwordValid and
                        // passwordMatch both false and shows the mismatch tip.
                        if (!confirmPwd.isEmpty() && !pwd.equals(confirmPwd)) {
                            confirmTipsView.setVisibility(View.VISIBLE);
                            pwdMismatchMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                            confirmTipsView.setText(pwdMismatchMsg);
                            passwordMatch = false;
                        } else {
                            passwordMatch = true;
                            confirmTipsView.setVisibility(View.GONE);
                            passwordValid = true;
                            pwdTipsView.setVisibility(View.GONE);
                        }
                    } else {
                        // For example, "abc" (3 characters) passes the pattern but fails the 6–18
                        // range, so the length message is stored and shown.
                        if (pwd.length() == 0)
                            pwdTipsView.setVisibility(View.GONE);
                        else
                            pwdTipsView.setVisibility(View.VISIBLE);
                        pwdErrorMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_wrong_length"));
                        pwdTipsView.setText(pwdErrorMsg);
                    }
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordField(contentView, hasFocus, loginPwdLayout, loginPwdIcon);
            }
        });

        //确认密码
        final RelativeLayout confirmPwdLayout = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame2"));
        final ImageView confirmPwdIcon = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "login_pwd_icon2"));
        confirmPasswordEdit = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password2"));
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher updates only passwordMatch. passwordValid keeps whatever the
                // password watcher last set.
                final String pwd = passwordEdit.getText().toString().trim();
                final String confirmPwd = confirmPasswordEdit.getText().toString().trim();
                // Same comparison as in the password watcher, so editing either field refreshes
                // the mismatch tip. Clearing the confirmation hides it and counts as a match.
                if (!confirmPwd.isEmpty() && !pwd.equals(confirmPwd)) {
                    confirmTipsView.setVisibility(View.VISIBLE);
                    pwdMismatchMsg = getResources().getString(ResourceUtil.getResourceId(context, "string", "reg_pwd_check_no_same"));
                    confirmTipsView.setText(pwdMismatchMsg);
                    passwordMatch = false;
                } else {
                    passwordMatch= true;
                    confirmTipsView.setVisibility(View.GONE);
                }

            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            /**
             * 获得焦点时改变图标以及边框
             */
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordField(contentView, hasFocus, confirmPwdLayout, confirmPwdIcon);
            }
        });

        agreeButton = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_read"));
        agreeButton.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "mch_common_btn_yixuan"));
        View.OnClickListener agreementClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click flips the state first. A click on the agreement text then forces it
                // back to true and opens the register URL. For example, if agreed is true, tapping
                // the link flips it to false and then sets it true again, so it stays checked.
                agreed = !agreed;
                if (ResourceUtil.getResourceId(context, "id", "txt_mc_agreement") == v.getId()) {
                    agreed = true;
                    UrlOpener.openUrl(context, ApiUrls.getUserRegisterUrl());
                }
                // The drawable is recomputed from agreed after each click, so the button always
                // shows the current state.
                agreeButton.setBackgroundResource(agreed ? ResourceUtil.getResourceId(context, "drawable", "mch_common_btn_yixuan") : ResourceUtil.getResourceId(context, "drawable", "mch_common_btn_weixuan"));
            }
        };
        agreeButton.setOnClickListener(agreementClickListener);
        // The button, the read label and the agreement link share one listener. It tells them
        // apart only by comparing the clicked view's id with the link's id.
        contentView.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_read")).setOnClickListener(agreementClickListener);
        contentView.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_agreement")).setOnClickListener(agreementClickListener);

        Button bindButton = contentView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_bind_user"));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.hideKeyboard(context, v);
                String err = "";
                // Checks run in this order: agreement, account, match, then password. Only the
                // first failure's message is shown. With agreement on and a valid account, a
                // mismatch is reported before a bad password.
                if (!agreed) {
                    err = getResources().getString(ResourceUtil.getResourceId(context, "string", "PLEASE_READ_ACC_AGREEMNET"));
                } else if (!accountValid) {
                    err = accountErrorMsg;
                } else if (!passwordMatch) {
                    err = pwdMismatchMsg;
                } else if (!passwordValid){
                    err = pwdErrorMsg;
                }
                else {
                    // On success the dialog stays open and no message is shown. The callback
                    // receives the session open id, the current account, the new account name and
                    // the trimmed password.
                    String password = passwordEdit.getText().toString().trim();
                    if (callbacks.bindCallback != null) {
                        // The open id and current account are read from the LoginSession singleton
                        // at click time, not when the dialog was created.
                        String openId = LoginSession.getInstance().getOpenId();
                        String currentAccount = LoginSession.getInstance().getAccount();
                        callbacks.bindCallback.bindGuestAccount(openId, currentAccount, accountEdit.getText().toString().trim(), password);
                    }
                    return;
                }

                UiUtil.showMessage(context, err);
            }
        });

        // Not cancelable, so leaving by the back key goes only through the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press dismisses once. The press event
                // returns false and passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    // The custom key listener's answer is returned when one is set. Otherwise true
                    // marks the back key as consumed.
                    return callbacks.keyListener != null ? callbacks.keyListener.onKey(dialog, keyCode, event) : true;
                }
                return false;
            }
        });

        return contentView;
    }

    /**
     * Collects optional listeners. Each setter returns the Builder for chaining, and show builds a
     * new dialog linked to this Builder.
     */
    public static class Builder {
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener backListener;
        private StatsReporter bindCallback;
        /**
         * Passed as the fragment's arguments. No setter adds to it, so the bundle stays empty.
         */
        private Bundle args = new Bundle();

        private UserBindNormalDialog build(Context context) {
            UserBindNormalDialog fragment = new UserBindNormalDialog();
            fragment.setArguments(args);
            // Links the fragment back to this Builder. This is the only place the dialog's
            // callbacks are set.
            fragment.setCallbacks(this);
            return fragment;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public Builder setBindCallback(StatsReporter callback) {
            this.bindCallback = callback;
            return this;
        }

        public UserBindNormalDialog show(Context context, FragmentManager fm) {
            // With no fragment manager, nothing is shown and null is returned, so callers must
            // handle a null result.
            if (fm == null) {
                AppLog.logError("UserBindNormalDialog", "show error : fragment manager is null.");
                return null;
            }

            UserBindNormalDialog dialog = build(context);
            AppLog.logDebug(TAG, "show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            // Added without a container under the TAG name, as dialog fragments are.
            ft.add(dialog, TAG);
            ft.show(dialog);
            // Commits even if the host has already saved its state, at the cost that the dialog
            // may not be restored after recreation.
            ft.commitAllowingStateLoss();
            return dialog;
        }

        public Builder setBackListener(View.OnClickListener listener) {
            this.backListener = listener;
            return this;
        }
    }
}

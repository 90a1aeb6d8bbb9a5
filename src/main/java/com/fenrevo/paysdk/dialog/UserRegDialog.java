/*
 * Shows a registration dialog that UserRegBuilder creates and adds, and the builder keeps the
 * listeners the dialog reads when its buttons, back key or register action fire. onCreateView
 * wires three input fields whose text watchers run checkAlphanumeric, checkLength and
 * checkPasswordMatch with tips shown, while the register button reruns the same checks without
 * tips and shows lastError from the first one that fails. The checks share the tip views and the
 * lastError field, so whichever check failed last decides the message shown on submit. Account and
 * password reach the register callback only once the agreement flag is set and every check passes.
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

import com.fenrevo.open.FentezoSettings;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UrlOpener;

import java.util.regex.Pattern;

/**
 * Registration dialog that checks account, password and confirmation as the user types and again
 * on submit. It hands the trimmed account and password to the builder's StatsReporter.
 */
public class UserRegDialog extends BaseDialog {
    /**
     * Set only by createDialog; every click and key handler reads its listeners from here when the
     * event happens, not when the views are built.
     */
    private UserRegBuilder builder;
    EditText accountInput;
    EditText passwordInput;
    EditText confirmPasswordInput;
    TextView accountTips;
    TextView passwordTips;
    TextView confirmPasswordTips;
    Button agreeButton;
    /**
     * Starts true to match the checked background set in onCreateView; agreementClickListener
     * toggles it and the register button checks it first.
     */
    boolean agreed = true;//同意协议按钮
    /**
     * Receives the mismatch text whenever checkPasswordMatch shows it in the confirmation tip.
     */
    String passwordMismatchMsg = "";
    /**
     * Message of the most recent failing check. Each check writes it on failure, except
     * checkPasswordMatch when it shows a tip, and the register button displays it.
     */
    String lastError = "";

    private void setBuilder(UserRegBuilder builder) {
        this.builder = builder;
    }

    /**
     * Collects optional listeners, then show creates the dialog and adds it; any listener left
     * unset stays null, and every handler null-checks the listener it needs.
     */
    public static class UserRegBuilder {
        private Bundle arguments;
        private StatsReporter registerCallback;
        private View.OnClickListener backListener;
        private View.OnClickListener closeListener;
        private DialogInterface.OnKeyListener keyListener;

        public UserRegBuilder() {
            arguments = new Bundle();
        }

        /**
         * Gives the new dialog the builder's own Bundle and the builder itself, so setters called
         * after show still change what later events call.
         */
        private UserRegDialog createDialog(Context context) {
            UserRegDialog userRegDialog = new UserRegDialog();
            userRegDialog.setArguments(this.arguments);
            userRegDialog.setBuilder(this);
            return userRegDialog;
        }

        public UserRegBuilder setBackListener(View.OnClickListener backListener) {
            this.backListener = backListener;
            return this;
        }

        public UserRegBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        /**
         * 设置关闭监听
         * @param closeListener
         * @return
         */
        public UserRegDialog.UserRegBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * 设置注册监听
         * @param callback
         * @return
         */
        public UserRegBuilder setRegisterCallback(StatsReporter callback) {
            this.registerCallback = callback;
            return this;
        }

        /**
         * Returns null and logs if fragmentManager is null. Otherwise it adds the dialog under the
         * tag "UserRegDialog" and commits with commitAllowingStateLoss, which does not throw when
         * the host state is already saved; the commit runs later, so the returned dialog may not
         * have its views yet.
         */
        public UserRegDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                AppLog.logError("UserRegDialog", "show error : fragment manager is null.");
                return null;
            }
            UserRegDialog createdDialog = this.createDialog(context);
            AppLog.logDebug("UserRegDialog", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(createdDialog, "UserRegDialog");
            transaction.show(createdDialog);
            transaction.commitAllowingStateLoss();
            return createdDialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every view id are resolved by name at run time through ResourceUtil.
        final View rootView = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout",
                "dialog_fentezo_user_register"), container, false);
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "btn_mc_platform_goback"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls the back listener if one was set.
                UserRegDialog.this.dismissAllowingStateLoss();
                if (builder.backListener != null) {
                    builder.backListener.onClick(v);
                }
            }
        });
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegDialog.this.dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(v);
                }
            }
        });
        final RelativeLayout mAccountEditFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_acc_frame"));
        this.accountInput = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_mc_platform_register_account"));
        this.accountTips = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_mc_platform_register_account_tips"));
        // Re-validates the trimmed account on each edit. The checks stop at the first failure,
        // which leaves its message in accountTips; e.g. "ab" passes the character check, fails the
        // 6 to 18 length check and shows the account length tip. An emptied field hides the tip
        // instead, and only a valid account hides it on success.
        this.accountInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                final String account = UserRegDialog.this.accountInput.getText().toString().trim();
                if (!UserRegDialog.this.checkAlphanumeric(true, account, true)
                        || !UserRegDialog.this.checkLength(true, account, true)) {
                    return;
                }
                UserRegDialog.this.accountTips.setVisibility(View.GONE);
            }
        });
        // Focus changes only switch the frame's pressed state and reset its icon.
        this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightAccountField(rootView,hasFocus);
            }
        });
        final RelativeLayout pwdFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_pwd_frame"));
        final ImageView pwdIcon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_pwd_icon"));
        this.passwordTips = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_register_pwd_tips"));
        this.confirmPasswordTips = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_register_pwd_tips2"));
        this.passwordInput = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_mc_platform_register_password"));
        // Same sequence for the password, then the confirmation: a valid password hides its tip
        // and, when the confirmation is empty or equal, also hides the confirmation tip, so fixing
        // the password can clear a stale mismatch.
        this.passwordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                final String password = UserRegDialog.this.passwordInput.getText().toString().trim();
                if (!UserRegDialog.this.checkAlphanumeric(false, password, true)) {
                    return;
                }
                if (!UserRegDialog.this.checkLength(false, password, true)) {
                    return;
                }
                UserRegDialog.this.passwordTips.setVisibility(View.GONE);
                // A mismatch is shown in confirmPasswordTips here, since editing the password can
                // break or restore a match.
                if (!UserRegDialog.this.checkPasswordMatch(true)) {
                    return;
                }
                UserRegDialog.this.confirmPasswordTips.setVisibility(View.GONE);
            }
        });
        // Both password fields share one helper, each passing its own frame and icon.
        this.passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordField(rootView,hasFocus,pwdFrame,pwdIcon);
            }
        });
        final RelativeLayout confirmPwdFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_edit_pwd_frame2"));
        final ImageView confirmPwdIcon = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "login_pwd_icon2"));
        this.confirmPasswordInput = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "edt_mc_platform_register_password2"));
        // Only the match is checked as the confirmation changes; a matching value equals the
        // password, which has its own checks.
        this.confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (!UserRegDialog.this.checkPasswordMatch(true)) {
                    return;
                }
                UserRegDialog.this.confirmPasswordTips.setVisibility(View.GONE);
            }
        });
        this.confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                highlightPasswordField(rootView,hasFocus,confirmPwdFrame,confirmPwdIcon);
            }
        });
        final RelativeLayout mPwdLookFrame = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "rl_mch_login_eye"));
        final ImageView mPwdLook = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "iv_mch_login_eye"));
        //同意XX协议按钮
        this.agreeButton = rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "btn_mc_read"));
        // Starts with the checked drawable, matching the initial agreed value of true.
        this.agreeButton.setBackgroundResource(ResourceUtil.getResourceId(this.context, "drawable",
                "mch_common_btn_yixuan"));
        // The button and both agreement texts share one listener that toggles agreed;
        // agreementClickListener treats the agreement text differently.
        this.agreeButton.setOnClickListener(this.agreementClickListener);
        // 阅读XX文字
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "txt_mc_read"))).setOnClickListener(this.agreementClickListener);
        // XX协议文字
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "txt_mc_agreement"))).setOnClickListener(this.agreementClickListener);
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id",
                "btn_mc_platform_register"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Hides the keyboard before any message is shown.
                UiUtil.hideKeyboard(UserRegDialog.this.context, view);
                Context context;
                String errorMsg;
                // Checks run in a fixed order: agreement, empty account, then account characters,
                // account length, password characters, password length and match.
                if (!UserRegDialog.this.agreed) {
                    context = UserRegDialog.this.context;
                    errorMsg = UserRegDialog.this.getResources()
                            .getString(ResourceUtil.getResourceId(UserRegDialog.this.context, "string",
                                    "PLEASE_READ_ACC_AGREEMNET"));
                    UiUtil.showMessage(context, errorMsg);
                    return;
                }
                final String accStr = UserRegDialog.this.accountInput.getText().toString().trim();
                // An empty account gets the login hint rather than the character message
                // checkAlphanumeric would otherwise give.
                if (StringUtils.isEmptyOrNull(accStr)) {
                    errorMsg = UserRegDialog.this.getStringText("LOGIN_HINT");
                    UiUtil.showMessage(UserRegDialog.this.context, errorMsg);
                    return;
                }
                final String pwdStr = UserRegDialog.this.passwordInput.getText().toString().trim();
                // showTip is false, so no tip changes; || stops at the first failure, whose
                // message is the one left in lastError. For example, account "user01" and password
                // "abc" pass the account checks and the password character check, fail the
                // password length check, and the password length message is shown.
                if (!UserRegDialog.this.checkAlphanumeric(true, accStr, false)
                        || !UserRegDialog.this.checkLength(true, accStr, false)
                        || !UserRegDialog.this.checkAlphanumeric(false,
                        pwdStr, false)
                        || !UserRegDialog.this.checkLength(false, pwdStr, false)
                        || !UserRegDialog.this.checkPasswordMatch(false)) {
                    context = UserRegDialog.this.context;
                    errorMsg = lastError;
                    UiUtil.showMessage(context, errorMsg);
                    return;
                }
                // All checks passed; the trimmed values go to the callback and the dialog stays
                // open here. Without a callback the tap does nothing further.
                if (UserRegDialog.this.builder.registerCallback != null) {
                    UserRegDialog.this.builder.registerCallback.register(accStr, pwdStr);
                }
            }
        });
        // Not cancelable, so back presses reach the key listener below instead of cancelling the
        // dialog.
        this.setCancelable(false);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                // Only the back key's release dismisses the dialog. The builder's key listener then
                // decides the return value; without one, the event is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    UserRegDialog.this.dismissAllowingStateLoss();
                    if (UserRegDialog.this.builder.keyListener != null) {
                        return UserRegDialog.this.builder.keyListener.onKey(dialogInterface, keyCode, keyEvent);
                    }
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Looks up the account frame and icon on every focus change. The frame is marked pressed while
     * focused and unpressed otherwise; both branches set the same icon drawable.
     */
    private void highlightAccountField(View rootView,boolean hasFocus){
        RelativeLayout accountFrame = rootView.findViewById(ResourceUtil
                .getResourceId(this.context, "id",
                        "login_edit_acc_frame"));
        final ImageView accountIcon = rootView.findViewById(ResourceUtil
                .getResourceId(this.context,"id",
                        "login_icon"));
        if (hasFocus) {
            accountFrame.setPressed(true);
            accountIcon.setImageResource(ResourceUtil.getResourceId(context,"drawable","hcicon_user_off"));
        } else {
            accountFrame.setPressed(false);
            accountIcon.setImageResource(ResourceUtil.getResourceId(context,"drawable","hcicon_user_off"));
        }
    }

    /**
     * Uses the frame and icon passed by the caller, so one helper serves both password fields.
     */
    private void highlightPasswordField(View rootView,boolean hasFocus,RelativeLayout pwdFrame,ImageView pwdIcon) {
        if (hasFocus) {
            pwdFrame.setPressed(true);
            pwdIcon.setImageResource(ResourceUtil.getResourceId(context,"drawable","hcicon_lock_off"));
        } else {
            pwdFrame.setPressed(false);
            pwdIcon.setImageResource(ResourceUtil.getResourceId(context,"drawable","hcicon_lock_off"));
        }
    }

    // 勾选注册协议点击监听
    private View.OnClickListener agreementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap first flips agreed. A tap on the agreement text then forces it back to
            // true and opens the agreement URL from FentezoSettings, so following the link always
            // leaves the box checked; e.g. agreed true, tap the button: false and unchecked
            // drawable; tap the text: true and checked.
            UserRegDialog.this.agreed = !UserRegDialog.this.agreed;
            // 跳转到注册协议界面
            if (ResourceUtil.getResourceId(UserRegDialog.this.context,
                    "id", "txt_mc_agreement") == v.getId()) {
                UserRegDialog.this.agreed = true;
                final String userRegSerUrl = FentezoSettings.getInstance().getUserRegSerUrl(UserRegDialog.this.context);
                UrlOpener.openUrl(UserRegDialog.this.context, userRegSerUrl);
            }
            // 更新勾选按钮的背景
            if (UserRegDialog.this.agreed) {
                UserRegDialog.this.agreeButton
                        .setBackgroundResource(ResourceUtil.getResourceId(UserRegDialog.this.context, "drawable",
                                "mch_common_btn_yixuan"));
            } else {
                UserRegDialog.this.agreeButton
                        .setBackgroundResource(ResourceUtil.getResourceId(UserRegDialog.this.context, "drawable",
                                "mch_common_btn_weixuan"));
            }
        }
    };


    // 检测是否字母数字
    private boolean checkAlphanumeric(final boolean isAccount, final String input,
                                      final boolean showTip) {
        // isAccount picks the account or password tip, and showTip decides whether it is updated.
        // lastError is written on every failure either way.
        final TextView tipView = isAccount ? this.accountTips : this.passwordTips;
        // Pattern.matches needs the whole string to match, so one non-alphanumeric character fails
        // it, and so does the empty string because of the +.
        if (!Pattern.matches("[A-Za-z0-9]+", input)) {
            final String message = this.getResources().getString(ResourceUtil.getResourceId(this.context, "string",
                    "reg_acc_regex"));
            if (showTip) {
                // An empty field hides the tip though its text is still set, so clearing the field
                // does not leave an error visible.
                if (input.length() == 0) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
                tipView.setText(message);
            }
            this.lastError = message;
            return false;
        }
        return true;
    }

    // 检测账号密码长度是否合法
    private boolean checkLength(final boolean isAccount, final String input,
                                final boolean showTip) {
        final TextView tipView = isAccount ? this.accountTips : this.passwordTips;
        // Bounds are inclusive: 6 and 18 characters pass, 5 and 19 fail. The length is taken from
        // the string the caller already trimmed.
        if (input.length() < 6 || input.length() > 18) {
            String message;
            // Account and password get separate length messages, while the character check uses
            // one message for both.
            if (isAccount) {
                message = this.getResources().getString(ResourceUtil.getResourceId(this.context, "string",
                        "reg_acc_wrong_length"));
            } else {
                message = this.getResources().getString(ResourceUtil.getResourceId(this.context, "string",
                        "reg_pwd_wrong_length"));
            }
            if (showTip) {
                if (input.length() == 0) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                }
                tipView.setText(message);
            }
            this.lastError = message;
            return false;
        }
        return true;
    }

    /**
     * An empty confirmation counts as matching. Otherwise both trimmed strings must be equal. With
     * showTip true the mismatch is shown in the confirmation tip; with false only lastError is set.
     */
    private boolean checkPasswordMatch(final boolean showTip) {
        final String password = this.passwordInput.getText().toString().trim();
        final String confirmPassword = this.confirmPasswordInput.getText().toString().trim();
        if (!confirmPassword.isEmpty() && !password.equals(confirmPassword)) {
            if (showTip) {
                this.confirmPasswordTips
                        .setVisibility(View.VISIBLE);
                // The assignment stores the message in passwordMismatchMsg and passes it to
                // setText in one step.
                this.confirmPasswordTips.setText(this.passwordMismatchMsg = this
                        .getResources()
                        .getString(ResourceUtil.getResourceId(this.context, "string", "reg_pwd_check_no_same")));
            } else {
                // Without a tip, the message goes to lastError so the register button can show it.
                this.lastError = this
                        .getResources()
                        .getString(ResourceUtil.getResourceId(this.context, "string", "reg_pwd_check_no_same"));
            }
            return false;
        }
        return true;
    }
}

/*
 * Shows a non-cancelable dialog that binds an email address to the logged-in account. The user
 * first requests a code for the address, then submits the address and the code. Both requests go
 * through the StatsReporter set on the Builder, with account, register type and openId or token
 * read from LoginSession at click time. Sending a code disables the send button and runs a
 * countdown shared between countDownTimer and countdownSeconds; onPause cancels the timer and
 * onResume restarts it while seconds remain. The go-back, close and Back-key handlers all dismiss
 * the dialog and cancel the timer before passing the event on to the builder's listeners.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.login.LoginSession;

/**
 * 绑定邮箱
 */
public class UserBindMailDialog extends BaseDialog
{
    /**
     * 邮箱输入框动态改变
     */
    private void setMailFrameFocused(View view, boolean focused)
    {
        // Looks up the frame and icon in the inflated view on every focus change and mirrors focus
        // into the frame's pressed state.
        RelativeLayout frame = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        ImageView icon = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "login_icon"));
        frame.setPressed(focused);
        icon.setImageResource(
                ResourceUtil.getResourceId(context, "drawable", "icon_mail_off"));
    }

    private void setCheckCodeFrameFocused(View view, boolean hasFocus, RelativeLayout checkCodeFrame, ImageView checkCodeIcon)
    {
        // Same focus mirroring as for the mail frame, but the views are passed in, found once in
        // onCreateView.
        checkCodeFrame.setPressed(hasFocus);
        checkCodeIcon.setImageResource(ResourceUtil.getResourceId(context, "drawable", "icon_warn_off"));
    }

    /**
     * Read at click time, so callbacks and listeners come from whatever the builder holds when the
     * user acts.
     */
    private Builder builder;



    private void setBuilder(Builder builder)
    {
        this.builder = builder;
    }

    EditText mailEdit;
    EditText checkCodeEdit;
    private Button sendCodeButton;
    /**
     * Length of one countdown in seconds. It also sizes the CountDownTimer: 10 s in ticks of 500
     * ms.
     */
    private final float countdownLengthSeconds = 10;
    /**
     * Seconds left before the send button may be used again. 0 means no countdown is pending,
     * which is what startCountdown() checks.
     */
    private float countdownSeconds=0;

    public void cancelCountdown() {
        countDownTimer.cancel();
    }

    public void startCountdown() {
        // Only resumes a countdown that was interrupted; after a finished or reset one the value
        // is 0 and nothing starts.
        if (countdownSeconds > 0) {
            countDownTimer.start();
        }
    }

    /**
     * Unlike cancelCountdown(), it also clears the remaining seconds and re-enables the button
     * with its original label, so a later onResume() won't restart the timer.
     */
    public void resetCountdown() {
        countDownTimer.cancel();
        countdownSeconds = 0;
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(getStringText("SEND_CODE"));
    }

    /**
     * Created with the fragment, before any view exists. The tick handler uses sendCodeButton,
     * which onCreateView sets.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(
            (long) (1000 * countdownLengthSeconds), 500) {
        public void onTick(long millisRemaining) {
            // The count runs on countdownSeconds, not millisRemaining, so a timer restarted on
            // resume carries on from the saved value. Paused at 4, the ticks give 3.5, 3, … 0,
            // then -0.5 is clamped and the button is released.
            countdownSeconds -= 0.5;
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
                countDownTimer.cancel();
                // Called by hand because cancel() stops the timer before it would call onFinish()
                // itself.
                countDownTimer.onFinish();
                return;
            }
            // floor drops the half second, so 9.5 shows as "(9)" and 0.0 as "(0)".
            sendCodeButton.setText(String.format("(%.0f)", Math.floor(countdownSeconds)));
        }

        // Also reached when the full 10 s timer runs out, whichever happens first.
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getStringText("SEND_CODE"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(
                ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_user_bind_mail"),
                container, false);

        // 返回
        view.findViewById(
                        ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback"))
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissAllowingStateLoss();
                        // Stops the countdown together with the dialog so it doesn't keep ticking
                        // after the dialog is gone.
                        countDownTimer.cancel();
                        if (null != builder.backListener) {
                            builder.backListener.onClick(v);
                        }
                    }
                });

        // 关闭
        view.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close"))
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissAllowingStateLoss();
                        countDownTimer.cancel();
                        if (null != builder.closeListener) {
                            builder.closeListener.onClick(v);
                        }
                    }
                });

        // 邮箱输入框动态改变
        final RelativeLayout accountFrame = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "login_edit_acc_frame"));
        mailEdit = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account"));
        final TextView accountTips = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_account_tips"));

        mailEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                setMailFrameFocused(view, hasFocus);
            }
        });

        // 验证码输入框动态改变
        final RelativeLayout checkCodeFrame = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "login_edit_pwd_frame"));
        final ImageView checkCodeIcon = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "login_pwd_icon"));
        final TextView loginPwdTips = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "edt_register_pwd_tips"));

        checkCodeEdit = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "edt_mc_platform_register_password"));
        checkCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                setCheckCodeFrameFocused(view, hasFocus, checkCodeFrame, checkCodeIcon);
            }
        });

        sendCodeButton = view.findViewById(
                ResourceUtil.getResourceId(context, "id", "btn_send_checkcode"));
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtil.hideKeyboard(context, v);
                String mail = mailEdit.getText().toString().trim();

                // Empty input stops here, before the countdown starts, so the button stays
                // enabled.
                if (StringUtils.isEmptyOrNull(mail)) {
                    String warn = getResources().getString(
                            ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                    UiUtil.showMessage(context, warn);
                    return;
                }

                // The countdown starts before the request and whether or not a callback is set, so
                // the button is locked for the full length either way.
                countdownSeconds = countdownLengthSeconds;
                sendCodeButton.setEnabled(false);
                countDownTimer.start();

                if (builder.callback != null) {
                    // Account, register type and openId are read from LoginSession when the button
                    // is pressed, so they reflect the current session.
                    String account = LoginSession.getInstance()
                            .getAccount();

                    int registerType = LoginSession.getInstance().channelGameInfo.getUserRegisteType();
                    String openId = LoginSession.getInstance().getOpenId();
                    builder.callback.sendMailCode(registerType, openId, account, mail, 2);
                }
            }
        });
        // 绑定
        view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_bind_user"))
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UiUtil.hideKeyboard(context, v);
                        String checkCode = checkCodeEdit.getText().toString().trim();
                        String mail = mailEdit.getText().toString().trim();
                        String warn = "";

                        // The mail is checked before the code, so with both fields empty only the
                        // mail prompt appears.
                        if (StringUtils.isEmptyOrNull(mail))
                        {
                            warn = getResources().getString(
                                    ResourceUtil.getResourceId(context, "string", "PLS_INPUT_MAIL"));
                            UiUtil.showMessage(context, warn);
                            return;
                        }

                        if (StringUtils.isEmptyOrNull(checkCode))
                        {
                            warn = getResources().getString(
                                    ResourceUtil.getResourceId(context, "string", "PLS_INPUT_CHECKCODE"));
                            UiUtil.showMessage(context, warn);
                            return;
                        }

                        // Nothing here touches the countdown; without a callback the press only
                        // hides the keyboard after validation.
                        if (builder.callback != null) {
                            String account = LoginSession.getInstance()
                                    .getAccount();

                            int registerType = LoginSession.getInstance()
                                    .channelGameInfo
                                    .getUserRegisteType();
                            String token = LoginSession.getInstance()
                                    .channelGameInfo
                                    .getToken();
                            // The address is sent with the entered code. The token here comes from
                            // channelGameInfo, while the send-code request uses LoginSession.getOpenId().
                            builder.callback.bindMail(registerType, token, account, mail, checkCode);
                        }
                    }
                });

        // Taps outside can't close the dialog. Closing goes through the go-back, close and
        // Back-key handlers, and each of them cancels the timer.
        setCancelable(false);
        // 实现点击back功能
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Key-up only, since the key-down is returned unconsumed. The caller's key
                // listener decides the result if set; otherwise the event is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    dismissAllowingStateLoss();
                    countDownTimer.cancel();
                    if (null != builder.keyListener) {
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Cancelling leaves countdownSeconds unchanged, so onResume() can pick the count up again.
        cancelCountdown();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Restarts only when seconds remain; a resume with 0, such as the first one, does nothing.
        startCountdown();
        super.onResume();
    }

    public static class Builder
    {
        private View.OnClickListener backListener;
        private View.OnClickListener closeListener;
        /**
         * Receives both the send-code and the bind requests. When it is null neither request is
         * made, though the send button still counts down.
         */
        private StatsReporter callback;
        private DialogInterface.OnKeyListener keyListener;
        private Bundle arguments = new Bundle();

        private UserBindMailDialog build(Context context)
        {
            UserBindMailDialog dialog = new UserBindMailDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener)
        {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setBackListener(View.OnClickListener backListener)
        {
            this.backListener = backListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener clickListener)
        {
            this.closeListener = clickListener;
            return this;
        }

        public Builder setCallback(StatsReporter callback)
        {
            this.callback = callback;
            return this;
        }

        /**
         * Returns null when there is no fragment manager. Otherwise it adds the dialog under its
         * class-name tag with commitAllowingStateLoss, so the add is not refused after the host
         * has saved its state.
         */
        public UserBindMailDialog show(Context context, FragmentManager fragmentManager)
        {
            UserBindMailDialog instance = null;
            if (null == fragmentManager)
            {
                AppLog.logError(
                        "UserBindMailDialog",
                        "show error : fragment manager is null.");
                return instance;
            }
            final String tag = "UserBindMailDialog";
            instance = build(context);
            AppLog.logDebug(tag, "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(instance, tag);
            transaction.show(instance);
            transaction.commitAllowingStateLoss();
            return instance;
        }
    }
}

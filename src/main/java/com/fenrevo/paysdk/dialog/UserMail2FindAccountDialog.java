/*
 * Shows a dialog where the user types a mail address to look up an account, and blocks repeat
 * submits with a ten-second countdown on the submit button. The nested builder collects listeners,
 * creates the dialog and adds it through a FragmentManager. The dialog keeps that builder and
 * reads its listeners only when a click or key event arrives. A valid submit starts the timer,
 * sets countdownSeconds to 10 and disables the button, and each half-second tick lowers the count
 * until the button is enabled again. onPause and onResume stop and restart the timer around the
 * saved count, and resetBindButton ends the wait at once.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;

public class UserMail2FindAccountDialog extends BaseDialog {
    EditText mailInput;
    private Button bindButton;
    private UserMail2FindAccountDialogBuilder builder;
    /**
     * Seconds left in the wait, kept apart from the timer's own clock so that the count survives a
     * pause; 0 means idle.
     */
    private float countdownSeconds = 0;
    /**
     * Runs for 10000 ms with a tick every 500 ms, and each tick takes 0.5 off countdownSeconds
     * instead of reading millisUntilFinished, so a restarted timer carries on from the saved
     * count.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(10000, 500) {
        public void onFinish() {
            countdownSeconds = 0;
            bindButton.setEnabled(true);
            bindButton.setText(getStringText("BTN_OK"));
        }

        public void onTick(long millisUntilFinished) {
            countdownSeconds = (float) (countdownSeconds - 0.5);
            // After a resume the timer runs a fresh 10 s while the count may already be lower, so
            // the wait is cancelled and finished by hand once the count drops below 0. Example:
            // resumed at 4, eight ticks reach 0 and the ninth gives -0.5, which ends the wait.
            if (countdownSeconds < 0) {
                countdownSeconds = 0;
                countDownTimer.cancel();
                countDownTimer.onFinish();
            } else {
                // Shows whole seconds rounded down, so 9.5 after the first tick prints (9) and 0.5
                // prints (0).
                bindButton.setText(String.format("(%.0f)", Math.floor(countdownSeconds)));
            }
        }
    };

    /**
     * Marks the mail field's frame as pressed while the field has focus; the icon is set to the
     * same drawable whether focus is gained or lost.
     */
    private void setAccountFrameFocused(View view, boolean pressed) {
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_edit_acc_frame")).setPressed(pressed);
        ((ImageView) view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_icon"))).setImageResource(ResourceUtil.getResourceId(this.context, "drawable", "icon_mail_off"));
    }

    private void setBuilder(UserMail2FindAccountDialogBuilder builder) {
        this.builder = builder;
    }

    public void cancelCountdown() {
        this.countDownTimer.cancel();
    }

    /**
     * Restarts the timer only when a wait was cut short by onPause, so an idle button stays idle.
     */
    public void startCountdown() {
        if (this.countdownSeconds > 0) {
            this.countDownTimer.start();
        }
    }

    /**
     * Ends any wait at once and brings back the idle label, as onFinish does; zeroing the count
     * also keeps onResume from starting the timer again.
     */
    public void resetBindButton() {
        this.countDownTimer.cancel();
        this.countdownSeconds = 0;
        bindButton.setEnabled(true);
        bindButton.setText(getStringText("BTN_OK"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "dialog_fentezo_user_mail2bind_account"), viewGroup, false);
        // Back and close both dismiss the dialog first and then call the matching builder
        // listener, which may be unset.
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserMail2FindAccountDialog.this.dismissAllowingStateLoss();
                if (UserMail2FindAccountDialog.this.builder.backListener != null) {
                    UserMail2FindAccountDialog.this.builder.backListener.onClick(view);
                }
            }
        });
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UserMail2FindAccountDialog.this.dismissAllowingStateLoss();
                if (UserMail2FindAccountDialog.this.builder.closeListener != null) {
                    UserMail2FindAccountDialog.this.builder.closeListener.onClick(view);
                }
            }
        });
        this.mailInput = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "edt_mc_platform_register_account"));
        this.mailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View focusedView, boolean hasFocus) {
                UserMail2FindAccountDialog.this.setAccountFrameFocused(view, hasFocus);
            }
        });
        this.bindButton = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_bind_user"));
        this.bindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UiUtil.hideKeyboard(UserMail2FindAccountDialog.this.context, view);
                // The address is trimmed, so input made only of spaces counts as empty; an empty
                // address shows a prompt and starts no wait.
                String mailText = UserMail2FindAccountDialog.this.mailInput.getText().toString().trim();
                if (StringUtils.isEmptyOrNull(mailText)) {
                    UiUtil.showMessage(UserMail2FindAccountDialog.this.context,
                            UserMail2FindAccountDialog.this.getResources().getString(ResourceUtil.getResourceId(UserMail2FindAccountDialog.this.context, "string", "PLS_INPUT_MAIL")));
                    return;
                }
                // The address goes to bindListener right away, without waiting for the timer; the
                // button stays disabled until onFinish or resetBindButton enables it.
                UserMail2FindAccountDialog.this.countDownTimer.start();
                UserMail2FindAccountDialog.this.countdownSeconds = 10;
                UserMail2FindAccountDialog.this.bindButton.setEnabled(false);
                if (UserMail2FindAccountDialog.this.builder.bindListener != null) {
                    UserMail2FindAccountDialog.this.builder.bindListener.findAccountByMail(mailText);
                }
            }
        });
        // Outside touches and the default back handling no longer close the dialog, so closing by
        // back is left to the key listener below.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The dialog closes on release, then keyListener's result decides whether the event
                // counts as handled; with no keyListener it is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    UserMail2FindAccountDialog.this.dismissAllowingStateLoss();
                    if (UserMail2FindAccountDialog.this.builder.keyListener != null) {
                        return UserMail2FindAccountDialog.this.builder.keyListener.onKey(dialogInterface, keyCode, keyEvent);
                    }
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    public void onPause() {
        // Stops the ticks while the dialog is paused; countdownSeconds keeps its value so onResume
        // can pick up the wait.
        cancelCountdown();
        super.onPause();
    }

    public void onResume() {
        startCountdown();
        super.onResume();
    }

    /**
     * Holds the listeners. The created dialog keeps a reference to this builder, so a setter
     * called after show still changes what later clicks call.
     */
    public static class UserMail2FindAccountDialogBuilder {
        private Bundle arguments = new Bundle();
        private View.OnClickListener backListener;
        private StatsReporter bindListener;
        private View.OnClickListener closeListener;
        private DialogInterface.OnKeyListener keyListener;

        /**
         * Reached only through show; the arguments bundle it passes on is never filled in this
         * class.
         */
        private UserMail2FindAccountDialog create(Context context) {
            UserMail2FindAccountDialog dialog = new UserMail2FindAccountDialog();
            dialog.setArguments(this.arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public UserMail2FindAccountDialogBuilder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public UserMail2FindAccountDialogBuilder setCloseListener(View.OnClickListener onClickListener) {
            this.closeListener = onClickListener;
            return this;
        }

        public UserMail2FindAccountDialogBuilder setBindListener(StatsReporter callback) {
            this.bindListener = callback;
            return this;
        }

        public UserMail2FindAccountDialog show(Context context, FragmentManager fragmentManager) {
            // Returns null after logging when fragmentManager is null. Otherwise the dialog is
            // added under the tag UserMail2FindAccountDialog and committed with state loss
            // allowed, so the commit does not throw once the host's state is saved.
            if (fragmentManager == null) {
                AppLog.logError("UserMail2FindAccountDialog", "show error : fragment manager is null.");
                return null;
            }
            UserMail2FindAccountDialog dialog = create(context);
            AppLog.logDebug("UserMail2FindAccountDialog", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "UserMail2FindAccountDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

        public UserMail2FindAccountDialogBuilder setBackListener(View.OnClickListener onClickListener) {
            this.backListener = onClickListener;
            return this;
        }
    }
}

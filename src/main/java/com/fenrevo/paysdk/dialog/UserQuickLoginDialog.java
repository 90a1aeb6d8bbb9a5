/*
 * Shows a quick-login dialog for the last account used and logs in with it on its own when a
 * countdown runs out. onCreateView picks the account name and last login time from the saved user
 * type, fills the view, wires the buttons and starts the timer. The timer's finish and the login
 * button both reach startLogin, which disables the button and calls loginListener. Change-account,
 * the user frame and close each cancel the timer, dismiss the dialog and call their listener. The
 * nested builder creates the dialog, gives it itself as the source of listeners and adds it
 * through a FragmentManager.
 */
package com.fenrevo.paysdk.dialog;

import android.app.Activity;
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
import android.widget.TextView;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.login.GameInfo;
import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.model.SortableItem;
import com.fenrevo.paysdk.util.AccountStore;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.TimeAgo;
import com.fenrevo.paysdk.util.UserPrefs;

public class UserQuickLoginDialog extends BaseDialog {
    private UserQuickLoginDialogBuilder builder;
    private Button loginButton = null;
    /**
     * The button's label from the layout, captured in onCreateView before the timer starts; each
     * tick appends the seconds to this saved label and not to the current text, so the suffix does
     * not pile up.
     */
    private String loginButtonText = "";
    // Logs in automatically once the countdown runs out
    private CountDownTimer countDownTimer = new CountDownTimer(Constant.QUICK_LOGIN_CD, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction and 1 is added, so 2400 ms left shows 2 + 1 = 3
            // and 400 ms shows 1; the label never reads 0 seconds.
            int secondsLeft = (int) (millisUntilFinished / 1000) + 1;
            loginButton.setText(loginButtonText + "(" + secondsLeft + "秒)");
        }

        @Override
        public void onFinish() {
            startLogin();
        }
    };

    private void setBuilder(UserQuickLoginDialogBuilder builder) {
        this.builder = builder;
    }

    /**
     * Shared by the login click and the timer's finish. Disabling the button stops a second tap
     * from starting another login, and the click path cancels the timer first so one tap does not
     * also trigger the automatic login.
     */
    private void startLogin() {
        loginButton.setText(ResourceUtil.getResourceId(this.context, "string", "LOGIN_REQ"));
        loginButton.setEnabled(false);
        if (builder.loginListener != null) {
            builder.loginListener.loginWithSavedAccount();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "dialog_fentezo_quick_login"), viewGroup, false);
        Activity activity = FentezoApiFactory.getInstance().getContext();
        long userType = UserPrefs.getUserLong("usertype", activity);
        String name = "";
        long time = 0L;
        // Each of the three known user types reads a name and time stored under its own preference
        // keys. Any other type falls back to the newest stored account for the current game id,
        // and with none found the name stays empty and the time stays 0. The saved time is later
        // divided by 1000 in the same way as the clock, so TimeAgo gets both values in whole
        // seconds.
        if (userType == Constant.MCH_USER_TYPE_FB) {
            name = UserPrefs.getUserString("fbname", activity);
            time = UserPrefs.getUserLong("fbtime", activity);
        } else if (userType == Constant.MCH_USER_TYPE_GP) {
            name = UserPrefs.getUserString("gpname", activity);
            time = UserPrefs.getUserLong("gptime", activity);
        } else if (userType == Constant.MCH_USER_TYPE_YK) {
            name = UserPrefs.getUserString("ykaccount", activity);
            time = UserPrefs.getUserLong("yktime", activity);
        } else {
            SortableItem latestAccount = AccountStore.getInstance().getLatestAccount(FentezoApiFactory.getInstance().getContext(), GameInfo.getInstance().getGameId());
            if (latestAccount != null) {
                name = latestAccount.getAccount();
                time = latestAccount.getLoginTime();
            }
        }

        ((TextView) view.findViewById(ResourceUtil.getResourceId(this.context, "id", "show_id"))).setText(name);
        ((TextView) view.findViewById(ResourceUtil.getResourceId(this.context, "id", "login_time"))).setText(TimeAgo.formatTimeAgo(System.currentTimeMillis() / 1000, time / 1000));
        loginButton = view.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_user_login"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                countDownTimer.cancel();
                startLogin();
            }
        });
        // Read after inflation and before countdownTimer.start below, so the first tick already
        // has the original label.
        loginButtonText = loginButton.getText().toString();
        // The change-account button and the user frame both cancel the timer before dismissing, so
        // no automatic login runs after the user has chosen another account.
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_change_account")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                countDownTimer.cancel();
                UserQuickLoginDialog.this.dismissAllowingStateLoss();
                if (builder.changeAccountListener != null) {
                    builder.changeAccountListener.onClick(view);
                }
            }
        });
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "show_user_frame")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                countDownTimer.cancel();
                UserQuickLoginDialog.this.dismissAllowingStateLoss();
                if (builder.changeAccountListener != null) {
                    builder.changeAccountListener.onClick(view);
                }
            }
        });
        // Started only after loginButton and loginButtonText are set, since every tick writes to
        // that button.
        countDownTimer.start();
        view.findViewById(ResourceUtil.getResourceId(this.context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                countDownTimer.cancel();
                UserQuickLoginDialog.this.dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(view);
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consumes the back key's release and does nothing else, so back never closes this
                // dialog. The press itself passes through.
                return keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP;
            }
        });
        return view;
    }

    public void onDestroyView() {
        // a dialog that is gone logs nothing in; a new view starts the countdown again
        countDownTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Same pattern as the mail dialog's builder: the dialog keeps this builder and reads its
     * listeners when an event fires, and any listener left null is skipped.
     */
    public static class UserQuickLoginDialogBuilder {
        private Bundle arguments = new Bundle();
        private View.OnClickListener changeAccountListener = null;
        private View.OnClickListener closeListener = null;
        private StatsReporter loginListener = null;

        private UserQuickLoginDialog create(Context context) {
            UserQuickLoginDialog dialog = new UserQuickLoginDialog();
            dialog.setArguments(this.arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public UserQuickLoginDialogBuilder setChangeAccountListener(View.OnClickListener onClickListener) {
            this.changeAccountListener = onClickListener;
            return this;
        }

        public UserQuickLoginDialogBuilder setLoginListener(StatsReporter loginCallback) {
            this.loginListener = loginCallback;
            return this;
        }

        public UserQuickLoginDialog show(Context context, FragmentManager fragmentManager) {
            // Returns null after logging when fragmentManager is null. Otherwise the dialog is
            // added under the tag UserQuickLoginDialog and committed with state loss allowed.
            if (fragmentManager == null) {
                AppLog.logError("UserQuickLoginDialog", "show error : fragment manager is null.");
                return null;
            }
            UserQuickLoginDialog dialog = create(context);
            AppLog.logDebug("UserQuickLoginDialog", "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "UserQuickLoginDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }

        public UserQuickLoginDialogBuilder setCloseListener(View.OnClickListener onClickListener) {
            this.closeListener = onClickListener;
            return this;
        }
    }
}

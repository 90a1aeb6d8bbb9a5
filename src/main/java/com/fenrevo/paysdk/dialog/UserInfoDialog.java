/*
 * Shows the logged-in account's name, account ID and mail, taken from LoginSession's
 * ChannelGameInfo, with buttons to switch account, go back or close. UserInfoBuilder collects
 * optional listeners and a StatsReporter. show() builds the dialog, hands it the builder itself
 * and adds it through a fragment transaction. Every exit path dismisses the dialog first and only
 * then calls the matching listener if one was set.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.model.ChannelGameInfo;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

/**
 * 账户信息界面：显示当前登录的账号、账号ID和邮箱（UserInfoRequest 存入 LoginSession 的信息），
 * 并提供切换账号。
 */
public class UserInfoDialog extends BaseDialog {

    /**
     * Set only by UserInfoBuilder.build. The listeners live here, not in the arguments Bundle, so
     * they are not saved with the fragment state.
     */
    private UserInfoBuilder builder;

    private void setBuilder(UserInfoBuilder builder) {
        this.builder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_user_info"), container, false);

        // Read when the view is created, so the screen shows the session as it stands at that
        // moment.
        ChannelGameInfo info = LoginSession.getInstance().channelGameInfo;
        ((TextView) root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_account"))).setText(info.getAccount());
        ((TextView) root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_account_id"))).setText(info.getAccountId());
        ((TextView) root.findViewById(ResourceUtil.getResourceId(context, "id", "txt_mc_mail"))).setText(info.getEMail());

        // 切换账号：关闭SDK界面并注销
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_change_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching account dismisses the dialog and then calls logout on the
                // StatsReporter, and the call is skipped when no callback was set.
                dismissAllowingStateLoss();
                if (builder.callback != null) {
                    builder.callback.logout();
                }
            }
        });
        // 返回
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.backListener != null) {
                    builder.backListener.onClick(v);
                }
            }
        });
        // 关闭
        root.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(v);
                }
            }
        });

        // The dialog is not cancelable, so a tap outside it does not close it, and the back key is
        // handled by the key listener below instead.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only ACTION_UP of the back key is acted on, so one press dismisses once.
                // ACTION_DOWN returns false, and because the dialog is not cancelable it closes
                // nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (builder.keyListener != null) {
                        // The custom key listener decides the return value, and without one the
                        // back event is consumed.
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });
        return root;
    }

    public static class UserInfoBuilder {
        private final Bundle arguments = new Bundle();
        private View.OnClickListener closeListener;
        private View.OnClickListener backListener;
        private DialogInterface.OnKeyListener keyListener;
        private StatsReporter callback;

        /**
         * The context argument is not used here.
         */
        private UserInfoDialog build(Context context) {
            UserInfoDialog dialog = new UserInfoDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public UserInfoBuilder setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public UserInfoBuilder setKeyListener(DialogInterface.OnKeyListener listener) {
            this.keyListener = listener;
            return this;
        }

        public UserInfoBuilder setBackListener(View.OnClickListener listener) {
            this.backListener = listener;
            return this;
        }

        public UserInfoBuilder setCallback(StatsReporter callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Returns null and logs an error when there is no FragmentManager, so the caller gets no
         * dialog in that case.
         */
        public UserInfoDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                AppLog.logError("UserInfoDialog", "show error : fragment manager is null.");
                return null;
            }
            UserInfoDialog dialog = build(context);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The dialog is added under the tag UserInfoDialog with no container, as a dialog
            // fragment. commitAllowingStateLoss avoids an exception if the host has already saved
            // its state.
            transaction.add(dialog, "UserInfoDialog");
            transaction.show(dialog);
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}

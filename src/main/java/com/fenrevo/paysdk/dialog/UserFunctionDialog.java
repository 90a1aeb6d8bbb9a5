/*
 * Shows an account-function menu as a dialog fragment whose entries depend on the logged-in user's
 * registration type and bound email, both read from the LoginSession singleton when the view is
 * created. Each visible entry dismisses the dialog and then forwards the click to a listener held
 * by the Builder that created it. Builder collects these callbacks, builds the dialog, links
 * itself to it, and adds it through a fragment transaction. The dialog reads listeners from that
 * Builder at click time, so the Builder must be attached before any entry or the back key is used.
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

import com.fenrevo.paysdk.callback.StatsReporter;
import com.fenrevo.paysdk.common.Constant;
import com.fenrevo.paysdk.login.LoginSession;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.StringUtils;
import com.fenrevo.paysdk.util.UiUtil;

public class UserFunctionDialog extends BaseDialog {

    /**
     * Set only by Builder.build before the dialog is added; every click and key handler
     * dereferences it, so it must be non-null by the time the view exists.
     */
    private Builder builder;

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_user_function"), container, false);

        // Read once per view creation; this value alone decides whether the change-password and
        // bind entries are shown, so a later change of user type is not reflected until the view
        // is recreated.
        int userType = LoginSession.getInstance().channelGameInfo.getUserRegisteType();
        // 账户信息
        View accountInfo = root.findViewById(ResourceUtil.getResourceId(context, "id", "account_info"));
        accountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes before the callback, and the state-loss variant avoids an
                // exception if the host has already saved its state.
                dismissAllowingStateLoss();
                if (builder.accountInfoListener != null) {
                    builder.accountInfoListener.onClick(v);
                }
            }
        });
        // 修改密码
        View changePwd = root.findViewById(ResourceUtil.getResourceId(context, "id", "account_change_pwd"));
        // 只有 MCH_USER_TYPE_USER 类型用户，才支持修改密码
        if (userType == Constant.MCH_USER_TYPE_USER) {
            // For a USER-type account with no bound email, tapping here shows the NO_BIND_MAIL
            // message and leaves the dialog open; the email is read at click time, not at
            // creation.
            changePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 若无绑定邮箱，修改密码前提示绑定邮箱
                    if (StringUtils.isEmptyOrNull(LoginSession.getInstance().getEmail())) {
                        String msg = getResources().getString(ResourceUtil.getResourceId(context, "string", "NO_BIND_MAIL"));
                        UiUtil.showMessage(context, msg);
                        // Returning here skips both the dismissal and the change-password
                        // callback.
                        return;
                    }
                    dismissAllowingStateLoss();
                    if (builder.changePwdListener != null) {
                        builder.changePwdListener.onClick(v);
                    }
                }
            });
        } else {
            // 无修改密码功能
            changePwd.setVisibility(View.GONE);
        }
        // 账号绑定
        View accountBind = root.findViewById(ResourceUtil.getResourceId(context, "id", "account_bind"));
        // The bind hint belongs to the bind entry, so both are hidden together for non-guest
        // users.
        View bindTips = root.findViewById(ResourceUtil.getResourceId(context, "id", "text_bind_tips"));
        // 只有游客用户，才支持绑定账号
        if (userType == Constant.MCH_USER_TYPE_YK) {
            accountBind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (builder.bindListener != null) {
                        builder.bindListener.onClick(v);
                    }
                }
            });
        } else {
            // 隐藏提示与入口
            bindTips.setVisibility(View.GONE);
            accountBind.setVisibility(View.GONE);
        }
        // 游戏安全中心
        final String boundMail = LoginSession.getInstance().getEmail();
        View accountSec = root.findViewById(ResourceUtil.getResourceId(context, "id", "account_sec"));
        // 只有 MCH_USER_TYPE_USER 类型用户并且未绑定邮箱时才显示游戏安全中心
        if (userType == Constant.MCH_USER_TYPE_USER && StringUtils.isEmptyOrNull(boundMail)) {
            accountSec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    if (builder.secListener != null) {
                        builder.secListener.onClick(v);
                    }
                }
            });
        } else {
            // 无游戏安全中心
            accountSec.setVisibility(View.GONE);
        }
        // 关闭
        View btnClose = root.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close"));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (null != builder.closeListener) {
                    builder.closeListener.onClick(v);
                }
            }
        });

        // Turns off the dialog's built-in cancel on back and outside touch, so the back key is
        // handled only by the listener below.
        setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and up events of a press reach this listener; acting only on
                // ACTION_UP handles one press once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();

                    if (null != builder.keyListener) {
                        // When a key listener is supplied, its return value decides whether the
                        // back event counts as consumed.
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }

                    // Without a key listener the back event is consumed after dismissal. Returning
                    // false for other keys leaves them to default handling.
                    return true;
                }

                return false;
            }
        });

        return root;
    }

    /**
     * Listeners may be set either through the setters or, for the four public ones, directly; any
     * left null makes its entry only dismiss the dialog.
     */
    public static class Builder {

        public View.OnClickListener changePwdListener;
        public View.OnClickListener accountInfoListener;
        public View.OnClickListener bindListener;
        public View.OnClickListener secListener;
        private final Bundle arguments = new Bundle();
        private DialogInterface.OnKeyListener keyListener;
        private View.OnClickListener closeListener;

        /**
         * Each call creates a fresh dialog that shares this Builder, so changing a listener
         * afterwards also affects dialogs already built.
         */
        private UserFunctionDialog build(Context context) {

            UserFunctionDialog dialog = new UserFunctionDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);

            return dialog;
        }

        public Builder setChangePwdListener(View.OnClickListener listener) {

            this.changePwdListener = listener;
            return this;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener listener) {

            this.keyListener = listener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener listener) {

            this.closeListener = listener;
            return this;
        }

        public Builder setConfig(StatsReporter callback) {

            return this;
        }

        /**
         * Returns null and logs when the fragment manager is null, so callers must check the
         * result; otherwise it builds and adds a new dialog under the tag UserCenterDialog.
         */
        public UserFunctionDialog show(Context context, FragmentManager fragmentManager) {

            if (null == fragmentManager) {
                AppLog.logError("UserCenterDialog", "show error : fragment manager is null.");
                return null;
            }

            UserFunctionDialog dialog = build(context);
            AppLog.logDebug("UserCenterDialog", "show PlatformLoginDialog.");

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "UserCenterDialog");
            transaction.show(dialog);
            // The commit runs asynchronously, so the returned dialog may not be attached yet when
            // this method returns.
            transaction.commitAllowingStateLoss();

            return dialog;
        }

        public Builder setSecListener(View.OnClickListener listener) {
            this.secListener = listener;
            return this;
        }

        public Builder setAccountInfoListener(View.OnClickListener listener) {
            this.accountInfoListener = listener;
            return this;
        }

        public Builder setBindListener(View.OnClickListener listener) {
            this.bindListener = listener;
            return this;
        }
    }
}

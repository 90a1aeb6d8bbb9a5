/*
 * Shows a tip after a guest login with two ways out: bind an account or enter the game. Builder
 * holds the two optional click listeners and passes itself to the dialog in build(). show() adds
 * the dialog through a fragment transaction under its class name. Each button dismisses the dialog
 * before running its listener, and the dialog cannot be cancelled any other way.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

/**
 * 游客登录后的提示：提醒游客绑定账号，或直接进入游戏。
 */
public class YKBindLoginTipsDialog extends BaseDialog {

    /**
     * Set only by Builder.build, so the listeners are not part of the saved arguments.
     */
    private Builder builder;

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_bindyk_tips"), container, false);
        // 绑定账号
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_yk_bind")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss runs first. When no listener was set, the dismiss is the only effect
                // of the click.
                dismissAllowingStateLoss();
                if (builder.bindListener != null) {
                    builder.bindListener.onClick(v);
                }
            }
        });
        // 进入游戏
        root.findViewById(ResourceUtil.getResourceId(context, "id", "btn_mc_enter_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (builder.loginListener != null) {
                    builder.loginListener.onClick(v);
                }
            }
        });
        // 只能通过两个按钮离开
        setCancelable(false);
        return root;
    }

    public static class Builder {
        private final Bundle arguments = new Bundle();
        private View.OnClickListener bindListener;
        private View.OnClickListener loginListener;

        /**
         * The context argument is not used here.
         */
        private YKBindLoginTipsDialog build(Context context) {
            YKBindLoginTipsDialog dialog = new YKBindLoginTipsDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setBindListener(View.OnClickListener listener) {
            this.bindListener = listener;
            return this;
        }

        public Builder setLoginListener(View.OnClickListener listener) {
            this.loginListener = listener;
            return this;
        }

        public YKBindLoginTipsDialog show(Context context, FragmentManager fragmentManager) {
            // Without a FragmentManager nothing is shown: the error is logged and null is
            // returned.
            if (fragmentManager == null) {
                AppLog.logError("YKBindLoginTipsDialog", "show error : fragment manager is null.");
                return null;
            }
            YKBindLoginTipsDialog dialog = build(context);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, "YKBindLoginTipsDialog");
            transaction.show(dialog);
            // commitAllowingStateLoss lets the tip appear even after the host has saved its state,
            // instead of throwing.
            transaction.commitAllowingStateLoss();
            return dialog;
        }
    }
}

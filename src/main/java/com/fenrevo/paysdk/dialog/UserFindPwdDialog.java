/*
 * Shows a recovery menu with buttons for finding a password or an account, plus a help panel whose
 * text comes from FentezoSettings. The layout holds two panels, dlg_main and dlg_text, and
 * alertShown records which one is visible. The back key and the go-back button both switch back
 * from the help panel first and dismiss only from the main panel. Each recovery and close button
 * dismisses the dialog, then calls the matching optional listener on the Builder that created it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevo.open.FentezoSettings;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.activity.TransparencyActivity;

public class UserFindPwdDialog extends BaseDialog {

    /**
     * The Builder that created this dialog. Its listeners are read whenever a button or key fires.
     */
    private Builder callbacks;

    private void setCallbacks(Builder callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final  View contentView = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout", "dialog_fentezo_find_pwd"), container, false);
        final RelativeLayout textLayout = contentView.findViewById(getResId("dlg_text"));
        final LinearLayout mainLayout = contentView.findViewById(getResId("dlg_main"));

        setCancelable(false);
        // Back presses are handled only on key release, and both branches return true so the key
        // is always consumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // When the help panel is open, back only returns to the main panel. For
                    // example, main → help → back shows main, and a second back dismisses the
                    // dialog.
                    if (alertShown) {
                        mainLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.GONE);
                        alertShown = false;
                    } else {

                        dismissAllowingStateLoss();
                        // On this key path the back listener receives a null view, unlike the
                        // go-back button, which passes the clicked view.
                        if (callbacks.backListener != null) callbacks.backListener.onClick(null);
                    }
                    return true;
                }
                return false;
            }
        });

        contentView.findViewById(getResId("btn_find_pwd")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                // The dialog is dismissed before the listener runs, so the listener can open the
                // next dialog.
                if (callbacks.findPwdListener != null) callbacks.findPwdListener.onClick(view);
            }
        });

        contentView.findViewById(getResId("btn_find_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (callbacks.findAccountListener != null) callbacks.findAccountListener.onClick(view);
            }
        });

        TextView tipsView = contentView.findViewById(getResId("tips"));
        // The help text is built from settings using the static TransparencyActivity.instance as
        // its argument.
        tipsView.setText(FentezoSettings.getInstance().getKefuText(TransparencyActivity.instance));
        contentView.findViewById(getResId("btn_show_alert")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the help panel and records it, so back and go-back return here
                // rather than dismissing.
                mainLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
                alertShown = true;
            }
        });

        //关闭按钮
        contentView.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if(callbacks.closeListener!=null)
                    callbacks.closeListener.onClick(v);
            }
        });
        //返回按钮
        contentView.findViewById(ResourceUtil.getResourceId(context, "id","btn_mc_platform_goback")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-step behaviour as the back key: first leave the help panel, and only
                // then dismiss and notify.
                if (alertShown) {
                    mainLayout.setVisibility(View.VISIBLE);
                    textLayout.setVisibility(View.GONE);
                    alertShown = false;
                } else {
                    dismissAllowingStateLoss();
                    if (callbacks.backListener != null)
                        callbacks.backListener.onClick(v);
                }

            }
        });


        return contentView;
    }

    /**
     * Starts false, so every new dialog opens on the main panel.
     */
    private boolean alertShown = false;
    public static class Builder{
        private View.OnClickListener findPwdListener;
        private View.OnClickListener closeListener;
        private View.OnClickListener findAccountListener;
        private View.OnClickListener backListener;
        private Bundle args = new Bundle();


        /**
         * Links the new fragment to this Builder and passes the empty args bundle as its
         * arguments.
         */
        private UserFindPwdDialog build(Context context) {
            UserFindPwdDialog fragment = new UserFindPwdDialog();
            fragment.setArguments(args);
            fragment.setCallbacks(this);
            return fragment;
        }

        public UserFindPwdDialog.Builder setFindPwdListener(View.OnClickListener listener) {
            this.findPwdListener = listener;
            return this;
        }

        public UserFindPwdDialog.Builder setKeyListener(DialogInterface.OnKeyListener listener) {


            return this;
        }

        public UserFindPwdDialog.Builder setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }

        public UserFindPwdDialog show(Context context, FragmentManager fm){
            // With no fragment manager, the error is logged, nothing is shown and null is
            // returned.
            if(fm ==null){
                AppLog.logError("UserFindPwdDialog", "show error : fragment manager is null.");
                return null;
            }

            UserFindPwdDialog dialog = build(context);
            AppLog.logDebug("UserFindPwdDialog", "show PlatformLoginDialog.");
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, "UserFindPwdDialog");
            ft.show(dialog);
            // Commits even after the host has saved its state, at the cost that the dialog may be
            // lost on recreation.
            ft.commitAllowingStateLoss();
            return dialog;
        }

        public UserFindPwdDialog.Builder setFindAccountListener(View.OnClickListener listener) {
            this.findAccountListener = listener;
            return this;
        }

        public UserFindPwdDialog.Builder setBackListener(View.OnClickListener listener) {
            this.backListener = listener;
            return this;
        }
    }
}

/*
 * A login DialogFragment configured through its nested Builder, which collects click and key
 * listeners and then creates and adds the fragment. The fragment keeps a reference to that Builder
 * and reads its listeners at click time. onCreateView inflates the layout and wires the account,
 * guest and close buttons and the back key, then shows only the third-party buttons whose backend
 * is available.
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

import com.facebook.FacebookSdk;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginAllDialog extends BaseDialog {

    /**
     * Set only by Builder.createDialog. Listeners are read from it on each click, so changes made
     * to the Builder after show still take effect.
     */
    private Builder builder;

    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows the third-party login buttons that are available and binds their listeners.
     */
    public void setupThirdPartyLogin(final View view) {

        // Keys are button numbers: key 1 holds whether the Facebook SDK is initialized, and key 2
        // (Google) is always enabled.
        Map<Integer, Boolean> enableMap = new HashMap<>();
        enableMap.put(1, FacebookSdk.isInitialized());
        if(enableMap.get(1) == null || !enableMap.get(1)) {
            AppLog.logWarn("LoginAllDialog", "faceboock init failed");
            enableMap.put(1, Boolean.FALSE);
        }
        enableMap.put(2, Boolean.TRUE);

        final Map<Integer, String> names = new HashMap<>();
        names.put(2, "gp");
        names.put(1, "fb");

        // Step i uses button btn_mc_3rd_(i+1) and key i+1. For example, i=0 gives btn_mc_3rd_1,
        // enablement from key 1 and listener key "fb", while i=1 gives btn_mc_3rd_2 and "gp".
        for (int i = 0; i < 2; i++) {
            final int buttonIndex = i;
            final String name = "btn_mc_3rd_" + (buttonIndex + 1);
            View buttonView = view.findViewById(getResId(name));
            boolean enable;
            if (enableMap.get(i + 1) == null) {
                enable = false;
            } else {
                enable = enableMap.get(i + 1);
            }

            if (enable) {
                buttonView.setVisibility(View.VISIBLE);
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String key = names.get(buttonIndex + 1);
                        // The Builder's keys must be exactly "fb" or "gp". A missing key makes the
                        // click do nothing.
                        View.OnClickListener listener = builder.thirdPartyListeners.get(key);
                        if (listener != null) {
                            listener.onClick(view);
                        }
                    }
                });
            } else {
                // GONE removes the button from layout, not just from view, so the remaining
                // buttons close up.
                buttonView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int resource = ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_all_login");
        View view = inflater.inflate(resource, container, false);

        view.findViewById(getResId("btn_mc_user_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog closes before the user-login listener runs. The guest button below
                // does not dismiss the dialog, so its listener must close it if needed.
                dismissAllowingStateLoss();
                if (builder.userLoginListener != null) {
                    builder.userLoginListener.onClick(view);
                }
            }
        });

        view.findViewById(getResId("btn_mc_yk_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.ykLoginListener != null) {
                    builder.ykLoginListener.onClick(view);
                }
            }
        });

        view.findViewById(getResId("mch_tv_login_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(view);
                }
            }
        });

        // Because the dialog is not cancelable, the back key does not close it by itself, so the
        // key listener below handles it.
        setCancelable(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles one back press once. ACTION_DOWN and other keys
                // return false and pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                    if (builder.keyListener != null) {
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    // With no key listener, the back press is consumed after the dismiss.
                    return true;
                }
                return false;
            }
        });

        setupThirdPartyLogin(view);
        return view;
    }

    public static class Builder {
        private View.OnClickListener ykLoginListener, userLoginListener, closeListener;
        private DialogInterface.OnKeyListener keyListener;
        private final Map<String, View.OnClickListener> thirdPartyListeners = new HashMap<>();
        /**
         * An empty Bundle that is passed to the fragment as its arguments; nothing in the Builder
         * adds to it.
         */
        private Bundle arguments = new Bundle();

        public Builder() {
        }

        public Builder setYkLoginListener(View.OnClickListener ykLoginListener) {
            this.ykLoginListener = ykLoginListener;
            return this;
        }

        public Builder setUserLoginListener(View.OnClickListener userLoginListener) {
            this.userLoginListener = userLoginListener;
            return this;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public Builder addThirdPartyListener(String key, View.OnClickListener listener) {
            thirdPartyListeners.put(key, listener);
            return this;
        }

        /**
         * A null FragmentManager is logged and returns null instead of a fragment.
         */
        public LoginAllDialog show(Context context, FragmentManager fragmentManager) {
            String logTag = "LoginAllDialog";
            if (fragmentManager == null) {
                AppLog.logError(logTag, "show error : fragment manager is null.");
                return null;
            }

            final LoginAllDialog fragment = createDialog();
            AppLog.logDebug(logTag, "show PlatformLoginDialog.");
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            // Each call adds a new fragment under the same tag without checking for one already
            // added.
            ft.add(fragment, "LoginAllDialog");
            ft.show(fragment);
            // commitAllowingStateLoss lets this run even after the host's state has been saved.
            ft.commitAllowingStateLoss();
            return fragment;
        }

        private LoginAllDialog createDialog() {
            LoginAllDialog fragment = new LoginAllDialog();
            fragment.setArguments(arguments);
            fragment.setBuilder(this);
            return fragment;
        }

    }
}

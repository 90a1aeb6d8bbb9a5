/*
 * Shows a dialog offering a bind action, two third-party buttons, back and close, which
 * YKBindChooseBuilder creates and adds. The builder keeps every listener, and the dialog reads
 * them from it when a click or back key arrives. onCreateView wires bind, back and close to
 * dismiss the dialog and then call their listener, and setupThirdPartyButtons shows or hides the
 * two third-party buttons and routes their clicks to listeners registered by label. The back key
 * goes through a key listener because the dialog is not cancelable.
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

public class YKBindChooseDialog extends BaseDialog {
    private YKBindChooseBuilder builder;

    public static class YKBindChooseBuilder {
        private final Bundle arguments;
        private View.OnClickListener backListener;
        private View.OnClickListener ykBindListener;
        private View.OnClickListener closeListener;
        private DialogInterface.OnKeyListener keyListener;
        /**
         * Third-party click listeners keyed by label; setupThirdPartyButtons looks up "fb" and
         * "gp", and registering a label again replaces its listener.
         */
        private Map<String, View.OnClickListener> thirdPartyListeners;

        public YKBindChooseBuilder() {
            this.thirdPartyListeners = new HashMap<String, View.OnClickListener>();
            this.arguments = new Bundle();
        }

        /**
         * Gives the dialog the builder's own Bundle and the builder itself, so listeners are read
         * from the builder at event time.
         */
        private YKBindChooseDialog createDialog(Context context) {
            YKBindChooseDialog dialog = new YKBindChooseDialog();
            dialog.setArguments(this.arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public YKBindChooseBuilder setBackListener(View.OnClickListener onClickListener) {
            this.backListener = onClickListener;
            return this;
        }

        public YKBindChooseBuilder setKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            this.keyListener = onKeyListener;
            return this;
        }

        public YKBindChooseBuilder setYkBindListener(View.OnClickListener onClickListener) {
            this.ykBindListener = onClickListener;
            return this;
        }

        /**
         * 注册第三方登录的标签监听以及标签内容
         *
         * @param thirdPartyLabel          第三方标签
         * @param listener                 第三方标签监听
         * @return Builder
         */
        public YKBindChooseBuilder setThirdPartyListener(String thirdPartyLabel, View.OnClickListener listener) {
            this.thirdPartyListeners.put(thirdPartyLabel, listener);
            return this;
        }

        /**
         * Returns null and logs when fragmentManager is null; otherwise adds the dialog under the
         * tag "YKBindDialog" and commits allowing state loss, so the commit runs later and does
         * not throw after the host state is saved.
         */
        public YKBindChooseDialog show(Context context, FragmentManager fragmentManager) {
            if (fragmentManager == null) {
                AppLog.logError("YKBindDialog", "show error : fragment manager is null.");
                return null;
            }
            YKBindChooseDialog createdDialog = this.createDialog(context);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(createdDialog, "YKBindDialog");
            transaction.show(createdDialog);
            transaction.commitAllowingStateLoss();
            return createdDialog;
        }

        public YKBindChooseBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }
    }

    private void setBuilder(YKBindChooseBuilder builder) {
        this.builder = builder;
    }

    /**
     * 配置第三方登录按钮
     *
     * @param rootView 根视图
     */
    public void setupThirdPartyButtons(final View rootView) {
        // 定义第三方登录按钮的状态和信息
        Map<Integer, Boolean> thirdPartyStatus = new HashMap<>();
        // Key 1 is enabled only when the Facebook SDK reports it is initialized; key 2 is always
        // enabled.
        if (FacebookSdk.isInitialized()) {
            thirdPartyStatus.put(1, true);
        } else {
            AppLog.logWarn("YKBindDialog", "faceboock init failed");
            thirdPartyStatus.put(1, false);
        }
        thirdPartyStatus.put(2, true);

        // Button numbers map to the labels used as keys in the builder's thirdPartyListeners.
        final Map<Integer, String> thirdPartyLabels = new HashMap<>();
        thirdPartyLabels.put(2, "gp");
        thirdPartyLabels.put(1, "fb");

        // i runs over 0 and 1, giving button ids "btn_mc_3rd_1" and "btn_mc_3rd_2" and keys 1 and
        // 2; e.g. i = 0 reads status key 1 and, on click, label "fb".
        for (int i = 0; i < 2; i++) {
            int buttonId = ResourceUtil.getResourceId(this.context, "id", "btn_mc_3rd_" + (i + 1));
            View thirdPartyButton = rootView.findViewById(buttonId);
            Boolean buttonEnabled = thirdPartyStatus.get(i + 1);
            // A missing status counts as disabled, which hides the button.
            if (buttonEnabled == null) {
                buttonEnabled = Boolean.FALSE;
            }

            if (buttonEnabled) {
                thirdPartyButton.setVisibility(View.VISIBLE);
                // Copied to a final local so the anonymous listener can capture it.
                final int index = i;

                thirdPartyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up at click time, so it must be registered on the
                        // builder by then; with none under that label the click does nothing.
                        // Unlike the other buttons, this click does not dismiss the dialog.
                        final String label = thirdPartyLabels.get(index + 1);
                        View.OnClickListener listener = builder.thirdPartyListeners.get(label);
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });

            } else {
                //隐藏第三方登录
                thirdPartyButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtil.getResourceId(this.context, "layout",
                "dialog_fentezo_bindyk_choose"), container, false);
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_yk_bind"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then calls the bind listener if one was set.
                YKBindChooseDialog.this.dismissAllowingStateLoss();
                if (YKBindChooseDialog.this.builder.ykBindListener != null) {
                    builder.ykBindListener.onClick(v);
                }
            }
        });
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "btn_mc_platform_goback"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YKBindChooseDialog.this.dismissAllowingStateLoss();
                if (builder.backListener != null) {
                    builder.backListener.onClick(v);
                }
            }
        });
        (rootView.findViewById(ResourceUtil.getResourceId(this.context, "id", "mch_tv_login_close"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YKBindChooseDialog.this.dismissAllowingStateLoss();
                if (builder.closeListener != null) {
                    builder.closeListener.onClick(v);
                }
            }
        });
        // Runs after inflation because it finds the buttons in rootView.
        this.setupThirdPartyButtons(rootView);
        // Not cancelable, so back presses reach the key listener below instead of cancelling the
        // dialog.
        this.setCancelable(false);
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                // The release dismisses the dialog, and the builder's key listener, if set, decides
                // whether the event is consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    YKBindChooseDialog.this.dismissAllowingStateLoss();
                    if (YKBindChooseDialog.this.builder.keyListener != null) {
                        return YKBindChooseDialog.this.builder.keyListener.onKey(dialogInterface, keyCode, keyEvent);
                    }
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }
}

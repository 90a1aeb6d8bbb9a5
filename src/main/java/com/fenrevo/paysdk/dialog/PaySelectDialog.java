/*
 * Presents a non-cancelable payment-channel picker as a fragment dialog and starts a purchase for
 * the channel the user taps. The Builder collects the intent that carries the order extras and the
 * close and back-key listeners, then build() hands the Builder itself to the dialog, which reads
 * those fields when the view is created and at each click. onCreateView wires the close and back
 * handling and registers each channel button in payButtons, hidden. showAvailablePays() then
 * reveals only the channels named in the configured show list.
 */
package com.fenrevo.paysdk.dialog;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrevo.open.FentezoSettings;
import com.fenrevo.open.OrderInfo;
import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;
import com.fenrevo.paysdk.util.UiUtil;
import com.fenrevo.paysdk.pay.PayRouter;
import com.fenrevo.paysdk.activity.TransparencyActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 渠道选择
 */
public class PaySelectDialog extends BaseDialog
{
    /**
     * Kept by reference, so listeners set on the builder later are still seen at click time; the
     * intent, though, is copied once in onCreateView.
     */
    private Builder builder;
    /**
     * Maps a show-list key to its button. Only keys registered here can be made visible, so a
     * channel needs an entry before showAvailablePays() runs.
     */
    private Map<String, Button> payButtons = new HashMap<>();

    private void setBuilder(Builder builder)
    {
        this.builder = builder;
    }

    public void showAvailablePays(View view) {
        // 显示配置的支付方式
        JSONArray payShowList = FentezoSettings.getInstance().getPayShowList(TransparencyActivity.instance);
        try {
            // Entries with no matching button are skipped silently: for a list ["x", "googlepay"]
            // only the googlepay button becomes visible.
            for (int i = 0; i < payShowList.length(); i++) {
                String payShowItem = payShowList.getString(i);
                if (payButtons.containsKey(payShowItem)) {
                    // 显示该支付方式
                    payButtons.get(payShowItem).setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so entries after the unreadable one stay hidden.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(
                ResourceUtil.getResourceId(context, "layout", "dialog_fentezo_pay_select"),
                container, false);

        // 关闭
        View close = view.findViewById(ResourceUtil.getResourceId(context, "id", "mch_tv_login_close"));
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed first and the caller notified after; with no click
                // listener set it just closes.
                dismissAllowingStateLoss();
                if (null != builder.clickListener) {
                    builder.clickListener.onClick(v);
                }
            }
        });

        // 不允许点击空白
        setCancelable(false);
        // 实现点击back功能
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the key-up of Back is handled, so the key-down returns false and one press
                // closes the dialog once.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    dismissAllowingStateLoss();
                    if (null != builder.keyListener) {
                        // The caller's listener decides whether the event counts as consumed;
                        // without one it is consumed here.
                        return builder.keyListener.onKey(dialog, keyCode, event);
                    }
                    return true;
                }
                return false;
            }
        });

        // 动态渠道展示
        final Intent intent = builder.intent;

        Button googlePayButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_google_pay"));
        payButtons.put("googlepay", googlePayButton);
        // Hidden until showAvailablePays() finds "googlepay" in the configured list.
        googlePayButton.setVisibility(View.GONE);
        googlePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickView) {
                dismissAllowingStateLoss();
                // Also closes the other dialogs hosted by TransparencyActivity, so none stays over
                // the payment flow.
                TransparencyActivity.instance.dismissAllDialogs();
                OrderInfo newInfo = new OrderInfo(intent.getExtras());
                int paytype = PayRouter.getInstance().toPayTypeCode("googlepay");
                // The price is replaced by the one PayRouter gives for this product and pay-type
                // code instead of the value in the intent extras.
                newInfo.setPrice(PayRouter.getInstance().getPrice(newInfo.getProductId(), paytype));

                // A false result is handled as the store being unavailable: the NO_GMS text is
                // shown and a failure with code -1 is reported.
                if (!PayRouter.getInstance()
                        .placeOrder(TransparencyActivity.instance, paytype, newInfo)) {
                    String noGms = context.getString(
                            ResourceUtil.getResourceId(context, "string", "NO_GMS"));
                    UiUtil.showMessage(TransparencyActivity.instance, noGms);
                    PayRouter.getInstance()
                            .notifyPayFailure(-1, noGms);
                }
            }
        });

        // Must run after every button is put into payButtons, or a channel registered later could
        // never be shown.
        showAvailablePays(view);

        return view;
    }

    public static class Builder
    {
        private Intent intent;
        private View.OnClickListener clickListener;
        private DialogInterface.OnKeyListener keyListener;
        private Bundle arguments = new Bundle();

        private PaySelectDialog build(Context context)
        {
            PaySelectDialog dialog = new PaySelectDialog();
            dialog.setArguments(arguments);
            dialog.setBuilder(this);
            return dialog;
        }

        public Builder setKeyListener(DialogInterface.OnKeyListener keyListener)
        {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setIntent(Intent intent)
        {
            this.intent = intent;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener)
        {
            this.clickListener = clickListener;
            return this;
        }

        /**
         * Returns null without a fragment manager. commitAllowingStateLoss lets the add go through
         * even after the host has saved its state, though the dialog may then not come back after
         * a restore.
         */
        public PaySelectDialog show(Context context, FragmentManager fragmentManager)
        {
            if (null == fragmentManager)
            {
                AppLog.logError(
                        "PaySelectDialog",
                        "show error : fragment manager is null.");
                return null;
            }
            final String tag = "PaySelectDialog";
            PaySelectDialog instance = build(context);
            AppLog.logDebug(tag, "show PlatformLoginDialog.");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(instance, tag);
            transaction.show(instance);
            transaction.commitAllowingStateLoss();
            return instance;
        }
    }
}

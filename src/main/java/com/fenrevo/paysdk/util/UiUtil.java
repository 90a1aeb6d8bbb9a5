/*
 * Shows short toast messages through ToastMessage, hides the soft keyboard, and turns a string
 * resource name into shown text. From P each call makes a fresh toast; below P one static toast is
 * reused, with its text replaced when the message changes.
 */
package com.fenrevo.paysdk.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenrevo.open.FentezoApiFactory;
import com.fenrevo.paysdk.view.toast.ToastMessage;

public class UiUtil {

    private static long lastShowTime;
    private static long currentTime;
    private static String lastMessage;
    protected static ToastMessage toastView;

    private static void showToast(Context context, String message){
        FentezoApiFactory.getInstance().getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ToastMessage.makeText(context, message, Toast.LENGTH_SHORT).show();
            return ;
        }

        // Below P the first call creates the shared toast. Later calls update its text for a new
        // message, or re-show it for the same message only if the clock has moved past
        // lastShowTime.
        if(toastView == null) {
            toastView = ToastMessage.makeText(context, message, Toast.LENGTH_SHORT);
            toastView.show();
            lastShowTime = System.currentTimeMillis();
        }
        else
        {
            currentTime = System.currentTimeMillis();
            if(message.equals(lastMessage)) {
                if(currentTime - lastShowTime > 0) {
                    toastView.show();
                }
            } else {
                lastMessage = message;
                toastView.setText(message);
                toastView.show();
            }
        }
        lastShowTime = currentTime;
    }

    /**
     * Uses the view's window token, so the view should be attached to a window.
     */
    public static void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showMessage(Context context, final String message) {
        showToast(context,message);
    }

    /**
     * resource is a resource name, looked up as type "string" through ResourceUtil before it is
     * shown.
     */
    public static void showStringResource(Context context, String resource) {
        String message = context.getResources().getString(ResourceUtil.getResourceId(context, "string", resource));
        showToast(context,message);
    }
}

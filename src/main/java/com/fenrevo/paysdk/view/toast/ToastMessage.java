/*
 * Wraps one system Toast, so the same instance can take new text through setText and be shown
 * again.
 */
package com.fenrevo.paysdk.view.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示消息，包装系统Toast
 */
public class ToastMessage {
    private final Toast toast;

    private ToastMessage(Toast toast) {
        this.toast = toast;
    }

    /**
     * duration is passed straight to Toast.makeText, for example Toast.LENGTH_SHORT.
     */
    public static ToastMessage makeText(Context context, String message, int duration) {
        return new ToastMessage(Toast.makeText(context, message, duration));
    }

    public void setText(String message) {
        toast.setText(message);
    }

    public void show() {
        toast.show();
    }
}

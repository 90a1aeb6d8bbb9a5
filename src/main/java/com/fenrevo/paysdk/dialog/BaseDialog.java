/*
 * A DialogFragment base that stores the attaching Context, applies a frameless style found by
 * name, and sizes the window from the screen's shorter side when it starts. onAttach must run
 * before the other hooks, because the style lookup and both resource helpers read the stored
 * context. Subclasses rely on getResId and getStringText to resolve views and strings by name.
 */
package com.fenrevo.paysdk.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.fenrevo.paysdk.util.AppLog;
import com.fenrevo.paysdk.util.ResourceUtil;

public class BaseDialog extends DialogFragment {

    protected Context context;

    /**
     * Resolves a view id by name through the stored context, so it only works after onAttach has
     * run.
     */
    public int getResId(String name) {
        return ResourceUtil.getResourceId(context, "id", name);
    }

    protected void adjustWindowSize() {
        Window window = getDialog().getWindow();
        assert window != null;
        WindowManager windowManager = window.getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        int width = size.x;
        int height = size.y;
        // Using the shorter side gives the same size in portrait and landscape. For example,
        // 1080x1920 gives side 1080, a width of 950 and a height of 800.
        double side = width < height ? width : height;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (side * 0.87962963d);
        layoutParams.height = (int) (side * 0.740740741d);
        AppLog.logWarn("BaseDialog", "window size:(" + width + "," + height + ")");
        AppLog.logWarn("BaseDialog", "dialog size:(" + window.getAttributes().width + "," + window.getAttributes().height + ")");
        window.setGravity(Gravity.CENTER);
    }

    public String getStringText(String key) {
        if (context != null) {
            // When the dialog is not attached it returns an empty string instead of looking
            // anything up.
            return getResources().getString(ResourceUtil.getResourceId(context, "string", key));
        }
        return "";
    }

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored context is already set here, because onAttach runs before onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceUtil.getResourceId(context, "style", "MCCustomDialog"));
    }

    @Override
    public void onStart() {
        // It runs before super.onStart(), which shows the dialog, so the new size is in place when
        // the window appears.
        adjustWindowSize();
        super.onStart();
    }
}

/*
 * Builds small title-and-message dialogs from layouts and ids that are looked up by name at
 * runtime. findResourceId first tries Resources.getIdentifier, then falls back to reflecting over
 * the nested classes of the package's R class. createExitDialog and createTwoButtonDialog return
 * dialogs that the caller must show, while showAlertDialog shows its own dialog. The exit and
 * alert variants take their style from one context and their layout and ids from a second
 * dialogContext.
 */
package com.fenrevo.paysdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevo.paysdk.util.ResourceUtil;

public final class DialogHelper {

    public static Dialog currentDialog;

    /**
     * Returns 0 when the lookup throws. getIdentifier also returns 0 when it finds no match, so 0
     * always means "not found".
     */
    private static int getResourceIdentifier(Context context, String type, String name) {
        try {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The OK listener is called without a null check, so a non-null listener is required. OK runs
     * the listener and then dismisses the dialog, while Cancel only dismisses it.
     */
    public static Dialog createExitDialog(Context context, String title, String message,
                                        Context dialogContext, String okButtonText, String cancelButtonText,
                                        final View.OnClickListener listener) {
        int styleId = ResourceUtil.getResourceId(context, "style", "hc_small_dialog");

        final Dialog dialog = new Dialog(context, styleId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int idRoot = findResourceId(dialogContext, "layout", "dialog_mch_alert_exit_main_light");
        dialog.setContentView(idRoot);
        ((TextView) dialog.findViewById(findResourceId(dialogContext, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(findResourceId(dialogContext, "id", "dialog_message"))).setText(message);

        dialog.findViewById(findResourceId(dialogContext, "id", "ok"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(view);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        ((Button) dialog.findViewById(findResourceId(dialogContext, "id", "ok"))).setText(okButtonText);
        dialog.findViewById(findResourceId(dialogContext, "id", "cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        ((Button) dialog.findViewById(findResourceId(dialogContext, "id", "cancel"))).setText(cancelButtonText);
        return dialog;
    }

    /**
     * Every resource here comes from one context. The message view scrolls for long text. A null
     * listener leaves its button with no click handler, so that button does nothing at all, not
     * even dismiss the dialog.
     */
    public static Dialog createTwoButtonDialog(Context context, String title, String msg, String okLabel,
                                               String cancelLabel, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context, ResourceUtil.getResourceId(context, "style", "hc_small_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int idRoot = findResourceId(context, "layout", "dialog_mch_alert_exit_main_light");
        dialog.setContentView(idRoot);
        ((TextView) dialog.findViewById(findResourceId(context, "id", "dialog_title"))).setText(title);
        ((TextView) dialog.findViewById(findResourceId(context, "id", "dialog_message"))).setText(msg);
        ((TextView) dialog.findViewById(findResourceId(context, "id", "dialog_message"))).setMovementMethod(ScrollingMovementMethod.getInstance());
        ((Button) dialog.findViewById(findResourceId(context, "id", "ok"))).setText(okLabel);
        ((Button) dialog.findViewById(findResourceId(context, "id", "cancel"))).setText(cancelLabel);
        if (okListener != null) {
            dialog.findViewById(findResourceId(context, "id", "ok")).setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            dialog.findViewById(findResourceId(context, "id", "cancel")).setOnClickListener(cancelListener);
        }
        return dialog;
    }

    // Falls back to reflecting over the app's R class when getIdentifier finds nothing.
    private static int findResourceId(Context context, String resType, String resName) {
        // A null context gives -1, which is different from the 0 returned when a lookup fails.
        if (context == null) {
            return -1;
        }
        int resId;
        resId = getResourceIdentifier(context, resType, resName);
        // A positive id from getIdentifier is used directly, so reflection only runs when that
        // lookup failed.
        if (resId > 0) {
            return resId;
        }
        String packageName = context.getPackageName();
        resId = 0;
        Class rClass = null;
        Class<?>[] rClassArr;
        try {
            // getClasses lists the nested classes of R, such as R$layout. Splitting on "$" takes
            // "layout", which is then compared with resType.
            rClassArr = Class.forName(packageName + ".R").getClasses();
            for (int i = 0; i < rClassArr.length; i++) {
                String className = rClassArr[i].getName().split("\\$")[1];
                if (className.equals(resType)) {
                    rClass = rClassArr[i];
                    break;
                }
            }
            if (rClass != null) {
                // getInt reads a static field, so its argument is ignored. If no nested class or
                // field matches, resId stays 0 and any exception is only printed.
                resId = rClass.getField(resName).getInt(rClass);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Shows the dialog at once and returns nothing. A null title or okLabel keeps the text from
     * the layout, and a null listener makes OK simply dismiss the dialog.
     */
    public static void showAlertDialog(Context context, String title, String message,
                                       Context dialogContext, String okLabel, final View.OnClickListener listener) {
        int styleId = ResourceUtil.getResourceId(context, "style", "MCSelectPTBTypeDialog");
        final Dialog dialog = new Dialog(context, styleId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int idRoot = findResourceId(dialogContext, "layout", "dialog_mch_alert_main");
        dialog.setContentView(idRoot);
        if (title != null) {
            ((TextView) dialog.findViewById(findResourceId(dialogContext, "id", "dialog_title"))).setText(title);
        }
        ((TextView) dialog.findViewById(findResourceId(dialogContext, "id", "dialog_message"))).setText(message);

        dialog.findViewById(findResourceId(dialogContext, "id", "ok"))
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Both branches dismiss the dialog, and any listener runs before the
                        // dismiss.
                        if (listener != null) {
                            listener.onClick(v);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } else if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        if (okLabel != null) {
            ((Button) dialog.findViewById(findResourceId(dialogContext, "id", "ok"))).setText(okLabel);
        }
        dialog.show();
    }
}

/*
 * Asks the user for a list of runtime permissions and reports the outcome through one
 * ListCallback. request() first checks which permissions are still missing. When none are missing,
 * when a request was already made, or when the context is not an Activity, it reports at once.
 * Otherwise it attaches a headless RequestFragment that makes the system request and passes the
 * grant results to the same report(), so both paths end in the same callbacks.
 */
package com.fenrevo.paysdk.activity.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.fenrevo.paysdk.callback.ListCallback;

import java.util.ArrayList;

/**
 * 向用户申请权限并回调结果（沿用PermissionHelper的约定）：
 * 全部允许时 onAllGranted(permissions, true)，有被拒绝的权限时 onDenied(被拒绝的权限, false)
 */
public class OrderRequestHandler {
    private static final String FRAGMENT_TAG = "OrderRequestHandler";
    private final ArrayList<String> permissions;
    private final boolean requestStarted;

    private OrderRequestHandler(ArrayList<String> permissions, boolean requestStarted) {
        this.permissions = permissions;
        this.requestStarted = requestStarted;
    }

    /**
     * @param requestStarted 为true时已经申请过，不再弹出申请，直接回调当前结果
     */
    public static OrderRequestHandler create(ArrayList<String> permissions, boolean requestStarted) {
        return new OrderRequestHandler(permissions, requestStarted);
    }

    public void request(Context context, ListCallback callback) {
        ArrayList<String> denied = findDenied(context, permissions);
        // 不是Activity时无法弹出申请，只回调当前结果
        if (denied.isEmpty() || requestStarted || !(context instanceof Activity)) {
            report(permissions, denied, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fragment asks for the whole list, not only the denied ones, and already granted
        // permissions come back as granted.
        fragment.permissions = permissions;
        fragment.callback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Keeps the input order, and a missing permission that is listed twice appears twice.
     */
    private static ArrayList<String> findDenied(Context context, ArrayList<String> permissions) {
        ArrayList<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    /**
     * Example: permissions [CAMERA, RECORD_AUDIO] with only CAMERA granted gives
     * onDenied([RECORD_AUDIO], false).
     */
    private static void report(ArrayList<String> permissions, ArrayList<String> denied, ListCallback callback) {
        if (denied.isEmpty()) {
            callback.onAllGranted(permissions, true);
        } else {
            callback.onDenied(denied, false);
        }
    }

    /**
     * 无界面的Fragment：附加后发起申请，在onRequestPermissionsResult中回调并移除自己
     */
    public static class RequestFragment extends Fragment {
        ArrayList<String> permissions;
        ListCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the permissions and callback fields across activity
            // recreation, since they are set directly and not stored in arguments.
            setRetainInstance(true);
            // The request code is fixed at 1 and is not checked when the result arrives.
            requestPermissions(permissions.toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // The fragment removes itself first, so a finished request leaves no fragment behind,
            // whatever the callback then does.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // 申请被中断时grantResults为空，视为全部被拒绝
            ArrayList<String> denied = new ArrayList<>(permissions);
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // perms and grantResults are read by the same index, and the platform keeps
                    // the two arrays in step.
                    denied.remove(perms[i]);
                }
            }
            report(permissions, denied, callback);
        }
    }
}

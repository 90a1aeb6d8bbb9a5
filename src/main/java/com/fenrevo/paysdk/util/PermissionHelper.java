/*
 * Checks runtime permissions and requests the ones not yet granted. newInstance binds a context,
 * and addPermissions collects names. request finds the denied ones and reports success at once
 * through the callback when none are denied. Otherwise it logs any that are missing from the
 * manifest and hands a copy of the list to OrderRequestHandler. When no names were added, request
 * falls back to every permission the manifest requests.
 */
package com.fenrevo.paysdk.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import com.fenrevo.paysdk.activity.permission.OrderRequestHandler;
import com.fenrevo.paysdk.callback.ListCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionHelper {
    /**
     * Passed as is to OrderRequestHandler.create; this class only reads it.
     */
    private boolean requestStarted;
    /**
     * Read and write external storage.
     */
    public static final String[] REQUIRED_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private List<String> permissions = new ArrayList<>();
    private String logTag = "PermissionsUtils";
    private final Context context;

    private PermissionHelper(@NonNull Context context) {
        this.context = context;
    }

    /**
     * 获取当前包清单中的权限
     */
    private List<String> getManifestPermissions(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Any exception here gives null.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none, and the resulting
            // exception also ends in null. Arrays.asList gives a fixed-size view of the array.
            List requestedPermissionsList = Arrays.asList(packageInfo.requestedPermissions);
            return requestedPermissionsList;
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * 检查权限跟清单是否匹配
     */
    private void checkManifestPermissions(Context context, List<String> permissions) {
        List<String> manifestPermissionList = getManifestPermissions(context);
        // A null or empty manifest list logs one error and skips the per-permission check.
        if (manifestPermissionList == null || manifestPermissionList.size() == 0) {
            AppLog.logError(logTag, "fun#checkPermissions 权限没有在清单文件注册");
            return;
        }
        for (String permission : permissions) {
            // Each unlisted permission logs the same message, and the request still goes ahead.
            if (!manifestPermissionList.contains(permission)) {
                AppLog.logError(logTag, "fun#checkPermissions 权限没有在清单文件注册");
            }
        }

    }

    /**
     * 判断当前版本是否是M及以上
     */
    static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 初始化权限帮助
     *
     * @param context 传入上下文
     */
    public static PermissionHelper newInstance(@NonNull Context context) {
        return new PermissionHelper(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    private ArrayList<String> findDeniedPermissions(Context context, List<String> permissions) {
        // Below Android M the method returns null, which request treats as all granted.
        if (!isRuntimePermissionSupported()) {//判断当前版本是否是M
            return null;
        }
        ArrayList<String> requiresPermission = null;
        for (String p : permissions) {
            int result;

            // Apps targeting below M use PermissionChecker, which also reports app-op denial;
            // others use Context.checkSelfPermission.
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                result = PermissionChecker.checkSelfPermission(context, p);
            } else {
                result = context.checkSelfPermission(p);
            }
            // Denied names are collected in input order, and duplicates in the input stay
            // duplicated.
            if (result == PackageManager.PERMISSION_DENIED || result == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                if (requiresPermission == null) {
                    requiresPermission = new ArrayList<>();
                }
                requiresPermission.add(p);
            }
        }
        // Returns null rather than an empty list when nothing is denied.
        return requiresPermission;
    }

    /**
     * 设置请求权限
     */
    public PermissionHelper addPermissions(ArrayList<String> permissions) {
        this.permissions.addAll(permissions);
        return this;

    }

    /**
     * 设置请求权限
     */
    public PermissionHelper addPermissions(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;

    }

    /**
     * 设置请求操作
     * 检查被拒绝的权限，有被拒绝的权限时校验权限清单并发起请求
     *
     * @param callback 回调数据结果
     */
    public void request(ListCallback callback) {
        if (this.permissions == null || this.permissions.size() == 0) {
            // Used only when nothing was added; the manifest list may itself be null, which the
            // next check catches.
            this.permissions = getManifestPermissions(this.context);//如果没有赋值权限，将权限设置给清单的权限
        }
        if (this.permissions == null || this.permissions.size() == 0) {
            AppLog.logError(logTag, "fun#request 请求的权限不能为空");
            return;
        }
        if (this.context == null) {
            AppLog.logError(logTag, "fun#request activity为空");
            return;
        }
        if (callback == null) {
            AppLog.logError(logTag, "fun#request 必须执行许可请求回调接口");
        }
        ArrayList<String> deniedPermissions = findDeniedPermissions(this.context, this.permissions);
        // No denied permission means all are granted; this is reported through onAllGranted with
        // true, and no request is shown.
        if (deniedPermissions == null || deniedPermissions.size() == 0) {
            callback.onAllGranted(this.permissions, true);//被拒绝的权限为空代表没有权限被拒绝，权限已经全部允许
            return;
        }
        checkManifestPermissions(this.context, this.permissions);//检查权限和清单文件是否匹配
        // A copy is passed, so later changes to permissions don't reach the handler.
        OrderRequestHandler.create(new ArrayList<>(this.permissions), requestStarted)
                .request(this.context, callback);
    }
}

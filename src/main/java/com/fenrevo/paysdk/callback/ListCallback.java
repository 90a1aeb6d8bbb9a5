/*
 * Callback with two outcomes: a denied list or the full granted list.
 */
package com.fenrevo.paysdk.callback;

import java.util.List;

public interface ListCallback {
    void onDenied(List<String> denied, boolean allGranted);
    void onAllGranted(List<String> permissions, boolean allGranted);
}

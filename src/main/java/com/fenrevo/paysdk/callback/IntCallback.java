/*
 * Callback interface that delivers one integer result to its caller.
 */
package com.fenrevo.paysdk.callback;

public interface IntCallback {
    void onResult(int type);
}

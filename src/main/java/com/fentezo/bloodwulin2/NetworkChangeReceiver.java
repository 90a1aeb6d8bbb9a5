/*
 * Tracks the active network's type and subtype in static fields and forwards each change to native
 * code on the GL thread. onReceive compares the current connection with the last values seen, or
 * with -1/-1 when there is no active network, and posts nativeOnNetworkChange only when they
 * differ, so repeated broadcasts for the same state are dropped. set_type and set_sub_type seed
 * that remembered state, and isConnectionFast classifies a type and subtype pair.
 */
package com.fentezo.bloodwulin2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private native void nativeOnNetworkChange(int type, int subtype);

    /**
     * -1 means no active network; because these fields are static, the last state seen carries
     * over between receiver instances.
     */
    private static int mType = -1;
    private static int mSubType = -1;

    public static void set_type(int type) {
        mType = type;
    }

    public static void set_sub_type(int subType) {
        mSubType = subType;
    }

    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (mType != activeNetwork.getType() || mSubType != activeNetwork.getSubtype()) {
                mType = activeNetwork.getType();
                mSubType = activeNetwork.getSubtype();
                // The runnable reads the static fields when it runs, not when it is posted, so if
                // another change lands before it executes it reports the newer values.
                AppActivity.m_Context.runOnGLThread(new Runnable() {
                    public void run() {
                        nativeOnNetworkChange(mType, mSubType);
                    }
                });
            }
        } else {
            // Only the first broadcast after connectivity is lost notifies native code; later
            // ones, with the state already -1/-1, are ignored.
            if (mType != -1 || mSubType != -1) {
                mType = -1;
                mSubType = -1;
                AppActivity.m_Context.runOnGLThread(new Runnable() {
                    public void run() {
                        nativeOnNetworkChange(mType, mSubType);
                    }
                });
            }
        }
    }

    /**
     * Wi-Fi always counts as fast; on mobile only the six listed subtypes do, so GPRS, EDGE, LTE
     * or any other subtype returns false, as does every other connection type.
     */
    public static boolean isConnectionFast(int type, int subType) {
        boolean ret = false;

        if (type == ConnectivityManager.TYPE_WIFI) {
            ret = true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000kbps
                    ret = true;
                    break;
                default:
                    ret = false;
            }
        }

        return ret;
    }
}

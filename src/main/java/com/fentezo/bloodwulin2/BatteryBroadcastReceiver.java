/*
 * Turns each battery-changed broadcast into a whole percentage, caches it for getBatteryLevel (-1
 * before the first one) and passes it to native code on the GL thread.
 */
package com.fentezo.bloodwulin2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
	private native void nativeOnBatteryChange(int percentage);
	private static int mBatteryLevel = -1;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {  
            int current = intent.getIntExtra("level", 0);// 获得当前电量  
            int total = intent.getIntExtra("scale", 100);// 获得总电量  
            // Example: level 45 of scale 200 gives 45*100/200 = 22 after integer division; missing
            // extras default to 0 and 100.
            mBatteryLevel = current * 100 / total;  

            AppActivity.m_Context.runOnGLThread(new Runnable() {
            	@Override
            	public void run() {
            		nativeOnBatteryChange(mBatteryLevel);
            	}
            });
        } 
	}
	
	public static int getBatteryLevel() {
		return mBatteryLevel;
	}
}

/*
 * Posts and removes status-bar notifications by integer ID. doNotify builds an auto-cancelling
 * notification whose tap opens the activity named by className, and doCancal removes the one
 * posted under the same ID. A notification is posted only if that class name resolves; otherwise
 * the lookup error is printed and nothing is shown.
 */
package com.fentezo.bloodwulin2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class Cocos2dxNotification {
	public static void doNotify(Context context, String className, String ticker, String title, String content, int notificationId) {
		// The icon is looked up by resource name at run time; if no drawable named
		// notification_icon exists, getIdentifier returns 0.
		int iconId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(iconId);
		builder.setTicker(ticker);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		
		try {
			Log.v("MyService",className);
			Intent notificationIntent = new Intent(context, Class.forName(className));
			// CLEAR_TOP together with SINGLE_TOP brings an existing instance of the target
			// activity forward instead of stacking a new one on top of it.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			// FLAG_ONE_SHOT lets this pending intent fire only once, and every call uses request
			// code 0.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT));
			Notification notification = builder.build();
			// The plain assignment replaces any defaults the builder set, and then sound,
			// vibration and lights are OR-ed in.
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notificationManager.notify(notificationId, notification);
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Pass the same notificationId that was given to doNotify to remove that notification.
	 */
	public static void doCancal(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
}

/*
 * Posts a notification when this receiver gets a broadcast, holding a partial wake lock so the
 * device stays awake while it is built and posted. Tapping the notification opens LoginActivity,
 * and it plays the default sound and vibration.
 */
package com.melberex.lottery.backend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.melberex.lottery.LoginActivity;
import com.melberex.lottery.R;

public class NotificationAlarm extends BroadcastReceiver
{
	NotificationManager mNotificationManager;
	Notification notification;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Notification lock");
		wakeLock.acquire();
		if(mNotificationManager == null)
			mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 and flags 0, so each broadcast yields an equivalent PendingIntent for the
		// same LoginActivity intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, LoginActivity.class), 0);
		notification = new Notification(R.drawable.ic_launcher, context.getText(R.string.notificationmessage), System.currentTimeMillis());
		notification.setLatestEventInfo(context, context.getText(R.string.app_name), context.getText(R.string.notificationmessage), contentIntent);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The string resource id doubles as the notification id, so each new alarm updates the one
		// existing notification instead of adding another.
		mNotificationManager.notify(R.string.notificationmessage, notification);
		wakeLock.release();
	}

}

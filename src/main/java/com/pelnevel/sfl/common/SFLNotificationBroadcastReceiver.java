/*
 * Builds a notification from the intent's extras, which carry its title, text, small icon,
 * notification ID and the package to open.
 */
package com.pelnevel.sfl.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives an alarm set by SFLProgressionManager and posts the notification its extras describe.
 * Tapping the notification opens the app.
 */
public class SFLNotificationBroadcastReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "sfl_notifications";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("ContentTitlesKey");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating it again with the same ID does
		// not add a second channel. The title also serves as the channel's user-visible name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(intent.getIntExtra("SmallIconKey", 0))
			.setContentTitle(title)
			.setContentText(intent.getStringExtra("ContentTextKey"))
			.setAutoCancel(true);
		
		// The launch intent is null when the package has no launcher activity; the notification
		// then opens nothing when tapped.
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("AppPackageName"));
		if (launchIntent != null)
		{
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it.
			// Newer Android versions require FLAG_IMMUTABLE.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		
		// Posting with an ID already in use replaces that notification instead of adding another.
		notificationManager.notify(intent.getIntExtra("NotificationIDKey", 0), builder.build());
	}
}

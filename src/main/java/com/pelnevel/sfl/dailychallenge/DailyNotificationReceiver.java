/*
 * Turns one alarm broadcast into a single posted notification: the extras supply the title, text
 * and icons, and the launch intent of the named package (or this app's own) becomes the tap
 * action. Each post reuses DAILY_NOTIFICATION_ID, so a newer message replaces the one still shown.
 */
package com.pelnevel.sfl.dailychallenge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Receives the daily alarm that DailyCalendar.refreshNotifications sets and posts the daily
 * challenge notification from the intent's extras. Tapping it opens the app's launch activity.
 */
public class DailyNotificationReceiver extends BroadcastReceiver
{
	private static final String CHANNEL_ID = "daily_challenge";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String appName = intent.getStringExtra(DailyCalendar.DAILY_NOTIFICATION_EXTRAS_APP_NAME);
		String packageName = intent.getStringExtra(DailyCalendar.DAILY_NOTIFICATION_EXTRAS_PACKAGE);
		int largeIconId = intent.getIntExtra(DailyCalendar.DAILY_NOTIFICATION_EXTRAS_ICON_LARGE_ID, 0);

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;

		// Android 8.0 and later need a channel; creating it on each broadcast only renames an
		// existing one to appName.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}

		builder.setSmallIcon(intent.getIntExtra(DailyCalendar.DAILY_NOTIFICATION_EXTRAS_ICON_ID, 0))
				.setContentTitle(appName)
				.setContentText(intent.getStringExtra(DailyCalendar.DAILY_NOTIFICATION_EXTRAS_MESSAGE))
				.setAutoCancel(true);

		// 0 is the default when the extra is missing and means no large icon is shown.
		if (largeIconId != 0)
		{
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
		}

		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(
				(packageName != null) ? packageName : context.getPackageName());

		// A package without a launcher activity gives null, and the notification then has no tap
		// action.
		if (launchIntent != null)
		{
			launchIntent.putExtra(DailyCalendar.DAILY_NOTIFICATION_LAUNCH_KEY, true);
			// FLAG_UPDATE_CURRENT refreshes the extras of an earlier pending intent with request
			// code 0; FLAG_IMMUTABLE is required from Android 12 on.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		nm.notify(DailyCalendar.DAILY_NOTIFICATION_ID, builder.build());
	}
}

/*
 * Posts notifications through the system NotificationManager. Each show method fetches the manager
 * into the shared field and registers the default channel on Android O and later. It then builds a
 * NotificationCompat notification on that channel with auto-cancel and the default sound and
 * vibration, and posts it under the caller's id, so a repeated id replaces the earlier
 * notification. showNotification takes a ready PendingIntent, while showActivityNotification makes
 * one that opens a given activity class.
 */
package c.a.a.a.client;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.telleto.android.digitize.app.DigitizeApplication;

public class NotificationHelper {
	private static NotificationHelper instance;
	/**
	 * Null until a show method assigns it, so createDefaultChannel must run only after that
	 * assignment.
	 */
	private NotificationManager notificationManager;

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/**
	 * Registering a channel id that already exists creates no second channel, so repeating this
	 * call before every notification keeps one channel.
	 */
	private void createDefaultChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel defaultChannel = new NotificationChannel(
					String.valueOf(12001), "hdlg_ryfylm",
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(defaultChannel);
		}
	}

	public void showNotification(int id, PendingIntent intent,
			String contentTitle, String contentText, String subText,
			int largeAsset, int smallAsset) {
		Context context = DigitizeApplication.getInstance();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		createDefaultChannel();
		// This channel id must match the id createDefaultChannel registers, or the notification is
		// dropped on O and later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, String.valueOf(12001))
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								largeAsset)).setContentTitle(contentTitle)
				.setContentText(contentText).setSubText(subText)
				.setAutoCancel(true);
		// Both branches set the same icon; below JELLY_BEAN neither runs and no small icon is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			builder.setSmallIcon(smallAsset);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setSmallIcon(smallAsset);
		}
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(intent);
		notificationManager.notify(id, builder.build());
	}

	public void showActivityNotification(int id, String title, String text,
			String tag, int largeIcon, int smallIcon, Class notifyAction) {
		Context context = DigitizeApplication.getInstance();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT means calls for the same activity class reuse
		// one PendingIntent instead of creating new ones.
		PendingIntent actionPendingIntent = PendingIntent
				.getActivity(context, 0, new Intent(context, notifyAction),
						PendingIntent.FLAG_UPDATE_CURRENT);

		// Uses the same channel as showNotification.
		createDefaultChannel();
		// BigTextStyle lets long text expand in full, while setContentText still supplies the
		// collapsed single line.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, String.valueOf(12001)).setSmallIcon(smallIcon)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								largeIcon)).setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentText(text).setSubText(tag).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(actionPendingIntent);
		notificationManager.notify(id, builder.build());
	}
}

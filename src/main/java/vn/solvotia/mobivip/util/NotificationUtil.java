package vn.solvotia.mobivip.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import vn.solvotia.mobivip.R;

/** Status-bar notifications of the app. */
public class NotificationUtil {

	/** Shows (or replaces) the notification tag/id; a tap starts the intent, when there is one. */
	public static void showNotification(Context context, String title, String message, Intent intent, int id,
			String tag) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(tag, id, builder.build());
	}
}

package com.norvitor.alarmplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches HomeActivity under Robolectric, which stands in for the phone, and prints
 * what the screen and the status notification show. Run by `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// setup runs create, start and resume, so the fragment's views and the notification exist.
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.setAlarmTime)).getText()
				+ " | alarm time: '" + ((TextView) activity.findViewById(R.id.selectedAlarmTime)).getText() + "'");
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is null when notificationPref is false, and the next line then throws.
		Notification notification = shadowOf(manager).getNotification(0);
		System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

}

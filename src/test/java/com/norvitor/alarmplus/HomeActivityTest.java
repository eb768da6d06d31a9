/*
 * Builds HomeActivity under Robolectric and checks the alarm screen, the status notification, and
 * what picking a time in the TimePickerDialog does: the stored hour, minute and text, the daily
 * repeating alarm, the toast and the boot receiver's enabled state. statusNotification and text
 * read back from the shadow notification manager and the views. openPicker and chooseTime click
 * through the dialog and idle the main looper after each click so posted work has run before the
 * assertions.
 */
package com.norvitor.alarmplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Id 0 is the status notification, apart from the ringing screen's id 1.
	 */
	private Notification statusNotification() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
	}

	private static String text(HomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void openingTheAppShowsTheSavedTimeAndTheStatusNotification() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Notification notification = statusNotification();
		assertEquals("Clock Plus - Alarm off!", notification.extras.getString(Notification.EXTRA_TITLE));
		// The status notification is ongoing, and tapping it opens HomeActivity.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(HomeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("", text(activity, R.id.selectedAlarmTime));

		// The screen shows alarm_time as stored, in 24-hour form, while the notification formats
		// alarmHour and alarmMinute in twelve-hour form: 13 and 5 give 1:05 pm.
		prefs.edit().putInt("alarmHour", 13).putInt("alarmMinute", 5).putString("alarm_time", "13:05").commit();
		// A second activity is built because the saved values are read when it is created.
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("13:05", text(activity, R.id.selectedAlarmTime));
		assertEquals("Clock Plus - Alarm on!", statusNotification().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your daily alarm is set at 1:05 pm",
				statusNotification().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void noStatusNotificationWhenTurnedOff() {
		// With notificationPref false no status notification is posted; the first test shows one
		// is posted when the preference is absent.
		prefs.edit().putBoolean("notificationPref", false).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertNull(statusNotification());
	}

	private void openPicker(HomeActivity activity) {
		activity.findViewById(R.id.setAlarmTime).performClick();
		// Idling lets the click's posted work show the dialog before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void chooseTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// The positive button delivers the chosen time to the time-set callback.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickingATimeSchedulesTheDailyAlarm() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = controller.get();
		openPicker(activity);
		chooseTime(7, 5);

		assertEquals(7, prefs.getInt("alarmHour", -1));
		assertEquals(5, prefs.getInt("alarmMinute", -1));
		// The stored text does not pad the hour: 7 and 5 give 7:05.
		assertEquals("7:05", text(activity, R.id.selectedAlarmTime));
		assertEquals("7:05", prefs.getString("alarm_time", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your next alarm will ring in "));
		assertEquals("Your daily alarm is set at 7:05 am",
				statusNotification().extras.getString(Notification.EXTRA_TEXT));
		// Picking a time enables BootReceiver so the alarm can be restored after a restart.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));

		// The screen turns while the picker shows.
		openPicker(activity);
		// Recreating while the dialog is open, as on rotation, means the chosen time must reach
		// the new activity, which controller.get() returns.
		controller.recreate();
		chooseTime(13, 0);
		assertEquals("13:00", text(controller.get(), R.id.selectedAlarmTime));
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		// One alarm after two picks: the 13:00 choice replaces 7:05, repeating every day.
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).getIntervalMs());
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarms.get(0).getTriggerAtMs());
		assertEquals(13, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, trigger.get(Calendar.MINUTE));
		long ahead = trigger.getTimeInMillis() - System.currentTimeMillis();
		// The first trigger is the next 13:00, never in the past and at most a day ahead.
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
	}

}

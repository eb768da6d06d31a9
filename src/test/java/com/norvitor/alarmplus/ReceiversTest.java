/*
 * Calls AlarmReceiver and BootReceiver directly with hand-made intents and checks what they leave
 * behind: the wake lock, the "done" and "ringing" preferences, the activity started and the alarms
 * scheduled. BootReceiver is fed three intents in a row, so its cases build on each other: no
 * saved time, a saved time with another action, then a saved time on boot.
 */
package com.norvitor.alarmplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	private List<ScheduledAlarm> scheduledAlarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void theAlarmWakesThePhoneAndStartsTheRingingScreen() {
		// Both flags start true so the receiver clearing them shows in the asserts.
		prefs.edit().putBoolean("done", true).putBoolean("ringing", true).commit();
		new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class));

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock was taken once and is already released when onReceive returns.
		assertEquals(1, shadowOf(wakeLock).getTimesHeld());
		assertFalse(wakeLock.isHeld());
		assertFalse(prefs.getBoolean("done", true));
		assertFalse(prefs.getBoolean("ringing", true));
		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(AlarmRinging.class.getName(), started.getComponent().getClassName());
		// A receiver's context is not an activity, so starting one from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void bootRestoresTheSavedAlarm() {
		BootReceiver receiver = new BootReceiver();
		receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Without a saved hour and minute, boot schedules nothing.
		assertEquals(0, scheduledAlarms().size());

		prefs.edit().putInt("alarmHour", 6).putInt("alarmMinute", 30).commit();
		receiver.onReceive(context, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		// A time-zone change does not restore the alarm, even with a saved time.
		assertEquals(0, scheduledAlarms().size());

		receiver.onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, scheduledAlarms().size());
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(scheduledAlarms().get(0).getTriggerAtMs());
		// The restored alarm fires at the saved 6:30 local time.
		assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, trigger.get(Calendar.MINUTE));
	}

}

/*
 * Checks AlarmHandler against Robolectric's shadow alarm manager and shadow toast: the twelve-hour
 * time text, the toast that says how far ahead the alarm rings, moving a time already past to the
 * next day, and cancelling from a handler other than the one that scheduled. setAlarmIn turns a
 * minute offset from now into an hour and minute, schedules it, and reads back the gap to the
 * trigger. Because the clock keeps moving, the tests compare that gap and the toast text to ranges
 * and patterns, not exact values.
 */
package com.norvitor.alarmplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmHandlerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final AlarmHandler handler = new AlarmHandler();

	@Test
	public void timeStringsUseTwelveHourClock() {
		// Hour 0 shows as 12 am and hour 12 as 12 pm; minutes are padded to two digits but hours
		// are not, as 9:05 am shows.
		assertEquals("12:30 am", handler.generateTimeString(0, 30));
		assertEquals("12:00 pm", handler.generateTimeString(12, 0));
		assertEquals("11:59 pm", handler.generateTimeString(23, 59));
		assertEquals("9:05 am", handler.generateTimeString(9, 5));
	}

	/** Sets the alarm the given minutes from now; returns how far ahead it rings. */
	private long setAlarmIn(int minutes) {
		// Only hour and minute reach setAlarm, so the seconds of now are lost and the real gap
		// differs from minutes times 60000.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutes);
		handler.setAlarm(context, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		return alarms().peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theToastSaysWhenTheAlarmRings() throws InterruptedException {
		// The minute part is matched with \d+ because its exact count depends on the seconds
		// already past.
		setAlarmIn(150);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Your next alarm will ring in 2 hours and \\d+ minutes!"));
		setAlarmIn(30);
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Your next alarm will ring in \\d+ minutes!"));
		// On a minute's first second the next minute is a whole minute away.
		while(Calendar.getInstance().get(Calendar.SECOND) == 0)
			Thread.sleep(100);
		// Example: at 10:20:30 the target 10:21 is only 30 seconds away, under a minute.
		setAlarmIn(1);
		assertEquals("Your next alarm will ring in less than 1 minute!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTimeAlreadyPastRingsTomorrow() {
		// Example: at 10:20:30 this asks for 9:20, already past, so the alarm moves to 9:20
		// tomorrow, about 23 hours ahead and inside the checked range.
		long ahead = setAlarmIn(-60);
		assertTrue(ahead > 22 * AlarmManager.INTERVAL_HOUR && ahead <= 23 * AlarmManager.INTERVAL_HOUR);
	}

	@Test
	public void anotherHandlerCancelsTheAlarmAndTheSnooze() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		setAlarmIn(60);
		handler.setSnoozeAlarm(context, 1);
		prefs.edit().putBoolean("hasSnoozed", true).commit();
		// Fresh handlers show that cancelling does not depend on state kept by the handler that
		// set the alarms.
		new AlarmHandler().cancelAlarm(context);
		new AlarmHandler().cancelSnooze(context);
		assertEquals(0, alarms().getScheduledAlarms().size());
		assertFalse(prefs.getBoolean("hasSnoozed", true));
	}

}

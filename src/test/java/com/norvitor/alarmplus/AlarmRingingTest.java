/*
 * Drives the AlarmRinging screen under Robolectric and checks what ringing, snoozing and stopping
 * do to the media player, the ringing notification, the scheduled alarms, the stored preferences
 * and the next screen started. setUpPhone registers a playable source for the system alarm sound
 * and captures each newly created MediaPlayer into player, so the assertions inspect the player
 * the code under test made. It also sets the alarm stream volume above zero, which the zero-volume
 * test shows the ringing path depends on.
 */
package com.norvitor.alarmplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final NotificationManager notifications =
			(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private MediaPlayer player;

	@Before
	public void setUpPhone() {
		// The shadow player only accepts sources registered here; MediaInfo(60000, 0) gives a
		// 60-second sound with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				Uri.parse("content://settings/system/alarm_alert")), new MediaInfo(60000, 0));
		// The listener runs for every new MediaPlayer, so player ends up as the last one created.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
		setAlarmVolume(5);
	}

	private void setAlarmVolume(int volume) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
	}

	private AlarmRinging ring() {
		return Robolectric.buildActivity(AlarmRinging.class).setup().get();
	}

	@Test
	public void ringingPlaysTheAlarmSoundAndIgnoresBack() {
		AlarmRinging activity = ring();
		assertEquals(State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		// Notification id 1 is the ringing one; tapping it reopens AlarmRinging.
		Notification notification = shadowOf(notifications).getNotification(1);
		assertEquals("Alarm ringing!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(AlarmRinging.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Back must not dismiss the ringing screen; only its buttons do.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(activity.findViewById(R.id.snoozeButton).isEnabled());
	}

	@Test
	public void anUnreadableRingtoneFallsBackToTheAlarmSound() {
		// addException makes setDataSource fail on this saved ringtone, so ringing has to fall
		// back to the alarm sound registered in setUpPhone and still reach STARTED.
		Uri deleted = Uri.parse("content://media/external/audio/media/404");
		ShadowMediaPlayer.addException(DataSource.toDataSource(context, deleted), new IOException("deleted"));
		prefs.edit().putString("ringtone", deleted.toString()).commit();
		ring();
		assertEquals(State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void nothingIsPreparedAtZeroAlarmVolume() {
		// At zero alarm volume the player gets its source but is never prepared or started, so it
		// stays INITIALIZED and "ringing" is not set.
		setAlarmVolume(0);
		MusicManager.getInstance().initalizeMediaPlayer(context);
		assertEquals(State.INITIALIZED, shadowOf(player).getState());
		assertFalse(prefs.getBoolean("ringing", false));
	}

	@Test
	public void snoozeRingsAgainInFifteenMinutesOnce() {
		AlarmRinging activity = ring();
		activity.findViewById(R.id.snoozeButton).performClick();
		// now is read after the click, so the trigger is at most 15 minutes ahead and, allowing
		// for time spent, more than 14.
		long now = System.currentTimeMillis();

		assertEquals(State.STOPPED, shadowOf(player).getState());
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms();
		// Only the snooze is scheduled, as a wake-up alarm.
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
		long delay = alarms.get(0).getTriggerAtMs() - now;
		assertTrue(delay > 14 * 60000 && delay <= 15 * 60000);
		assertEquals("Alarm snoozed! Will ring again in 15 minutes", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A second ring after a snooze has snooze disabled, so an alarm can be snoozed only once.
		assertFalse(ring().findViewById(R.id.snoozeButton).isEnabled());
	}

	@Test
	public void stopSilencesAndClearsTheAlarm() {
		// Seeds a saved time and a snooze flag so stopping can be seen clearing both.
		prefs.edit().putString("alarm_time", "7:05").putBoolean("hasSnoozed", true).commit();
		AlarmRinging activity = ring();
		activity.findViewById(R.id.stopButton).performClick();

		assertEquals(State.STOPPED, shadowOf(player).getState());
		// Stopping leaves alarm_time as an empty string rather than removing it.
		assertEquals("", prefs.getString("alarm_time", null));
		assertFalse(prefs.getBoolean("hasSnoozed", true));
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(HomeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

}

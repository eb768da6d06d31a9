/*
 * Schedules, snoozes and cancels the alarm through AlarmManager, and keeps an ongoing status
 * notification in step with it. The daily alarm uses broadcast request code 0 and the snooze uses
 * request code 1, so either can be cancelled without touching the other. The status notification
 * always has ID 0, so an "on" notice replaces an "off" one.
 */
package com.norvitor.alarmplus;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.util.Calendar;

public class AlarmHandler {
	
	private AlarmManager alarmManager;
	
	/**
	 * Cancelling first leaves at most one daily alarm. When notifications are enabled, the "off"
	 * notice that cancelAlarm posts is replaced further down by the "on" one.
	 */
	public void setAlarm(Context context, int hours, int minutes) {
		
		this.cancelAlarm(context);
		Calendar cal = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c2.set(Calendar.HOUR_OF_DAY, hours);
		c2.set(Calendar.MINUTE, minutes);
		c2.set(Calendar.SECOND, 0);
		// A time already past today moves to tomorrow. For example, at 22:30 a 07:15 alarm is set
		// for 07:15 the next day.
		if(c2.before(cal))
			c2.add(Calendar.DAY_OF_MONTH, 1);
		
		long difference = c2.getTime().getTime() - cal.getTime().getTime();
		// The gap is split by truncating division, so 8 h 45 min gives diffHours 8 and diffMin 45.
		// Seconds already gone in the current minute lower diffMin by one: at 22:30:20 the gap is
		// 8 h 44 min 40 s, which gives 44.
		long diffMin = ((difference / (1000*60)) % 60);
		long diffHours = (difference / (1000*60*60)) % 24;
		CharSequence text = "Your next alarm will ring in " + diffHours + " hours and " + diffMin + " minutes!";
		if(diffHours == 0) {
			text = "Your next alarm will ring in " + diffMin + " minutes!";
			if(diffMin < 1) {
				text = "Your next alarm will ring in less than 1 minute!";
			}
		}

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		if(diffHours >= 0 && diffMin >= 0) {
			toast.show();
		}
		

		
		// Turns on the boot receiver so the time saved in preferences can be scheduled again after
		// a restart.
		ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
		
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if(getPrefs.getBoolean("notificationPref", true))
			this.showAlarmNotification(context, hours, minutes);
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 marks the daily alarm, and FLAG_CANCEL_CURRENT drops any earlier matching
		// intent before a new one is made.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
		        PendingIntent.FLAG_CANCEL_CURRENT);

		this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c2.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
		
		

	}
	// flag 1 snoozes for 15 minutes, flag 0 for 1 minute
	public void setSnoozeAlarm(Context context, int flag) {
		Calendar cal = Calendar.getInstance();
		
		cal.setTimeInMillis(System.currentTimeMillis());
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 1 keeps the snooze apart from the daily alarm, so scheduling one does not
		// replace the other.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent,
		        PendingIntent.FLAG_ONE_SHOT);
		if(flag == 1)
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (1000 *60 * 15), pendingIntent);
		else if(flag == 0)
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + (1000 * 60), pendingIntent);
	}
	
	/**
	 * Builds the ongoing status notification under ID 0 when "notificationPref" is on, which it is
	 * by default. Tapping the notification opens HomeActivity with its parent stack.
	 */
	public void showAlarmNotification(Context context, int hours, int min) {
		
		SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		
		if(getPrefs.getBoolean("notificationPref", true)) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setSmallIcon(R.drawable.ic_stat_name);
		// -1 for both hour and minute marks "alarm off"; cancelAlarm passes it, and so does the
		// settings screen when no time has been saved.
		if(hours == -1 && min == -1) {
			mBuilder.setContentTitle("Clock Plus - Alarm off!");
			mBuilder.setContentText("Click here to set an alarm time.");
		} else {
		mBuilder.setContentTitle("Clock Plus - Alarm on!");
		mBuilder.setContentText("Your daily alarm is set at " + generateTimeString(hours, min));
		}
		mBuilder.setOngoing(true);
		
		
		Intent resultIntent = new Intent(context, HomeActivity.class);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(HomeActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT
		        );
		
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager =
		    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotificationManager.notify(0, mBuilder.build());
		
		}
		
		
	}
	/**
	 * Cancels the daily alarm, whichever handler set it, and shows the "alarm off" notification.
	 */
	public void cancelAlarm(Context context) {
		
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (this.alarmManager!= null) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Rebuilt with request code 0 and the same target, so it matches the daily alarm's
		// PendingIntent and cancel removes it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(sender);
		}
		this.showAlarmNotification(context, -1, -1);
		
		
		
	}
	public void cancelSnooze(Context context) {
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(this.alarmManager != null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			// Matches the snooze by request code 1. Clearing "hasSnoozed" lets the snooze button
			// work again on the next ring.
			PendingIntent sender = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
			alarmManager.cancel(sender);
			
			SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = getPrefs.edit();
			editor.putBoolean("hasSnoozed", false);
			editor.commit();
					
		}
	}
	
	
	public void hideAlarmNotification(Context context, int notifyID) {
		
    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nMgr.cancel(notifyID);
    
	}
	
	
	/**
	 * Turns a 24-hour time into 12-hour text with a two-digit minute. For example, 13:05 gives
	 * "1:05 pm", 0:30 gives "12:30 am", 12:07 gives "12:07 pm" and 9:45 gives "9:45 am".
	 */
	public String generateTimeString(int hours, int mins) {
		
		String time;
		if(hours > 12) {
			
			if(mins < 10) {
			
			time = (hours - 12) + ":" + "0" + mins + " pm";
			} else {
			time = (hours - 12) + ":" + mins + " pm";
			} 
		}
		else if(hours == 0) {
			if(mins < 10) {
				time = "12:0" + mins + " am";
				} else{
			time = "12:" + mins + " am";
				}
		}
		else if(hours == 12) {
			if(mins < 10) {
				time = "12:0" +mins + " pm";
				} else {
				time = "12:" + mins + " pm";
				}
		} 
		else{
			if(mins < 10)
			time = (hours) + ":" + "0" + mins + " am";
			else
			time = (hours) + ":" + mins + " am";	
			
		}
		return time;
		
	}
		
}

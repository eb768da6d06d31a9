/*
 * When boot completes, reads the saved alarm hour and minute and, if an hour was stored, schedules
 * the daily alarm again through AlarmHandler.
 */
package com.norvitor.alarmplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
	
	private int hour;
	private int min;
	private SharedPreferences getPrefs;
	private AlarmHandler alarmHandler;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.alarmHandler = new AlarmHandler();
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
		this.getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.hour = getPrefs.getInt("alarmHour", -1);
		this.min = getPrefs.getInt("alarmMinute", -1);
		
		// -1 is the default when no time was saved. The minute isn't checked, since onTimeSet
		// writes both keys together.
		if(hour != -1) {
			
		alarmHandler.setAlarm(context, hour, min);
		}
		}
		
	}
	
	
}

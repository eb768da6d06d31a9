package com.norvitor.alarmplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Fired by both the daily alarm and the snooze.
 */
public class AlarmReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
	
	WakeLocker.acquire(context);
	  Intent i = new Intent(context, AlarmRinging.class);
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.putExtra("fromR", true);
      SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor editor = getPrefs.edit();
      // Clearing "done" lets AlarmRinging start the sound again on resume until the user stops or
      // snoozes; clearing "ringing" lets it start the sound even if the last ring was never
      // stopped or snoozed.
      editor.putBoolean("done", false);
      editor.putBoolean("ringing", false);
      editor.commit();
      // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver context.
      context.startActivity(i);
      WakeLocker.release();
}
	
}

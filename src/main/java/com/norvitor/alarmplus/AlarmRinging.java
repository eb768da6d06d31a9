/*
 * Ringing screen started by AlarmReceiver, which plays the alarm through the shared MusicManager
 * and posts an ongoing notification (ID 1) that reopens it. Three shared preference flags steer
 * it. "ringing" stops the sound from being started twice, and "done" stops onResume from starting
 * it again after stop or snooze. "hasSnoozed" turns the snooze button off after one snooze.
 * Stopping and snoozing both silence the player, clear the notification and return to
 * HomeActivity.
 */
package com.norvitor.alarmplus;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class AlarmRinging extends Activity implements android.content.DialogInterface.OnClickListener {
	
	private SharedPreferences getPrefs;
	private Button snoozeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_alarm_ringing);
		
     	// Preferences are read here once and then shared by every method of this screen.
     	this.getPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		ActionBar actionBar = getActionBar();

		actionBar.setHomeButtonEnabled(false);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#52B3DD")));
		actionBar.setTitle(getString(R.string.app_name));
		
		
		this.setUpRinging();
		
	}
	
	
	/**
	 * Runs from onCreate and again from onResume while "done" is false. On first launch onResume
	 * finds "ringing" already true, so the sound starts only once.
	 */
	private void setUpRinging() {
		this.snoozeButton = findViewById(R.id.snoozeButton);
		
		// After one snooze the button stays off until stopAlarm or a newly picked time clears
		// "hasSnoozed".
		if(getPrefs.getBoolean("hasSnoozed", false)) {
			this.snoozeButton.setEnabled(false);
			this.snoozeButton.setClickable(false);
		}
		
		if(!this.getPrefs.getBoolean("ringing", false)) {
		MusicManager.getInstance().initalizeMediaPlayer(this);
		MusicManager.getInstance().startPlaying();
		SharedPreferences.Editor editor = getPrefs.edit();
		editor.putBoolean("ringing", true);
		editor.commit();
		this.showCurrentNotification();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.alarm_ringing, menu);
		return true;
	}

	
	public void stopAlarm(View view) {
	
		// Only the displayed alarm text is blanked; the repeating daily alarm stays registered
		// with AlarmManager.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("alarm_time", "").commit();
		SharedPreferences.Editor editor = getPrefs.edit();
		editor.putBoolean("hasSnoozed", false);
		editor.putBoolean("ringing", false);
		// Setting "done" keeps onResume from starting the sound again.
		editor.putBoolean("done", true);
		editor.commit();
		hideCurrentNotification(this.getBaseContext(), 1);
		MusicManager.getInstance().stopPlaying();
		Intent intent1 = new Intent(this, HomeActivity.class);
		startActivity(intent1);
		
		finish();
		
		
	}
	
	public void snoozeAlarm(View view) {
		
		MusicManager.getInstance().stopPlaying();
		AlarmHandler handler = new AlarmHandler();
		// Flag 1 is the 15-minute snooze, which matches the toast text.
		handler.setSnoozeAlarm(this.getBaseContext(), 1);
		
		
		Context context = getApplicationContext();
		CharSequence text = "Alarm snoozed! Will ring again in 15 minutes";

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();  
		SharedPreferences.Editor editor = getPrefs.edit();
		editor.putBoolean("hasSnoozed", true);
		// Clearing "ringing" lets the snoozed ring start the sound again, while "hasSnoozed" turns
		// snooze off on that ring.
		editor.putBoolean("ringing", false);
		editor.putBoolean("done", true);
		editor.commit();
		hideCurrentNotification(this.getBaseContext(), 1);
		Intent intent1 = new Intent(this, HomeActivity.class);
		startActivity(intent1);
		finish();
		
	}

	
	
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}



	@Override
	public void onBackPressed() {
		// Back is ignored while the alarm is ringing
		return;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	
	@Override
	protected void onResume() {
		if(!getPrefs.getBoolean("done", false))
					this.setUpRinging();
				
		super.onResume();
	}
	
	
	
	
/**
 * Tapping this notification reopens the ringing screen. ID 1 keeps it apart from AlarmHandler's
 * status notice, which uses ID 0.
 */
@SuppressWarnings("deprecation")
private void showCurrentNotification() {
	
	Context context = this.getBaseContext();
	NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_stat_name);
	mBuilder.setContentTitle("Alarm ringing!");
	mBuilder.setContentText("Click here to snooze or dismiss alarm!");
	mBuilder.setOngoing(true);
	
	Intent resultIntent = new Intent(context, AlarmRinging.class);

	TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	stackBuilder.addParentStack(AlarmRinging.class);
	stackBuilder.addNextIntent(resultIntent);
	PendingIntent resultPendingIntent =
	        stackBuilder.getPendingIntent(
	            0,
	            PendingIntent.FLAG_UPDATE_CURRENT
	        );
	
	
	mBuilder.setContentIntent(resultPendingIntent);
	
	NotificationManager mNotificationManager =
	    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	mNotificationManager.notify(1, mBuilder.build());
	
}
	
private void hideCurrentNotification(Context context, int notifyID) {
	
    NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    nMgr.cancel(notifyID);
    
	}
	
		

}

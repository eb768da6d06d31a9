/*
 * Alarm settings screen that shows the saved alarm text, refreshes the status notification from
 * the saved hour and minute, and loads a banner ad on each resume. Tapping the time text opens
 * TimePickerFragment. Its onTimeSet saves the new time, cancels the old alarm and any snooze, and
 * schedules the new daily alarm. The preference keys written here ("alarmHour", "alarmMinute",
 * "alarm_time", "hasSnoozed") are shared with BootReceiver and AlarmRinging.
 */
package com.norvitor.alarmplus;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class MyAlarmFragment extends Fragment implements View.OnClickListener {
	

	private TextView setAlarmTime;
	private TextView selectedAlarmTime;
	private int hour;
	private int min;
	private AdView adView;
	private AlarmHandler alarmHandler;
	private SharedPreferences getPrefs;
	private SharedPreferences writePrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		    // Inflate the layout from XML
		    View rootView = inflater
		        .inflate(R.layout.alarm_fragment, container, false);
		    this.adView = rootView.findViewById(R.id.adView);
		    this.setAlarmTime = rootView.findViewById(R.id.setAlarmTime);
			this.selectedAlarmTime = rootView.findViewById(R.id.selectedAlarmTime);
			// Shows the last saved text, which is empty before any time is picked and after the
			// alarm is stopped.
			this.selectedAlarmTime.setText(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("alarm_time", ""));
			this.setAlarmTime.setOnClickListener(this);
			this.alarmHandler = new AlarmHandler();
			this.getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			this.writePrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			getPrefs.getBoolean("codeSet", false);
			// -1 means no time has been saved yet, which makes showAlarmNotification post the
			// "alarm off" notice.
			this.hour = this.getPrefs.getInt("alarmHour", -1);
			this.min = this.getPrefs.getInt("alarmMinute", -1);
			this.alarmHandler.showAlarmNotification(this.getActivity(), hour, min);

		    return rootView;
	}
	
	
	@Override
	public void onResume() {

		// Runs on every resume, so a fresh ad request is made each time the screen comes back.
		this.loadAdmob();
		getPrefs.getBoolean("codeSet", false);
		
		
		super.onResume();
		
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
	}
	
	private void saveInt(String key, int value) {
		SharedPreferences.Editor editor = this.writePrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	
	
	private void saveBoolean(String key, boolean value ) {
		SharedPreferences.Editor editor = this.writePrefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	

	@Override
	public void onClick(View v) {
		DialogFragment newFragment = new TimePickerFragment();
	    // Shown through the platform fragment manager, since TimePickerFragment is a platform
	    // DialogFragment.
	    newFragment.show(this.getActivity().getFragmentManager(), "timepicker");
	
		
	}
	
	
	private void loadAdmob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		this.adView.loadAd(adRequest);
		
	}


	
	/**
	 * Time picker dialog whose result goes to the MyAlarmFragment it finds in the activity's
	 * content container.
	 */
	public static class TimePickerFragment extends DialogFragment
    implements TimePickerDialog.OnTimeSetListener {

	     @Override
	     public Dialog onCreateDialog(Bundle savedInstanceState) {
	         // Use the current time as the default values for the picker
	         final Calendar c = Calendar.getInstance();
	         int hour = c.get(Calendar.HOUR_OF_DAY);
	         int minute = c.get(Calendar.MINUTE);

	         // Create a new instance of TimePickerDialog and return it
	         return new TimePickerDialog(getActivity(), this, hour, minute,
	             DateFormat.is24HourFormat(getActivity()));
	     }

		@Override
		public void onTimeSet (TimePicker view, int hourOfDay, int minute) {
			// Looked up rather than held, so the picker still works after the screen is recreated
			MyAlarmFragment alarmFragment = (MyAlarmFragment) ((FragmentActivity) getActivity())
					.getSupportFragmentManager().findFragmentById(android.R.id.content);
			// Store the chosen time and reschedule the alarm
			this.dismiss();
			// BootReceiver reads these two keys to schedule the alarm again after a restart.
			alarmFragment.saveInt("alarmHour", hourOfDay);
			alarmFragment.saveInt("alarmMinute", minute);
			// Clearing "hasSnoozed" turns the snooze button back on for the new alarm.
			alarmFragment.saveBoolean("hasSnoozed", false);
			// The minute is padded to two digits (7:05); this text is also what gets saved as
			// "alarm_time".
			alarmFragment.selectedAlarmTime.setText(hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);
			// Cancels the daily alarm and any pending snooze through the fragment's handler.
			alarmFragment.alarmHandler.cancelAlarm(getActivity().getBaseContext());
			// Removing a pending 15-minute snooze keeps it from ringing for the old alarm.
			alarmFragment.alarmHandler.cancelSnooze(getActivity().getBaseContext());
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("alarm_time", alarmFragment.selectedAlarmTime.getText().toString()).commit();
			// When notifications are enabled, setAlarm posts the "on" notice, which replaces the
			// "off" one that cancelAlarm posted just above.
			new AlarmHandler().setAlarm(getActivity().getBaseContext(), hourOfDay, minute);
		}
	}
	

}

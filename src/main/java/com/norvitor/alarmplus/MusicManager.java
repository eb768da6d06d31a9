/*
 * Holds one shared MediaPlayer behind a lazily created singleton, so separate calls from the
 * ringing screen reach the same player. initalizeMediaPlayer must run before startPlaying or
 * stopPlaying. It loads the chosen ringtone, or the default alarm sound if that can't be opened,
 * on the alarm stream.
 */
package com.norvitor.alarmplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.IOException;

public class MusicManager {
	
	private static MusicManager reference = null;
	
	private SharedPreferences getPrefs;
	private String alarms;
	private Uri notification;
	private MediaPlayer mediaPlayer;
	
	public static MusicManager getInstance() {
		if (reference == null) {
			reference = new MusicManager();
		}
		return reference;
	}
	
	public void initalizeMediaPlayer(Context context) {
		this.getPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The "ringtone" preference holds a URI string; without it the system alarm alert setting
		// is used.
		this.alarms = getPrefs.getString("ringtone", "content://settings/system/alarm_alert");
		this.notification = Uri.parse(this.alarms);
		// The player of an earlier ring is let go before a new one takes its place.
		if(this.mediaPlayer != null)
			this.mediaPlayer.release();
		this.mediaPlayer = new MediaPlayer();
		try {
			try {
				mediaPlayer.setDataSource(context, this.notification);
			} catch (IOException e) {
				// A ringtone that can't be opened gives way to the default alarm sound.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI);
			}
			  final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			  // Preparing, looping and writing "ringing" happen only when the alarm stream volume
			  // is above zero.
			  if(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.prepare();
				// Looping keeps the sound playing until stopPlaying is called.
				mediaPlayer.setLooping(true);
				SharedPreferences.Editor editor = getPrefs.edit();
				editor.putBoolean("ringing", true);
				editor.commit();
			  }
		}catch  (IOException e) {
			System.out.println("OOPS");
		}
		
		
	}
	
	public void startPlaying() {
		mediaPlayer.start();
	}
	
	public void stopPlaying() {
		mediaPlayer.stop();
	}

}

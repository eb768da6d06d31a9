package com.norvitor.alarmplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * Single shared player so the ringing screen can stop the sound that was started earlier.
 */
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
		this.alarms = getPrefs.getString("ringtone", "content://settings/system/alarm_alert");
		this.notification = Uri.parse(this.alarms);
		this.mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, this.notification);
			  final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			  // At zero alarm volume the player is never prepared, so startPlaying on it would
			  // fail; "ringing" is also set here only when prepared.
			  if(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				SharedPreferences.Editor editor = getPrefs.edit();
				editor.putBoolean("ringing", true);
				editor.commit();
			  }
		}catch  (IOException e) {
			System.out.println("OOPS");
		}
		
		
	}
	
	/**
	 * Requires initalizeMediaPlayer to have run first.
	 */
	public void startPlaying() {
		mediaPlayer.start();
	}
	
	public void stopPlaying() {
		mediaPlayer.stop();
	}

}

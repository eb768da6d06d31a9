package com.norvitor.alarmplus;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a wake lock that turns the screen on while the ringing screen is started.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		// An earlier lock is released first, so repeated acquires never leave an unreachable lock
		// held.
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "alarmplus:alarm");
		wakeLock.acquire();
	}

	public static void release() {
		if(wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

}

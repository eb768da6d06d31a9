package com.norvitor.alarmplus;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher screen; the status notification and the ringing screen's buttons open it. It shows the
 * alarm fragment.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on a fresh start: after recreation the fragment manager restores the fragment, and
		// adding it again would stack a second one.
		if(savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new MyAlarmFragment()).commit();
		}
	}

}

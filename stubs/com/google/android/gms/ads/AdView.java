// Stand-in for the ad service's banner view (no network, no ads): a plain view that the layout
// inflates, so the app runs without the ad library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The stub ignores the request and loads nothing, unlike the real AdView, which requests an
	 * ad.
	 */
	public void loadAd(AdRequest request) {
	}

}

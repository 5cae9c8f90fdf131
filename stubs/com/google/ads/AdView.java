// Stand-in for the ad SDK's banner view: ad services are not rebuilt here. It inflates from the
// layouts, takes a request and shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * The ad size and unit id attributes are not read here, unlike the SDK's view.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

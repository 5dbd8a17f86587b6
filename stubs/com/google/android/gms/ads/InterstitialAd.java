// Stand-in for Google Mobile Ads' InterstitialAd: no ad service is reached. loadAd leaves it loaded
// and tells the listener; show() uses it up and tells the listener it was closed, as the player would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener adListener) { listener = adListener; }

	public void loadAd(AdRequest request) {
		loaded = true;
		if(listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded() { return loaded; }

	public void show() {
		loaded = false;
		if(listener != null) listener.onAdClosed();
	}
}

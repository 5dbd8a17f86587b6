// Stand-in for Google Mobile Ads' AdListener: the callbacks core overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}
	public void onAdLoaded() {}
}

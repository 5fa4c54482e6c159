// Stand-in for Google Mobile Ads, which no registry here serves: it never has an ad loaded, so the
// app goes straight on as it does when no ad came.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * This is always false here, unlike the real class, which returns true once an ad has loaded.
	 */
	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}

// Stand-in for Google Mobile Ads' InterstitialAd: loadAd makes an ad ready at once;
// show() uses it up and closes it, as a person would. Nothing is drawn or fetched.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The ID is ignored here; the real class requires it before loadAd and throws
	 * IllegalStateException without it.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		mLoaded = true;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		mLoaded = false;
		if (mListener != null) {
			mListener.onAdClosed();
		}
	}
}

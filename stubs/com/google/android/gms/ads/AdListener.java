// Stand-in for Google Mobile Ads' AdListener: only the member MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}

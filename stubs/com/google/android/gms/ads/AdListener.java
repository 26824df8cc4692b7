// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the callbacks the app
// overrides; AdView and InterstitialAd call them on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: a request that carries
// nothing, since no ad server is asked here.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

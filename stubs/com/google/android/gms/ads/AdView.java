// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner that loads at once
// (its listener hears onAdLoaded on the main thread) and shows as an empty 50dp strip.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean paused;
    private boolean loadPending;

    private final Runnable loadedCallback = new Runnable() {
        @Override
        public void run() {
            loadPending = false;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    };

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The real AdView throws IllegalStateException when its ad size or ad unit ID is unset; this
     * one needs neither, and it reports a load without making a request.
     */
    public void loadAd(AdRequest adRequest) {
        loadPending = true;
        if (!paused) {
            handler.removeCallbacks(loadedCallback);
            handler.post(loadedCallback);
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** A load that finishes while paused is reported on resume(). */
    public void pause() {
        paused = true;
        handler.removeCallbacks(loadedCallback);
    }

    public void resume() {
        paused = false;
        if (loadPending) {
            handler.post(loadedCallback);
        }
    }

    public void destroy() {
        pause();
        loadPending = false;
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int strip = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(strip, heightMeasureSpec));
    }
}

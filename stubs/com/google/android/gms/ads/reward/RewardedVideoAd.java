// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd: loads at
// once; show() plays no video but reports opened, started, rewarded (one item), completed and
// closed, in that order. Callbacks are posted to the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private static final RewardItem REWARD = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "reward";
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;
    private boolean loadPending;
    private boolean showPending;

    private final Runnable loadedCallback = new Runnable() {
        @Override
        public void run() {
            loadPending = false;
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }
    };

    /**
     * All five callbacks run in one main-thread message with a fixed reward of 1; a real ad
     * spreads them over playback.
     */
    private final Runnable shownCallback = new Runnable() {
        @Override
        public void run() {
            showPending = false;
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(REWARD);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            }
        }
    };

    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Both arguments are ignored and the load always succeeds, so onRewardedVideoAdFailedToLoad is
     * never called, unlike a real server request.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        loadPending = true;
        post(loadedCallback);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once; it must be loaded again before the next show. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        showPending = true;
        post(shownCallback);
    }

    /** Callbacks due while paused are reported on resume(). */
    public void pause(Context context) {
        paused = true;
        handler.removeCallbacks(loadedCallback);
        handler.removeCallbacks(shownCallback);
    }

    public void resume(Context context) {
        paused = false;
        if (loadPending) {
            post(loadedCallback);
        }
        if (showPending) {
            post(shownCallback);
        }
    }

    public void destroy(Context context) {
        pause(context);
        loadPending = false;
        showPending = false;
        listener = null;
    }

    private void post(Runnable callback) {
        if (!paused) {
            handler.removeCallbacks(callback);
            handler.post(callback);
        }
    }
}

package galvario.stereogramviewer.quiz.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down on the main thread, like android.os.CountDownTimer, that can also be paused and
 * resumed: resume() goes on from the time that was left at pause().
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTime;
    private long millisLeft;
    private boolean cancelled, paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (cancelled || paused) return;
            long left = stopTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                cancelled = true;
                onFinish();
                return;
            }
            onTick(left);
            long next = Math.min(interval, stopTime - SystemClock.elapsedRealtime());
            handler.postDelayed(this, Math.max(next, 0));
        }
    };

    public CountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized final CountDownTimer start() {
        handler.removeCallbacks(tick);
        cancelled = false;
        paused = false;
        stopTime = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeCallbacks(tick);
    }

    /** Stops the ticks and keeps the time left; does nothing once cancelled or finished. */
    public synchronized final void pause() {
        if (cancelled || paused) return;
        millisLeft = Math.max(stopTime - SystemClock.elapsedRealtime(), 0);
        paused = true;
        handler.removeCallbacks(tick);
    }

    /** Goes on from the time that was left when pause() was called. */
    public synchronized final void resume() {
        if (cancelled || !paused) return;
        paused = false;
        stopTime = SystemClock.elapsedRealtime() + millisLeft;
        handler.post(tick);
    }
}

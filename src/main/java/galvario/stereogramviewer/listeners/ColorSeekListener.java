/*
 * Lets a seek bar set the drawing paint to a grey whose brightness grows with the slider's
 * progress.
 */
package galvario.stereogramviewer.listeners;

import galvario.stereogramviewer.activities.DrawActivity;

import android.widget.SeekBar;

public class ColorSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DrawActivity activity;

    public ColorSeekListener(DrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress equal to DrawActivity.getMaxDepth maps to 255. For example, if that value
        // is 100, progress 50 gives round(127.5) = 128.
        int color = Math.round(progress * (255.0F / activity.getMaxDepth()));
        // Alpha is fixed at 255 and the same value goes to red, green and blue, so the paint is an
        // opaque grey; progress 0 gives black.
        activity.getDrawView().drawPaint.setARGB(255, color, color, color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

/*
 * Lets a seek bar set the stroke width of the drawing view's paint as the slider moves.
 */
package galvario.stereogramviewer.listeners;

import galvario.stereogramviewer.activities.DrawActivity;

import android.widget.SeekBar;

public class StrokeWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final DrawActivity activity;

    public StrokeWidthSeekListener(DrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The offset of 10 keeps the width at 10 or more even at progress 0; progress 25 gives a
        // width of 35.
        activity.getDrawView().drawPaint.setStrokeWidth(progress + 10);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

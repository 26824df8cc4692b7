/*
 * Clears the drawing view's canvas to fully transparent and then recreates the drawing activity,
 * so the drawing screen is rebuilt after a click.
 */
package galvario.stereogramviewer.listeners;

import galvario.stereogramviewer.activities.DrawActivity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;

public class ClearCanvasClickListener implements View.OnClickListener {

    final DrawActivity activity;

    public ClearCanvasClickListener(DrawActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Posting to a Handler made on the current thread runs the clear and the recreate after
        // the click dispatch returns, not inside it.
        new Handler().post(new Runnable() {
            public void run() {
                activity.getDrawView().canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                activity.recreate();
            }
        });
    }
}

/*
 * Click listener whose onClick does nothing, so a view given it accepts clicks with no effect.
 */
package galvario.stereogramviewer.listeners;

import galvario.stereogramviewer.activities.DrawActivity;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener {

    final DrawActivity activity;

    public EmptyClickListener(DrawActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
    }
}

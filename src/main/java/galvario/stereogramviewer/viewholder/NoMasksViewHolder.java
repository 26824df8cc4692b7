/*
 * Keeps the download button of an empty-list row together with the activity given at construction.
 * bind makes a click on that button call startDownloading on the activity when it is one of the
 * two host types. The activity reference lasts as long as the holder does.
 */
package galvario.stereogramviewer.viewholder;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.SelectDepthMaskActivity;
import galvario.stereogramviewer.activities.SelectPatternActivity;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The empty-state row shown until the depth masks or the patterns are downloaded. Its button
 * starts the host activity's download.
 */
public class NoMasksViewHolder extends RecyclerView.ViewHolder {
    private Activity activity;
    private View btnDownload;

    public NoMasksViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        btnDownload = itemView.findViewById(R.id.btnDownload);
    }

    /**
     * Each call replaces the earlier click listener, so binding a recycled holder again leaves
     * exactly one listener.
     */
    public void bind() {
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an activity of any other type, the click does nothing.
                if (activity instanceof SelectDepthMaskActivity)
                    ((SelectDepthMaskActivity) activity).startDownloading();
                else if (activity instanceof SelectPatternActivity)
                    ((SelectPatternActivity) activity).startDownloading();
            }
        });
    }
}

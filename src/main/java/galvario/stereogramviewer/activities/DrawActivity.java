/*
 * Screen where the user paints a depth mask on a DrawView added to the layout at runtime. Two seek
 * bars set up the paint. The depth bar maps its progress onto an opaque grey level, and the
 * thickness bar sets the stroke width. ColorSeekListener, StrokeWidthSeekListener and
 * ClearCanvasClickListener are built with this activity and can reach the view through getDrawView
 * and getMaxDepth. Pressing finish stores the view's bitmap on a background thread and returns its
 * path in the "file" extra with RESULT_OK.
 */
package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.listeners.ClearCanvasClickListener;
import galvario.stereogramviewer.listeners.ColorSeekListener;
import galvario.stereogramviewer.listeners.StrokeWidthSeekListener;
import galvario.stereogramviewer.utils.PermissionUtility;
import galvario.stereogramviewer.utils.DrawView;
import galvario.stereogramviewer.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

public class DrawActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context = this;
    /**
     * Top of the depth bar. Grey level is progress × 255 / maxDepth, so 0 gives black and 10 gives
     * 255.
     */
    private int maxDepth = 10;
    private DrawView drawView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout drawingLayout = findViewById(R.id.activity_draw_layout);
        drawView = new DrawView(this, this);
        drawingLayout.addView(drawView);

        SeekBar seekBarPaintDepth = findViewById(R.id.seek_paint_depth);
        seekBarPaintDepth.setMax(maxDepth);
        seekBarPaintDepth.setProgress(Math.round(maxDepth * 0.5f));
        // The initial paint must match the bar's starting position: round(10 × 0.5) = 5, then
        // round(5 × 25.5) = round(127.5) = 128 for each of R, G and B.
        final int progressValue = Math.round(seekBarPaintDepth.getProgress()
                * (255f / maxDepth));
        drawView.drawPaint.setARGB(255, progressValue, progressValue, progressValue);
        seekBarPaintDepth.setOnSeekBarChangeListener(new ColorSeekListener(this));

        // Stroke width runs from 0 to 90 and starts at round(90 × 0.5) = 45.
        int maxThickness = 90;
        SeekBar seekBarPaintThickness = findViewById(R.id.seek_paint_thickness);
        seekBarPaintThickness.setMax(maxThickness);
        seekBarPaintThickness.setProgress(Math.round(maxThickness * 0.5f));
        int thicknessValue = seekBarPaintThickness.getProgress();
        drawView.drawPaint.setStrokeWidth(thicknessValue);
        seekBarPaintThickness.setOnSeekBarChangeListener(new StrokeWidthSeekListener(this));

        findViewById(R.id.button_paint_clear).setOnClickListener(new ClearCanvasClickListener(this));
        findViewById(R.id.button_finish).setOnClickListener(this);
    }


    /**
     * Nothing is saved when the storage check fails. After the user grants both permissions,
     * onRequestPermissionsResult calls this again.
     */
    public void setResult() {
        if (PermissionUtility.checkPermissionStorage(this, false)) {
            // The bitmap reference is taken on the UI thread before the task starts; the
            // background work only receives this reference.
            final Bitmap bitmap = drawView.bitmap;

            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // The file is stored with the "DepthMask" label and the current time in
                    // milliseconds; the returned object is used as the stored file's path.
                    return Utils.storeBitmap(DrawActivity.this, bitmap,
                            "DepthMask", Calendar.getInstance().getTimeInMillis());
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    Intent intent = new Intent();
                    // The cast expects storeBitmap to return a String (or null); any other type
                    // throws here, on the UI thread.
                    intent.putExtra("file", (String) o);
                    // This is Activity's two-argument setResult, not the no-argument method of
                    // this class, so there is no recursion.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 123 is the one this activity answers; GalleryActivity handles the same code
        // separately.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                setResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_finish) {
            setResult();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, so the activity finishes without setting
        // RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exposed for code holding this activity, such as the depth listener, which needs the same
     * scale used at startup.
     */
    public int getMaxDepth() {
        return maxDepth;
    }

    public DrawView getDrawView() {
        return drawView;
    }
}

/*
 * Tests the depth-mask drawing screen under Robolectric, with native graphics so the drawing
 * bitmap holds real pixels. The test opens the depth-mask picker, starts DrawActivity for result,
 * sets grey and width through the seek bars, draws a horizontal stroke with synthetic touches and
 * reads pixels back. A second DrawActivity saves a stroke once storage permission is granted; the
 * test waits for it to finish and decodes the written PNG. The result then goes back to the
 * picker, which passes the file path on.
 */
package galvario.stereogramviewer.viewer;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.DrawActivity;
import galvario.stereogramviewer.activities.SelectDepthMaskActivity;
import galvario.stereogramviewer.utils.DrawView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static galvario.stereogramviewer.viewer.Viewer.app;
import static galvario.stereogramviewer.viewer.Viewer.idle;
import static galvario.stereogramviewer.viewer.Viewer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawTest {

    /**
     * Sends a down, a midway move, a final move and an up along row y, all stamped with the same
     * time, which gives one straight horizontal stroke.
     */
    private static void stroke(DrawView view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Reads a saved PNG from disk and decodes it so its pixels can be compared.
     */
    private static Bitmap decoded(String path) throws Exception {
        byte[] png = Files.readAllBytes(new File(path).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void drawsInTheChosenGreyAndWidthClearsAndReturnsTheStoredFile() throws Exception {
        SelectDepthMaskActivity masks = Robolectric.buildActivity(SelectDepthMaskActivity.class).setup().get();
        Viewer.layOut(masks);
        masks.findViewById(R.id.btnDraw).performClick();
        ShadowActivity.IntentForResult drawIntent = shadowOf(masks).getNextStartedActivityForResult();
        // The picker asks for the drawing with request code 2, and the same intent is reused for
        // both drawing sessions.
        assertEquals(2, drawIntent.requestCode);
        DrawActivity draw = open(DrawActivity.class, drawIntent.intent);
        DrawView view = draw.getDrawView();

        ((SeekBar) draw.findViewById(R.id.seek_paint_depth)).setProgress(2); // round(2 * 255 / 10)
        ((SeekBar) draw.findViewById(R.id.seek_paint_thickness)).setProgress(20); // 20 + 10
        // Depth 2 gives 2 * 255 / 10 = 51 for each channel, and thickness 20 gives a 30 px stroke.
        assertEquals(Color.rgb(51, 51, 51), view.drawPaint.getColor());
        assertEquals(30f, view.drawPaint.getStrokeWidth(), 0f);
        stroke(view, 100, 300, 200);
        // The stroke runs from x 100 to 300 at y 200 and is 30 px wide, so it covers 15 px on each
        // side: y 214 lies inside it, while y 230 is 30 px away and stays 0, an untouched
        // transparent pixel.
        assertEquals(Color.rgb(51, 51, 51), view.bitmap.getPixel(200, 200));
        assertEquals(Color.rgb(51, 51, 51), view.bitmap.getPixel(200, 214));
        assertEquals(0, view.bitmap.getPixel(200, 230));

        // Once the looper has run, Clear has emptied the bitmap, so the stroke pixel reads 0
        // again.
        draw.findViewById(R.id.button_paint_clear).performClick();
        idle(100);
        assertEquals(0, view.bitmap.getPixel(200, 200));

        // A fresh activity starts from the default grey, not from the 51 set above.
        draw = open(DrawActivity.class, drawIntent.intent);
        view = draw.getDrawView();
        stroke(view, 100, 300, 200); // the default grey, 128
        draw.findViewById(R.id.button_finish).performClick();
        // Finishing first asks for storage permission with request code 123, and the grant is then
        // delivered by calling onRequestPermissionsResult directly.
        ShadowActivity.PermissionsRequest request = shadowOf(draw).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(app()).grantPermissions(storage);
        draw.onRequestPermissionsResult(123, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Polls up to 100 times, sleeping 20 ms and running the main looper each time, until the
        // save completes and the activity finishes.
        for (int i = 0; i < 100 && !draw.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        String path = shadowOf(draw).getResultIntent().getStringExtra("file");
        // The file lies under a DepthMask folder in app storage, and its pixel on the stroke is
        // the default 128 grey.
        assertTrue(path.startsWith(new File(draw.getFilesDir(), "DepthMask").getPath()));
        assertEquals(Color.rgb(128, 128, 128), decoded(path).getPixel(200, 200));

        // the depth-mask screen hands the drawing on
        shadowOf(masks).receiveResult(drawIntent.intent, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        // The picker returns the same file path and closes.
        assertEquals(path, shadowOf(masks).getResultIntent().getStringExtra("file"));
        assertTrue(masks.isFinishing());
    }
}

package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.utils.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The generator: a depth mask and a pattern are chosen on their own screens, and Generate makes,
 * shows and stores the stereogram.
 */
public class MainStereogramActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_DEPTH_MASK = 1;
    private static final int REQUEST_PATTERN = 2;

    ImageView imgDepthMask, imgPattern, imgStereogram;
    Bitmap depthMask, pattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_stereogram);
        imgDepthMask = findViewById(R.id.imgDepthMask);
        imgPattern = findViewById(R.id.imgPattern);
        imgStereogram = findViewById(R.id.imgStereogram);
        findViewById(R.id.btnChooseDepthMask).setOnClickListener(this);
        findViewById(R.id.btnChoosePattern).setOnClickListener(this);
        findViewById(R.id.btnGenerate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnChooseDepthMask:
                startActivityForResult(new Intent(this, SelectDepthMaskActivity.class), REQUEST_DEPTH_MASK);
                break;
            case R.id.btnChoosePattern:
                startActivityForResult(new Intent(this, SelectPatternActivity.class), REQUEST_PATTERN);
                break;
            case R.id.btnGenerate:
                generate();
                break;
        }
    }

    /**
     * Both screens return the chosen image's path as the "file" extra. A file that cannot be
     * decoded leaves the earlier choice in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        Bitmap bitmap = decode(data.getStringExtra("file"));
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_DEPTH_MASK) {
            depthMask = bitmap;
            imgDepthMask.setImageBitmap(bitmap);
        } else if (requestCode == REQUEST_PATTERN) {
            pattern = bitmap;
            imgPattern.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decode(String path) {
        if (path == null)
            return null;
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void generate() {
        if (depthMask == null) {
            Toast.makeText(this, getString(R.string.gen_missing_depth_mask), Toast.LENGTH_SHORT).show();
            return;
        }
        if (pattern == null) {
            Toast.makeText(this, getString(R.string.gen_missing_pattern), Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap stereogram = makeStereogram(depthMask, pattern);
        imgStereogram.setImageBitmap(stereogram);
        storeStereogram(stereogram);
    }

    /**
     * The stereogram has the mask's size. Each row starts with one pattern width taken from the
     * pattern (rows wrap around its height). Every later pixel copies the pixel one pattern width
     * to its left less a shift of up to a quarter of that width, set by the mask's grey level at
     * that point: brighter parts repeat at a shorter period and so are seen nearer.
     */
    static Bitmap makeStereogram(Bitmap depthMask, Bitmap pattern) {
        int width = depthMask.getWidth();
        int height = depthMask.getHeight();
        int patternWidth = pattern.getWidth();
        int maxShift = patternWidth / 4;
        int[] maskRow = new int[width];
        int[] patternRow = new int[patternWidth];
        int[] row = new int[width];
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            depthMask.getPixels(maskRow, 0, width, 0, y, width, 1);
            pattern.getPixels(patternRow, 0, patternWidth, 0, y % pattern.getHeight(), patternWidth, 1);
            for (int x = 0; x < width; x++) {
                if (x < patternWidth) {
                    row[x] = patternRow[x];
                } else {
                    int c = maskRow[x];
                    int grey = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                    row[x] = row[x - patternWidth + grey * maxShift / 255];
                }
            }
            result.setPixels(row, 0, width, 0, y, width, 1);
        }
        return result;
    }

    /**
     * The stereogram is written to the app's files in the background, so no permission is needed.
     */
    private void storeStereogram(final Bitmap bitmap) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return Utils.storeBitmap(MainStereogramActivity.this, bitmap, "Stereogram",
                        Calendar.getInstance().getTimeInMillis());
            }

            @Override
            protected void onPostExecute(String path) {
                Toast.makeText(MainStereogramActivity.this, path == null ? getString(R.string.unable_to_load)
                        : getString(R.string.gen_saved, path), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}

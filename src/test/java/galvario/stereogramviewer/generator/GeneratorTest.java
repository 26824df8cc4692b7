/*
 * Drives the stereogram generator under Robolectric: the intro slides, the depth-mask and pattern
 * choosers with their download flows, and generation from a chosen mask and pattern. Each chooser
 * test clicks a button on MainStereogramActivity and builds the screen from the intent started for
 * a result. It then acts on that screen and hands the screen's result back, so the generator shows
 * the chosen file. Started download services do not run by themselves; runDownloads takes their
 * intents in batches and runs each through a real MyDownloadService. The failure tests point the
 * "stub.storage.dir" system property at a directory missing some or all files, and clear it in a
 * finally block so later tests see the default.
 */
package galvario.stereogramviewer.generator;

import galvario.stereogramviewer.AppStart;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.MainStereogramActivity;
import galvario.stereogramviewer.activities.SelectDepthMaskActivity;
import galvario.stereogramviewer.activities.SelectPatternActivity;
import galvario.stereogramviewer.activities.StereogeneratorIntroActivity;
import galvario.stereogramviewer.service.MyDownloadService;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap pixels, PNG compression and decoding real, which the pixel checks on
 * stereograms and saved masks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeneratorTest {

    /** Activities of earlier tests are never destroyed, so each test starts with no receivers. */
    @Before
    @After
    public void forgetBroadcastReceivers() throws Exception {
        // The field is private, so reflection is needed; with it null, the next
        // LocalBroadcastManager.getInstance builds a fresh manager holding no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void introPagesThroughThreeSlidesThenOpensTheGeneratorAndLaterVisitsSkipIt() throws Exception {
        // The loop below has an empty body and drains every activity the launcher has started. As
        // a result, the intent read after the click is the one the generator button started.
        Activity menu = AppStart.startLauncher();
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        menu.findViewById(R.id.btnGenerator).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        StereogeneratorIntroActivity intro = Robolectric.buildActivity(StereogeneratorIntroActivity.class, open).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // The expected slide titles come from the same string array the intro uses, indexed by
        // page.
        String[] titles = intro.getResources().getStringArray(R.array.titles);
        int[] dots = {R.id.dot1, R.id.dot2, R.id.dot3};
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Asks the pager's adapter for the page's Fragment so that its title view can be read.
            Fragment slide = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertEquals(titles[page], ((TextView) slide.getView().findViewById(R.id.tvTitle)).getText().toString());
            for (int d = 0; d < 3; d++) {
                int expected = d == page ? R.drawable.dot_active : R.drawable.dot_inactive;
                // Drawables are compared by constant state, because each getDrawable call returns
                // a separate object; only one of the three dots may show the active drawable.
                assertEquals(intro.getDrawable(expected).getConstantState(),
                        intro.findViewById(dots[d]).getBackground().getConstantState());
            }
            // Continue on the third page is expected to leave the intro, which the check after the
            // loop confirms.
            intro.findViewById(R.id.btnContinue).performClick();
            idle();
        }
        assertOpensGenerator(intro);
        // A fresh intro built after the slides were paged through must start the generator and
        // finish at once, so having seen the intro outlasts the instance.
        assertOpensGenerator(Robolectric.buildActivity(StereogeneratorIntroActivity.class).setup().get());
    }

    @Test
    public void depthMasksDownloadInBatchesOfFiveThenATappedOneReturns() {
        // Storage permission is granted up front so the download button does not stop at a
        // permission request.
        grantStorage();
        MainStereogramActivity generator = Robolectric.buildActivity(MainStereogramActivity.class).setup().get();
        SelectDepthMaskActivity masks = choose(generator, R.id.btnChooseDepthMask, SelectDepthMaskActivity.class);
        cell(masks, 0).findViewById(R.id.btnDownload).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // New intents appear only while a batch runs, so each entry after the first counts
        // services started in response to the batch before it: five rounds of five, 25 masks in
        // all.
        assertEquals(Arrays.asList(5, 5, 5, 5, 5), runDownloads());
        assertFalse(progress.isShowing());
        assertEquals(25, ((RecyclerView) masks.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        cell(masks, 0).performClick();
        // Tapping a downloaded cell finishes the screen with the first mask's file; giveBack also
        // checks that the generator's image changes.
        assertTrue(giveBack(generator, masks, R.id.imgDepthMask).endsWith("/depthmasks/1.jpg"));
    }

    @Test
    public void aFailedDepthMaskClosesTheProgressAndSaysSo() throws Exception {
        grantStorage();
        SelectDepthMaskActivity masks = Robolectric.buildActivity(SelectDepthMaskActivity.class).setup().get();
        // The property is set after the screen is built but before the click, pointing at an empty
        // directory so that the download cannot find its file.
        System.setProperty("stub.storage.dir", Files.createTempDirectory("empty").toString());
        try {
            cell(masks, 0).findViewById(R.id.btnDownload).performClick();
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            runDownloads();
        } finally {
            // Cleared in finally so a failed assertion above cannot leave later tests reading the
            // empty directory.
            System.clearProperty("stub.storage.dir");
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // On failure, the progress dialog must close and the toast shows the unable_to_load text.
        assertEquals(masks.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void depthMaskComesFromAPickedImageADrawingOrTypedText() throws Exception {
        MainStereogramActivity generator = Robolectric.buildActivity(MainStereogramActivity.class).setup().get();
        // A 40 px wide white image stands in for a drawing; its width tells it apart from the 30
        // px picked image below.
        File drawn = image(new File(generator.getCacheDir(), "drawn.png"), 40, Color.WHITE);

        SelectDepthMaskActivity masks = choose(generator, R.id.btnChooseDepthMask, SelectDepthMaskActivity.class);
        masks.findViewById(R.id.btnPickImage).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(masks).getLastRequestedPermission();
        // Without storage permission, Pick Image first asks for it with request code 124.
        assertEquals(124, ask.requestCode);
        grantStorage();
        // Only after the grant is delivered does the screen start the ACTION_PICK picker.
        masks.onRequestPermissionsResult(124, ask.requestedPermissions, new int[]{PERMISSION_GRANTED});
        Intent pick = shadowOf(masks).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker answers with the image's media store entry, which names its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentValues media = new ContentValues();
        media.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // Inserting a media entry gives a content URI whose DATA column holds a file path; a 30 px
        // gray image is then written to that path so it resolves to a real file.
        Uri entry = masks.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
        Cursor row = masks.getContentResolver().query(entry, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File picked = image(new File(row.getString(0)), 30, Color.GRAY);
        shadowOf(masks).receiveResult(pick, RESULT_OK, new Intent().setData(entry));
        assertEquals(picked.getAbsolutePath(), giveBack(generator, masks, R.id.imgDepthMask));
        // Width 30 shows the picked image itself is displayed, not the drawing.
        assertEquals(30, shown(generator, R.id.imgDepthMask).getWidth());
        // A document picker names the same entry "image:<id>": the id after the ':' finds it.
        masks = choose(generator, R.id.btnChooseDepthMask, SelectDepthMaskActivity.class);
        masks.findViewById(R.id.btnPickImage).performClick();
        pick = shadowOf(masks).getNextStartedActivityForResult().intent;
        // %3A is the URL-encoded ':', so the document id reads "image:" followed by the media
        // entry's id.
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + entry.getLastPathSegment());
        shadowOf(masks).receiveResult(pick, RESULT_OK, new Intent().setData(document));
        assertEquals(picked.getAbsolutePath(), giveBack(generator, masks, R.id.imgDepthMask));

        masks = choose(generator, R.id.btnChooseDepthMask, SelectDepthMaskActivity.class);
        masks.findViewById(R.id.btnDraw).performClick();
        Intent draw = shadowOf(masks).getNextStartedActivityForResult().intent;
        assertEquals("galvario.stereogramviewer.activities.DrawActivity", draw.getComponent().getClassName());
        // The draw screen's reply carries the drawn file's path in the "file" extra, as the other
        // choosers do.
        shadowOf(masks).receiveResult(draw, RESULT_OK, new Intent().putExtra("file", drawn.getAbsolutePath()));
        assertEquals(drawn.getAbsolutePath(), giveBack(generator, masks, R.id.imgDepthMask));
        assertEquals(40, shown(generator, R.id.imgDepthMask).getWidth());

        // With nothing typed, the text tab still saves an 800 by 400 mask that is entirely black.
        int[] untyped = savedTextMask(generator, null);
        assertEquals(800 * 400, untyped.length);
        assertTrue(Arrays.stream(untyped).allMatch(p -> p == Color.BLACK));
        int[] pixels = savedTextMask(generator, "HI");
        // With "HI" typed, the top-left pixel stays black while some pixels turn white, so the
        // text is drawn white on black.
        assertEquals(Color.BLACK, pixels[0]);
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == Color.WHITE));
    }

    /** Saves the text tab's mask, typed or not; returns the pixels of the file given back. */
    private static int[] savedTextMask(Activity generator, String typed) throws Exception {
        // Each call opens a new chooser from the generator, so the mask it saves replaces the one
        // shown before.
        SelectDepthMaskActivity masks = choose(generator, R.id.btnChooseDepthMask, SelectDepthMaskActivity.class);
        ((TabLayout) masks.findViewById(R.id.tabs)).getTabAt(1).select();
        // Lets the tab switch settle before the text field and the save button are used.
        idle();
        if (typed != null) ((TextView) masks.findViewById(R.id.etText)).setText(typed);
        masks.findViewById(R.id.fab).performClick();
        // Saving finishes asynchronously, so this polls until the screen is finishing instead of
        // checking right after the click.
        waitFor(masks::isFinishing);
        Bitmap mask = BitmapFactory.decodeStream(new FileInputStream(giveBack(generator, masks, R.id.imgDepthMask)));
        assertEquals(800, mask.getWidth());
        int[] pixels = new int[mask.getWidth() * mask.getHeight()];
        // Pixels are read row by row with the bitmap width as the stride, so index 0 is the
        // top-left pixel.
        mask.getPixels(pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        return pixels;
    }

    @Test
    public void patternsDownloadThenATappedOneReturns() {
        MainStereogramActivity generator = Robolectric.buildActivity(MainStereogramActivity.class).setup().get();
        SelectPatternActivity patterns = choose(generator, R.id.btnChoosePattern, SelectPatternActivity.class);
        cell(patterns, 0).findViewById(R.id.btnDownload).performClick();
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Unlike the depth masks, patterns arrive as a single batch of 50 services.
        assertEquals(Arrays.asList(50), runDownloads());
        assertFalse(progress.isShowing());
        assertEquals(50, ((RecyclerView) patterns.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        cell(patterns, 0).performClick();
        // The first cell now returns the first pattern file, and the generator's pattern image
        // changes.
        assertTrue(giveBack(generator, patterns, R.id.imgPattern).endsWith("/patterns/1.jpg"));
    }

    @Test
    public void aFailedPatternKeepsTheDownloadRowAndDownloadCanBeRetried() throws Exception {
        // The temporary bucket receives patterns 2 to 50 from the stub storage but not 1.jpg, so
        // exactly one of the 50 downloads has no file.
        File bucket = Files.createTempDirectory("bucket").toFile();
        new File(bucket, "patterns").mkdirs();
        for (int i = 2; i <= 50; i++)
            Files.copy(new File("stubs/storage/patterns/" + i + ".jpg").toPath(), new File(bucket, "patterns/" + i + ".jpg").toPath());
        SelectPatternActivity patterns = Robolectric.buildActivity(SelectPatternActivity.class).setup().get();
        System.setProperty("stub.storage.dir", bucket.getPath());
        try {
            cell(patterns, 0).findViewById(R.id.btnDownload).performClick();
            idle();
            runDownloads();
        } finally {
            System.clearProperty("stub.storage.dir");
        }
        // A single missing pattern is enough to close the progress dialog and show the
        // unable_to_load toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(patterns.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
        // The download row is still at position 0, so its button can be clicked again; the retry
        // runs with the property cleared and ends with all 50 patterns listed.
        cell(patterns, 0).findViewById(R.id.btnDownload).performClick();
        idle();
        runDownloads();
        assertEquals(50, ((RecyclerView) patterns.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void generateSaysWhatIsMissingThenMakesShowsAndStoresTheStereogram() throws Exception {
        MainStereogramActivity generator = Robolectric.buildActivity(MainStereogramActivity.class).setup().get();
        // Mask: black (far) left of x = 120, white (near) from there on. Pattern: 40 px of noise.
        Bitmap mask = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        for (int y = 0; y < 40; y++)
            for (int x = 120; x < 200; x++) mask.setPixel(x, y, Color.WHITE);
        Bitmap pattern = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the noise the same on every run; OR-ing 0xFF000000 makes every pixel
        // opaque, so the PNG round trip keeps its exact value.
        Random random = new Random(1);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++) pattern.setPixel(x, y, random.nextInt() | 0xFF000000);

        // With nothing chosen, generating names the missing depth mask first, and only once a mask
        // is set does it name the missing pattern.
        generator.findViewById(R.id.btnGenerate).performClick();
        assertEquals(generator.getString(R.string.gen_missing_depth_mask), ShadowToast.getTextOfLatestToast());
        // chosen skips the chooser screens and replies with the saved file directly.
        chosen(generator, R.id.btnChooseDepthMask, save(new File(generator.getCacheDir(), "mask.png"), mask));
        generator.findViewById(R.id.btnGenerate).performClick();
        assertEquals(generator.getString(R.string.gen_missing_pattern), ShadowToast.getTextOfLatestToast());
        chosen(generator, R.id.btnChoosePattern, save(new File(generator.getCacheDir(), "pattern.png"), pattern));
        generator.findViewById(R.id.btnGenerate).performClick();

        Bitmap stereogram = shown(generator, R.id.imgStereogram);
        // The stereogram takes the mask's width, 200, not the pattern's.
        assertEquals(200, stereogram.getWidth());
        boolean periodChanged = false;
        for (int y = 0; y < 40; y++) {
            // The first 40 columns copy the pattern, and since the pattern is 30 rows tall and the
            // mask 40, rows wrap with y % 30.
            for (int x = 0; x < 40; x++) assertEquals(pattern.getPixel(x, y % 30), stereogram.getPixel(x, y));
            // The uniform far part repeats at the pattern width, the near part at 40 - 40 / 4.
            for (int x = 40; x < 120; x++) assertEquals(stereogram.getPixel(x - 40, y), stereogram.getPixel(x, y));
            for (int x = 120; x < 200; x++) {
                // With 40 - 40 / 4 = 30, each near pixel equals the one 30 columns back; at x =
                // 120 that reaches into the far part at x = 90.
                assertEquals(stereogram.getPixel(x - 30, y), stereogram.getPixel(x, y));
                // At least one near pixel must differ from the one 40 columns back, so the near
                // part does not also keep repeating at the pattern width.
                periodChanged |= stereogram.getPixel(x - 40, y) != stereogram.getPixel(x, y);
            }
        }
        assertTrue(periodChanged);

        // Formatting gen_saved with an empty argument yields the text before the path, so the rest
        // of the saved toast is the stored file.
        String prefix = generator.getString(R.string.gen_saved, "");
        // Saving runs after the stereogram is shown, so this polls for the saved toast;
        // String.valueOf copes with a null toast text.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(prefix));
        File stored = new File(ShadowToast.getTextOfLatestToast().substring(prefix.length()));
        // The stored file decodes to the same 200 px width as the shown stereogram.
        assertEquals(200, BitmapFactory.decodeStream(new FileInputStream(stored)).getWidth());
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms real sleep and 100 ms of looper time, so background threads
        // and posted work both get a chance to run, about 3 s real and 30 s looper time in all.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // The final check turns a condition that never came true into a test failure rather than a
        // silent pass.
        assertTrue(done.getAsBoolean());
    }

    private static void grantStorage() {
        // Grants both storage permissions to the application, so any activity built afterwards
        // sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
    }

    private static View cell(Activity activity, int position) {
        // Idling first lets the RecyclerView lay out; findViewHolderForAdapterPosition returns
        // null for a position not yet bound, which would fail here with a NullPointerException.
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the started services through the real MyDownloadService, one batch after another. */
    private static List<Integer> runDownloads() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        List<Integer> batches = new ArrayList<>();
        // The outer loop starts a batch with whatever intent is queued; the inner loop takes every
        // other queued intent before any runs, so services started while running go into the next
        // batch.
        for (Intent next = application.getNextStartedService(); next != null; next = application.getNextStartedService()) {
            List<Intent> batch = new ArrayList<>();
            for (; next != null; next = application.getNextStartedService()) batch.add(next);
            for (Intent intent : batch) {
                // Each intent gets its own service instance, created and started with flags 0 and
                // start id 1.
                Robolectric.buildService(MyDownloadService.class, intent).create().startCommand(0, 1);
                // Idling after each start lets the work the service posts to the main thread run
                // before the next one starts.
                idle();
            }
            batches.add(batch.size());
        }
        return batches;
    }

    /** Clicks one of the generator's choose buttons and opens the screen it asks a result of. */
    private static <T extends Activity> T choose(Activity generator, int button, Class<T> screen) {
        generator.findViewById(button).performClick();
        Intent intent = shadowOf(generator).getNextStartedActivityForResult().intent;
        // Building the screen from the very intent the generator started makes the screen's
        // getIntent match the request giveBack replies to.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the finished screen's result to the generator; returns its file, which is now shown. */
    private static String giveBack(Activity generator, Activity screen, int imageView) {
        // The screen must already have finished with a result before it can be handed back.
        assertTrue(screen.isFinishing());
        Bitmap before = shown(generator, imageView);
        // receiveResult matches the screen's intent to the generator's pending request and
        // delivers the code and data to its onActivityResult.
        shadowOf(generator).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The shown bitmap object must change; before may be null when nothing was shown yet.
        assertNotEquals(before, shown(generator, imageView));
        return shadowOf(screen).getResultIntent().getStringExtra("file");
    }

    /** Returns a file to the generator as the screen behind the button would. */
    private static void chosen(Activity generator, int button, File file) {
        generator.findViewById(button).performClick();
        Intent request = shadowOf(generator).getNextStartedActivityForResult().intent;
        // Replies RESULT_OK with the file's path in the "file" extra, the same form the chooser
        // screens return.
        shadowOf(generator).receiveResult(request, RESULT_OK, new Intent().putExtra("file", file.getPath()));
    }

    private static Bitmap shown(Activity activity, int imageView) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(imageView)).getDrawable();
        // The cast assumes the image view holds a BitmapDrawable; null is returned when it shows
        // nothing.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static File image(File file, int width, int color) throws Exception {
        // The height is always 20, so the tests tell these images apart by width.
        Bitmap bitmap = Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(file, bitmap);
    }

    private static File save(File file, Bitmap bitmap) throws Exception {
        // Creates any missing parent directories before writing; PNG is lossless, so the quality
        // argument leaves the pixels unchanged.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void assertOpensGenerator(Activity intro) {
        assertEquals(MainStereogramActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro must also finish, not only start the generator.
        assertTrue(intro.isFinishing());
    }
}

/*
 * Robolectric tests of the gallery grid, the full-view pager and the Load-more flow, driven
 * through the shared Viewer steps. Each test opens the gallery from the menu, reads rows of the
 * laid-out grid, taps thumbnails into FullViewActivity and pages through it. Load more runs every
 * download service the tap started, one after another on the test thread. Tests then check files,
 * grid size, broadcasts, prefs, dialog and toast. tearDown clears the storage-dir property and
 * test purchases so one test's setup does not carry into the next.
 */
package galvario.stereogramviewer.viewer;

import galvario.generalutils.purchase.utils.IabHelper;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.FullViewActivity;
import galvario.stereogramviewer.activities.GalleryActivity;
import galvario.stereogramviewer.service.MyDownloadService;
import galvario.stereogramviewer.utils.Constants;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static galvario.stereogramviewer.viewer.Viewer.app;
import static galvario.stereogramviewer.viewer.Viewer.grid;
import static galvario.stereogramviewer.viewer.Viewer.idle;
import static galvario.stereogramviewer.viewer.Viewer.loadMore;
import static galvario.stereogramviewer.viewer.Viewer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Runs after each test: the second test sets both the storage-dir property and the remove_ads
     * purchase, and later tests expect neither.
     */
    @After
    public void tearDown() {
        System.clearProperty("stub.storage.dir");
        IabHelper.clearPurchasesForTest();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so this throws
     * there; grid() lays the screen out first.
     */
    private static View row(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Signs out first so Load more must sign in anonymously, which the check on getCurrentUser
     * after loadMore confirms.
     */
    @Test
    public void loadMoreAfterTheVideoSignsInAndDownloadsTheBatch() throws Exception {
        Viewer.signOut();
        GalleryActivity gallery = Viewer.openGallery();
        RecyclerView grid = grid(gallery);
        // Four shipped images at positions 0..3, so the Load-more row sits at position 4.
        assertEquals(4 + 1, grid.getAdapter().getItemCount()); // 17..20 and the Load-more row
        TextView loadMoreRow = row(grid, 4).findViewById(R.id.tvLoadMore);
        // With nothing purchased the row asks for the video, unlike the remove_ads test below.
        assertEquals(gallery.getString(R.string.loadMoreWithVideo), loadMoreRow.getText().toString());
        // 17..20 are the samples the app ships: the second opens the full view on 18.jpg
        assertTrue(Viewer.loads(row(grid, 0).findViewById(R.id.thumb)));
        row(grid, 1).findViewById(R.id.thumb).performClick();
        // The thumbnail tap only queues an intent; open builds FullViewActivity from it and lays
        // it out.
        FullViewActivity full = open(FullViewActivity.class, shadowOf(app()).getNextStartedActivity());
        assertEquals("18.jpg", shown(full, 1));
        assertTrue(Viewer.loads(page(full, 1).getView().findViewById(R.id.imgStereogram)));
        ViewPager pager = full.findViewById(R.id.viewPager);
        // Each page switch is followed by idle so the main looper runs posted work before the
        // page's arguments are read.
        pager.setCurrentItem(0);
        idle(100);
        assertEquals("17.jpg", shown(full, 0));
        pager.setCurrentItem(2);
        idle(100);
        assertEquals("19.jpg", shown(full, 2));

        loadMore(gallery);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The batch after 20 runs 21 through 28, eight files in the app's files dir.
        for (int i = 21; i <= 28; i++) assertTrue(new File(gallery.getFilesDir(), i + ".jpg").exists());
        grid = grid(gallery);
        // Twelve images, so the status row is now at position 12.
        assertEquals(12 + 1, grid.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 28 is the remote total: the row says all are in
        assertEquals(View.VISIBLE, row(grid, 12).findViewById(R.id.tvAllLoaded).getVisibility());
        assertEquals(View.GONE, row(grid, 12).findViewById(R.id.tvLoadMore).getVisibility());
    }

    @Test
    public void withAdsRemovedLoadMoreStartsAtOnceAndAMissingFileEndsAsDownloadError() throws Exception {
        IabHelper.setPurchasedForTest("remove_ads");
        System.setProperty("stub.storage.dir", Files.createTempDirectory("empty").toString());
        List<String> heard = new ArrayList<>();
        // Records the action of every broadcast MyDownloadService's filter matches.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, MyDownloadService.getIntentFilter());
        GalleryActivity gallery = Viewer.openGallery();
        RecyclerView grid = grid(gallery);
        assertEquals(gallery.getString(R.string.loadMore),
                ((TextView) row(grid, 4).findViewById(R.id.tvLoadMore)).getText().toString());

        loadMore(gallery);
        // Eight broadcasts, one for each of 21..28, and none of them a completion.
        assertEquals(8, heard.size());
        assertFalse(heard.contains("download_completed"));
        assertFalse(new File(gallery.getFilesDir(), "21.jpg").exists());
        // Nothing was added: the grid keeps 4 images plus the row, and the last downloaded number
        // stays at 20.
        assertEquals(4 + 1, grid(gallery).getAdapter().getItemCount());
        assertEquals(20, gallery.getUtils().getReadPref().getIntValue(Constants.LAST_IMAGE_DOWNLOADED));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(gallery.getString(R.string.unable_to_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedThumbnailOpensThatImageAndPagesThroughTheGallery() throws Exception {
        GalleryActivity gallery = Viewer.openGallery();
        loadMore(gallery);
        RecyclerView grid = grid(gallery);
        // Rows 0..3 are 17..20, so row 5 is the second of the new batch, 22.jpg.
        row(grid, 5).findViewById(R.id.thumb).performClick(); // 22.jpg
        FullViewActivity full = open(FullViewActivity.class, shadowOf(app()).getNextStartedActivity());
        ViewPager pager = full.findViewById(R.id.viewPager);
        // The pager opens at the tapped position.
        assertEquals(5, pager.getCurrentItem());
        assertEquals("22.jpg", shown(full, 5));
        pager.setCurrentItem(6);
        idle(100);
        assertEquals("23.jpg", shown(full, 6));
        pager.setCurrentItem(12);
        idle(100);
        // Position 12 is one past the last image: its page has no name and shows the end text
        // instead.
        assertNull(shown(full, 12));
        assertEquals(View.VISIBLE, page(full, 12).getView().findViewById(R.id.tvEnd).getVisibility());

        // Help: the GIF, then the button again
        View help = full.findViewById(R.id.btnHelp);
        // Help hides its button while the GIF plays and brings it back once GIF_TIME has passed.
        help.performClick();
        idle(1000);
        assertTrue(Viewer.playsGif(full.findViewById(R.id.imgHowTo)));
        assertEquals(View.GONE, help.getVisibility());
        idle(Constants.GIF_TIME);
        assertEquals(View.GONE, full.findViewById(R.id.imgHowTo).getVisibility());
        assertEquals(View.VISIBLE, help.getVisibility());
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this gives
     * null for a page not yet created.
     */
    private static Fragment page(FullViewActivity full, int position) {
        return full.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /**
     * Reads the file name the page was given; null for the end page, which gets none.
     */
    private static String shown(FullViewActivity full, int position) {
        return page(full, position).getArguments().getString("name");
    }
}

/*
 * Robolectric tests of the launcher menu: first launch with and without a remote config file, the
 * how-to-see tutorial and its result, and the share and more-apps intents. AppStart.startLauncher
 * starts MainActivity, and shadowOf(app()) gives back what it started in turn. Prefs are read
 * through MainActivity's Utils to check what was stored. tearDown clears the remote config
 * property so later tests read the default file.
 */
package galvario.stereogramviewer.viewer;

import galvario.generalutils.Utils;
import galvario.stereogramviewer.AppStart;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.activities.GalleryActivity;
import galvario.stereogramviewer.activities.HowToSeeActivity;
import galvario.stereogramviewer.activities.MainActivity;
import galvario.stereogramviewer.utils.Constants;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static galvario.stereogramviewer.viewer.Viewer.app;
import static galvario.stereogramviewer.viewer.Viewer.click;
import static galvario.stereogramviewer.viewer.Viewer.idle;
import static galvario.stereogramviewer.viewer.Viewer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void tearDown() {
        // The second test points the property at a missing file; left set, every later launch
        // would fail its fetch.
        System.clearProperty("stub.remoteconfig.file");
    }

    /**
     * Throws ClassCastException if the launcher is not a MainActivity.
     */
    private static Utils utils(Activity activity) {
        return ((MainActivity) activity).getUtils();
    }

    @Test
    public void firstLaunchTakesTheTotalFromRemoteConfigAndOpensHowToSee() throws Exception {
        // TOTAL_IMAGES is static; zeroing it first means the 28 below can only come from remote
        // config.
        Constants.TOTAL_IMAGES = 0;
        Activity main = AppStart.startLauncher();
        // The splash is gone and the gallery button is fully opaque once loading is done.
        assertEquals(View.GONE, main.findViewById(R.id.layoutSplash).getVisibility());
        assertEquals(1f, main.findViewById(R.id.btnGallery).getAlpha(), 0f);
        assertEquals(28, Constants.TOTAL_IMAGES);
        assertEquals(28, utils(main).getReadPref().getIntValue(Constants.TOTAL_IMAGE_TO_DOWNLOAD));
        // A first launch starts the tutorial by itself.
        Intent howTo = shadowOf(app()).getNextStartedActivity();
        assertEquals(HowToSeeActivity.class.getName(), howTo.getComponent().getClassName());
        open(HowToSeeActivity.class, howTo);
        // the billing inventory owns nothing
        assertTrue(utils(main).getReadPref().keyExixst(Constants.ADS_REMOVED));
        assertFalse(utils(main).getReadPref().getBooleanValue(Constants.ADS_REMOVED));
        assertTrue(utils(main).getReadPref().keyExixst(Constants.GENERATOR_UNLOCKED));
        assertFalse(utils(main).getReadPref().getBooleanValue(Constants.GENERATOR_UNLOCKED));
        // With nothing to buy, the purchase attempt ends in the failure toast.
        click(main, R.id.btnRemoveAds);
        assertEquals(main.getString(R.string.purchaseFailed), ShadowToast.getTextOfLatestToast());

        // the next start shows the menu only
        AppStart.startLauncher();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void withoutRemoteConfigTheMenuStillOpensOnceAndStoresNoTotal() throws Exception {
        // A path that does not exist makes the remote config fetch fail.
        System.setProperty("stub.remoteconfig.file", "no/such/file.properties");
        Activity main = AppStart.startLauncher();
        assertEquals(View.GONE, main.findViewById(R.id.layoutSplash).getVisibility());
        // A failed fetch stores no total, yet the tutorial still starts, and only once.
        assertFalse(utils(main).getReadPref().keyExixst(Constants.TOTAL_IMAGE_TO_DOWNLOAD));
        assertEquals(HowToSeeActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void howToSeePlaysHelpAgainAndTheFirstTutorialEndsInTheGallery() throws Exception {
        MainActivity main = (MainActivity) AppStart.startLauncher();
        // The tutorial is started for a result with request code 20; that result is fed back by
        // hand below.
        ShadowActivity.IntentForResult howTo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, howTo.requestCode);
        HowToSeeActivity tutorial = open(HowToSeeActivity.class, howTo.intent);
        View gif = tutorial.findViewById(R.id.imgHowTo);
        View help = tutorial.findViewById(R.id.btnHelp);
        // the "hold the phone" picture has faded out: the GIF plays
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertTrue(Viewer.playsGif(gif));
        // After GIF_TIME the help button shows and OK is fully opaque.
        idle(Constants.GIF_TIME);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(1f, tutorial.findViewById(R.id.btnOK).getAlpha(), 0f);
        click(tutorial, R.id.btnHelp);
        idle(1000);
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(Viewer.playsGif(gif));
        idle(Constants.GIF_TIME);
        assertEquals(View.VISIBLE, help.getVisibility());

        // OK finishes with RESULT_OK; handing that result back to the menu opens the gallery.
        click(tutorial, R.id.btnOK);
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        shadowOf(main).receiveResult(howTo.intent, Activity.RESULT_OK, null);
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // later, from the menu: Skip closes it without opening the gallery
        HowToSeeActivity again = open(HowToSeeActivity.class, click(main, R.id.btnTutorial));
        click(again, R.id.btnSkip);
        assertTrue(again.isFinishing());
        // Skip finishes with RESULT_CANCELED, and no gallery follows.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void shareOffersTheStoreLinkAndMoreAppsFallsBackToTheWebPage() throws Exception {
        // startMenu forgets the first-launch tutorial, so each click below returns only the intent
        // it caused.
        MainActivity main = Viewer.startMenu();
        Intent chooser = click(main, R.id.btnShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.shareVia), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("play.google.com/store/apps/details?id=galvario.stereogramviewer"));

        // By default More apps asks for a market: link.
        assertEquals("market", click(main, R.id.btnMoreApps).getData().getScheme());

        // no store app: the developer's page on the web
        Uri web = Uri.parse("http://play.google.com/store/apps/developer?id=Sample%20Developer");
        // Only the web URI resolves, to a made-up browser; checkActivities(true) makes starts that
        // resolve to no activity throw ActivityNotFoundException, so the market link fails and the
        // app falls back to the web page.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app()).checkActivities(true);
        assertEquals(web, click(main, R.id.btnMoreApps).getData());
    }
}

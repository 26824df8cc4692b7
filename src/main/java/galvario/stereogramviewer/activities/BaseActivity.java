/*
 * Base activity for the app's screens. On creation, when no LAST_IMAGE_DOWNLOADED entry exists
 * yet, it saves DEFAULT_IMAGES under that key and copies four bundled raw images into private app
 * storage. It then caches the application object. A Utils instance is created lazily with ad
 * display turned on, and it backs the preference reads and the store helper. The fragment helpers
 * swap whatever sits in the R.id.content container. Subclasses call super.onCreate first, so the
 * seeded counter and files exist before they read them, as GalleryActivity does.
 */
package galvario.stereogramviewer.activities;

import galvario.generalutils.Utils;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.application.StereogramApp;
import galvario.stereogramviewer.utils.Constants;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseActivity extends AppCompatActivity {

    StereogramApp app;
    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The counter is saved before the copies run. On every later creation the key exists, so
        // this block is skipped even if a copy failed.
        if (!getUtils().getReadPref().keyExixst(Constants.LAST_IMAGE_DOWNLOADED)) {
            getUtils().getSavedPref().saveInt(Constants.LAST_IMAGE_DOWNLOADED, Constants.DEFAULT_IMAGES);
            // The gallery lists 17.jpg to 20.jpg from the start: the app ships them as samples.
            int[] samples = {R.raw.sample_17, R.raw.sample_18, R.raw.sample_19, R.raw.sample_20};
            for (int i = 0; i < samples.length; i++)
                storeSample(samples[i], (17 + i) + ".jpg");
        }
        // The cast requires the manifest's Application class to be StereogramApp, otherwise it
        // throws ClassCastException.
        app = (StereogramApp) getApplicationContext();
    }

    /**
     * Copies a raw resource into the app's files under that name.
     */
    private void storeSample(int rawId, String name) {
        // Try-with-resources closes both streams even when a read or write fails. A failure is
        // only logged, which can leave a partial file under that name.
        try (InputStream in = getResources().openRawResource(rawId);
             OutputStream out = openFileOutput(name, MODE_PRIVATE)) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each pass copies up to 4096
            // bytes.
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public StereogramApp getApp() {
        return app;
    }

    /**
     * Built on first use, so onCreate can read preferences before anything else is set up;
     * setDisplayAds(true) is applied once, at creation.
     */
    public Utils getUtils() {
        if (utils == null) {
            utils = new Utils(this);
            utils.setDisplayAds(true);
            return utils;
        } else {
            return utils;
        }
    }

    public boolean isAdsRemoved() {
        return getUtils().getReadPref().getBooleanValue(Constants.ADS_REMOVED);
    }

    public void openAppInStore() {
        getUtils().openAppInStore();
    }

    /*
     *	Gets fragment which is attached to this activity
     */
    public Fragment getAttachedFragment() {
        // Returns null when no fragment is in the content container.
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /*
     *	Replaces the current fragment with provided fragment
     *	@param fragment new fragment to replace current one
     */
    public void replaceFragment(Fragment fragment, boolean isBack) {
        // The pop is queued before the replace transaction, so the fragment manager runs it first
        // and the new fragment is not itself added to the back stack.
        if (isBack) {
            getSupportFragmentManager().popBackStack();
        }

        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a change made then
        // can be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();

    }

    /**
     * Returns the activity itself; GalleryActivity passes it to the rewarded-ad lifecycle calls.
     */
    public Context getContext() {
        return this;
    }
}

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

public class BaseActivity extends AppCompatActivity {

    StereogramApp app;
    Utils utils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first launch, seed LAST_IMAGE_DOWNLOADED with DEFAULT_IMAGES so later reads always
        // find a value. This runs before app is assigned, so getUtils() must not rely on app.
        if (!getUtils().getReadPref().keyExixst(Constants.LAST_IMAGE_DOWNLOADED))
            getUtils().getSavedPref().saveInt(Constants.LAST_IMAGE_DOWNLOADED, Constants.DEFAULT_IMAGES);
        app = (StereogramApp) getApplicationContext();
    }

    public StereogramApp getApp() {
        return app;
    }

    /**
     * Created lazily, once per activity, with ads enabled. Later calls return the same instance.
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
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /*
     *	Replaces the current fragment with provided fragment
     *	@param fragment new fragment to replace current one
     */
    public void replaceFragment(Fragment fragment, boolean isBack) {
        // With isBack the top back-stack entry is popped first. The replacement itself is never
        // added to the back stack.
        if (isBack) {
            getSupportFragmentManager().popBackStack();
        }

        // commitAllowingStateLoss lets this run after state is saved, but the change can be lost
        // if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, fragment)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitAllowingStateLoss();

    }

    public Context getContext() {
        return this;
    }
}

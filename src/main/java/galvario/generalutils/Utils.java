package galvario.generalutils;

import galvario.stereogramviewer.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Helpers shared by the app's activities: saved preferences, toasts, the ad spinner, the store
 * page, the exit question and the update check. One instance per activity.
 */
public class Utils {

    /** One preference store for the whole app, whichever activity opens it. */
    private static final String PREF_NAME = "galvario_generalutils";
    /** Remote config key holding the versionCode of the latest published version. */
    private static final String KEY_LATEST_VERSION_CODE = "latest_version_code";

    private final Activity activity;
    private final SharedPreferences preferences;
    private final ReadPref readPref;
    private final SavedPref savedPref;
    private boolean displayAds;
    private View progressView;
    private AlertDialog updateDialog;

    public Utils(Activity activity) {
        this.activity = activity;
        preferences = activity.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        readPref = new ReadPref(preferences);
        savedPref = new SavedPref(preferences);
    }

    public ReadPref getReadPref() {
        return readPref;
    }

    public SavedPref getSavedPref() {
        return savedPref;
    }

    /** Without ads no ad loads, so showProgressBar has nothing to wait for and shows nothing. */
    public void setDisplayAds(boolean displayAds) {
        this.displayAds = displayAds;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastCentre(String message) {
        Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** A spinner over the whole activity that also takes its touches until hideProgressBar. */
    public void showProgressBar() {
        if (!displayAds || progressView != null) return;
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(96, 0, 0, 0));
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = overlay;
    }

    public void hideProgressBar() {
        if (progressView == null) return;
        ((ViewGroup) progressView.getParent()).removeView(progressView);
        progressView = null;
    }

    /** This app's page in the store app, or on the store's web site when no store app is there. */
    public void openAppInStore() {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /** Asks before leaving: yes finishes the activity, no keeps it. */
    public void showExitApp(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.generalutils_exit_message)
                .setPositiveButton(R.string.generalutils_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.generalutils_no, null)
                .show();
    }

    /**
     * Fetches the latest published versionCode from remote config and, when the installed one is
     * older, offers the update through openAppInStore. A failed fetch offers nothing.
     */
    public void checkAppVersion() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(0).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                remoteConfig.activateFetched();
                if (remoteConfig.getLong(KEY_LATEST_VERSION_CODE) > getInstalledVersionCode()) offerUpdate();
            }
        });
    }

    private long getInstalledVersionCode() {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return Long.MAX_VALUE;
        }
    }

    private void offerUpdate() {
        if (activity.isFinishing() || (updateDialog != null && updateDialog.isShowing())) return;
        updateDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.generalutils_update_message)
                .setPositiveButton(R.string.generalutils_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppInStore();
                    }
                })
                .setNegativeButton(R.string.generalutils_later, null)
                .show();
    }

    public boolean appInstalledOrNot(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The view as drawn now, over its background or white; null while it has no size. */
    public Bitmap getBitmapFromView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getBackground() == null) canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /** Reads the store; a missing key reads false or 0. */
    public static class ReadPref {
        private final SharedPreferences preferences;

        ReadPref(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public boolean keyExixst(String key) {
            return preferences.contains(key);
        }

        public boolean getBooleanValue(String key) {
            return preferences.getBoolean(key, false);
        }

        public int getIntValue(String key) {
            return preferences.getInt(key, 0);
        }

        /** Reads a value written by SavedPref.saveFloat. */
        public double getDoubleValue(String key) {
            return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(0)));
        }
    }

    /** Writes to the store. */
    public static class SavedPref {
        private final SharedPreferences preferences;

        SavedPref(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public void saveInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public void saveBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        /** Keeps the double exactly (as its bits), so getDoubleValue reads back the same value. */
        public void saveFloat(String key, double value) {
            preferences.edit().putLong(key, Double.doubleToLongBits(value)).apply();
        }
    }
}

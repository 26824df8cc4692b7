/*
 * Shared base for the quiz screens. It builds one Utils helper on first use, and every preference
 * read and write below goes through it. setDefaults copies the stored counts, lock flags, coin
 * total and best scores into the static fields of Constants and QuizApp, so screens that read
 * those fields depend on it having run. saveTotalCoins writes the coin total back later. One error
 * dialog is reused and reset when it is dismissed.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.generalutils.Utils;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;

public class BaseActivity extends AppCompatActivity {

    private static String TAG = BaseActivity.class.getSimpleName();

    static final int RC_REQUEST = 10001;

    Utils utils;
    AlertDialog alertDialogError;

    /**
     * Pads to at least two digits: 7 gives "07", while 123 stays "123".
     */
    public static String getRounded(int value) {
        return new DecimalFormat("00").format(value);
    }

    /**
     * Formats with two decimals in the default locale, so 3.14159 gives "3.14", or "3,14" where
     * the locale uses a comma.
     */
    public static String getRounded(Double value) {
        return String.format("%.2f", value);
    }

    public static String getRounded(Float value) {
        return String.format("%.2f", value);
    }


    /**
     * The first call creates the helper and turns ads on. Later calls return the same instance, so
     * settings made on it persist for the activity.
     */
    public Utils getUtils() {
        if (utils == null) {
            utils = new Utils(this);
            utils.setDisplayAds(true);
        }
        return utils;
    }

    /**
     * Inserts the bitmap into the device image store, titled with the current time in
     * milliseconds, and returns the resulting URI. Any exception on the way gives null.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, String.valueOf(System.currentTimeMillis()), null);
            return Uri.parse(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For each of the three counts, a stored value replaces the default in Constants. When none is
     * stored, the current default is written so later runs find it. The two lock flags change only
     * when a stored value exists. Coins and the three best scores are always read, taking whatever
     * the preference helper returns for keys that are absent.
     */
    public void setDefaults() {
        if (getUtils().getReadPref().keyExixst(Constants.KEY_SKIP_COUNT)) {
            Constants.DEFAULT_SKIP_COUNTS = getUtils().getReadPref().getIntValue(Constants.KEY_SKIP_COUNT);
        } else {
            getUtils().getSavedPref().saveInt(Constants.KEY_SKIP_COUNT, Constants.DEFAULT_SKIP_COUNTS);
        }

        if (getUtils().getReadPref().keyExixst(Constants.KEY_FREEZE_COUNT)) {
            Constants.DEFAULT_FREEZE_COUNTS = getUtils().getReadPref().getIntValue(Constants.KEY_FREEZE_COUNT);
        } else {
            getUtils().getSavedPref().saveInt(Constants.KEY_FREEZE_COUNT, Constants.DEFAULT_FREEZE_COUNTS);
        }

        if (getUtils().getReadPref().keyExixst(Constants.KEY_PRACTICE_COUNT)) {
            Constants.DEFAULT_PRACTICE_COUNTS = getUtils().getReadPref().getIntValue(Constants.KEY_PRACTICE_COUNT);
        } else {
            getUtils().getSavedPref().saveInt(Constants.KEY_PRACTICE_COUNT, Constants.DEFAULT_PRACTICE_COUNTS);
        }

        if (getUtils().getReadPref().keyExixst(Constants.KEY_NORMAL_MODE_LOCKED)) {
            Constants.NORMAL_MODE_LOCKED = getUtils().getReadPref().getBooleanValue(Constants.KEY_NORMAL_MODE_LOCKED);
        }
        if (getUtils().getReadPref().keyExixst(Constants.KEY_HARD_MODE_LOCKED)) {
            Constants.HARD_MODE_LOCKED = getUtils().getReadPref().getBooleanValue(Constants.KEY_HARD_MODE_LOCKED);
        }
        QuizApp.totaltCoins = getUtils().getReadPref().getIntValue(Constants.KEY_COIN_COUNT);
        QuizApp.bestScoreEasy = getUtils().getReadPref().getDoubleValue(Constants.KEY_BEST_SCORE_EASY);
        QuizApp.bestScoreNormal = getUtils().getReadPref().getDoubleValue(Constants.KEY_BEST_SCORE_NORMAL);
        QuizApp.bestScoreHard = getUtils().getReadPref().getDoubleValue(Constants.KEY_BEST_SCORE_HARD);
    }

    /**
     * The write is posted to the current thread's looper, so it runs after the current message,
     * not inline.
     */
    public void saveTotalCoins() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                getUtils().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, QuizApp.totaltCoins);
            }
        });
    }

    /**
     * Reads the ads-removed key from the stereogram viewer's Constants, not from the quiz
     * Constants.
     */
    public boolean isAdsRemoved() {
        return getUtils().getReadPref().getBooleanValue(galvario.stereogramviewer.utils.Constants.ADS_REMOVED);
    }

    //MessageDialog
    public void showError(String msg) {
        // Keeps at most one error dialog in the field. If one already exists, only its message
        // text is replaced. After dismissal the field is null, so the next call builds a new
        // dialog. Any exception, for example a missing message view, is swallowed and nothing is
        // shown.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.layout_dialog_box, null);
            builder.setView(view);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(msg);

            if (alertDialogError == null) {
                alertDialogError = builder.create();
            } else {
                ((TextView) alertDialogError.findViewById(R.id.tvMessage)).setText(msg);
            }
            // Clearing the field on dismiss makes the next showError create a dialog from a fresh
            // layout.
            alertDialogError.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogError = null;
                }
            });
            alertDialogError.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * The View parameter fits the signature of a layout onClick handler. The method does nothing
     * when no dialog exists.
     */
    public void dismissErrorDialog(View view) {
        if (alertDialogError != null) {
            alertDialogError.dismiss();
        }
    }

    /**
     * Returns the activity itself, so anonymous inner classes can get a Context without qualifying
     * this.
     */
    public Context getContext() {
        return this;
    }
}

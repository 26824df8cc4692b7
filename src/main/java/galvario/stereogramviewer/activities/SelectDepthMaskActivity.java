/*
 * Lets the user pick a depth mask image and hands its file path back to the caller as the "file"
 * extra of a RESULT_OK intent. The path can come from the image page, which downloads masks in
 * batches of five; from the text page, whose bitmap is saved to storage; or from results for
 * request codes 1 and 2. Batch downloads are started by startDownloading and moved along by local
 * "download_completed" and "download_error" broadcasts. These broadcasts update two shared
 * counters, a progress dialog and, once every image is in, a saved preference. Storage permission
 * results re-enter setResult or startDownloading through request codes 123 and 125.
 */
package galvario.stereogramviewer.activities;

import galvario.generalutils.utils.NetworkUtils;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.fragments.DepthMaskImageFragment;
import galvario.stereogramviewer.fragments.DepthMaskTextFragment;
import galvario.stereogramviewer.service.MyDownloadService;
import galvario.stereogramviewer.utils.Constants;
import galvario.stereogramviewer.utils.PermissionUtility;
import galvario.stereogramviewer.utils.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;

/**
 * The text fragment pushes its rendered bitmap through onResultTextBitmap, and the floating button
 * later saves whatever bitmap was pushed last.
 */
public class SelectDepthMaskActivity extends BaseActivity implements DepthMaskTextFragment.OnFragmentInteractionListener {
    AdView mAdView;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    FloatingActionButton fab;
    private BroadcastReceiver mBroadcastReceiver;
    private ProgressDialog mProgressDialog;
    /**
     * Counts every image received since the activity was created. It sets the progress bar and the
     * range of the next batch, which starts at this count plus one.
     */
    int totalImagesDownloaded = 0;
    /**
     * Counts images within the current batch only. It goes back to 0 each time it reaches five and
     * the next batch is requested.
     */
    int imagesDownloaded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_depth_mask);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // The two listeners keep the tabs and the pager in step in both directions, whether the
        // user swipes or taps a tab.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save the image text
                setResult(null, null);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the downloaded-image page, which has no save button. Only the text
                // page shows the floating button.
                if (position == 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Create broadcast receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "download_completed": {
                        // Both counters rise together. Example: after the fifth image of the first
                        // batch, imagesDownloaded is 5 and the total is 5, so the batch counter
                        // resets and the next batch requests images 6 to 10.
                        totalImagesDownloaded++;
                        imagesDownloaded++;
                        // The first branch needs both a full batch and a total short of the
                        // constant. When the last image lands exactly on a batch boundary, the
                        // first test fails and the else-if finishes the download.
                        if (imagesDownloaded == 5 && totalImagesDownloaded != Constants.TOTAL_DEPTHMASK_IMAGES) {
                            imagesDownloaded = 0;
                            startDownloading();
                        } else if (totalImagesDownloaded == Constants.TOTAL_DEPTHMASK_IMAGES) {
                            // The saved flag is set only when the total equals the constant
                            // exactly, never on an error.
                            getUtils().getSavedPref().saveBoolean(Constants.DEPTH_MASKS_LOADED, true);
                            hideProgressDialog();
                            setAdapter();
                        }

                        // The progress bar is updated even after the dialog may have been
                        // dismissed above. The null check only guards the case where no dialog was
                        // ever created.
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(totalImagesDownloaded);
                        }
                    }
                    break;
                    case "download_error": {
                        // The counters are left as they are, so a later startDownloading call
                        // resumes from the image after the last one received.
                        hideProgressDialog();
                        Toast.makeText(SelectDepthMaskActivity.this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        };

        setAds();
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The ad view stays hidden until an ad loads. isAdsRemoved is checked again at load time, so
     * an ad that arrives after removal stays hidden.
     */
    public void setAds() {
        mAdView = findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);
        if (!isAdsRemoved()) {
            mAdView.loadAd(getUtils().getAdRequest());
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(isAdsRemoved() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The maximum is the full image count. The dialog cannot be cancelled, so it stays until every
     * image has arrived or one has failed.
     */
    public void showProgressDialog(String progressMessage) {
        // Instantiate progress dialog
        mProgressDialog = new ProgressDialog(SelectDepthMaskActivity.this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(Constants.TOTAL_DEPTHMASK_IMAGES);
        mProgressDialog.setMessage(progressMessage);
        mProgressDialog.setCancelable(false);
        // Show progress dialog
        mProgressDialog.show();
        // The bar shows 1 before any image has arrived. The receiver replaces it with the real
        // total on each completion.
        mProgressDialog.setProgress(1);
    }

    String name;
    Bitmap textBitmap;

    /**
     * This overload takes two Strings and is distinct from Activity.setResult(int, Intent). The
     * name is kept in a field so that request code 123 can call back with the same name.
     */
    public void setResult(String fileName, final String name) {
        this.name = name;
        if (fileName == null) {
            // When this check returns false, nothing is saved here. A grant for request code 123
            // calls this method again with the stored name.
            if (PermissionUtility.checkPermissionStorage(this, false)) {
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        // Writing the bitmap runs off the main thread. The returned object is cast
                        // to the String path in onPostExecute.
                        return Utils.storeBitmap(SelectDepthMaskActivity.this, textBitmap, "DepthMask", name);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("file", (String) o);
                        // This calls Activity's own setResult(int, Intent), not the two-String
                        // overload above.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }
                }.execute();
            }
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("file", fileName);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onResultTextBitmap(Bitmap textBitmap) {
        this.textBitmap = textBitmap;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 retries saving the text bitmap and code 125 restarts downloading. Both run only
        // when the first two results are granted. Code 124 is forwarded to the image fragment, and
        // only while page 0 is showing.
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    setResult(null, name);
                }
            }
            break;
            case 125: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    startDownloading();
                }
            }
            break;
            case 124: {
                if (mViewPager.getCurrentItem() == 0) {
                    if (depthMaskImageFragment != null) {
                        depthMaskImageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
            break;
        }
    }

    /**
     * Created in the adapter's constructor and kept here, so the activity can call
     * startDownloading, showDepthMasks and the permission callback on the page 0 fragment.
     */
    DepthMaskImageFragment depthMaskImageFragment;

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // getItem returns this one instance for page 0 and builds a new text fragment on each
            // call for page 1.
            depthMaskImageFragment = DepthMaskImageFragment.newInstance("", "");
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return depthMaskImageFragment;
            } else {
                return DepthMaskTextFragment.newInstance("", "");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Any exception, for example from null data or a null path, is
        // swallowed and the activity stays open.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // When the resolved file does not exist, control falls through to the
                // request-code-2 test, which is false, so nothing is returned.
                if (requestCode == 1) {
                    String path = getFilePathFromUri(data.getData());
                    File f = new File(path);
                    if (f.exists()) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("file", f.getAbsolutePath());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        return;
                    }
                }
                if (requestCode == 2) {
                    Intent resultIntent = new Intent();
                    // The "file" extra from the other activity is passed on unchanged.
                    resultIntent.putExtra("file", data.getStringExtra("file"));
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Tries two media-store lookups by _id and falls back to uri.getPath() when both fail.
     * Example: a last segment "image:42" first queries id "image", finds no row, then queries id
     * "42" and returns its DATA column.
     */
    private String getFilePathFromUri(Uri uri) {
        if (uri == null)
            return null;
        try {
            String segmentId = uri.getLastPathSegment();
            segmentId = segmentId.split(":")[0];
            String[] proj = {MediaStore.Images.Media.DATA};
            Uri newUri = getMediaContentUri();
            // With no ':' the first split gives the whole segment, so this query uses it as the
            // id. With no row it goes on to the id after the ':'.
            Cursor cursor = getContentResolver().query(newUri, proj, "_id=?",
                    new String[]{segmentId}, null);
            // A matching row yields the DATA column path, and the cursor is closed before
            // returning.
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                return path;
            } else
                cursor.close();
        } catch (Exception e) {
        }
        // Fall back to the id after the ":" separator
        try {
            String segmentId = uri.getLastPathSegment();
            // With no ':' in the segment, index 1 throws. The catch below then leads to
            // uri.getPath().
            segmentId = segmentId.split(":")[1];
            String[] proj = {MediaStore.Images.Media.DATA};
            Uri newUri = getMediaContentUri();
            // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
            // here.
            Cursor cursor = managedQuery(newUri, proj, "_id=?",
                    new String[]{segmentId}, null);
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(proj[0]));
            } else
                return uri.getPath();
        } catch (Exception e) {
        }
        return uri.getPath();
    }

    /**
     * Uses the external images table while external storage is mounted and the internal table
     * otherwise.
     */
    private Uri getMediaContentUri() {
        String status = Environment.getExternalStorageState();
        if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            return MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, then the item is still passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the next batch from total plus one to total plus five. Example: after 10 images it
     * asks for 11 to 15. It does nothing unless the network is up, storage permission is held,
     * page 0 is showing and the fragment exists.
     */
    public void startDownloading() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            return;
        }
        // When permission is missing, nothing starts here. A grant for request code 125 calls this
        // method again.
        if (PermissionUtility.checkPermissionStorage(this, true)) {
            // Download the next batch of five images
            if (mViewPager.getCurrentItem() == 0) {
                if (depthMaskImageFragment != null) {
                    final FirebaseAuth auth = FirebaseAuth.getInstance();
                    // Show progress dialog if total downloads is zero
                    if (totalImagesDownloaded == 0) {
                        showProgressDialog(getString(R.string.progress_downloading));
                    }
                    // With no signed-in user, the batch starts only after anonymous sign-in
                    // succeeds. A failure dismisses the dialog and shows the same message as a
                    // download error.
                    if (auth.getCurrentUser() == null) {
                        auth.signInAnonymously().addOnSuccessListener(SelectDepthMaskActivity.this, new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // If successful, start downloading
                                depthMaskImageFragment.startDownloading(totalImagesDownloaded + 1, totalImagesDownloaded + 5);
                            }

                        }).addOnFailureListener(SelectDepthMaskActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                hideProgressDialog();
                                Toast.makeText(SelectDepthMaskActivity.this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        depthMaskImageFragment.startDownloading(totalImagesDownloaded + 1, totalImagesDownloaded + 5);
                    }
                }
            }
        }
    }

    /**
     * Shows the downloaded masks only while page 0 is current and its fragment exists.
     */
    public void setAdapter() {
        if (mViewPager.getCurrentItem() == 0) {
            if (depthMaskImageFragment != null) {
                depthMaskImageFragment.showDepthMasks();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Download broadcasts reach the receiver only between onStart and onStop.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, MyDownloadService.getIntentFilter());
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver was already unregistered in onStop. Any exception from unregistering
            // again is ignored, so teardown carries on and destroys the ad.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }
}

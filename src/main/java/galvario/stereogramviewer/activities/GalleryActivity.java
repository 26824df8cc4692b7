/*
 * Gallery of numbered stereogram files (17.jpg upward) in app storage, shown in a four-column
 * grid. To add more, showRewardedVideo plays a rewarded ad, or skips it when ads are removed.
 * After a reward, downloadMoreImages shows a progress dialog, signs in to Firebase anonymously if
 * needed, and calls startDownloading. startDownloading starts MyDownloadService once per missing
 * image number. The service's local broadcasts reach a receiver that is registered between onStart
 * and onStop. Each "download_completed" advances and saves lastImageDownloaded and adds a
 * thumbnail until the batch end in lastImageNumber is reached. A "download_error" closes the
 * dialog.
 */
package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.adapter.ThumbsAdapter;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.service.MyDownloadService;
import galvario.stereogramviewer.utils.Constants;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
    private ProgressDialog mProgressDialog;
    public static String TAG = "GalleryActivity";
    RecyclerView recyclerView;
    ThumbsAdapter thumbsAdapter;
    /**
     * Highest image number on disk; thumbnails cover 17 to this value. The default of 16 gives an
     * empty grid when no saved value exists.
     */
    int lastImageDownloaded = 16;
    /**
     * Completions in the current batch; it drives the dialog's progress and is reset to 0 when the
     * batch ends.
     */
    int imageDownloaded = 0;
    /**
     * Last number of the batch in progress, set by startDownloading and compared on each
     * completion.
     */
    int lastImageNumber = 0;
    RewardedVideoAd mLoadMoreAd;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Set once a reward has been earned; the ad-closed callback checks it before downloading.
     */
    RewardItem rewardItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // TOTAL_IMAGES is static, so the saved total replaces the value seen by every class in the
        // process.
        if (getUtils().getReadPref().keyExixst(Constants.TOTAL_IMAGE_TO_DOWNLOAD))
            Constants.TOTAL_IMAGES = getUtils().getReadPref().getIntValue(Constants.TOTAL_IMAGE_TO_DOWNLOAD);
        if (getUtils().getReadPref().keyExixst(Constants.LAST_IMAGE_DOWNLOADED))
            lastImageDownloaded = getUtils().getReadPref().getIntValue(Constants.LAST_IMAGE_DOWNLOADED);
        recyclerView = findViewById(R.id.recyclerView);

        //Set thumbsAdapter
        thumbsAdapter = new ThumbsAdapter(new ArrayList<GridItem>(), this);

        //Set GridLayoutManager that spans by 4 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        //Pass GridLayOutManager to RecyclerView
        recyclerView.setLayoutManager(gridLayoutManager);

        //Add thumbnails of the images already downloaded to the app's files
        for (int i = 17; i <= lastImageDownloaded; i++) {
            // Paths are built from the counter without checking that each file exists: a counter
            // of 20 adds four items for 17.jpg to 20.jpg.
            File file = new File(getFilesDir(), i + ".jpg");
            GridItem item = new GridItem(ThumbsAdapter.VIEW_TYPE_ITEM, 0, 0, file.getAbsolutePath());
            thumbsAdapter.add(item);
        }

        // The adapter is attached after the initial items are added; later downloads add to it
        // directly.
        recyclerView.setAdapter(thumbsAdapter);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An image takes one of the four columns. Any other type spans the full row.
                return thumbsAdapter.getItemViewType(position) == ThumbsAdapter.VIEW_TYPE_ITEM ? 1 : 4;
            }
        });
        setAds();
        // The receiver is created here but registered in onStart, which runs after onCreate.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Actions other than the two below are ignored.
                switch (action) {
                    case "download_completed":
                        // Save last image downloaded
                        lastImageDownloaded++;
                        // Saved on every completion, so a restart resumes from the last completed
                        // number rather than the batch start.
                        getUtils().getSavedPref().saveInt(Constants.LAST_IMAGE_DOWNLOADED, lastImageDownloaded);
                        // The intent's content is not read. The thumbnail's path is simply the
                        // next number after the counter.
                        File file = new File(getFilesDir(), lastImageDownloaded + ".jpg");
                        Log.d(TAG, "onReceive:" + file.getAbsolutePath());
                        imageDownloaded++;
                        GridItem item = new GridItem(ThumbsAdapter.VIEW_TYPE_ITEM, 0, 0, file.getAbsolutePath());
                        thumbsAdapter.add(item);
                        // The dialog closes when the counter reaches the batch end computed in
                        // startDownloading, or when a download fails.
                        if (lastImageDownloaded == lastImageNumber) {
                            // imageDownloaded is cleared before the progress update below, so the
                            // closed dialog is set to 0.
                            imageDownloaded = 0;
                            hideProgressDialog();
                        }
                        if (mProgressDialog != null) {
                            mProgressDialog.setProgress(imageDownloaded);
                        }
                        break;
                    case "download_error":
                        // The counter is left as is, so the next request starts after the last
                        // image that completed.
                        hideProgressDialog();
                        Toast.makeText(GalleryActivity.this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void downloadMoreImages() {
        // The dialog is shown first so it also covers the sign-in wait.
        showProgressDialog(getString(R.string.progress_downloading));
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // Listeners bound to the activity are removed when it stops. Downloading starts only
            // after a Firebase user exists, and a failed sign-in just closes the dialog.
            auth.signInAnonymously()
                    .addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            startDownloading();
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            hideProgressDialog();
                            Toast.makeText(GalleryActivity.this, "Unable to load please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            startDownloading();
        }
    }

    /**
     * When ADS_REMOVED is set, the download starts at once. Otherwise an ad is loaded, shown as
     * soon as it loads, and the download waits for the close callback.
     */
    public void showRewardedVideo() {
        if (!getUtils().getReadPref().getBooleanValue(Constants.ADS_REMOVED)) {
            getUtils().showProgressBar();
            mLoadMoreAd = MobileAds.getRewardedVideoAdInstance(this);
            mLoadMoreAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i(TAG, "onRewardedVideoAdLoaded: ");
                    getUtils().hideProgressBar();
                    mLoadMoreAd.show();
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.i(TAG, "onRewardedVideoAdOpened: ");
                }

                @Override
                public void onRewardedVideoStarted() {
                    Log.i(TAG, "onRewardedVideoStarted: ");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Log.i(TAG, "onRewardedVideoAdClosed: ");
                    // Closing starts the download only if onRewarded has already stored a reward;
                    // closing early downloads nothing.
                    if (rewardItem != null)
                        downloadMoreImages();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    Log.i(TAG, "onRewarded: " + rewardItem.getAmount());
                    Log.i(TAG, "onRewarded: " + rewardItem.getType());
                    GalleryActivity.this.rewardItem = rewardItem;
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    Log.i(TAG, "onRewardedVideoAdLeftApplication: ");
                    // The spinner shown before loading is hidden on every outcome that ends the ad
                    // flow here.
                    getUtils().hideProgressBar();
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {
                    Log.e(TAG, "onRewardedVideoAdFailedToLoad: ");
                    getUtils().showToastCentre(getString(R.string.failedToLoadAd));
                    getUtils().hideProgressBar();
                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            // The ad unit id comes from resources and the request from Utils; showing happens in
            // onRewardedVideoAdLoaded, not here.
            mLoadMoreAd.loadAd(getString(R.string.load_more_ad_id),
                    getUtils().getAdRequest());
        } else {
            downloadMoreImages();
        }
    }

    public void startDownloading() {

        // The batch starts right after the last image on disk, for example 17 when 16 are
        // downloaded.
        int imageNumberStart = lastImageDownloaded + 1;
        // Batch end = min(lastImageDownloaded + IMAGES_TO_DOWNLOAD, TOTAL_IMAGES). For example,
        // with 16 downloaded, a batch of 10 and a total of 20, images 17..20 are requested.
        lastImageNumber = lastImageDownloaded + Constants.IMAGES_TO_DOWNLOAD > Constants.TOTAL_IMAGES ? Constants.TOTAL_IMAGES : lastImageDownloaded + Constants.IMAGES_TO_DOWNLOAD;
        // One service start per number. When lastImageDownloaded already equals TOTAL_IMAGES,
        // lastImageNumber equals it too and the loop starts no service.
        for (int i = imageNumberStart; i <= lastImageNumber; i++) {
            // Remote path under the "stereograms/" folder, for example "stereograms/17.jpg",
            // passed as "extra_download_path".
            String imageName = "stereograms/" + i + ".jpg";
            // Start download service to save the file
            Intent intent = new Intent(this, MyDownloadService.class)
                    .putExtra("extra_download_path", imageName)
                    .setAction("action_download");
            startService(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant is checked before the download is retried.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadMoreImages();
            }
        }
    }

    private void showProgressDialog(String caption) {
        try {
            // A new dialog is created on each call and replaces the field, so hideProgressDialog
            // closes only the latest one.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Max equals the batch size: min(IMAGES_TO_DOWNLOAD, TOTAL_IMAGES -
            // lastImageDownloaded). In the example above this is 20 - 16 = 4.
            mProgressDialog.setMax(lastImageDownloaded + Constants.IMAGES_TO_DOWNLOAD > Constants.TOTAL_IMAGES ? Constants.TOTAL_IMAGES - lastImageDownloaded : Constants.IMAGES_TO_DOWNLOAD);
            mProgressDialog.setMessage(caption);
            // The user cannot dismiss it; only hideProgressDialog closes it, on batch end, error
            // or sign-in failure.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // A RuntimeException while showing is logged and swallowed; hideProgressDialog checks
            // isShowing, so it copes with a dialog that never appeared.
            mProgressDialog.setProgress(1);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }


    public void setAds() {
        boolean isAdsRemoved = getUtils().getReadPref().getBooleanValue(Constants.ADS_REMOVED);
    }

    @Override
    public void onPause() {
        // The ad instance exists only after showRewardedVideo has run, so each lifecycle call
        // checks for null.
        if (mLoadMoreAd != null) {
            mLoadMoreAd.pause(getContext());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoadMoreAd != null) {
            mLoadMoreAd.resume(getContext());
        }
    }

    @Override
    public void onDestroy() {
        if (mLoadMoreAd != null) {
            mLoadMoreAd.destroy(getContext());
        }
        super.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Broadcasts sent while the activity is stopped are not received, so the counter and saved
        // value do not advance for those completions.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                MyDownloadService.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}

/*
 * Shows the patterns stored under files/patterns in a three-column grid and fetches them when they
 * are not there yet. startDownloading checks the network, opens a progress dialog, signs in
 * anonymously if needed and then starts one MyDownloadService request per pattern. Each request
 * reports back through a local broadcast, and the receiver is registered only between onStart and
 * onStop. When every request has reported with no failures, the PATTERNS_LOADED flag is saved and
 * the grid is rebuilt from the files. Tapping a pattern ends this screen with its path.
 */
package galvario.stereogramviewer.activities;

import galvario.generalutils.utils.NetworkUtils;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.adapter.MasksAdapter;
import galvario.stereogramviewer.model.GridItem;
import galvario.stereogramviewer.service.MyDownloadService;
import galvario.stereogramviewer.utils.Constants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the downloaded patterns. A tapped pattern's path goes back to the caller as the "file"
 * extra.
 */
public class SelectPatternActivity extends BaseActivity {
    /**
     * The adapter starts with an empty list; showPatterns fills it.
     */
    RecyclerView recyclerView;
    MasksAdapter masksAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    private ProgressDialog mProgressDialog;
    /**
     * Counts for the current download round only; both go back to zero once every pattern has
     * reported.
     */
    int patternsDownloaded = 0;
    int patternsFailed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pattern);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        masksAdapter = new MasksAdapter(new ArrayList<GridItem>(), this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The empty-state row spans the whole width.
                return masksAdapter.getItemViewType(position) == MasksAdapter.VIEW_TYPE_ITEM ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(masksAdapter);
        // Shows either the stored patterns or the empty-state row, depending on the saved flag.
        showPatterns();

        // Every pattern reports once, as completed or failed. When all have reported, the list is
        // shown if none failed; otherwise the counts reset so Download can be tried again.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any action other than download_completed that passes the service's filter counts
                // as a failure.
                if ("download_completed".equals(intent.getAction()))
                    patternsDownloaded++;
                else
                    patternsFailed++;
                // The bar counts only successes: with 10 patterns, 7 completed and 3 failed, it
                // stops at 7 of 10 and then closes.
                if (mProgressDialog != null)
                    mProgressDialog.setProgress(patternsDownloaded);
                // An exact match is needed, so the round ends only on the last report.
                if (patternsDownloaded + patternsFailed == Constants.TOTAL_PATTERN_IMAGES) {
                    hideProgressDialog();
                    if (patternsFailed == 0) {
                        // The flag is saved first, so showPatterns reads true and lists the files.
                        getUtils().getSavedPref().saveBoolean(Constants.PATTERNS_LOADED, true);
                        showPatterns();
                    } else {
                        Toast.makeText(SelectPatternActivity.this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
                    }
                    patternsDownloaded = 0;
                    patternsFailed = 0;
                }
            }
        };
    }

    /**
     * Lists the patterns found in files/patterns once all were downloaded. Until then a single
     * empty-state row offers the download.
     */
    private void showPatterns() {
        masksAdapter.showDownloaded(getUtils().getReadPref().getBooleanValue(Constants.PATTERNS_LOADED),
                new File(getFilesDir(), "patterns"), Constants.TOTAL_PATTERN_IMAGES, MasksAdapter.VIEW_TYPE_NO_PATTERN_ITEM);
    }

    /**
     * With no signed-in user, an anonymous sign-in comes first, and the downloads start only once
     * it succeeds.
     */
    public void startDownloading() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog opens before the sign-in, so either the failure listener or the receiver's
        // final report closes it.
        showProgressDialog(getString(R.string.progress_downloading));
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == null) {
            // Passing the activity scopes these listeners to it, and they are removed when it
            // stops.
            auth.signInAnonymously().addOnSuccessListener(this, new OnSuccessListener<AuthResult>() {
                @Override
                public void onSuccess(AuthResult authResult) {
                    downloadPatterns();
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    hideProgressDialog();
                    Toast.makeText(SelectPatternActivity.this, getString(R.string.unable_to_load), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            downloadPatterns();
        }
    }

    private void downloadPatterns() {
        // Numbering starts at 1: remote paths run from patterns/1.jpg to patterns/N.jpg, where N
        // is TOTAL_PATTERN_IMAGES.
        for (int i = 1; i <= Constants.TOTAL_PATTERN_IMAGES; i++) {
            Intent intent = new Intent(this, MyDownloadService.class)
                    .putExtra("extra_download_path", "patterns/" + i + ".jpg")
                    .setAction("action_download");
            // Each pattern is a separate service start and reports back as its own broadcast.
            startService(intent);
        }
    }

    private void showProgressDialog(String progressMessage) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The maximum matches the total, the same number the receiver compares against.
        mProgressDialog.setMax(Constants.TOTAL_PATTERN_IMAGES);
        mProgressDialog.setMessage(progressMessage);
        // Not cancelable: it stays until the round ends or the sign-in fails.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The checks make a second call, or a call before any dialog exists, do nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called by MasksAdapter with the tapped pattern's path; name is not used here.
     */
    public void setResult(String fileName, String name) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("file", fileName);
        // Callers read the path from the file extra of this result.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            // Leaving this way sets no result, so the caller does not see RESULT_OK.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced; reports that
        // arrive while the activity is stopped are not counted.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mBroadcastReceiver, MyDownloadService.getIntentFilter());
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }
}

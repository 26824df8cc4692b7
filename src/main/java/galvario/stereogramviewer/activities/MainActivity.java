/*
 * Drives the app's home screen. A splash title fade acts as a timer, after which the total image
 * count comes from preferences or, the first time, from Firebase Remote Config and is cached. The
 * main screen then opens the tutorial on a first run, fades the buttons in and sets up in-app
 * billing through IabHelper. Purchases and inventory queries write the ADS_REMOVED and
 * GENERATOR_UNLOCKED preference flags, and setAds reads ADS_REMOVED on every resume to decide
 * whether to load a banner ad. A tutorial closed with RESULT_OK under request code 20 opens the
 * gallery.
 */
package galvario.stereogramviewer.activities;

import galvario.generalutils.purchase.utils.IabBroadcastReceiver;
import galvario.generalutils.purchase.utils.IabHelper;
import galvario.generalutils.purchase.utils.IabResult;
import galvario.generalutils.purchase.utils.Inventory;
import galvario.generalutils.purchase.utils.Purchase;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.utils.Constants;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class MainActivity extends BaseActivity implements View.OnClickListener, IabBroadcastReceiver.IabBroadcastListener {
    public static String TAG = "MainActivity";
    AppCompatButton btnGallery, btnTutorial, btnShare, btnRate, btnRemoveAds, btnMoreApps, btnExit, btnGenerator,
            btnQuiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_fun);
        btnGallery = findViewById(R.id.btnGallery);
        btnTutorial = findViewById(R.id.btnTutorial);
        btnShare = findViewById(R.id.btnShare);
        btnRate = findViewById(R.id.btnRate);
        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        btnMoreApps = findViewById(R.id.btnMoreApps);
        btnExit = findViewById(R.id.btnExit);
        btnGenerator = findViewById(R.id.btnGenerator);
        btnQuiz = findViewById(R.id.btnQuiz);
        btnGallery.setOnClickListener(this);
        btnTutorial.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnRemoveAds.setOnClickListener(this);
        btnMoreApps.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnGenerator.setOnClickListener(this);
        btnQuiz.setOnClickListener(this);
        showSplash();
    }

    /**
     * Runs once the splash ends, whether or not the remote fetch succeeded; the tutorial starts
     * before the splash is hidden and billing is set up last.
     */
    public void showMainScreen() {
        if (!getUtils().getReadPref().getBooleanValue(Constants.TUTORIAL_SHOWN)) {
            showTutorial();
        }
        findViewById(R.id.layoutSplash).setVisibility(View.GONE);
        showButtons();
        setupPurchase();
    }

    public void showSplash() {
        // The fade to 0.8 alpha over SPLASH_TIME is the splash delay; all work waits for its end.
        findViewById(R.id.tvName).animate().alpha(0.8f).setDuration(Constants.SPLASH_TIME).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the count is cached no fetch happens again. Constants.TOTAL_IMAGES is a
                // shared static field set here for other screens.
                if (getUtils().getReadPref().keyExixst(Constants.TOTAL_IMAGE_TO_DOWNLOAD)) {
                    Constants.TOTAL_IMAGES = getUtils().getReadPref().getIntValue(Constants.TOTAL_IMAGE_TO_DOWNLOAD);
                    showMainScreen();
                } else {
                    FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                    // A cache expiry of zero sends every fetch to the server. On failure the main
                    // screen still opens and TOTAL_IMAGES keeps whatever value it had.
                    mFirebaseRemoteConfig.fetch(0).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            mFirebaseRemoteConfig.activateFetched();
                            // The fetched long is activated, narrowed to int and saved, so the
                            // next launch takes the cached branch above.
                            Constants.TOTAL_IMAGES = (int) mFirebaseRemoteConfig.getLong("total_images");
                            getUtils().getSavedPref().saveInt(Constants.TOTAL_IMAGE_TO_DOWNLOAD, Constants.TOTAL_IMAGES);
                            showMainScreen();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            showMainScreen();
                        }
                    });
                }
            }
        });
    }

    /**
     * Null until the first onResume calls setAds, hence the null checks in the lifecycle methods.
     */
    private AdView mAdView;

    /**
     * The ad view stays GONE until an ad loads. Because it is hidden first, a call after
     * ADS_REMOVED is saved hides an ad already on screen, since no new load makes it visible
     * again.
     */
    public void setAds() {
        btnRemoveAds.setVisibility(View.GONE);
        mAdView = findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);
        if (!getUtils().getReadPref().getBooleanValue(Constants.ADS_REMOVED))
            mAdView.loadAd(getUtils().getAdRequest());
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        getUtils().checkAppVersion();
        // Runs on every resume, so a new ad request is made each time ads are not removed.
        setAds();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    void showButtons() {
        btnGallery.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnTutorial.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnShare.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnRate.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnMoreApps.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnExit.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnGenerator.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);
        btnQuiz.animate().alpha(1).setDuration(Constants.BUTTON_ANIMATION_TIME);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGallery:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            case R.id.btnTutorial:
                showTutorial();
                break;
            case R.id.btnShare:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the app_url string formatted with this package name.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_url, getPackageName()));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.shareVia)));
                break;
            case R.id.btnRate:
                openAppInStore();
                break;
            case R.id.btnRemoveAds:
                startPurchase("remove_ads");
                break;
            case R.id.btnMoreApps:
                Uri uri = Uri.parse("market://developer?id=Sample%20Developer");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the store app by its market scheme; if no app handles it, the web page is
                // opened instead.
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/developer?id=Sample%20Developer")));
                }
                break;
            case R.id.btnExit:
                // Exit reuses the back path, which shows the exit prompt rather than finishing.
                onBackPressed();
                break;
            case R.id.btnGenerator:
                startActivity(new Intent(this, StereogeneratorIntroActivity.class));
                break;
            case R.id.btnQuiz:
                startActivity(new Intent(this, galvario.stereogramviewer.quiz.activities.MainActivity.class));
                break;
        }
    }

    public void showTutorial() {
        // Request code 20 is matched in onActivityResult to open the gallery after a first-run
        // tutorial.
        startActivityForResult(new Intent(this, HowToSeeActivity.class), 20);
    }


    /**
     * Created in setupPurchase after the splash; before that it is null and onActivityResult
     * passes results straight to the superclass.
     */
    IabHelper mHelper;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // HowToSeeActivity returns RESULT_OK only on its first opening, so the gallery opens only
        // then. The result still goes on to the billing check below.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            btnGallery.performClick();
        }
        // Purchase results under RC_REQUEST are taken by the helper, which then calls
        // mPurchaseFinishedListener.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onBackPressed() {
        getUtils().showExitApp(this);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Reads the public key from string resources and starts the helper's asynchronous setup; the
     * broadcast receiver is registered and the inventory queried only once setup reports success.
     */
    public void setupPurchase() {
        String base64EncodedPublicKey = getString(R.string.base64EncodedPublicKey);
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    getUtils().showToast(getString(R.string.problem_setting_billing) + result);
                    return;
                }

                if (mHelper == null) return;

                mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The inventory is queried only while either flag has never been written. If
                    // remove_ads is owned, the inventory listener returns before writing
                    // GENERATOR_UNLOCKED, so every later launch queries again.
                    if (!getUtils().getReadPref().keyExixst(Constants.ADS_REMOVED) ||
                            !getUtils().getReadPref().keyExixst(Constants.GENERATOR_UNLOCKED)) {
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                } catch (Exception e) {
                    getUtils().showToast(getString(R.string.error_querying_inventory));
                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {

    }

    /**
     * The flow's result comes back through onActivityResult with RC_REQUEST; any exception when
     * launching is shown as a toast.
     */
    public void startPurchase(String item_sku) {
        try {
            String payload = "";
            mHelper.launchPurchaseFlow(this, item_sku, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            getUtils().showToast(getString(R.string.error_launching_purchase));
        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " +
                    purchase);
            if (mHelper == null) return;

            if (result.isFailure()) {
                getUtils().showToast(getString(R.string.purchaseFailed));
                return;
            }

            if (!verifyDeveloperPayload(purchase)) {
                getUtils().showToast("Error purchasing. Authenticity verification failed.");
                return;
            }

            getUtils().showToast(getString(R.string.purchaseSuccessful));

            try {
                if (result.isSuccess()) {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                    // The SKU picks what to unlock; an unknown SKU only shows the success toast
                    // already given.
                    switch (purchase.getSku()) {
                        case "remove_ads":
                            // Posting on a view runs the preference write and setAds on the UI
                            // thread, where setAds hides the ad view.
                            btnRemoveAds.post(new Runnable() {
                                @Override
                                public void run() {
                                    getUtils().getSavedPref().saveBoolean(Constants.ADS_REMOVED, true);
                                    setAds();
                                }
                            });
                            break;
                        // Only the flag is saved; nothing on this screen changes for the generator
                        // unlock.
                        case "stereogram_generate":

                            btnGenerator.post(new Runnable() {
                                @Override
                                public void run() {
                                    getUtils().getSavedPref().saveBoolean(Constants.GENERATOR_UNLOCKED, true);
                                }
                            });
                            break;

                    }
                } else {
                    getUtils().showToast("Error while adding: " + result);
                }
            } catch (Exception e) {
                getUtils().showToast("Error consuming. Please try later.");
            }
        }

    };

    static final int RC_REQUEST = 10001;

    /**
     * Checks remove_ads first and returns at once if it is owned. Otherwise ADS_REMOVED is written
     * false and the generator purchase is checked the same way.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;

            if (result.isFailure()) {
                getUtils().showToast("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            Purchase premiumPurchase = inventory.getPurchase("remove_ads");
            if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                getUtils().getSavedPref().saveBoolean(Constants.ADS_REMOVED, true);
                btnRemoveAds.post(new Runnable() {
                    @Override
                    public void run() {
                        setAds();
                    }
                });
                return;
            }
            // Writing false, not leaving the key alone, clears an earlier true when the inventory
            // no longer lists the purchase.
            getUtils().getSavedPref().saveBoolean(Constants.ADS_REMOVED, false);

            Purchase generatorPurchase = inventory.getPurchase("stereogram_generate");
            if (generatorPurchase != null && verifyDeveloperPayload(generatorPurchase)) {
                getUtils().getSavedPref().saveBoolean(Constants.GENERATOR_UNLOCKED, true);
                return;
            }
            getUtils().getSavedPref().saveBoolean(Constants.GENERATOR_UNLOCKED, false);

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

}

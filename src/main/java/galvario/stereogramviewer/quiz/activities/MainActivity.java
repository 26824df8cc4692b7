/*
 * Runs the main screen of a stereogram quiz: it shows the game modes, a coin balance with feature
 * and coin shops, a guided tutorial, rewarded-video offers and in-app coin purchases. onCreate
 * binds views to empty adapters. SetupTask then loads saved state off the main thread and, back on
 * it, fills the adapters, redraws the header through setValues and starts billing setup. The coin
 * balance lives in the shared QuizApp.totaltCoins. The unlock, rewarded-video and purchase paths
 * change it, persist it with saveTotalCoins and redraw through setValues. A purchase runs
 * startPurchase, then onActivityResult handing the result to mHelper, then
 * mPurchaseFinishedListener, then consumption in mConsumeFinishedListener, which credits the
 * coins.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.generalutils.showcase.PositionsUtil;
import galvario.generalutils.showcase.ShowcaseView;
import galvario.generalutils.showcase.targets.TargetView;
import galvario.generalutils.utils.NetworkUtils;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.adapters.CoinPurchaseAdapter;
import galvario.stereogramviewer.quiz.adapters.FeatureAdapter;
import galvario.stereogramviewer.quiz.adapters.ModesAdapter;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.model.CoinPurchase;
import galvario.stereogramviewer.quiz.model.Feature;
import galvario.stereogramviewer.quiz.model.Modes;
import galvario.generalutils.purchase.utils.IabBroadcastReceiver;
import galvario.generalutils.purchase.utils.IabHelper;
import galvario.generalutils.purchase.utils.IabResult;
import galvario.generalutils.purchase.utils.Inventory;
import galvario.generalutils.purchase.utils.Purchase;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Acts as the shared click listener for the shop overlays, intro buttons and showcase views. It is
 * also the IabBroadcastListener that requeries inventory when purchases change.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        IabBroadcastReceiver.IabBroadcastListener {

    public static String TAG = "MainActivity";
    TextView tvCoins, tvMoreCoins;
    TextView tvTimerForQuiz, tvFreezeLeft, tvSkipsLeft;
    RecyclerView recyclerView;
    View layoutSplash;
    ModesAdapter modesAdapter;
    FeatureAdapter featureAdapter;
    CoinPurchaseAdapter coinPurchaseAdapter;
    boolean isAppInstalled;
    IabBroadcastReceiver mBroadcastReceiver;
    ImageButton btnCloseFeatureShop, btnCloseCoinShop;
    View layoutShopFeature, layoutShopCoins, layoutFreeCoins, layoutGameIntro;
    RecyclerView recyclerViewShopFeature, recyclerViewShopCoins;
    /**
     * Whether the intro has been marked seen. SetupTask loads it from KEY_NEW_INFO_SHOWN, proceed
     * sets it, and InfoActivity's result on request code 2 replaces it. It is passed to
     * InfoActivity when that opens, and while it is false the intro overlay opens after the
     * splash.
     */
    boolean infoShown = false;
    /**
     * Holds the reward from the latest rewarded video and is shared by both ad flows. Each flow
     * clears it before loading, so a non-null value when a video closes means that video paid out.
     */
    RewardItem rewardItem;
    /**
     * alertDialog holds the stats dialog and alertDialogContinue holds the continue/unlock dialog.
     * Each is set back to null by its dismiss listener, so the next show builds a fresh one.
     */
    AlertDialog alertDialog, alertDialogContinue, alertDialogFreeze, alertDialogSkip, alertDialogTutorialNotShown;

    /**
     * proceed and seeTutorial call this before acting, so the prompt does not stay over the screen
     * they lead to.
     */
    public void dismissTutorialNotShownDialog() {
        if (alertDialogTutorialNotShown != null) alertDialogTutorialNotShown.dismiss();
    }

    /**
     * The banner view is bound in setAds. onResume, onPause and onDestroy forward their lifecycle
     * events to it.
     */
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tvCoins = findViewById(R.id.tvCoins);
        tvMoreCoins = findViewById(R.id.tvMoreCoins);
        tvTimerForQuiz = findViewById(R.id.tvTimerForQuiz);
        tvFreezeLeft = findViewById(R.id.tvFreezeLeft);
        tvSkipsLeft = findViewById(R.id.tvSkipsLeft);
        recyclerView = findViewById(R.id.recyclerView);
        layoutSplash = findViewById(R.id.layoutSplash);
        btnCloseFeatureShop = findViewById(R.id.btnCloseFeatureShop);
        btnCloseCoinShop = findViewById(R.id.btnCloseCoinShop);
        layoutShopFeature = findViewById(R.id.layoutShopFeature);
        layoutShopCoins = findViewById(R.id.layoutShopCoins);
        layoutFreeCoins = findViewById(R.id.layoutFreeCoins);
        layoutGameIntro = findViewById(R.id.layoutGameIntro);
        recyclerViewShopFeature = findViewById(R.id.recyclerViewShopFeature);
        recyclerViewShopCoins = findViewById(R.id.recyclerViewShopCoins);

        // The adapters start empty, and SetupTask.onPostExecute adds their items later. Anything
        // that indexes them before then works on empty lists.
        modesAdapter = new ModesAdapter(new ArrayList<Modes>(), this);
        featureAdapter = new FeatureAdapter(new ArrayList<Feature>(), this);
        coinPurchaseAdapter = new CoinPurchaseAdapter(new ArrayList<CoinPurchase>(), this);

        // The modes scroll sideways in a single row, while both shops list their items vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerViewShopFeature.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerViewShopCoins.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(modesAdapter);
        recyclerViewShopFeature.setAdapter(featureAdapter);
        recyclerViewShopCoins.setAdapter(coinPurchaseAdapter);
        // Passing true makes SetupTask run its defaults step before the adapters are filled. The
        // splash layout covers the screen until SetupTask's delayed runnable hides it.
        new SetupTask(true).execute();
        setAds();

        tvCoins.setOnClickListener(this);
        tvMoreCoins.setOnClickListener(this);
        layoutShopFeature.setOnClickListener(this);
        layoutShopCoins.setOnClickListener(this);
        btnCloseFeatureShop.setOnClickListener(this);
        btnCloseCoinShop.setOnClickListener(this);
        layoutFreeCoins.setOnClickListener(this);

        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnSkipInfo).setOnClickListener(this);
        // Request code 2 sends InfoActivity's answer to onActivityResult, which copies the
        // returned infoShown flag back into the field.
        findViewById(R.id.btnInfo).setOnClickListener(v -> startActivityForResult(new Intent(this, InfoActivity.class).putExtra("infoShown", infoShown), 2));
        getUtils().checkAppVersion();
    }

    public void openSettings(View view) {
    }

    /**
     * Tutorial step reached after aboutHard. Next moves on to aboutStats. The skip button ends the
     * tour through skipTutorial, which marks the intro as seen.
     */
    public void aboutTotalCoins() {

        TargetView targetView = new TargetView(tvCoins, TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "tvCoins")
                .setTarget(targetView)
                .setDescription("This shows total coins you have earned.\n\nAnd by clicking on it you can see the list for purchasing more coins.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();

        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutStats();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Tutorial step whose Next leads to aboutFreezeTimer. As in every step, skip hides this
     * showcase and calls skipTutorial.
     */
    public void aboutStats() {

        TargetView targetView = new TargetView(findViewById(R.id.imgStats), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription("This shows game stats (scores) of all three levels.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutFreezeTimer();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Tutorial step whose Next leads to aboutSkip.
     */
    public void aboutFreezeTimer() {

        TargetView targetView = new TargetView(findViewById(R.id.imgFreezeTimer), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgFreezeTimer")
                .setTarget(targetView)
                .setDescription("This shows how many times you can \"Freeze Timer\" while playing.\n\nAnd by clicking on it you can see the list for purchasing more of these.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutSkip();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Tutorial step whose Next leads to aboutShop.
     */
    public void aboutSkip() {

        TargetView targetView = new TargetView(findViewById(R.id.imgSkipQuestion), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgSkipQuestion")
                .setTarget(targetView)
                .setDescription("This shows how many times you can \"Skip Question\" while playing.\n\nAnd by clicking on it you can see the list for purchasing more of these.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutShop();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Tutorial step that points at btnShop and whose Next leads to aboutInfo.
     */
    public void aboutShop() {

        TargetView targetView = new TargetView(findViewById(R.id.btnShop), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription("This will take you to the list of products.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutInfo();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Tutorial step whose Next leads to aboutTutorial, the last step of the tour.
     */
    public void aboutInfo() {

        TargetView targetView = new TargetView(findViewById(R.id.btnInfo), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "btnInfo")
                .setTarget(targetView)
                .setDescription("Click to see information about app.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutTutorial();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Last tutorial step. Both listeners end the tour through skipTutorial, so whichever button
     * this step leaves visible finishes it and records the intro as seen.
     */
    public void aboutTutorial() {

        TargetView targetView = new TargetView(findViewById(R.id.btnTutorial), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "btnTutorial")
                .setTarget(targetView)
                .setDescription("Click to see a quick tutorial of how to see number in stereogram image.", PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.gotIt), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.hideShowSkipButton();
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }


    /**
     * First tutorial step, entered from startTutorial after the list is scrolled to position 0.
     * Position 1 is the practice mode because SetupTask puts a null entry at position 0. Next
     * scrolls to position 3 and posts aboutEasy to the RecyclerView's queue, so the following
     * holder is read after the scroll has been laid out.
     */
    public void aboutPractice() {

        TargetView targetView = new TargetView(modesAdapter.getViewHolder(1), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription(getString(R.string.mode1Description), PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                recyclerView.scrollToPosition(3);
                // Posting instead of calling aboutEasy directly lets the scroll to position 3 take
                // effect before getViewHolder(2) is read for the next target.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        aboutEasy();
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Targets position 2, the easy mode. Next scrolls to position 4 so the normal and hard cards
     * are brought into view, then posts aboutNormal.
     */
    public void aboutEasy() {

        TargetView targetView = new TargetView(modesAdapter.getViewHolder(2), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription(getString(R.string.mode2Description), PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                recyclerView.scrollToPosition(4);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        aboutNormal();
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Targets position 3, the normal mode. Position 4 was already scrolled into view by the
     * previous step, so Next calls aboutHard directly without another scroll.
     */
    public void aboutNormal() {

        TargetView targetView = new TargetView(modesAdapter.getViewHolder(3), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription(getString(R.string.mode3Description), PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                aboutHard();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }

    /**
     * Targets position 4, the hard mode. Next scrolls the list back to the start and continues the
     * tour with the header items, beginning at aboutTotalCoins.
     */
    public void aboutHard() {

        TargetView targetView = new TargetView(modesAdapter.getViewHolder(4), TargetView.ShowcaseType.CIRCLE);
        final ShowcaseView showcaseView = new ShowcaseView.Builder(this, "imgStats")
                .setTarget(targetView)
                .setDescription(getString(R.string.mode4Description), PositionsUtil.ItemPosition.CENTER)
                .setButton(getString(R.string.next), PositionsUtil.ItemPosition.BOTTOM_RIGHT)
                .setCustomTheme(R.style.CustomShowcaseViewTheme)
                .build();
        showcaseView.setOnClickListener(this);
        showcaseView.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
                showcaseView.hide();
                aboutTotalCoins();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showcaseView.hide();
                skipTutorial();
            }
        });

    }


    /**
     * Resets the feature counts, the practice mode's games left and the header texts to the values
     * held in Constants and QuizApp, and reads the quiz timer from resources. It runs after
     * loading, after a finished game and after every coin change, so it is where the header gets
     * redrawn.
     */
    public void setValues() {

        // Each adapter update sits in its own try block. A failure in one, for example a lookup
        // while SetupTask has not yet added items, is printed, and the rest of the method still
        // updates the header.
        try {
            // Indices 0, 1 and 2 match the order in which SetupTask adds freeze, skip and practice
            // features.
            featureAdapter.getFeature(0).setCount(Constants.DEFAULT_FREEZE_COUNTS);
            featureAdapter.getFeature(1).setCount(Constants.DEFAULT_SKIP_COUNTS);
            featureAdapter.getFeature(2).setCount(Constants.DEFAULT_PRACTICE_COUNTS);
            featureAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Index 1 is the practice mode because position 0 holds a null spacer.
            modesAdapter.getMode(1).setGameCountsLeft(Constants.DEFAULT_PRACTICE_COUNTS);
            modesAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The resource value is stored back into Constants before it is used, so other readers of
        // DEFAULT_QUIZ_TIMER see it too.
        Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.default_timer_time);
        tvCoins.setText(String.valueOf(QuizApp.totaltCoins));
        // Dividing by 1_000 uses integer division. For example, 30_000 shows as 30 and 45_500
        // shows as 45.
        tvTimerForQuiz.setText(getString(R.string.timer_for_quiz, Constants.DEFAULT_QUIZ_TIMER / 1_000));
        tvFreezeLeft.setText(String.valueOf(Constants.DEFAULT_FREEZE_COUNTS));
        tvSkipsLeft.setText(String.valueOf(Constants.DEFAULT_SKIP_COUNTS));
    }

    /**
     * Closes the continue dialog if one is held and does nothing otherwise.
     */
    public void showGameOver(View view) {

        if (alertDialogContinue != null) alertDialogContinue.dismiss();
    }

    /**
     * The rewarded ads are created only when a video is first requested, so each one is
     * null-checked before it is resumed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) mAdView.resume();
        if (mContinueGameAd != null) mContinueGameAd.resume(getContext());
        if (m50CoinsAd != null) m50CoinsAd.resume(getContext());
    }

    /**
     * Pauses the ads before super.onPause, the reverse of the order used in onResume.
     */
    @Override
    public void onPause() {
        if (mAdView != null) mAdView.pause();

        if (mContinueGameAd != null) mContinueGameAd.pause(getContext());
        if (m50CoinsAd != null) m50CoinsAd.pause(getContext());
        super.onPause();
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        // Releases the banner and any rewarded ads before the activity's own teardown.
        if (mAdView != null) mAdView.destroy();

        if (mContinueGameAd != null) mContinueGameAd.destroy(getContext());
        if (m50CoinsAd!=null) m50CoinsAd.destroy(getContext());
        super.onDestroy();
    }

    /**
     * Chooses among three outcomes. A practice mode with no games left opens showContinueGame if
     * the player has at least 20 coins or a network connection, and shows an error otherwise. A
     * locked normal or hard mode opens the same dialog for unlocking only if the coins cover
     * getUnlockCoins, and otherwise shows couldNotUnlock; for example, a price of 100 with a
     * balance of 60 gives the error. Any other mode starts GameActivity with request code 1.
     */
    public void startGame(Modes mode) {
        if (alertDialogContinue != null) alertDialogContinue.dismiss();

        // setValues runs before the checks. When mode is the adapter's practice item, its count
        // has just been reset to DEFAULT_PRACTICE_COUNTS, and the zero test below reads that
        // value.
        setValues();
        if (mode.getMode() == Constants.MODE_PRACTICE && mode.getGameCountsLeft() == 0) {
            if (QuizApp.totaltCoins >= 20 || NetworkUtils.isNetworkConnected(getContext())) {
                showContinueGame(mode);
            } else showError("Unable to process your request");
        } else if (mode.isLocked()) {
            if (mode.getMode() == Constants.MODE_NORMAL && QuizApp.totaltCoins >= mode.getUnlockCoins()) {
                showContinueGame(mode);
            } else if (mode.getMode() == Constants.MODE_HARD && QuizApp.totaltCoins >= mode.getUnlockCoins()) {
                showContinueGame(mode);
            } else {
                showError(getString(R.string.couldNotUnlock, mode.getUnlockCoins()));
            }
        } else
            startActivityForResult(new Intent(getContext(), GameActivity.class).putExtra("mode", mode.getMode()), 1);
    }

    /**
     * One dialog serves two cases. For practice it offers resuming with 20 coins, shown only when
     * the balance is at least 20, or with a video, shown only when online. For a locked mode it
     * offers unlocking at getUnlockCoins. resumeWithCoins and resumeWithVideo handle the resume
     * choices, and the unlock choice is wired here.
     */
    void showContinueGame(final Modes mode) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.layout_continue, null);
        builder.setView(v);

        final TextView tvResumeWithCoins = v.findViewById(R.id.tvResumeWithCoins);
        final TextView tvResumeWithVideo = v.findViewById(R.id.tvResumeWithVideo);
        final TextView tvTitle = v.findViewById(R.id.tvTitle);
        final TextView tvUnlockWithCoins = v.findViewById(R.id.tvUnlockWithCoins);
        final TextView tvContinueTimer = v.findViewById(R.id.tvContinueTimer);
        final View layoutForUnlocking = v.findViewById(R.id.layoutForUnlocking);
        final View layoutForPractice = v.findViewById(R.id.layoutForPractice);

        tvContinueTimer.setVisibility(View.GONE);
        tvTitle.setText(getString(mode.getMode() == Constants.MODE_PRACTICE ? R.string.continue_using : R.string.unlockUsing));
        tvUnlockWithCoins.setText(mode.getUnlockCoins() + " Coins");
        layoutForUnlocking.setVisibility(mode.getMode() == Constants.MODE_PRACTICE ? View.GONE : View.VISIBLE);
        layoutForPractice.setVisibility(mode.getMode() == Constants.MODE_PRACTICE ? View.VISIBLE : View.GONE);
        tvResumeWithCoins.setVisibility(QuizApp.totaltCoins >= 20 ? View.VISIBLE : View.GONE);
        tvResumeWithVideo.setVisibility(NetworkUtils.isNetworkConnected(getContext()) ? View.VISIBLE : View.GONE);

        // Unlocking deducts the price, saves the balance and clears the lock on the Modes item;
        // for example, 150 coins and a price of 100 leave 50. For normal or hard it also saves the
        // cleared flag and updates the Constants flag that SetupTask reads when it builds the
        // list.
        tvUnlockWithCoins.setOnClickListener(v1 -> {
            QuizApp.totaltCoins -= mode.getUnlockCoins();
            saveTotalCoins();
            setValues();
            mode.setLocked(false);
            if (mode.getMode() == Constants.MODE_NORMAL) {
                getUtils().getSavedPref().saveBoolean(Constants.KEY_NORMAL_MODE_LOCKED, false);
                Constants.NORMAL_MODE_LOCKED = false;
                getUtils().showToastCentre(getString(R.string.normalModeUnlocked));
            }
            if (mode.getMode() == Constants.MODE_HARD) {
                getUtils().getSavedPref().saveBoolean(Constants.KEY_HARD_MODE_LOCKED, false);
                Constants.HARD_MODE_LOCKED = false;
                getUtils().showToastCentre(getString(R.string.hardModeUnlocked));
            }
            modesAdapter.notifyDataSetChanged();
            alertDialogContinue.dismiss();
        });

        // A dialog is built only when none is held. The dismiss listener below clears the field,
        // so after each dismissal the next call builds a dialog from its own freshly inflated
        // view.
        if (alertDialogContinue == null) alertDialogContinue = builder.create();
        // The dialog is not cancelable, so it closes only when code calls dismiss: the unlock
        // handler, showGameOver or startGame.
        alertDialogContinue.setCancelable(false);
        alertDialogContinue.setOnDismissListener(dialog -> alertDialogContinue = null);


        alertDialogContinue.show();
    }

    /**
     * Rewarded ads for continuing practice and for free coins. Each one is replaced on every
     * request and stays null until its first request.
     */
    RewardedVideoAd mContinueGameAd, m50CoinsAd;

    /**
     * Shows the stored best scores for easy, normal and hard, formatted by getRounded. The dialog
     * is cancelable and clears alertDialog when dismissed, as dismissStats also does.
     */
    public void showStats(View view) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.layout_best_scores, null);
        builder.setView(v);

        final TextView tvBestScoreEasy = v.findViewById(R.id.tvBestScoreEasy);
        final TextView tvBestScoreNormal = v.findViewById(R.id.tvBestScoreNormal);
        final TextView tvBestScoreHard = v.findViewById(R.id.tvBestScoreHard);

        tvBestScoreEasy.setText(getRounded(QuizApp.bestScoreEasy));
        tvBestScoreNormal.setText(getRounded(QuizApp.bestScoreNormal));
        tvBestScoreHard.setText(getRounded(QuizApp.bestScoreHard));

        if (alertDialog == null) alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setOnDismissListener(dialog -> alertDialog = null);

        alertDialog.show();
    }

    public void dismissStats(View view) {
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Spends 20 coins and saves the balance before starting; with 19 or fewer coins it only shows
     * notEnoughCoins. The game goes through startGame with a newly built practice Modes object
     * rather than the adapter's item, so startGame's checks run against that new object.
     */
    public void resumeWithCoins(View view) {
        if (QuizApp.totaltCoins >= 20) {
            QuizApp.totaltCoins -= 20;
            saveTotalCoins();
            startGame(new Modes(Constants.MODE_PRACTICE, 1, false));
        } else {
            showError(getString(R.string.notEnoughCoins));
        }
    }

    /**
     * Video option of the continue dialog. The game starts from onRewardedVideoAdClosed only if a
     * reward arrived.
     */
    public void resumeWithVideo(View view) {
        showRewardedVideo();
    }

    /**
     * Loads a fresh rewarded video and shows it as soon as it loads. rewardItem is cleared first,
     * so closing without earning, or a failed load, starts nothing; onRewarded sets it, and
     * onRewardedVideoAdClosed then starts a practice game. The listener is attached before loadAd
     * so it is in place for every callback of this load.
     */
    public void showRewardedVideo() {
        rewardItem = null;
        getUtils().showProgressBar();
        mContinueGameAd = MobileAds.getRewardedVideoAdInstance(this);
        mContinueGameAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded: ");
                getUtils().hideProgressBar();
                mContinueGameAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                getUtils().hideProgressBar();
                Log.i(TAG, "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                getUtils().hideProgressBar();
                Log.i(TAG, "onRewardedVideoStarted: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "onRewardedVideoAdClosed: ");
                getUtils().hideProgressBar();
                // The game starts on close rather than in onRewarded, so it begins only after the
                // video has gone away.
                if (rewardItem != null)
                    startGame(new Modes(Constants.MODE_PRACTICE, 1, false));
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(TAG, "onRewarded: " + rewardItem.getAmount());
                Log.i(TAG, "onRewarded: " + rewardItem.getType());
                MainActivity.this.rewardItem = rewardItem;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(TAG, "onRewardedVideoAdLeftApplication: ");
                getUtils().hideProgressBar();

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The failure path shows a toast and hides the progress bar that was shown before
                // loading, so the wait does not hang.
                Log.e(TAG, "onRewardedVideoAdFailedToLoad: ");
                getUtils().showToastCentre(getString(R.string.failedToLoadAd));
                getUtils().hideProgressBar();

            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });

        mContinueGameAd.loadAd(getString(R.string.reward_ad_unit_id_unlock_practice),
                getUtils().getAdRequest());
    }

    /**
     * Same flow as showRewardedVideo but with a different ad unit. Here the reward itself credits
     * 5 coins (for example, 45 becomes 50), saves and redraws, then dims and disables the
     * free-coins button. Nothing happens on close.
     */
    public void showRewardedVideoForCoins() {
        rewardItem = null;
        getUtils().showProgressBar();
        m50CoinsAd = MobileAds.getRewardedVideoAdInstance(this);
        m50CoinsAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded: ");
                getUtils().hideProgressBar();
                m50CoinsAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                getUtils().hideProgressBar();
                Log.i(TAG, "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                getUtils().hideProgressBar();
                Log.i(TAG, "onRewardedVideoStarted: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "onRewardedVideoAdClosed: ");
                getUtils().hideProgressBar();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(TAG, "onRewarded: " + rewardItem.getAmount());
                Log.i(TAG, "onRewarded: " + rewardItem.getType());
                MainActivity.this.rewardItem = rewardItem;
                QuizApp.totaltCoins += 5;
                saveTotalCoins();
                setValues();
                // Disabling the button blocks another coin video until the coin shop is closed,
                // where onClick enables it again and restores full opacity.
                layoutFreeCoins.setEnabled(false);
                layoutFreeCoins.setAlpha(.3f);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(TAG, "onRewardedVideoAdLeftApplication: ");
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

        m50CoinsAd.loadAd(getString(R.string.reward_ad_unit_id_50_coins),
                getUtils().getAdRequest());
    }

    /**
     * Closes the prompt and records the intro as seen, both in saved preferences and in infoShown,
     * which is the value InfoActivity receives the next time it opens.
     */
    public void proceed(View view) {
        dismissTutorialNotShownDialog();
        getUtils().getSavedPref().saveBoolean(Constants.KEY_NEW_INFO_SHOWN, true);
        infoShown = true;
    }

    /**
     * Closes the prompt and opens TutorialActivity without marking the intro as seen.
     */
    public void seeTutorial(View view) {
        dismissTutorialNotShownDialog();
        startActivity(new Intent(getContext(), TutorialActivity.class));
    }

    /**
     * Shows the intro overlay. Its Ok button starts the tour and its skip button marks the intro
     * as seen; both are handled in onClick.
     */
    public void seeInfo(View view) {
        layoutGameIntro.setVisibility(View.VISIBLE);
    }

    public void openShop(View view) {
        layoutShopFeature.setVisibility(View.VISIBLE);
    }

    /**
     * Request 1 is a finished GameActivity, and on RESULT_OK the header is redrawn. Request 2 is
     * InfoActivity, whose infoShown extra replaces the field. Every result is then offered to
     * mHelper, and only results it declines reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setValues();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                infoShown = data.getBooleanExtra("infoShown", false);
            }
        }

        // Pass on the activity result to the helper for handling
        // Results from the purchase flow (request code 10001) are handled by mHelper here.
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * The banner stays hidden until an ad loads, and a request is made only when ads are not
     * removed. onAdLoaded checks isAdsRemoved again, so a removal that happens between the request
     * and the load keeps the banner hidden.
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
     * Closes overlays from the top down. The coin shop goes first because tvCoins can open it over
     * the feature shop; then the feature shop. Only with neither open does back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (layoutShopCoins.getVisibility() == View.VISIBLE) {
            layoutShopCoins.setVisibility(View.GONE);
        } else if (layoutShopFeature.getVisibility() == View.VISIBLE) {
            layoutShopFeature.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }

    /**
     * Shared handler that dispatches on the view id. Ids without a case fall to default and do
     * nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvCoins:
                layoutShopCoins.setVisibility(View.VISIBLE);
                break;
            // Switching from the feature shop to the coin shop hides the feature shop, so only one
            // overlay shows.
            case R.id.tvMoreCoins:
                layoutShopFeature.setVisibility(View.GONE);
                layoutShopCoins.setVisibility(View.VISIBLE);
                break;
            case R.id.tvSkipsLeft:
            case R.id.tvFreezeLeft:
                layoutShopFeature.setVisibility(View.VISIBLE);
                break;
            case R.id.btnCloseFeatureShop:
            // Tapping the overlay layout itself closes it, just as its close button does.
            case R.id.layoutShopFeature:
                layoutShopFeature.setVisibility(View.GONE);
                break;
            case R.id.btnCloseCoinShop:
            // Closing the coin shop also re-enables the free-coins button that the coin video
            // disabled.
            case R.id.layoutShopCoins:
                layoutShopCoins.setVisibility(View.GONE);
                layoutFreeCoins.setEnabled(true);
                layoutFreeCoins.setAlpha(1f);
                break;
            // Skipping hides the intro and records it as seen. Ok instead starts the guided tour,
            // which records it when the tour ends or is skipped.
            case R.id.btnSkipInfo:
                layoutGameIntro.setVisibility(View.GONE);
                skipTutorial();
                break;
            case R.id.btnOk:
                startTutorial();
                break;
            case R.id.layoutFreeCoins:
                showRewardedVideoForCoins();
                break;
            default:
                break;
        }
    }

    /**
     * Every tutorial exit ends here. Saving KEY_NEW_INFO_SHOWN as true stops SetupTask from
     * opening the intro on later launches.
     */
    public void skipTutorial() {
        getUtils().getSavedPref().saveBoolean(Constants.KEY_NEW_INFO_SHOWN, true);
    }

    /**
     * Reached through mBroadcastReceiver, which setupPurchase registers, when purchases are
     * updated outside the flow. It requeries inventory and shows an error if the query cannot be
     * started.
     */
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            showError("Error querying inventory. Please try later.");
        }
    }

    /**
     * Runs after a verified purchase is consumed, and stops once mHelper has been cleared. On
     * success the SKU selects the number of coins to add; for example, 200_coins adds 200. An
     * unlisted SKU adds nothing but still saves and redraws. The case strings must match the ids
     * given to coinPurchaseAdapter in SetupTask.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so credit the purchased coins
                Log.d(TAG, "Consumption successful. Provisioning.");
                switch (purchase.getSku()) {
                    case "50_coins":
                        QuizApp.totaltCoins += 50;
                        break;
                    case "200_coins":
                        QuizApp.totaltCoins += 200;
                        break;
                    case "500_coins":
                        QuizApp.totaltCoins += 500;
                        break;
                    case "1000_coins":
                        QuizApp.totaltCoins += 1000;
                        break;
                    case "5000_coins":
                        QuizApp.totaltCoins += 5000;
                        break;
                }
                saveTotalCoins();
                setValues();
            } else {
                showError("Error while adding: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Payload for the purchase flow currently in progress. startPurchase sets it and
     * verifyDeveloperPayload compares against it, so only a purchase from the latest flow started
     * in this activity instance can pass.
     */
    String mPurchasePayload;
    private final SecureRandom mPayloadRandom = new SecureRandom();

    /**
     * Draws 130 random bits and writes them in base 32, which is five bits per digit. That gives
     * at most 26 characters, since 26 × 5 = 130; leading zero bits make the string shorter.
     */
    private String newPurchasePayload() {
        return new BigInteger(130, mPayloadRandom).toString(32);
    }

    /**
     * Accepts only a non-null purchase whose payload equals mPurchasePayload. If either payload is
     * null the check fails, so a purchase that arrives when no flow was started here is rejected.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        if (p == null) return false;
        String payload = p.getDeveloperPayload();
        return payload != null && mPurchasePayload != null && payload.equals(mPurchasePayload);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On success this only logs. The inventory is not read here, and coins are credited only
        // through mConsumeFinishedListener.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    /**
     * Billing helper created in setupPurchase. Every billing callback treats null as disposed and
     * stops. startPurchase, receivedBroadcast and onActivityResult all use it.
     */
    IabHelper mHelper;
    /**
     * Checks run in a fixed order. A failed result shows purchaseFailed, and a payload mismatch
     * rejects the purchase. Only after both pass is the success toast shown and consumption
     * started, and the consumption callback credits the coins. Consuming the item lets the same
     * coin pack be bought again.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                showError(getString(R.string.purchaseFailed));
                return;
            }


            if (!verifyDeveloperPayload(purchase)) {
                showError("Error purchasing. Authenticity verification failed.");
                return;
            }

            getUtils().showToastCentre(getString(R.string.purchaseSuccessful));
            try {
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (Exception e) {
                showError("Error consuming gas. Please try later.");
            }
        }
    };

    /**
     * Called once, from SetupTask.onPostExecute. Setup runs asynchronously. On success it
     * registers the receiver for the purchases-updated broadcast so receivedBroadcast can react,
     * then runs the initial inventory query. A failed setup shows an error and registers nothing.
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
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Exception e) {
                    showError("Error querying inventory. Please try later.");
                }
            }
        });
    }

    /**
     * A new payload is stored before launching so verifyDeveloperPayload can match the result.
     * Request code 10001 brings the result back through onActivityResult to mHelper. Any exception
     * while launching, including one from an mHelper that has not been created yet, shows an
     * error.
     */
    public void startPurchase(String itemId) {
        try {
            mPurchasePayload = newPurchasePayload();
            mHelper.launchPurchaseFlow(
                    this,
                    itemId,
                    10001,
                    mPurchaseFinishedListener,
                    mPurchasePayload
            );
        } catch (Exception e) {
            showError("Error launching purchase flow. Please try later.");
        }
    }

    /**
     * Hides the intro and scrolls the modes to the start, so position 1 is on screen when
     * aboutPractice targets it.
     */
    public void startTutorial() {
        layoutGameIntro.setVisibility(View.GONE);
        recyclerView.scrollToPosition(0);
        aboutPractice();
    }

    /**
     * Loads saved state off the main thread, then builds the screen on it. The raw AsyncTask type
     * passes and returns plain Objects, and the result is always null.
     */
    class SetupTask extends AsyncTask {
        boolean initialize = false;

        public SetupTask(boolean initialize) {
            this.initialize = initialize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            isAppInstalled = getUtils().appInstalledOrNot("galvario.stereogramviewer");
            // setDefaults runs only when initialize is true, which is what onCreate passes.
            if (initialize) setDefaults();
            // Read here so the splash runnable in onPostExecute can decide whether to open the
            // intro.
            infoShown = getUtils().getReadPref().getBooleanValue(Constants.KEY_NEW_INFO_SHOWN);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // setValues runs before the adapters below receive any items, so its adapter updates
            // meet empty lists. The header texts are still set, and later calls update the items.
            setValues();
            setupPurchase();
            // After 2_000 ms the splash is hidden, and the intro is shown if infoShown is still
            // false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSplash.setVisibility(View.GONE);
                    if (!infoShown) seeInfo(tvTimerForQuiz);
                }
            }, 2_000);
            // Null entries at both ends pad the row, which puts practice, easy, normal and hard at
            // positions 1 to 4. setValues and the tutorial steps index by these positions.
            modesAdapter.add(null);
            modesAdapter.add(new Modes(Constants.MODE_PRACTICE, R.drawable.ic_practice, false, getString(R.string.practice), 0, Constants.DEFAULT_PRACTICE_COUNTS));
            modesAdapter.add(new Modes(Constants.MODE_EASY, R.drawable.ic_easy, false, getString(R.string.easy), 0, 0));
            // Normal and hard take their locked flag from Constants and their price from integer
            // resources. When one is unlocked, showContinueGame clears both the Constants flag and
            // the saved preference.
            modesAdapter.add(new Modes(Constants.MODE_NORMAL, R.drawable.ic_medium, Constants.NORMAL_MODE_LOCKED, getString(R.string.normal), getResources().getInteger(R.integer.normal_unlock_coins), 0));
            modesAdapter.add(new Modes(Constants.MODE_HARD, R.drawable.ic_hard, Constants.HARD_MODE_LOCKED, getString(R.string.hard), getResources().getInteger(R.integer.hard_unlock_coins), 0));
            modesAdapter.add(null);

            // Order matters here: setValues updates features 0, 1 and 2 as freeze, skip and
            // practice.
            featureAdapter.add(new Feature(getString(R.string.freezeTimer), R.drawable.ic_freeze, Constants.DEFAULT_FREEZE_COUNTS, 5));
            featureAdapter.add(new Feature(getString(R.string.skipQuestion), R.drawable.ic_skip, Constants.DEFAULT_SKIP_COUNTS, 5));
            featureAdapter.add(new Feature(getString(R.string.practiceSessions), R.drawable.ic_practice, Constants.DEFAULT_PRACTICE_COUNTS, 20));


            // The first argument is the SKU that mConsumeFinishedListener switches on. Each
            // entry's last value equals the number of coins that listener credits for that SKU.
            coinPurchaseAdapter.add(new CoinPurchase("50_coins", R.drawable.ic_coins, 2.99, 50));
            coinPurchaseAdapter.add(new CoinPurchase("200_coins", R.drawable.ic_coins, 4.99, 200));
            coinPurchaseAdapter.add(new CoinPurchase("500_coins", R.drawable.ic_coins, 9.99, 500));
            coinPurchaseAdapter.add(new CoinPurchase("1000_coins", R.drawable.ic_coins, 29.99, 1000));
            coinPurchaseAdapter.add(new CoinPurchase("5000_coins", R.drawable.ic_coins, 99.99, 5000));
        }
    }


}

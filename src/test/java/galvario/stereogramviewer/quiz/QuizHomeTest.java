/*
 * Robolectric tests drive the quiz home, MainActivity, through its visible controls and check both
 * the views and the values saved in preferences. Each test seeds preferences through prefs()
 * before the activity is built, because the home reads coins and counts when it starts, and then
 * waits out the splash with the shared home() helper. Mode cards and shop rows are RecyclerView
 * items, so card() and row() idle the main looper before asking for a view holder; asking before
 * layout could return no holder. Dialogs and toasts are read back through Robolectric's shadows,
 * so each check sees the most recent one.
 */
package galvario.stereogramviewer.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import galvario.generalutils.purchase.utils.IabHelper;
import galvario.stereogramviewer.AppStart;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The quiz home: mode cards, unlocking, the shops, stats and the practice continue. */
public class QuizHomeTest extends QuizTestBase {

    /**
     * Reads a text view anywhere in the activity's window by handing its decor view to the shared
     * View-based helper.
     */
    private static String text(MainActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /**
     * Returns the drawable resource id the card's icon was created from, as recorded by
     * Robolectric's drawable shadow, so a locked icon can be told apart from a mode icon.
     */
    private static int icon(View card) {
        return shadowOf(((ImageView) card.findViewById(R.id.imgBtnIcon)).getDrawable()).getCreatedFromResId();
    }

    /** A row of a shop's list once the list is laid out. */
    private static View row(MainActivity home, int list, int position) {
        // Idles 100 ms so the shop list lays out its rows; with no bound view holder the next line
        // would dereference null.
        idle(100);
        return ((RecyclerView) home.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeFromTheAppStartShowsTheModesCountsCoinsAndTimer() throws Exception {
        // Seeded before the activity starts so that the home reads 7 coins at launch.
        prefs().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, 7);
        // Follows the real entry path: the launcher's quiz button records an intent, and that
        // intent is the one that builds the quiz home.
        Activity viewer = AppStart.startLauncher();
        viewer.findViewById(R.id.btnQuiz).performClick();
        Intent quiz = shadowOf(viewer).getNextStartedActivity();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, quiz).setup().get();
        // The splash is visible right after setup, and the wait below proves it goes away without
        // any input.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutSplash).getVisibility());
        waitFor(() -> home.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
        idle(100);

        String[] titles = {"Practice", "Easy", "Normal", "Hard"};
        // Normal and Hard show the locked icon because the base reset sets both NORMAL_MODE_LOCKED
        // and HARD_MODE_LOCKED to true.
        int[] icons = {R.drawable.ic_practice, R.drawable.ic_easy, R.drawable.ic_locked, R.drawable.ic_locked};
        // Card positions run from 1, so card i + 1 pairs with titles[i] and icons[i].
        for (int i = 0; i < 4; i++) {
            View card = card(home, i + 1);
            assertEquals(titles[i], text(card, R.id.tvTitle));
            assertEquals(icons[i], icon(card));
        }
        // Three practice sessions remain because the base reset sets DEFAULT_PRACTICE_COUNTS to 3;
        // the freeze and skip counts checked below come from the same reset.
        assertEquals("3", text(card(home, 1), R.id.tvGameCountLeft));
        assertEquals(View.VISIBLE, card(home, 1).findViewById(R.id.tvGameCountLeft).getVisibility());
        assertEquals("100 coins to unlock", text(card(home, 3), R.id.tvCoinCount));
        assertEquals("200 coins to unlock", text(card(home, 4), R.id.tvCoinCount));
        assertEquals("7", text(home, R.id.tvCoins));
        assertEquals("3", text(home, R.id.tvFreezeLeft));
        assertEquals("3", text(home, R.id.tvSkipsLeft));
        assertEquals("Timer: 30 seconds", text(home, R.id.tvTimerForQuiz));
    }

    @Test
    public void unlockingSpendsTheModesCoinsAndTooFewCoinsShowTheirPrice() throws Exception {
        // 150 coins is enough for Normal at 100 but not for Hard at 200, so one test covers both
        // outcomes.
        prefs().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, 150);
        MainActivity home = home();
        card(home, 3).findViewById(R.id.imgBtnIcon).performClick();
        // dialog() returns the latest dialog shown, which here is the unlock choice.
        Dialog unlock = dialog();
        assertEquals(home.getString(R.string.unlockUsing), text(unlock, R.id.tvTitle));
        assertEquals("100 Coins", text(unlock, R.id.tvUnlockWithCoins));
        unlock.findViewById(R.id.tvUnlockWithCoins).performClick();
        // Lets the unlock finish on the main looper before the dialog, the toast and the balance
        // are checked.
        idle(100);
        assertFalse(unlock.isShowing());
        assertEquals("Normal mode unlocked", ShadowToast.getTextOfLatestToast());
        // 150 - 100 = 50, both on screen and in preferences.
        assertEquals("50", text(home, R.id.tvCoins));
        assertEquals(50, prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT));
        // The lock key must exist and read false, and checking existence first makes sure the
        // false comes from a saved value.
        assertTrue(prefs().getReadPref().keyExixst(Constants.KEY_NORMAL_MODE_LOCKED));
        assertFalse(prefs().getReadPref().getBooleanValue(Constants.KEY_NORMAL_MODE_LOCKED));
        assertEquals(R.drawable.ic_medium, icon(card(home, 3)));

        card(home, 4).findViewById(R.id.imgBtnIcon).performClick();
        // 50 coins are below Hard's 200, so the price message appears instead of an unlock choice
        // and the icon stays locked.
        assertEquals("You need 200 coins to unlock this mode.", text(dialog(), R.id.tvMessage));
        assertEquals(R.drawable.ic_locked, icon(card(home, 4)));
        dialog().findViewById(R.id.btnDismissError).performClick();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void featureShopSellsFreezeAndSkipForFiveAndPracticeForTwentyUpToNinetyNine() throws Exception {
        // 12 coins and 98 skips set up both limits at once: one freeze at 5 leaves 7 coins, one
        // skip at 5 leaves 2 coins and reaches 99 skips, and 2 coins then cannot pay for practice.
        prefs().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, 12);
        prefs().getSavedPref().saveInt(Constants.KEY_SKIP_COUNT, 98);
        MainActivity home = home();
        home.findViewById(R.id.btnShop).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutShopFeature).getVisibility());

        row(home, R.id.recyclerViewShopFeature, 0).findViewById(R.id.btnBuy).performClick();
        assertEquals("4", text(home, R.id.tvFreezeLeft));
        // The row shows its own count, which refreshes along with the header, so the row is
        // fetched again after the buy.
        assertEquals("4", text(row(home, R.id.recyclerViewShopFeature, 0), R.id.tvCount));
        row(home, R.id.recyclerViewShopFeature, 1).findViewById(R.id.btnBuy).performClick();
        assertEquals("99", text(home, R.id.tvSkipsLeft));
        // At 99 skips this buy is refused with the max-value toast and charges nothing, which the
        // checks on 2 coins below confirm.
        row(home, R.id.recyclerViewShopFeature, 1).findViewById(R.id.btnBuy).performClick();
        assertEquals(home.getString(R.string.maxValueReached), ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(home, R.id.tvCoins));
        assertEquals(4, prefs().getReadPref().getIntValue(Constants.KEY_FREEZE_COUNT));
        assertEquals(99, prefs().getReadPref().getIntValue(Constants.KEY_SKIP_COUNT));
        assertEquals(2, prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT));

        // Row 2 sells practice, and the 2 remaining coins do not cover it, so the error dialog
        // shows and the practice count on card 1 stays 3.
        row(home, R.id.recyclerViewShopFeature, 2).findViewById(R.id.btnBuy).performClick();
        assertEquals(home.getString(R.string.notEnoughCoins), text(dialog(), R.id.tvMessage));
        assertEquals("3", text(card(home, 1), R.id.tvGameCountLeft));
        home.findViewById(R.id.btnCloseFeatureShop).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.layoutShopFeature).getVisibility());
    }

    @Test
    public void statsShowTheBestScoreOfEachRankedMode() throws Exception {
        // Easy and Hard are saved but Normal never is, so Normal must show 0.00; every score is
        // shown with two decimals, as 8.5 becomes 8.50.
        prefs().getSavedPref().saveFloat(Constants.KEY_BEST_SCORE_EASY, 41.27);
        prefs().getSavedPref().saveFloat(Constants.KEY_BEST_SCORE_HARD, 8.5);
        MainActivity home = home();
        home.findViewById(R.id.imgStats).performClick();
        Dialog stats = dialog();
        assertEquals("41.27", text(stats, R.id.tvBestScoreEasy));
        assertEquals("0.00", text(stats, R.id.tvBestScoreNormal));
        assertEquals("8.50", text(stats, R.id.tvBestScoreHard));
        stats.findViewById(R.id.btnCloseStats).performClick();
        assertFalse(stats.isShowing());
        // Closed by tapping outside, the next opening still shows the scores as they are then.
        home.findViewById(R.id.imgStats).performClick();
        // cancel() stands for a tap outside the dialog, after which the stats must still open
        // again.
        dialog().cancel();
        idle(100);
        // Writing the static directly, bypassing preferences, checks that the dialog reads the
        // current score each time it opens instead of keeping what it showed before.
        QuizApp.bestScoreNormal = 12;
        home.findViewById(R.id.imgStats).performClick();
        assertEquals("12.00", text(dialog(), R.id.tvBestScoreNormal));
    }

    @Test
    public void coinShopPurchaseFailsUnpaidAndABoughtPackIsCreditedOnceConsumed() throws Exception {
        // Starts from 0 coins, set by the base reset of QuizApp.totaltCoins.
        MainActivity home = home();
        // Tapping the coin count opens the coin shop.
        home.findViewById(R.id.tvCoins).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutShopCoins).getVisibility());
        View pack = row(home, R.id.recyclerViewShopCoins, 0);
        assertEquals("50 Coins", text(pack, R.id.tvTitle));
        assertEquals("2.99 $", text(pack, R.id.btnPrice));
        // No purchase is recorded, since the base reset clears test purchases, so this buy fails
        // and shows the error dialog.
        pack.findViewById(R.id.btnBuy).performClick();
        idle(100);
        assertEquals(home.getString(R.string.purchaseFailed), text(dialog(), R.id.tvMessage));
        dialog().findViewById(R.id.btnDismissError).performClick();

        // Records a purchase of the 200_coins product so the row 1 buy below succeeds.
        IabHelper.setPurchasedForTest("200_coins");
        row(home, R.id.recyclerViewShopCoins, 1).findViewById(R.id.btnBuy).performClick();
        idle(100);
        assertEquals(home.getString(R.string.purchaseSuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(home, R.id.tvCoins));
        assertEquals(200, prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT));
        // 0 + 200 gives 200 after the first buy; a repeat tap must leave 200 rather than reach
        // 400.
        row(home, R.id.recyclerViewShopCoins, 1).findViewById(R.id.btnBuy).performClick();
        idle(100);
        assertEquals("consumed: bought once, credited once", "200", text(home, R.id.tvCoins));
    }

    @Test
    public void freeCoinsVideoPaysFiveThenWaitsUntilTheCoinShopCloses() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.tvCoins).performClick();
        View free = home.findViewById(R.id.layoutFreeCoins);
        // One tap on the free-coins video pays 5 coins onto a 0 balance.
        free.performClick();
        idle(100);
        assertEquals("5", text(home, R.id.tvCoins));
        assertEquals(5, prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT));
        // The offer stays disabled while the shop is open, so it cannot be claimed twice in one
        // visit; closing the shop enables it again.
        assertFalse(free.isEnabled());
        home.findViewById(R.id.btnCloseCoinShop).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.layoutShopCoins).getVisibility());
        assertTrue(free.isEnabled());
    }

    @Test
    public void withNoPracticeSessionLeftAVideoStartsOne() throws Exception {
        // With 0 sessions left, a tap on the practice card opens an offer dialog instead of
        // starting a game.
        prefs().getSavedPref().saveInt(Constants.KEY_PRACTICE_COUNT, 0);
        MainActivity home = home();
        card(home, 1).findViewById(R.id.imgBtnIcon).performClick();
        Dialog offer = dialog();
        // The coin resume option is hidden in this offer, leaving the video option to be tested.
        assertEquals(View.GONE, offer.findViewById(R.id.tvResumeWithCoins).getVisibility());
        offer.findViewById(R.id.tvResumeWithVideo).performClick();
        idle(100);
        assertFalse(offer.isShowing());
        assertEquals(Constants.MODE_PRACTICE, shadowOf(home).getNextStartedActivity().getIntExtra("mode", -1));
        // The video starts a practice game without adding to the saved practice count, which stays
        // at 0.
        assertEquals(0, prefs().getReadPref().getIntValue(Constants.KEY_PRACTICE_COUNT));
    }
}

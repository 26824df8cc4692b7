/*
 * Plays quiz rounds in GameActivity with helpers from QuizTestBase, moving the main looper's clock
 * through the start countdown, the question timers and the pauses between questions. Preferences
 * are seeded before the home screen is built and read back afterwards, with polling where the game
 * stores them asynchronously. millisLeft turns the timer text into milliseconds so that scores and
 * freezes can be checked against it.
 */
package galvario.stereogramviewer.quiz;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.bumptech.glide.Glide;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.GameActivity;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A round of the quiz: ranked, practice, skip and freeze, continue. */
public class QuizGameTest extends QuizTestBase {

    private static String text(Activity activity, int id) {
        // Searches the whole window's decor view for the id, not just the content view.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The question timer's "SS : hh" in milliseconds. */
    private static int millisLeft(GameActivity game) {
        String[] parts = text(game, R.id.tvTimer).split(" : ");
        // For "27 : 05", 27 * 1000 + 5 * 10 gives 27050.
        return Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(parts[1]) * 10;
    }

    /** The 4 s countdown, then the first question's timer. */
    private static GameActivity start(MainActivity home, int card) throws InterruptedException {
        GameActivity game = play(home, card);
        // 4100 ms covers the 4 s countdown with 100 ms to spare.
        idle(4100);
        // Card 1 starts practice, where the helper does not wait for a question timer.
        if (card != 1) waitForTimer(game);
        return game;
    }

    @Test
    public void rankedRoundScoresPaysCoinsAndEndsThroughTheInterstitialInTheGameOverDialog() throws Exception {
        // Card 2 starts a ranked round in Easy mode, the mode named in the game-over dialog and in
        // the restart intent.
        GameActivity game = play(home(), 2);
        idle(500);
        // Half a second into the countdown it still shows "3".
        assertEquals("3", text(game, R.id.beforeStartCount));
        idle(3600);
        assertEquals(View.GONE, game.findViewById(R.id.beforeStartCount).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.layoutStats).getVisibility());
        waitForTimer(game);
        idle(2000);
        // Scores the time left as shown, also with 1 to 9 hundredths: "27 : 05" adds 27.05
        for (int i = 0; i < 200 && (millisLeft(game) % 1000 < 10 || millisLeft(game) % 1000 > 90); i++) idle(10);
        // "27 : 05" becomes "27.05", the total expected after the first right answer.
        String left = text(game, R.id.tvTimer).replace(" : ", ".");
        answer(game, true);
        assertEquals(left, text(game, R.id.tvTotalScore));
        // Confirms the case with a leading zero in the hundredths was actually reached.
        assertTrue(left, left.matches("\\d\\d\\.0[1-9]"));
        for (int right = 2; right <= 4; right++) {
            waitForTimer(game);
            answer(game, true);
            // The coin view appears only on the third right answer and is gone on the second and
            // fourth.
            assertEquals(right == 3 ? View.VISIBLE : View.GONE, game.findViewById(R.id.coinView).getVisibility());
        }
        assertEquals("the third right answer pays a coin", "1", text(game, R.id.tvCoinCount));

        waitForTimer(game);
        answer(game, false);
        idle(100);
        Dialog offer = dialog();
        // Even with the coin just earned, only the video option is offered for continuing.
        assertEquals(View.GONE, offer.findViewById(R.id.tvResumeWithCoins).getVisibility());
        assertEquals(View.VISIBLE, offer.findViewById(R.id.tvResumeWithVideo).getVisibility());
        offer.findViewById(R.id.btnNoThanks).performClick();
        // Right after No Thanks the interstitial shows, so the latest dialog has no final-score
        // view yet.
        assertNull("the interstitial shows first", dialog().findViewById(R.id.tvFinalScore));
        waitFor(() -> dialog().findViewById(R.id.tvFinalScore) != null);
        Dialog over = dialog();
        String total = text(game, R.id.tvTotalScore);
        assertEquals("Easy", text(over, R.id.tvMode));
        assertEquals(total, text(over, R.id.tvFinalScore));
        // The round's total becomes the best score, and the dialog shows it.
        assertEquals(game.getString(R.string.best_score_result_text, total), text(over, R.id.tvBestScore));
        assertEquals(game.getString(R.string.coin_text, 1), text(over, R.id.tvCoins));
        assertEquals(game.getString(R.string.total_coin_text, 1), text(over, R.id.tvTotalCoins));
        // The coin count is stored asynchronously, so it is polled for.
        waitFor(() -> prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT) == 1);
        // %.2f in the default locale produces the same text as the shown total, such as "27.05".
        assertEquals(total, String.format("%.2f", prefs().getReadPref().getDoubleValue(Constants.KEY_BEST_SCORE_EASY)));
        // Declining the continue also stops its countdown: the game does not end a second time.
        int shown = ShadowDialog.getShownDialogs().size();
        idle(11_000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        over.findViewById(R.id.btnRate).performClick();
        // Rate opens the market page for the app's own package.
        assertEquals("market://details?id=galvario.stereogramviewer", shadowOf(game).getNextStartedActivity().getDataString());
        over.findViewById(R.id.btnShareScore).performClick();
        assertEquals(123, shadowOf(game).getLastRequestedPermission().requestCode);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Sharing first asks for storage permission with code 123; once granted, a chooser is
        // started.
        game.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(game).getNextStartedActivity().getAction());
        over.findViewById(R.id.btnRestart).performClick();
        assertTrue(game.isFinishing());
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), again.getComponent().getClassName());
        // Restart finishes this game and starts a new one in the same Easy mode.
        assertEquals(Constants.MODE_EASY, again.getIntExtra("mode", -1));
    }

    @Test
    public void practiceSpendsASessionShowsEachAnswerThenBothCountsAndTwentyCoinsBuyOneMore() throws Exception {
        // One practice session left and 25 coins are seeded before the home screen reads them.
        prefs().getSavedPref().saveInt(Constants.KEY_PRACTICE_COUNT, 1);
        prefs().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, 25);
        MainActivity home = home();
        GameActivity game = start(home, 1);
        assertEquals("the last session is played", Constants.MODE_PRACTICE, game.getIntent().getIntExtra("mode", -1));
        // Starting a game spends the session at once, so the count is 0 while playing.
        assertEquals(0, prefs().getReadPref().getIntValue(Constants.KEY_PRACTICE_COUNT));
        assertEquals(View.VISIBLE, game.findViewById(R.id.layoutPracticeStats).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.layoutStats).getVisibility());
        for (int i = 0; i < 10; i++) {
            assertEquals((i + 1) + " / 10", text(game, R.id.tvQuestionNumber));
            answer(game, i < 6);
            assertEquals(View.VISIBLE, game.findViewById(i < 6 ? R.id.viewCorrect : R.id.viewWrong).getVisibility());
            // After each answer, 1100 ms lets the next question appear.
            idle(1100);
        }
        // The result dialog shows once all 10 answers are given: 6 right, 4 wrong.
        waitFor(() -> dialog().findViewById(R.id.tvCorrectAnswers) != null);
        assertEquals("6", text(dialog(), R.id.tvCorrectAnswers));
        assertEquals("4", text(dialog(), R.id.tvIncorrectAnswers));
        dialog().findViewById(R.id.btnBack).performClick();
        assertTrue(game.isFinishing());
        // Back finishes the game with RESULT_OK, which lets home refresh its card.
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

        idle(100);
        assertEquals("0", text(card(home, 1), R.id.tvGameCountLeft));
        card(home, 1).findViewById(R.id.imgBtnIcon).performClick();
        // With no sessions left, tapping the card starts nothing and offers to continue instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog offer = dialog();
        assertEquals(home.getString(R.string.continue_using), text(offer, R.id.tvTitle));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.layoutForPractice).getVisibility());
        offer.findViewById(R.id.tvResumeWithCoins).performClick();
        idle(100);
        assertEquals("5", text(home.getWindow().getDecorView(), R.id.tvCoins));
        // Buying a session with coins costs 20, leaving 25 - 20 = 5, both shown and stored, and
        // practice starts.
        assertEquals(5, prefs().getReadPref().getIntValue(Constants.KEY_COIN_COUNT));
        assertEquals(Constants.MODE_PRACTICE, shadowOf(home).getNextStartedActivity().getIntExtra("mode", -1));
    }

    @Test
    public void skipAndFreezeSpendOneEachAndTheFreezeHoldsTheTimerTenSeconds() throws Exception {
        // Two skips and two freezes are seeded, so each use shows as 2 to 1.
        prefs().getSavedPref().saveInt(Constants.KEY_SKIP_COUNT, 2);
        prefs().getSavedPref().saveInt(Constants.KEY_FREEZE_COUNT, 2);
        GameActivity game = play(home(), 2);
        // Tapped while the first picture still loads, before any question timer, a freeze is kept
        Glide.with(game);
        idle(100);
        // Pausing Glide's requests keeps the first picture loading, so the freeze is tapped before
        // any question timer runs.
        Glide.with(game).pauseRequests();
        idle(4000);
        waitFor(() -> game.findViewById(R.id.viewFreeze).isEnabled());
        game.findViewById(R.id.viewFreeze).performClick();
        // That early freeze is not spent.
        assertEquals("2", text(game, R.id.tvFreezeLeft));
        Glide.with(game).resumeRequests();
        waitForTimer(game);
        assertEquals("2", text(game, R.id.tvSkipsLeft));
        game.findViewById(R.id.viewSkip).performClick();
        waitFor(() -> "1".equals(text(game, R.id.tvSkipsLeft)));
        // A skip lowers the count shown first and the stored count later, so both are polled.
        waitFor(() -> prefs().getReadPref().getIntValue(Constants.KEY_SKIP_COUNT) == 1);

        waitForTimer(game);
        idle(1000);
        // After a second of the question timer, the remaining time is recorded before the freeze.
        int before = millisLeft(game);
        game.findViewById(R.id.viewFreeze).performClick();
        assertEquals("1", text(game, R.id.tvFreezeLeft));
        idle(9900);
        // 9.9 s into the freeze the timer has not moved.
        assertEquals(before, millisLeft(game));
        idle(1100);
        // After 11 s in all, the 10 s hold has ended and about one more second has run, within 20
        // ms.
        assertEquals(before - 1000, millisLeft(game), 20);
        waitFor(() -> prefs().getReadPref().getIntValue(Constants.KEY_FREEZE_COUNT) == 1);
        // The default freeze count constant is checked to be 1.
        assertEquals(1, Constants.DEFAULT_FREEZE_COUNTS);
    }

    @Test
    public void whenTheTimerEndsAVideoContinuesTheRoundWithItsScore() throws Exception {
        GameActivity game = start(home(), 2);
        // 30 s of looper time runs the first question's timer out, which opens the continue offer.
        idle(30_000);
        Dialog offer = dialog();
        assertTrue(offer.isShowing());
        String score = text(game, R.id.tvTotalScore);
        offer.findViewById(R.id.tvResumeWithVideo).performClick();
        waitForTimer(game);
        assertFalse(offer.isShowing());
        assertFalse(game.isFinishing());
        // Continuing by video resumes the same round: the offer closes, a question timer runs
        // again and the score is kept.
        assertEquals(score, text(game, R.id.tvTotalScore));
    }
}

/*
 * Robolectric tests that drive the viewer's MainActivity and the quiz's MainActivity through taps
 * on their views, then check dialogs, started intents, tour overlays and saved preferences. The
 * looper is paused, so helpers such as idle and waitFor advance its clock to run posted work.
 * startViewer and startQuiz return only once startup has settled. freshQuizProcess resets the quiz
 * statics to imitate a new process, while preferences written earlier in the same test stay in
 * place, so a restart must reload values from storage.
 */
package galvario.stereogramviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galvario.generalutils.Utils;
import galvario.generalutils.showcase.ShowcaseView;
import galvario.stereogramviewer.activities.MainActivity;
import galvario.stereogramviewer.quiz.activities.BaseActivity;
import galvario.stereogramviewer.quiz.activities.GameActivity;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs resting on galvario.generalutils, each run from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class GeneralUtilsJobsTest {

    /**
     * The store page that both the rate button and the update offer are expected to open.
     */
    private static final String STORE_PAGE = "market://details?id=galvario.stereogramviewer";

    @After
    public void tearDown() {
        // The version test points this property at a temporary config file; clearing it keeps that
        // setting out of later tests.
        System.clearProperty("stub.remoteconfig.file");
    }

    /** Idles the main looper (letting background tasks run) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of 100 ms of looper time, which is 30 s simulated. The real 5 ms
        // sleep lets background threads progress between rounds, and the final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due by the new
     * time.
     */
    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static MainActivity startViewer() {
        // After 5 simulated seconds, the empty while loop drains the queue of started activities,
        // so later getNextStartedActivity calls see only intents caused by the test's own clicks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(5);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        return activity;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // Idling after the click lets any work the button posts run before the test checks the
        // result.
        dialog.getButton(which).performClick();
        idle(1);
    }

    @Test
    public void viewerMenuExitAndBackAskFirstAndRateOpensTheStorePage() {
        MainActivity activity = startViewer();

        // Exit must ask first: the negative button keeps the activity running, while back asks
        // again and the positive button finishes it.
        activity.findViewById(R.id.btnExit).performClick();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        activity = startViewer();
        activity.findViewById(R.id.btnRate).performClick();
        // Robolectric does not check that an activity resolves here, so the market intent is
        // recorded as started.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity activity = startViewer();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=galvario.stereogramviewer"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web URL gets a resolving activity, and checkActivities(true) makes starting an
        // unresolved intent throw ActivityNotFoundException. So the rate button succeeds only if
        // it falls back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        activity.findViewById(R.id.btnRate).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void checkAppVersionOffersTheUpdateOnlyWhenTheRemoteVersionIsNewer() throws Exception {
        MainActivity activity = startViewer();
        // With no config file set, the first start must not show any dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());

        File config = File.createTempFile("remoteconfig", ".properties");
        config.deleteOnExit();
        try (FileWriter writer = new FileWriter(config)) {
            // After the property points at this file, the second start must offer the update, and
            // its positive button must open the store page.
            writer.write("total_images=28\nlatest_version_code=2\n");
        }
        System.setProperty("stub.remoteconfig.file", config.getPath());
        activity = startViewer();
        AlertDialog offer = latestDialog();
        assertNotNull(offer);
        click(offer, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static galvario.stereogramviewer.quiz.activities.MainActivity startQuiz() throws Exception {
        galvario.stereogramviewer.quiz.activities.MainActivity quiz = Robolectric.buildActivity(
                galvario.stereogramviewer.quiz.activities.MainActivity.class).setup().get();
        // The splash layout going to GONE marks the quiz home screen as ready to use.
        waitFor(() -> quiz.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
        return quiz;
    }

    /** The tour step over the activity's window, or null when none is shown. */
    private static ShowcaseView showcase(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The scan runs from the last child down, so the topmost ShowcaseView is the one returned.
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof ShowcaseView) return (ShowcaseView) decor.getChildAt(i);
        return null;
    }

    private static String text(View step, int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }

    /** Opens the quiz again and checks that neither the intro nor a tour step is offered. */
    private static void assertTourNotOfferedAgain(Activity previous) throws Exception {
        // The saved KEY_NEW_INFO_SHOWN flag is what the restarted quiz must honour by showing
        // neither the intro nor the tour.
        assertTrue(new Utils(previous).getReadPref().getBooleanValue(Constants.KEY_NEW_INFO_SHOWN));
        previous.finish();
        Activity quiz = startQuiz();
        idle(3);
        assertEquals(View.GONE, quiz.findViewById(R.id.layoutGameIntro).getVisibility());
        assertNull(showcase(quiz));
    }

    @Test
    public void quizGuidedTourWalksEveryStepThenIsNotOfferedAgain() throws Exception {
        galvario.stereogramviewer.quiz.activities.MainActivity quiz = startQuiz();
        // A first run shows the intro, and its OK button starts the tour.
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layoutGameIntro).getVisibility());
        quiz.findViewById(R.id.btnOk).performClick();
        idle(1);

        RecyclerView modes = quiz.findViewById(R.id.recyclerView);
        int[] modeTexts = {R.string.mode1Description, R.string.mode2Description, R.string.mode3Description,
                R.string.mode4Description};
        int[] barTargets = {R.id.tvCoins, R.id.imgStats, R.id.imgFreezeTimer, R.id.imgSkipQuestion, R.id.btnShop,
                R.id.btnInfo, R.id.btnTutorial};
        // There are 11 steps: steps 0 to 3 point at the mode cards at adapter positions 1 to 4,
        // and steps 4 to 10 point at barTargets. For example, step 5 expects barTargets[1], which
        // is imgStats.
        for (int step = 0; step < 11; step++) {
            ShowcaseView shown = showcase(quiz);
            View expected = step < 4
                    ? modes.findViewHolderForAdapterPosition(step + 1).itemView.findViewById(R.id.imgBtnIcon)
                    : quiz.findViewById(barTargets[step - 4]);
            // The == check requires the overlay to target that exact view object, not just one
            // with the same id.
            assertTrue("step " + step, shown.getTarget().getView() == expected);
            if (step < 4) assertEquals(quiz.getString(modeTexts[step]), text(shown, R.id.showcase_description));
            else assertFalse(text(shown, R.id.showcase_description).isEmpty());
            // The last step (tutorial) has no Skip; its button ends the tour.
            assertEquals(step < 10 ? View.VISIBLE : View.GONE, shown.findViewById(R.id.showcase_skip).getVisibility());
            shown.findViewById(R.id.showcase_button).performClick();
            idle(1);
        }
        assertNull(showcase(quiz));
        assertTourNotOfferedAgain(quiz);
    }

    @Test
    public void quizGuidedTourSkipEndsItForGood() throws Exception {
        Activity quiz = startQuiz();
        quiz.findViewById(R.id.btnOk).performClick();
        idle(1);
        // Skip is pressed on the very first step, and the tour must close and stay closed.
        showcase(quiz).findViewById(R.id.showcase_skip).performClick();
        idle(1);
        assertNull(showcase(quiz));
        assertTourNotOfferedAgain(quiz);
    }

    /** What a new process starts the quiz with: its statics at their declared values. */
    private static void freshQuizProcess() {
        // Only the statics are reset; preferences written earlier in the test are kept, as they
        // would be on disk.
        Constants.DEFAULT_SKIP_COUNTS = Constants.DEFAULT_FREEZE_COUNTS = Constants.DEFAULT_PRACTICE_COUNTS = 3;
        QuizApp.totaltCoins = 0;
        QuizApp.bestScoreEasy = QuizApp.bestScoreNormal = QuizApp.bestScoreHard = 0;
    }

    private static View item(Activity activity, int list, int position, int id) {
        RecyclerView recycler = activity.findViewById(list);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void quizSavedStateSurvivesARestart() throws Exception {
        freshQuizProcess();
        galvario.stereogramviewer.quiz.activities.MainActivity quiz = startQuiz();
        quiz.findViewById(R.id.btnSkipInfo).performClick();
        // Two free-coin videos (+5 each; closing the coin shop allows the second), then a freeze
        // timer bought for 5 coins.
        quiz.findViewById(R.id.layoutFreeCoins).performClick();
        idle(1);
        quiz.findViewById(R.id.btnCloseCoinShop).performClick();
        quiz.findViewById(R.id.layoutFreeCoins).performClick();
        idle(1);
        quiz.findViewById(R.id.btnShop).performClick();
        idle(1);
        // Per the comment above, position 0 of the feature list is the freeze timer, at 5 coins.
        item(quiz, R.id.recyclerViewShopFeature, 0, R.id.btnBuy).performClick();
        idle(1);
        // Two videos at +5 each, minus the 5-coin purchase, gives 5 + 5 − 5 = 5.
        assertEquals("5", text(quiz.getWindow().getDecorView(), R.id.tvCoins));

        // An easy round: one right answer scores, a wrong one ends it after the continue offer.
        item(quiz, R.id.recyclerView, 2, R.id.imgBtnIcon).performClick();
        // Robolectric only records the intent passed to startActivityForResult, so the test builds
        // GameActivity from that intent itself.
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                shadowOf(quiz).getNextStartedActivityForResult().intent).setup().get();
        TextView timer = game.findViewById(R.id.tvTimer);
        // Clearing the timer text and waiting for it to refill shows that the question's timer is
        // ticking before the test answers.
        timer.setText("");
        waitFor(() -> timer.length() > 0);
        idle(1);
        answer(game, true);
        String score = text(game.getWindow().getDecorView(), R.id.tvTotalScore);
        // A right answer must move the total away from the rounded zero score.
        assertFalse(score.equals(BaseActivity.getRounded(0.0)));
        timer.setText("");
        waitFor(() -> timer.length() > 0);
        answer(game, false);
        // The 11 s cover the continue offer's 10,000 ms DEFAULT_CONTINUE_TIMER, after which the
        // round ends and the best score is saved.
        idle(11);
        waitFor(() -> new Utils(game).getReadPref().keyExixst(Constants.KEY_BEST_SCORE_EASY));

        game.finish();
        quiz.finish();
        // Statics go back to their declared values, so the values checked after the restart can
        // only come from saved preferences.
        freshQuizProcess();
        quiz = startQuiz();
        View home = quiz.getWindow().getDecorView();
        assertEquals("5", text(home, R.id.tvCoins));
        // One bought freeze timer on top of the default 3 gives 4.
        assertEquals("4", text(home, R.id.tvFreezeLeft));
        quiz.findViewById(R.id.imgStats).performClick();
        // The stats dialog must show the best easy score as the same string the round showed as
        // its total.
        assertEquals(score, text(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvBestScoreEasy));
    }

    /** Taps the right (or a wrong) number; the right one is the hidden tvAnswer. */
    private static void answer(GameActivity game, boolean right) {
        String answer = text(game.getWindow().getDecorView(), R.id.tvAnswer);
        Button first = game.findViewById(R.id.btnOption1);
        // The hidden tvAnswer holds the right number; when the first option does not match it, the
        // second option is taken as the right one.
        boolean firstIsRight = first.getText().toString().equals(answer);
        (firstIsRight == right ? first : (Button) game.findViewById(R.id.btnOption2)).performClick();
    }
}

/*
 * Robolectric tests open three quiz screens and follow their buttons: the info pager started from
 * the home, the tutorial, and the score screen. openInfo checks the request code and the infoShown
 * flag before building InfoActivity from the recorded intent, and a second call in one test only
 * sees infoShown true once the home has received the first result. Started activities are read
 * back from the shadows, and each read takes the next recorded launch.
 */
package galvario.stereogramviewer.quiz;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.GameActivity;
import galvario.stereogramviewer.quiz.activities.InfoActivity;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.activities.ScoreActivity;
import galvario.stereogramviewer.quiz.activities.TutorialActivity;
import galvario.stereogramviewer.quiz.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info pages, the tutorial and the score screen. */
public class QuizScreensTest extends QuizTestBase {

    /**
     * Looks up a text view anywhere in the activity's window through its decor view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static InfoActivity openInfo(MainActivity home, boolean infoShown) {
        home.findViewById(R.id.btnInfo).performClick();
        // Robolectric records a launch for result also as a plain start, so both records are
        // popped and later reads of the home's started activities do not see this one.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        assertEquals(2, request.requestCode);
        // The default is the opposite of the expected value, so a missing extra fails instead of
        // matching by chance.
        assertEquals(infoShown, request.intent.getBooleanExtra("infoShown", !infoShown));
        return Robolectric.buildActivity(InfoActivity.class, request.intent).setup().get();
    }

    @Test
    public void infoShowsFivePagesWithDotsThenTheTutorialWhenNotShownBefore() throws Exception {
        // Marks the new info as unseen, overriding the base setup, so that the first opening goes
        // on to the tutorial.
        prefs().getSavedPref().saveBoolean(Constants.KEY_NEW_INFO_SHOWN, false);
        MainActivity home = home();
        InfoActivity info = openInfo(home, false);
        ViewPager pager = info.findViewById(R.id.viewPager);
        LinearLayout dots = info.findViewById(R.id.layoutDots);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        // Lets the first page bind before its title is read.
        idle(100);
        assertEquals(info.getString(R.string.app_name), text(info, R.id.tvTitle));
        for (int page = 1; page < 5; page++) {
            info.findViewById(R.id.btnNext).performClick();
            // 500 ms per step lets the pager settle before its index is read; after four taps it
            // sits on the last of five pages, index 4.
            idle(500);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(5, dots.getChildCount());
        // On the last page Skip is hidden and Next becomes the way into the tutorial.
        assertEquals(View.GONE, info.findViewById(R.id.btnSkip).getVisibility());
        assertEquals("Tutorial", text(info, R.id.btnNext));
        info.findViewById(R.id.btnNext).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());
        // The activity finishes with RESULT_OK, and that result's intent is what marks the info as
        // shown.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());

        // The result marks the info shown, so the next time Skip just closes it.
        shadowOf(home).receiveResult(new Intent(home, InfoActivity.class), Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // The second opening must carry infoShown true.
        info = openInfo(home, true);
        info.findViewById(R.id.btnSkip).performClick();
        // With the info already shown, Skip starts nothing and just closes the screen.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(info.isFinishing());
    }

    @Test
    public void tutorialShowsTheHowToThenChecksAnAnswer() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ImageView howTo = tutorial.findViewById(R.id.imageHowTo);
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.layoutImageTutorial).getVisibility());
        // Opening the tutorial is enough to save KEY_INFO_SHOWN as true.
        assertTrue(prefs().getReadPref().getBooleanValue(Constants.KEY_INFO_SHOWN));
        // Glide decodes the GIF on its own threads: wait for it before the static image replaces it.
        waitFor(() -> howTo.getDrawable() instanceof GifDrawable);
        // After GIF_TIME plus a 100 ms margin, the GIF has been swapped for the static how-to
        // image.
        idle(Constants.GIF_TIME + 100);
        assertEquals(R.drawable.how_to, shadowOf(howTo.getDrawable()).getCreatedFromResId());
        // This toggle hides the how-to image and relabels itself, and a second tap shows the image
        // again.
        tutorial.findViewById(R.id.tvRemoveShowDots).performClick();
        assertEquals(View.GONE, howTo.getVisibility());
        assertEquals("Show dots", text(tutorial, R.id.tvRemoveShowDots));
        tutorial.findViewById(R.id.tvRemoveShowDots).performClick();
        assertEquals(View.VISIBLE, howTo.getVisibility());

        // Next moves to the answer step: the image section hides, the options appear and Skip goes
        // away.
        tutorial.findViewById(R.id.btnNext).performClick();
        assertEquals(View.GONE, tutorial.findViewById(R.id.layoutImageTutorial).getVisibility());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.layoutOptions).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.btnSkip).getVisibility());
        assertEquals("Got it", text(tutorial, R.id.btnNext));
        // The first sample's numbers are 14 and 4; it hides 4.
        boolean firstIsFour = "4".equals(text(tutorial, R.id.btnOptions1Tutorial));
        tutorial.findViewById(firstIsFour ? R.id.btnOptions1Tutorial : R.id.btnOptions2Tutorial).performClick();
        assertEquals("Right answer!", ShadowToast.getTextOfLatestToast());
        tutorial.findViewById(firstIsFour ? R.id.btnOptions2Tutorial : R.id.btnOptions1Tutorial).performClick();
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        // Showing the image again reveals it and hides its own link.
        tutorial.findViewById(R.id.tvShowImageAgain).performClick();
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.imageOptions).getVisibility());
        assertEquals(View.GONE, tutorial.findViewById(R.id.tvShowImageAgain).getVisibility());
        // "Got it" closes the tutorial.
        tutorial.findViewById(R.id.btnNext).performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void scoreScreenShowsItsScoreAndCoinsSharesRatesRestartsAndGoesBack() {
        // The score goes in as the double 12.5 and is shown with two decimals as 12.50; the coins
        // go in as the int 7.
        Intent intent = new Intent().putExtra(Constants.KEY_TOTAL_SCORE, 12.5).putExtra(Constants.KEY_COIN_COUNT, 7);
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        assertEquals("Score: 12.50", text(score, R.id.tvScore));
        assertEquals("Coins won: 7", text(score, R.id.tvCoins));
        score.findViewById(R.id.btnShareScore).performClick();
        // Sharing goes through a chooser, so the share text sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(score).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(score.getString(R.string.share_score_text, "12.50",
                "http://play.google.com/store/apps/details?id=galvario.stereogramviewer"), share.getStringExtra(Intent.EXTRA_TEXT));
        score.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=galvario.stereogramviewer", shadowOf(score).getNextStartedActivity().getDataString());
        // Rating opens the store but keeps the score screen open.
        assertFalse(score.isFinishing());
        score.findViewById(R.id.btnRestart).performClick();
        assertEquals(GameActivity.class.getName(), shadowOf(score).getNextStartedActivity().getComponent().getClassName());
        // Restart starts a new game and closes this screen.
        assertTrue(score.isFinishing());
        // A fresh instance is built because the first one is already finishing after Restart.
        ScoreActivity again = Robolectric.buildActivity(ScoreActivity.class, intent).setup().get();
        again.findViewById(R.id.btnBack).performClick();
        assertTrue(again.isFinishing());
    }
}

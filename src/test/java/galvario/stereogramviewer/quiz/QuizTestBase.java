package galvario.stereogramviewer.quiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import galvario.generalutils.Utils;
import galvario.generalutils.purchase.utils.IabHelper;
import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.activities.GameActivity;
import galvario.stereogramviewer.quiz.activities.MainActivity;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.utils.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the quiz tests; a wide screen so that every mode card is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h800dp")
public abstract class QuizTestBase {

    /** The quiz keeps its counts in statics, which outlive one test: start each from the defaults. */
    @Before
    public void resetQuiz() {
        Constants.DEFAULT_SKIP_COUNTS = Constants.DEFAULT_FREEZE_COUNTS = Constants.DEFAULT_PRACTICE_COUNTS = 3;
        Constants.NORMAL_MODE_LOCKED = Constants.HARD_MODE_LOCKED = true;
        QuizApp.totaltCoins = 0;
        IabHelper.clearPurchasesForTest();
        prefs().getSavedPref().saveBoolean(Constants.KEY_NEW_INFO_SHOWN, true);
    }

    static Utils prefs() {
        return new Utils(Robolectric.buildActivity(Activity.class).get());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper in small steps (background tasks and Glide run meanwhile). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The quiz home once its splash has gone. */
    static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.layoutSplash).getVisibility() == View.GONE);
        idle(100);
        return home;
    }

    /** Mode cards: 1 practice, 2 easy, 3 normal, 4 hard. */
    static View card(MainActivity home, int position) {
        idle(100);
        RecyclerView modes = home.findViewById(R.id.recyclerView);
        return modes.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a mode card and starts the game it asks for. */
    static GameActivity play(MainActivity home, int position) {
        card(home, position).findViewById(R.id.imgBtnIcon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    /** Waits for the next question's timer to tick (it starts once the picture is shown). */
    static void waitForTimer(GameActivity game) throws InterruptedException {
        TextView timer = game.findViewById(R.id.tvTimer);
        timer.setText("");
        waitFor(() -> timer.length() > 0);
    }

    /** Taps the right (or a wrong) number: the right one is the hidden tvAnswer. */
    static void answer(GameActivity game, boolean right) {
        String answer = text(game.getWindow().getDecorView(), R.id.tvAnswer);
        Button first = game.findViewById(R.id.btnOption1);
        boolean firstIsRight = first.getText().toString().equals(answer);
        (firstIsRight == right ? first : (Button) game.findViewById(R.id.btnOption2)).performClick();
    }
}

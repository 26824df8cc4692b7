package galvario.stereogramviewer.quiz.app;

/**
 * Values the quiz screens share while the app runs. BaseActivity.setDefaults loads them from the
 * saved preferences; the screens change and save them.
 */
public class QuizApp {
    public static int totaltCoins;
    public static double bestScoreEasy, bestScoreNormal, bestScoreHard;
}

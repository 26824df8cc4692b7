package galvario.stereogramviewer.quiz.utils;

/**
 * Preference keys, the quiz modes and the values the screens change at run time (loaded from the
 * saved preferences by BaseActivity.setDefaults).
 */
public class Constants {
    public static final String KEY_SKIP_COUNT = "quiz_skip_count";
    public static final String KEY_FREEZE_COUNT = "quiz_freeze_count";
    public static final String KEY_PRACTICE_COUNT = "quiz_practice_count";
    public static final String KEY_NORMAL_MODE_LOCKED = "quiz_normal_mode_locked";
    public static final String KEY_HARD_MODE_LOCKED = "quiz_hard_mode_locked";
    public static final String KEY_COIN_COUNT = "quiz_coin_count";
    public static final String KEY_BEST_SCORE_EASY = "quiz_best_score_easy";
    public static final String KEY_BEST_SCORE_NORMAL = "quiz_best_score_normal";
    public static final String KEY_BEST_SCORE_HARD = "quiz_best_score_hard";
    public static final String KEY_TOTAL_SCORE = "quiz_total_score";
    public static final String KEY_INFO_SHOWN = "quiz_info_shown";
    public static final String KEY_NEW_INFO_SHOWN = "quiz_new_info_shown";

    /** Mode 0 (easy) is also what GameActivity plays when no mode is passed. */
    public static final int MODE_EASY = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_HARD = 2;
    public static final int MODE_PRACTICE = 3;

    public static int DEFAULT_SKIP_COUNTS = 3;
    public static int DEFAULT_FREEZE_COUNTS = 3;
    public static int DEFAULT_PRACTICE_COUNTS = 3;
    public static boolean NORMAL_MODE_LOCKED = true;
    public static boolean HARD_MODE_LOCKED = true;

    /** Milliseconds; set from R.integer.default_timer_time and the per-mode integers. */
    public static long DEFAULT_QUIZ_TIMER = 30_000;
    /** How long the continue offer waits, in milliseconds. */
    public static long DEFAULT_CONTINUE_TIMER = 10_000;
    /** How long the tutorial plays the how-to GIF before the still image, in milliseconds. */
    public static long GIF_TIME = 6_000;
}

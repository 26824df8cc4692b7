/*
 * Runs one round of a picture quiz: after a short lead-in countdown it shows a random picture from
 * imageArray, and the player picks one of two number labels, with a press counting as right when
 * the button text equals the question's getAnswer. In the scored modes each picture has its own
 * countdown, and the time left is added to the score. Every third correct answer shows a coin that
 * is paid out on the next one, and a wrong answer or a timeout leads to gameOver. From there the
 * player can continue by spending 20 coins or by watching a rewarded video; otherwise
 * showAfterGameAd saves the results to QuizApp and preferences and shows an interstitial before
 * the score dialog. Practice mode runs ten untimed pictures and only counts right and wrong
 * answers, while the question timer length and the skip and freeze counts live in static Constants
 * fields that this screen changes and saves.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.app.QuizApp;
import galvario.stereogramviewer.quiz.model.QuestionModel;
import galvario.stereogramviewer.quiz.utils.Constants;
import galvario.stereogramviewer.quiz.utils.CountDownTimer;
import galvario.stereogramviewer.quiz.utils.PermissionUtility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * Routes the two answer buttons through onClick; skipQuestion, freezeQuestion, resumeWithCoins,
 * restartGame and the other methods that take a View are not called from within this class.
 */
public class GameActivity extends BaseActivity implements View.OnClickListener {
    public static String TAG = "GameActivity";

    private AdView mAdViewBottom;
    private InterstitialAd mAfterGameAd;
    private RewardedVideoAd mContinueGameAd;
    private RewardedVideoAd mDoubleCoinAd;

    /**
     * Four separate timers: the current picture, a 10 s freeze, the 4 s lead-in and the continue
     * dialog. countDownTimer stays null until the first picture loads in a scored mode and is set
     * back to null by gameOver, and onBackPressed uses that null as its signal.
     */
    CountDownTimer countDownTimer, freezeQuestionTimer, countDownTimerStart, countDownTimerContinue;

    /**
     * Each dialog field is cleared by its own dismiss listener, so the show methods build a new
     * dialog after every dismissal.
     */
    AlertDialog alertDialogGameOver;
    AlertDialog alertDialogContinue;

    TextView tvCoinCount, tvTotalScore, tvTimer, tvAnswer, beforeStartCount, tvQuestionNumber, tvFreezeLeft, tvSkipsLeft;
    Button btnOption1, btnOption2;
    View viewSkip, viewFreeze, coinView, layoutStats, layoutPracticeStats, layoutToShare, viewCorrect, viewWrong;
    ImageView image;

    /**
     * Pictures in question order; a question's number text is its index here, and SetupTask uses
     * the first 10, 18 or 25 entries depending on mode.
     */
    int[] imageArray = {
            R.drawable.quiz_zero,
            R.drawable.quiz_one,
            R.drawable.quiz_two,
            R.drawable.quiz_three,
            R.drawable.quiz_four,
            R.drawable.quiz_five,
            R.drawable.quiz_six,
            R.drawable.quiz_seven,
            R.drawable.quiz_eight,
            R.drawable.quiz_nine,
            R.drawable.quiz_ten,
            R.drawable.quiz_eleven,
            R.drawable.quiz_twelve,
            R.drawable.quiz_thirteen,
            R.drawable.quiz_fourteen,
            R.drawable.quiz_fifteen,
            R.drawable.quiz_sixteen,
            R.drawable.quiz_seventeen,
            R.drawable.quiz_eighteen,
            R.drawable.quiz_nineteen,
            R.drawable.quiz_twenty,
            R.drawable.quiz_twenty_one,
            R.drawable.quiz_twenty_two,
            R.drawable.quiz_twenty_three,
            R.drawable.quiz_twenty_four
    };

    /**
     * coinCount counts coins earned in this game only.
     */
    int coinCount = 0;
    /**
     * Starts at -1 because the lead-in's first setQuestion(true) increments it before any answer,
     * bringing it to 0.
     */
    int correctAnswersCount = -1;
    /**
     * Text of the last question-timer tick, which setQuestion parses into the score; the
     * continue-dialog timer writes the same fields.
     */
    String seconds = "0", milliSeconds = "0";
    /**
     * Set when the rewarded video grants its reward, and read when the video closes.
     */
    boolean rewarded = false;
    int previousCoins = 0, totalCoins = 0;
    ArrayList<QuestionModel> list;
    QuestionModel questionModel;
    boolean pause = false;
    /**
     * totalScore is the sum of the seconds left over all answered pictures; bestScore is loaded
     * per mode in SetupTask and raised in gameOver.
     */
    double totalScore, bestScore;

    /**
     * Read from the intent's mode extra with a default of 0, and compared against the MODE_
     * constants throughout.
     */
    int mode = 0;

    /**
     * Label number of the current picture; checkAnswer increments it before judging, and practice
     * mode ends when it reaches 11.
     */
    int questionNumber = 1;
    /**
     * Counted in every mode but shown only in the practice score dialog.
     */
    int practiceCorrect = 0, practiceIncorrect = 0;

    @Override
    public void onBackPressed() {
        // Back leaves the screen only while no question timer exists: before the first picture
        // loads, after gameOver, or in practice mode, which never creates one. Cancelling the
        // lead-in stops its onFinish from calling setQuestion while the screen is closing.
        if (countDownTimer == null) {
            if (countDownTimerStart != null) {
                countDownTimerStart.cancel();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // The mode has to be read before SetupTask runs, since both its background work and the
        // lead-in's onFinish branch on it.
        mode = getIntent().getIntExtra("mode", 0);

        tvCoinCount = findViewById(R.id.tvCoinCount);
        tvTotalScore = findViewById(R.id.tvTotalScore);
        tvTimer = findViewById(R.id.tvTimer);
        beforeStartCount = findViewById(R.id.beforeStartCount);
        viewSkip = findViewById(R.id.viewSkip);
        viewFreeze = findViewById(R.id.viewFreeze);
        tvAnswer = findViewById(R.id.tvAnswer);
        coinView = findViewById(R.id.coinView);
        layoutStats = findViewById(R.id.layoutStats);
        layoutPracticeStats = findViewById(R.id.layoutPracticeStats);
        viewCorrect = findViewById(R.id.viewCorrect);
        viewWrong = findViewById(R.id.viewWrong);
        tvQuestionNumber = findViewById(R.id.tvQuestionNumber);
        btnOption1 = findViewById(R.id.btnOption1);
        btnOption2 = findViewById(R.id.btnOption2);
        tvFreezeLeft = findViewById(R.id.tvFreezeLeft);
        tvSkipsLeft = findViewById(R.id.tvSkipsLeft);
        image = findViewById(R.id.image);

        // Starts the label at 1 / 10; checkAnswer updates it afterwards.
        tvQuestionNumber.setText(questionNumber + " / 10");

        btnOption1.setOnClickListener(this);
        btnOption2.setOnClickListener(this);

        // execute runs onPreExecute synchronously on this thread, so the views above must already
        // be looked up before the lead-in starts ticking into beforeStartCount.
        new SetupTask().execute();

        setAds();
        setAfterGameAd();
        // gameOver and showContinueGame call mContinueGameAd.isLoaded directly, so the rewarded
        // video has to be created here in onCreate.
        setContinueGameAd();
    }

    /**
     * Starts a fresh question timer of Constants.DEFAULT_QUIZ_TIMER ms and replaces the field;
     * setQuestion cancels the previous timer before a new picture loads.
     */
    public void startCounter() {
        final Calendar calendar = Calendar.getInstance();

        countDownTimer = new CountDownTimer(Constants.DEFAULT_QUIZ_TIMER, 1) {

            public void onTick(long millisUntilFinished) {
                // Calendar only splits the remaining milliseconds, e.g. 7450 ms left gives SECOND
                // 7 and MILLISECOND 450, and 450 / 10 = 45 hundredths.
                calendar.setTimeInMillis(millisUntilFinished);
                seconds = String.valueOf(calendar.get(Calendar.SECOND));
                milliSeconds = getRounded(calendar.get(Calendar.MILLISECOND) / 10);
                tvTimer.setText(getRounded(calendar.get(Calendar.SECOND)) + " : " + getRounded(calendar.get(Calendar.MILLISECOND) / 10));
            }

            public void onFinish() {
                // Running out of time ends a scored game the same way a wrong answer does.
                if (mode != Constants.MODE_PRACTICE) {
                    gameOver();
                }
            }

        }.start();
    }

    /**
     * Picks uniformly from the first 10, 18 or 25 questions, which matches the list size SetupTask
     * builds for the same mode; practice falls into the 25 branch. Nothing records earlier picks,
     * so the same picture can come up again.
     */
    public QuestionModel getQuestion() {
        Random random = new Random();
        if (mode == Constants.MODE_EASY) {
            return list.get(random.nextInt(10));
        } else if (mode == Constants.MODE_NORMAL) {
            return list.get(random.nextInt(18));
        } else {
            return list.get(random.nextInt(25));
        }
    }

    /**
     * Moves to a new picture. answered is true for a correct answer, for a skip and for the first
     * call from the lead-in, and false when continuing after game over, so a continue adds neither
     * to the count nor to the score.
     */
    public void setQuestion(boolean answered) {

        // Both tasks save and redisplay the skip and freeze counters and re-enable their buttons
        // on every new picture.
        new SetSkipButtonTask().execute();
        new SetFreezeButtonTask().execute();

        // The old timers are cancelled so that their onFinish cannot end the game, or resume a
        // timer, for the picture being replaced.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (freezeQuestionTimer != null) {
            freezeQuestionTimer.cancel();
        }

        if (answered) {
            correctAnswersCount++;

            // Adds the time left when the answer came in, e.g. 7 s 450 ms left gives seconds "7"
            // and milliSeconds "45", so 7.45 is added, and 7 s 90 ms gives "09", so 7.09. On the
            // first call from the start countdown both are still "0", so 0.0 is added.
            totalScore += Double.parseDouble(seconds + "." + milliSeconds);
        }

        // Coin rule, e.g. a count of 3 shows the coin (scored modes only); on the next call the
        // count is 4, so the visible coin is added to coinCount and totalCoins and then hidden. A
        // continue at count 3 keeps the coin shown because the count does not change.
        if (correctAnswersCount % 3 == 0 && correctAnswersCount != 0) {
            coinView.setVisibility(mode != Constants.MODE_PRACTICE ? View.VISIBLE : View.GONE);
        } else {
            if (coinView.getVisibility() == View.VISIBLE) {
                coinCount++;
                totalCoins++;

            }
            coinView.setVisibility(View.GONE);
        }

        // Changes the shared Constants.DEFAULT_QUIZ_TIMER when the count reaches exactly 11, 21,
        // 31 or 41; the new length applies from the next startCounter, and SetupTask resets it for
        // easy, normal and hard games.
        switch (correctAnswersCount) {
            case 11:
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.timer_time_round_one);
                break;
            case 21:
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.timer_time_round_two);
                break;
            case 31:
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.timer_time_round_three);
                break;
            case 41:
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.timer_time_round_four);
                break;
            default:
                break;
        }

        tvCoinCount.setText(String.valueOf(coinCount));
        tvTotalScore.setText(getRounded(totalScore));

        Random random = new Random();

        questionModel = getQuestion();

        // The question timer starts only in onResourceReady, so loading time is not counted
        // against the player; returning false from both callbacks lets Glide handle the drawable
        // or the failure in its usual way.
        Glide
                .with(getContext())
                .load(questionModel.getImage())

                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (mode != Constants.MODE_PRACTICE) {
                            startCounter();
                        }
                        return false;
                    }
                })
                .into(image);

        tvAnswer.setText(questionModel.getOptionOne());
        tvAnswer.setVisibility(View.GONE);

        // Of the ten outcomes, 2, 4 and 5 put the getOptionOne text on the second button and the
        // other seven put it on the first, so the first button gets it 7 times in 10 on average.
        switch (random.nextInt(10)) {
            case 0:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            case 1:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;

            case 2:
                btnOption2.setText(questionModel.getOptionOne());
                btnOption1.setText(questionModel.getOption2());
                break;
            case 3:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            case 4:
                btnOption2.setText(questionModel.getOptionOne());
                btnOption1.setText(questionModel.getOption2());
                break;
            case 5:
                btnOption2.setText(questionModel.getOptionOne());
                btnOption1.setText(questionModel.getOption2());
                break;
            case 6:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            case 7:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            case 8:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            case 9:
                btnOption1.setText(questionModel.getOptionOne());
                btnOption2.setText(questionModel.getOption2());
                break;
            default:

                break;

        }

    }

    // Random value in [start, end] that skips the (ascending) excluded values
    public int getRandomWithExclusion(Random rnd, int start, int end, int... exclude) {
        // Draws from a range shortened by the number of exclusions, then steps past each exclusion
        // at or below the draw. E.g. start 0, end 10, exclude 3: nextInt(10) gives 0 to 9; a draw
        // of 2 stays 2, 3 becomes 4 and 9 becomes 10, so 3 never comes out. The exclusions must be
        // ascending and inside the range.
        int random = start + rnd.nextInt(end - start + 1 - exclude.length);
        for (int ex : exclude) {
            if (random < ex) {
                break;
            }
            random++;
        }
        return random;
    }

    /**
     * Judges a press by comparing the button's text with getAnswer. In scored modes a wrong press
     * ends the game; in practice mode both outcomes flash a marker and move on until the tenth
     * answer.
     */
    public void checkAnswer(Button view) {

        if (view == null) {
            return;
        }

        if (questionModel == null) {
            return;
        }
        // Incremented before the checks so that it reads 11 after the tenth answer, which ends
        // practice mode.
        questionNumber++;

        if (view.getText().toString().equals(questionModel.getAnswer())) {
            practiceCorrect++;
            viewCorrect.setVisibility(View.VISIBLE);
            // Fades the marker out over 1 s, then hides it and restores full alpha so the next
            // flash starts visible.
            viewCorrect.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    viewCorrect.setVisibility(View.GONE);
                    viewCorrect.setAlpha(1);
                }
            });

            // Returning here skips the label update below, so practice ends with the label still
            // showing 10 / 10.
            if (mode == Constants.MODE_PRACTICE && questionNumber == 11) {
                showAfterGameAd();
                return;
            } else {
                setQuestion(true);
            }

        } else {
            // Counted in scored modes too, where the game then ends.
            practiceIncorrect++;
            if (mode != Constants.MODE_PRACTICE) {
                gameOver();
            } else {
                viewWrong.setVisibility(View.VISIBLE);
                viewWrong.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        viewWrong.setVisibility(View.GONE);
                        viewWrong.setAlpha(1);
                    }
                });

                if (mode == Constants.MODE_PRACTICE && questionNumber == 11) {
                    showAfterGameAd();
                    return;
                } else {
                    // Practice passes true even after a wrong answer, which raises
                    // correctAnswersCount; the practice dialog reads practiceCorrect and
                    // practiceIncorrect instead.
                    setQuestion(true);
                }
            }

        }
        tvQuestionNumber.setText(questionNumber + " / 10");
    }

    /**
     * A skip spends one of the shared skips and counts as a correct answer: setQuestion(true) adds
     * the time left to the score and advances the coin count. setQuestion also starts a second
     * SetSkipButtonTask.
     */
    public void skipQuestion(View view) {
        if (Constants.DEFAULT_SKIP_COUNTS > 0) {
            Constants.DEFAULT_SKIP_COUNTS--;
            new SetSkipButtonTask().execute();
            setQuestion(true);
        } else {
            Log.i(TAG, "skipQuestion: " + Constants.DEFAULT_SKIP_COUNTS);
        }
    }

    public void freezeQuestion(View view) {
        // Before the first picture has loaded there is no question timer to hold.
        if (Constants.DEFAULT_FREEZE_COUNTS > 0 && countDownTimer != null) {
            // Calling onPreExecute directly only updates the label and disables the button. The
            // full task runs from onFinish, where it saves the count and re-enables the button, so
            // the button stays off for the whole freeze.
            Constants.DEFAULT_FREEZE_COUNTS--;
            new SetFreezeButtonTask().onPreExecute();
            countDownTimer.pause();

            // Holds the question timer for 10 s and shows the whole seconds left in
            // beforeStartCount. If the player answers first, setQuestion cancels this timer, so
            // its onFinish never resumes a replaced timer.
            freezeQuestionTimer = new CountDownTimer(10000, 1) {

                public void onTick(long millisUntilFinished) {
                    beforeStartCount.setText(String.valueOf(millisUntilFinished / 1000));
                }

                public void onFinish() {
                    // A wrong answer during the freeze reaches gameOver, which nulls the question
                    // timer while this freeze timer keeps running.
                    if (countDownTimer != null) {
                        countDownTimer.resume();
                    }
                    new SetFreezeButtonTask().execute();

                }

            }.start();

        } else {
            Log.i(TAG, "freezeQuestion: " + Constants.DEFAULT_FREEZE_COUNTS);
        }

    }

    /**
     * Ends a scored game: zeroes the timer display, drops the question timer so that Back works
     * again, and keeps the higher of this score and the stored best. It then offers a continue or
     * goes straight to the after-game ad.
     */
    void gameOver() {
        tvTimer.setText(getRounded(0) + " : " + getRounded(0));
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (totalScore > bestScore) {
            bestScore = totalScore;
        }

        // 20 coins is the continue price, the same figure resumeWithCoins charges and
        // showContinueGame checks before showing the coin option.
        if (totalCoins >= 20 || mContinueGameAd.isLoaded()) {
            showContinueGame();
        } else {
            showAfterGameAd();
        }
    }

    /**
     * Any exception thrown while dismissing is ignored.
     */
    public void dismissGameOverDialog() {
        try {
            if (alertDialogGameOver != null) {
                alertDialogGameOver.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Cancels the continue timer first so its onFinish cannot call showGameOver after the dialog
     * is gone.
     */
    public void dismissContinueDialog() {
        if (countDownTimerContinue != null) countDownTimerContinue.cancel();
        try {
            if (alertDialogContinue != null) {
                alertDialogContinue.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the end-of-game dialog: practice mode gets the right and wrong counts, while scored
     * modes get the score, coins from this game, the coin balance, the best score and the mode
     * name. Any exception while building or showing it is swallowed, and no dialog appears.
     */
    void showGameOverDialog() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater layoutInflater = getLayoutInflater();
            View view = null;
            if (mode == Constants.MODE_PRACTICE) {
                view = layoutInflater.inflate(R.layout.layout_practice_score, null);
            } else {
                view = layoutInflater.inflate(R.layout.activity_score, null);
            }

            builder.setView(view);

            if (mode == Constants.MODE_PRACTICE) {

                TextView tvCorrect = view.findViewById(R.id.tvCorrectAnswers);
                TextView tvIncorrect = view.findViewById(R.id.tvIncorrectAnswers);

                tvCorrect.setText(String.valueOf(practiceCorrect));
                tvIncorrect.setText(String.valueOf(practiceIncorrect));

            } else {
                TextView tvScore = view.findViewById(R.id.tvScore);
                TextView tvCoins = view.findViewById(R.id.tvCoins);
                TextView tvTotalCoins = view.findViewById(R.id.tvTotalCoins);
                TextView tvBestScore = view.findViewById(R.id.tvBestScore);
                TextView tvFinalScore = view.findViewById(R.id.tvFinalScore);
                TextView tvMode = view.findViewById(R.id.tvMode);
                TextView tvDoubleCoins = view.findViewById(R.id.tvDoubleCoins);
                // Kept in a field so that shareScore and setShareView can work on this part of the
                // dialog afterwards.
                layoutToShare = view.findViewById(R.id.layoutToShare);

                tvScore.setText(getString(R.string.score_text, getRounded(totalScore)));
                tvFinalScore.setText(getRounded(totalScore));
                tvCoins.setText(getString(R.string.coin_text, coinCount));
                tvBestScore.setText(String.valueOf(getString(R.string.best_score_result_text, getRounded(bestScore))));
                tvTotalCoins.setText(String.valueOf(getString(R.string.total_coin_text, totalCoins)));

                if (mode == Constants.MODE_EASY) {
                    tvMode.setText("Easy");
                } else if (mode == Constants.MODE_NORMAL) {
                    tvMode.setText("Normal");
                } else if (mode == Constants.MODE_HARD) {
                    tvMode.setText("Hard");
                }
            }

            // A dialog is reused only while the field still holds one; the dismiss listener below
            // clears the field so that a later call builds a new one from the view just inflated.
            if (alertDialogGameOver == null) {
                alertDialogGameOver = builder.create();
            }
            // Back presses and outside taps do not close this dialog.
            alertDialogGameOver.setCancelable(false);

            alertDialogGameOver.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogGameOver = null;
                }
            });
            alertDialogGameOver.show();
        } catch (Exception e) {
        }
    }

    /**
     * Offers the ways to keep playing, each shown only when it is available: at least 20 coins in
     * the balance, or a loaded rewarded video. A countdown of Constants.DEFAULT_CONTINUE_TIMER ms
     * starts once the dialog is on screen, and when it runs out the game ends through
     * showGameOver.
     */
    void showContinueGame() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            View view = getLayoutInflater().inflate(R.layout.layout_continue, null);

            builder.setView(view);

            TextView tvResumeWithCoins = view.findViewById(R.id.tvResumeWithCoins);
            TextView tvResumeWithVideo = view.findViewById(R.id.tvResumeWithVideo);
            TextView tvContinueTimer = view.findViewById(R.id.tvContinueTimer);
            View layoutContinueGame = view.findViewById(R.id.layoutContinueGame);

            tvResumeWithCoins.setVisibility(totalCoins >= 20 ? View.VISIBLE : View.GONE);
            tvResumeWithVideo.setVisibility(mContinueGameAd.isLoaded() ? View.VISIBLE : View.GONE);

            if (alertDialogContinue == null) {
                alertDialogContinue = builder.create();
            }

            alertDialogContinue.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    final Calendar calendar = Calendar.getInstance();

                    // This timer also writes seconds and milliSeconds; a continue then calls
                    // setQuestion(false), which does not read them, and the next question timer
                    // overwrites them.
                    countDownTimerContinue = new CountDownTimer(Constants.DEFAULT_CONTINUE_TIMER, 1) {

                        public void onTick(long millisUntilFinished) {
                            calendar.setTimeInMillis(millisUntilFinished);
                            seconds = String.valueOf(calendar.get(Calendar.SECOND));
                            milliSeconds = String.valueOf(calendar.get(Calendar.MILLISECOND) / 10);
                            tvContinueTimer.setText(getRounded(calendar.get(Calendar.SECOND)) + " : " + getRounded(calendar.get(Calendar.MILLISECOND) / 10));
                        }

                        public void onFinish() {
                            showGameOver();
                        }

                    }.start();
                }
            });
            alertDialogContinue.setCancelable(false);
            alertDialogContinue.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialogContinue = null;
                }
            });
            alertDialogContinue.show();

        } catch (Exception e) {
        }
    }

    /**
     * Leaves the continue dialog for the after-game ad, which saves the scores and then leads to
     * the score dialog.
     */
    public void showGameOver() {
        dismissContinueDialog();
        showAfterGameAd();
    }

    /**
     * Same steps as showGameOver(), in a form that takes a View.
     */
    public void showGameOver(View view) {
        dismissContinueDialog();
        showAfterGameAd();
    }

    /**
     * Shares a picture of layoutToShare together with a store link, or plain text with the score
     * when no bitmap comes back. It does nothing unless PermissionUtility reports the storage
     * permission, and onRequestPermissionsResult calls it again once the permission is granted.
     * Any exception shows the permission-denied toast.
     */
    public void shareScore(View view) {

        if (PermissionUtility.checkStoragePermission(getContext())) {
            try {
                Bitmap shareImage = getUtils().getBitmapFromView(layoutToShare);
                if (shareImage != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // NEW_DOCUMENT opens the share in its own task, and READ_URI_PERMISSION lets
                    // the receiving app read the image uri.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getContext(), shareImage));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text_image, "http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text, getRounded(totalScore), "http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
                }

            } catch (Exception e) {
                getUtils().showToastCentre(getString(R.string.permissionDenied));
            }
        }
    }

    public void doubleCoins(View view) {

    }

    /**
     * Spends 20 coins from the balance rather than from this game's coinCount, then goes on with a
     * new picture without changing the count or the score. The continue timer is cancelled first
     * so it cannot end the game in the meantime.
     */
    public void resumeWithCoins(View view) {
        if (totalCoins >= 20) {
            if (countDownTimerContinue != null) {
                countDownTimerContinue.cancel();
            }

            totalCoins -= 20;

            setQuestion(false);
            dismissContinueDialog();

        } else {
            getUtils().showToastCentre(getString(R.string.notEnoughCoins));
        }

    }

    /**
     * If the video has not loaded yet, this only requests a new load and leaves the dialog open
     * with its timer stopped; once a shown video closes, onRewardedVideoAdClosed decides the
     * outcome.
     */
    public void resumeWithVideo(View view) {
        if (countDownTimerContinue != null) {
            countDownTimerContinue.cancel();
        }

        showContinueGameAd();

    }

    public void rateApp(View view) {
        getUtils().openAppInStore();
    }

    /**
     * Writes the coin balance to preferences before restarting; in scored modes showAfterGameAd
     * has already passed the scores to SaveScoresTask.
     */
    public void restartGame(View view) {
        dismissGameOverDialog();
        getUtils().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, totalCoins);

        reload();
    }

    /**
     * Restarts this screen with its own intent, so the mode extra carries over; the zero
     * transitions and the NO_ANIMATION flag make the swap show no animation.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
    }

    /**
     * Returns the coin balance and the best score to the caller as result extras.
     */
    public void back(View view) {
        setResult(RESULT_OK, new Intent().putExtra("totalCoins", totalCoins).putExtra("bestScore", bestScore));
        finish();
    }

    /**
     * Runs the 4 s lead-in on the UI thread while filling the question list and the saved totals
     * in the background; the lead-in's onFinish then reveals the stats for the mode and asks for
     * the first picture, reading the list that doInBackground fills.
     */
    class SetupTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            countDownTimerStart = new CountDownTimer(4000, 1) {

                // Integer division drops the fraction, so 3999 ms left shows 3.
                public void onTick(long millisUntilFinished) {
                    beforeStartCount.setText(String.valueOf(millisUntilFinished / 1000));
                }

                public void onFinish() {
                    beforeStartCount.setVisibility(View.GONE);
                    // Scored modes show layoutStats; practice hides it but keeps its space
                    // (INVISIBLE) and shows layoutPracticeStats instead.
                    layoutStats.setVisibility(mode != Constants.MODE_PRACTICE ? View.VISIBLE : View.INVISIBLE);
                    layoutPracticeStats.setVisibility(mode == Constants.MODE_PRACTICE ? View.VISIBLE : View.GONE);
                    // The true here only takes correctAnswersCount from -1 to 0.
                    setQuestion(true);

                }

            };
            countDownTimerStart.start();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Random random = new Random();

            list = new ArrayList<QuestionModel>();
            if (mode == Constants.MODE_EASY) {
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.easy);

                for (int i = 0; i < 10; i++) {
                    list.add(new QuestionModel(imageArray[i], String.valueOf(i), String.valueOf(getRandomWithExclusion(random, 0, 10, i)), String.valueOf(i)));
                }
            } else if (mode == Constants.MODE_NORMAL) {
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.normal);
                for (int i = 0; i < 18; i++) {
                    list.add(new QuestionModel(imageArray[i], String.valueOf(i), String.valueOf(getRandomWithExclusion(random, 0, 18, i)), String.valueOf(i)));
                }
            } else if (mode == Constants.MODE_HARD) {
                Constants.DEFAULT_QUIZ_TIMER = getResources().getInteger(R.integer.hard);
                for (int i = 0; i < 25; i++) {
                    list.add(new QuestionModel(imageArray[i], String.valueOf(i), String.valueOf(getRandomWithExclusion(random, 0, 25, i)), String.valueOf(i)));
                }
            } else {
                for (int i = 0; i < 25; i++) {
                    list.add(new QuestionModel(imageArray[i], String.valueOf(i), String.valueOf(getRandomWithExclusion(random, 0, 25, i)), String.valueOf(i)));
                }
            }

            // Coins and the mode's best score come from QuizApp statics; practice mode leaves
            // bestScore at 0.
            previousCoins = QuizApp.totaltCoins;
            totalCoins = QuizApp.totaltCoins;
            if (mode == Constants.MODE_EASY) {
                bestScore = QuizApp.bestScoreEasy;
            } else if (mode == Constants.MODE_NORMAL) {
                bestScore = QuizApp.bestScoreNormal;
            } else if (mode == Constants.MODE_HARD) {
                bestScore = QuizApp.bestScoreHard;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }
    }

    class GameOverTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

        }
    }

    /**
     * Copies the coin balance and the mode's best score back into QuizApp and preferences on a
     * background thread; only showAfterGameAd starts it, and never in practice mode.
     */
    class SaveScoresTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            QuizApp.totaltCoins = totalCoins;
            getUtils().getSavedPref().saveInt(Constants.KEY_COIN_COUNT, QuizApp.totaltCoins);

            if (mode == Constants.MODE_EASY) {
                QuizApp.bestScoreEasy = bestScore;
                getUtils().getSavedPref().saveFloat(Constants.KEY_BEST_SCORE_EASY, bestScore);
            } else if (mode == Constants.MODE_NORMAL) {
                QuizApp.bestScoreNormal = bestScore;
                getUtils().getSavedPref().saveFloat(Constants.KEY_BEST_SCORE_NORMAL, bestScore);
            } else if (mode == Constants.MODE_HARD) {
                QuizApp.bestScoreHard = bestScore;
                getUtils().getSavedPref().saveFloat(Constants.KEY_BEST_SCORE_HARD, bestScore);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }


    /**
     * Disables and dims the skip button while the background step writes
     * Constants.DEFAULT_SKIP_COUNTS to preferences, then shows the count and hides the button once
     * it reaches 0.
     */
    class SetSkipButtonTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            viewSkip.setEnabled(false);
            viewSkip.setAlpha(0.5f);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getUtils().getSavedPref().saveInt(Constants.KEY_SKIP_COUNT, Constants.DEFAULT_SKIP_COUNTS);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            tvSkipsLeft.setText(String.valueOf(Constants.DEFAULT_SKIP_COUNTS));
            viewSkip.setAlpha(1.0f);
            viewSkip.setVisibility(Constants.DEFAULT_SKIP_COUNTS == 0 ? View.GONE : View.VISIBLE);
            viewSkip.setEnabled(true);
        }
    }

    /**
     * Works like SetSkipButtonTask but for freezes, except that the label is set before the save
     * rather than after; freezeQuestion relies on this when it calls onPreExecute on its own.
     */
    class SetFreezeButtonTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvFreezeLeft.setText(String.valueOf(Constants.DEFAULT_FREEZE_COUNTS));

            viewFreeze.setEnabled(false);
            viewFreeze.setAlpha(0.5f);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getUtils().getSavedPref().saveInt(Constants.KEY_FREEZE_COUNT, Constants.DEFAULT_FREEZE_COUNTS);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            viewFreeze.setAlpha(1.0f);
            viewFreeze.setEnabled(true);
            viewFreeze.setVisibility(Constants.DEFAULT_FREEZE_COUNTS == 0 ? View.GONE : View.VISIBLE);

        }
    }

    /**
     * Handles only the storage request: a grant retries shareScore, and anything else, including
     * an empty grantResults, shows the permission-denied toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == PermissionUtility.REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareScore(null);
            } else {
                getUtils().showToastCentre(getString(R.string.permissionDenied));
            }
        }
    }

    /**
     * Keeps the banner and the rewarded video in step with the screen's lifecycle, as onPause and
     * onDestroy do below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdViewBottom != null) {
            mAdViewBottom.resume();
        }

        if (mContinueGameAd != null) {
            mContinueGameAd.resume(getContext());
        }
    }

    @Override
    public void onPause() {
        if (mAdViewBottom != null) {
            mAdViewBottom.pause();
        }

        if (mContinueGameAd != null) {
            mContinueGameAd.pause(getContext());
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdViewBottom != null) {
            mAdViewBottom.destroy();
        }

        if (mContinueGameAd != null) {
            mContinueGameAd.destroy(getContext());
        }
        super.onDestroy();
    }

    /**
     * The banner stays hidden until it has loaded and is then shown only if ads are still not
     * removed; no request is made at all when they are removed.
     */
    public void setAds() {
        mAdViewBottom = findViewById(R.id.ad_view_bottom);
        mAdViewBottom.setVisibility(View.GONE);
        if (!isAdsRemoved()) {
            mAdViewBottom.loadAd(getUtils().getAdRequest());
        }
        mAdViewBottom.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdViewBottom.setVisibility(isAdsRemoved() ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Creates the rewarded video used for continuing and starts loading it right away. Only
     * onRewardedVideoAdClosed affects the game: without a reward the game ends, and with one it
     * carries on like resumeWithCoins but at no cost.
     */
    public void setContinueGameAd() {

        mContinueGameAd = MobileAds.getRewardedVideoAdInstance(this);
        mContinueGameAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(TAG, "onRewardedVideoAdLoaded: ");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i(TAG, "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(TAG, "onRewardedVideoStarted: ");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(TAG, "onRewardedVideoAdClosed: ");
                // rewarded is set from onRewarded or onRewardedVideoCompleted.
                if (!rewarded) {
                    showGameOver();
                } else {
                    setQuestion(false);
                    dismissContinueDialog();
                }
            }

            @Override
            public void onRewarded(RewardItem item) {
                Log.i(TAG, "onRewarded: " + item.getAmount());
                Log.i(TAG, "onRewarded: " + item.getType());
                rewarded = true;

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(TAG, "onRewardedVideoAdLeftApplication: ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.e(TAG, "onRewardedVideoAdFailedToLoad: ");
            }

            @Override
            public void onRewardedVideoCompleted() {
                rewarded = true;
            }
        });
        loadVideoAdContinueGame();

    }

    /**
     * Uses the continue ad unit id and the shared request; unlike the banner and the interstitial,
     * it does not check isAdsRemoved.
     */
    public void loadVideoAdContinueGame() {
        mContinueGameAd.loadAd(getString(R.string.reward_ad_unit_id_continue_game),
                getUtils().getAdRequest());
    }

    void showContinueGameAd() {
        if (mContinueGameAd.isLoaded()) {
            mContinueGameAd.show();
        } else {
            loadVideoAdContinueGame();
        }
    }

    /**
     * Loads the interstitial only when ads are not removed; closing it opens the score dialog,
     * which is how showAfterGameAd continues after showing it.
     */
    public void setAfterGameAd() {
        mAfterGameAd = new InterstitialAd(this);
        mAfterGameAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id_after_game));
        if (!isAdsRemoved()) {
            mAfterGameAd.loadAd(getUtils().getAdRequest());
        }
        mAfterGameAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                showGameOverDialog();
            }
        });
    }

    /**
     * Fixes layoutToShare to a square whose two sides both come from the _250sdp dimension, then
     * logs the size it currently reports.
     */
    public void setShareView() {
        if (layoutToShare != null) {
            int height = getResources().getDimensionPixelOffset(R.dimen._250sdp);
            int width = getResources().getDimensionPixelOffset(R.dimen._250sdp);

            layoutToShare.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            int shareHeight = layoutToShare.getHeight();
            int shareWidth = layoutToShare.getWidth();
            Log.i(TAG, "onShow: " + shareHeight + " : " + shareWidth);

        }
    }

    /**
     * The common route to the score dialog after game over, practice end, an unrewarded video or
     * an expired continue timer. Scored modes first save coins and the best score; then the
     * interstitial shows if it is loaded and opens the dialog on close, otherwise the dialog opens
     * at once.
     */
    public void showAfterGameAd() {

        if (mode != Constants.MODE_PRACTICE) {
            new SaveScoresTask().execute();
        }

        if (mAfterGameAd.isLoaded()) {
            mAfterGameAd.show();
        } else {
            showGameOverDialog();
        }
    }

    /**
     * Sends only the two answer buttons to checkAnswer, passing the field for whichever one was
     * pressed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOption1:
                checkAnswer(btnOption1);
                break;

            case R.id.btnOption2:
                checkAnswer(btnOption2);
                break;

        }
    }
}

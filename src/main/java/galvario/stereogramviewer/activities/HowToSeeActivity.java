/*
 * Runs the how-to-see tutorial screen. A picture fades out over five seconds, then a Glide-loaded
 * GIF plays, and timed handler posts fade in the main image and the OK and Skip buttons and later
 * reveal a help button that replays the sequence. On the first opening it saves the TUTORIAL_SHOWN
 * preference and remembers, through saved instance state, to finish with RESULT_OK, so the caller
 * can react to a first-run close. Pending handler posts are dropped in onDestroy.
 */
package galvario.stereogramviewer.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.utils.Constants;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public class HowToSeeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * True only when this screen opened before TUTORIAL_SHOWN was saved; decides whether OK or
     * Skip returns RESULT_OK.
     */
    boolean showGalleryOnSkip = false;
    AppCompatButton btnHelp, btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_see);
        // The flag is saved at once, so any later opening leaves showGalleryOnSkip false. After a
        // rotation the preference already reads true, which is why the saved bundle has to restore
        // the value.
        if (!getUtils().getReadPref().getBooleanValue(Constants.TUTORIAL_SHOWN)) {
            getUtils().getSavedPref().saveBoolean(Constants.TUTORIAL_SHOWN, true);
            showGalleryOnSkip = true;
        }
        // A screen made again, as after a rotation, keeps what the first one found.
        if (savedInstanceState != null) showGalleryOnSkip = savedInstanceState.getBoolean("showGalleryOnSkip");
        button = findViewById(R.id.btnOK);
        btnSkip = findViewById(R.id.btnSkip);
        imgHowTo = findViewById(R.id.imgHowTo);
        imgHowToKeepPhone = findViewById(R.id.imgHowToKeepPhone);
        btnHelp = findViewById(R.id.btnHelp);
        imgMain = findViewById(R.id.imgMain);
        button.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        // The five-second fade doubles as a timer: the GIF sequence starts only when it ends. Any
        // exception from loadTwoDots is printed and swallowed so it cannot escape the animation
        // callback.
        imgHowToKeepPhone.animate().alpha(0).setDuration(5000L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    loadTwoDots();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    AppCompatButton button;
    /**
     * Holds every delayed post from loadTwoDots, so onDestroy can cancel them all at once.
     */
    final Handler handler = new Handler();

    AppCompatImageView imgHowTo, imgHowToKeepPhone, imgMain;

    /**
     * Starts the GIF and schedules two delayed steps off GIF_TIME. With a GIF_TIME of 9000 ms, the
     * main image starts fading in at 3000 ms over 4500 ms and both buttons over 3000 ms, and at
     * 9000 ms the help button appears and the GIF is cleared. Called again from the help button,
     * it posts a fresh pair of steps.
     */
    public void loadTwoDots() {
        imgHowTo.setVisibility(View.VISIBLE);
        Glide.with(this)
                .asGif()
                .load(R.raw.how_to)
                .into(imgHowTo);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnHelp.setVisibility(View.VISIBLE);
                btnHelp.animate().alpha(1).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                // Clearing the image ends the GIF, so a replay from the help button shows it from
                // the start.
                imgHowTo.setImageResource(0);
            }
        }, Constants.GIF_TIME);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fades in halfway through the GIF's one-third delay window, so the image is fully
                // shown before GIF_TIME ends.
                imgMain.animate().alpha(1).setDuration(Constants.GIF_TIME / 2).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                button.animate().alpha(1).setDuration(3000L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                btnSkip.animate().alpha(1).setDuration(3000L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
            }
        }, Constants.GIF_TIME / 3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Replays the sequence and fades the help button out, then sets it GONE so it cannot
            // be tapped while hidden; the replay's own delayed step shows it again.
            case R.id.btnHelp:
                loadTwoDots();
                btnHelp.animate().alpha(0).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        btnHelp.setVisibility(View.GONE);

                    }
                });
                break;
            case R.id.btnSkip:
            case R.id.btnOK:
                // Skip and OK share one path; RESULT_OK goes back only on the first opening,
                // otherwise the default result is kept.
                if (showGalleryOnSkip) setResult(RESULT_OK);
                finish();
                break;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showGalleryOnSkip", showGalleryOnSkip);
    }

    @Override
    protected void onDestroy() {
        // Without this, posts still queued could run against the views of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

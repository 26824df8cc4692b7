/*
 * Shows the score and coin count passed in the launching intent, defaulting each to zero when the
 * extra is absent. It also offers restart, back, share and rate actions.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ScoreActivity extends BaseActivity {

    double score;
    int coins;
    TextView tvScore, tvCoins, tvBestScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        score = getIntent().getDoubleExtra(Constants.KEY_TOTAL_SCORE, 0);
        coins = getIntent().getIntExtra(Constants.KEY_COIN_COUNT, 0);
        tvScore = findViewById(R.id.tvScore);
        tvCoins = findViewById(R.id.tvCoins);
        tvBestScore = findViewById(R.id.tvBestScore);
        // The score shows with two decimals, so 12.5 displays as "12.50".
        tvScore.setText(getString(R.string.score_text, getRounded(score)));
        tvCoins.setText(getString(R.string.coin_text, coins));
    }

    /**
     * Finishing after starting GameActivity keeps this score screen off the back stack.
     */
    public void restartGame(View view) {
        startActivity(new Intent(getContext(), GameActivity.class));
        finish();
    }

    public void back(View view) {
        finish();
    }

    /**
     * The text share that GameActivity falls back to, with this screen's score.
     */
    public void shareScore(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // The shared text carries the two-decimal score and a store link built from this app's
        // package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text, getRounded(score), "http://play.google.com/store/apps/details?id=" + getPackageName()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
    }

    public void rateApp(View view) {
        getUtils().openAppInStore();
    }
}

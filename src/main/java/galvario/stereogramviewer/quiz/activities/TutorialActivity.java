/*
 * Walks a new player through the quiz. A how-to animation plays first and is then swapped for a
 * still image. Next moves to a screen with two option buttons, where a tap reports right or wrong
 * with a toast. Four fixed sample questions are built, and onCreate loads the first. Creating the
 * screen also records in preferences that the info has been shown.
 */
package galvario.stereogramviewer.quiz.activities;

import galvario.stereogramviewer.R;
import galvario.stereogramviewer.quiz.model.QuestionModel;
import galvario.stereogramviewer.quiz.utils.Constants;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public class TutorialActivity extends BaseActivity implements View.OnClickListener {

    ArrayList<QuestionModel> list;
    /**
     * The position in the array matches the number in each drawable name, from zero to
     * twenty-four, so imageArray[15] is quiz_fifteen.
     */
    int[] imageArray = {R.drawable.quiz_zero, R.drawable.quiz_one, R.drawable.quiz_two, R.drawable.quiz_three, R.drawable.quiz_four,
            R.drawable.quiz_five, R.drawable.quiz_six, R.drawable.quiz_seven, R.drawable.quiz_eight, R.drawable.quiz_nine,
            R.drawable.quiz_ten, R.drawable.quiz_eleven, R.drawable.quiz_twelve, R.drawable.quiz_thirteen, R.drawable.quiz_fourteen,
            R.drawable.quiz_fifteen, R.drawable.quiz_sixteen, R.drawable.quiz_seventeen, R.drawable.quiz_eighteen, R.drawable.quiz_nineteen,
            R.drawable.quiz_twenty, R.drawable.quiz_twenty_one, R.drawable.quiz_twenty_two, R.drawable.quiz_twenty_three,
            R.drawable.quiz_twenty_four};
    Button btnOption1, btnOption2, btnNext, btnOptions1Tutorial, btnOptions2Tutorial, btnSkip;
    View layoutOptions, layoutTimerTutorial, layoutCoinQuestionTutorial, layoutImageTutorial, layoutButtonsSkipNext;
    TextView tvTimerTutorial, tvOptionsText, tvAnswer, tvShowImageAgain, tvRemoveShowDots;
    ImageView image, imageTutorial, imageHowTo, imageOptions;
    /**
     * Counts presses of Next, starting at 1. Only the first press switches from the image screen
     * to the options screen, and any later press finishes.
     */
    int tutorialScreen = 1;
    QuestionModel questionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Must run before setQuestion, which writes to tvAnswer, btnOption1, btnOption2 and image.
        initializeViews();
        imageHowTo = findViewById(R.id.imageHowTo);
        imageOptions = findViewById(R.id.imageOptions);
        layoutImageTutorial = findViewById(R.id.layoutImageTutorial);
        layoutButtonsSkipNext = findViewById(R.id.layoutButtonsSkipNext);
        layoutTimerTutorial = findViewById(R.id.layoutTimerTutorial);
        layoutOptions = findViewById(R.id.layoutOptions);
        layoutCoinQuestionTutorial = findViewById(R.id.layoutCoinQuestionTutorial);
        btnOptions1Tutorial = findViewById(R.id.btnOptions1Tutorial);
        btnOptions2Tutorial = findViewById(R.id.btnOptions2Tutorial);
        btnNext = findViewById(R.id.btnNext);
        btnSkip = findViewById(R.id.btnSkip);
        tvTimerTutorial = findViewById(R.id.tvTimerTutorial);
        tvOptionsText = findViewById(R.id.tvOptionsText);
        tvShowImageAgain = findViewById(R.id.tvShowImageAgain);
        tvRemoveShowDots = findViewById(R.id.tvRemoveShowDots);
        imageTutorial = findViewById(R.id.imageTutorial);
        layoutImageTutorial.setVisibility(View.VISIBLE);
        layoutButtonsSkipNext.setVisibility(View.VISIBLE);
        // The GIF plays for Constants.GIF_TIME milliseconds, then the delayed task replaces it
        // with the still drawable.
        Glide.with(this).asGif().load(R.raw.how_to).into(imageHowTo);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                imageHowTo.setImageResource(R.drawable.how_to);
            }
        }, Constants.GIF_TIME);
        //add four sample questions
        list = new ArrayList<>();
        list.add(new QuestionModel(imageArray[4], String.valueOf(14), String.valueOf(4), String.valueOf(4)));
        list.add(new QuestionModel(imageArray[15], String.valueOf(9), String.valueOf(19), String.valueOf(19)));
        list.add(new QuestionModel(imageArray[24], String.valueOf(4), String.valueOf(24), String.valueOf(24)));
        list.add(new QuestionModel(imageArray[13], String.valueOf(13), String.valueOf(3), String.valueOf(13)));

        btnOptions1Tutorial.setOnClickListener(this);
        btnOptions2Tutorial.setOnClickListener(this);
        // Loads the first sample into both the main views and the tutorial views.
        setQuestion(0);
        // Saving the flag on creation records the tutorial as seen even if the user skips at once.
        getUtils().getSavedPref().saveBoolean(Constants.KEY_INFO_SHOWN, true);
    }

    public void initializeViews() {
        tvAnswer = findViewById(R.id.tvAnswer);
        btnOption1 = findViewById(R.id.btnOption1);
        btnOption2 = findViewById(R.id.btnOption2);
        image = findViewById(R.id.image);
    }

    /**
     * Stores the sample in questionModel, which checkAnswer and showImageAgain read later, and
     * loads its image into both image views. tvAnswer receives the first option but stays hidden.
     */
    public void setQuestion(int position) {
        tvTimerTutorial.setText("30 : 00");
        Random random = new Random();
        questionModel = list.get(position);
        Glide.with(getContext()).load(questionModel.getImage()).into(imageTutorial);
        Glide.with(getContext()).load(questionModel.getImage()).into(image);
        tvAnswer.setText(questionModel.getOptionOne());
        tvAnswer.setVisibility(View.GONE);
        // A value from 0 to 9 sets the order. Values 2, 4 and 5 put the first option on the second
        // button, and the other seven keep the order, so the swap happens three times in ten.
        int optionNumber = random.nextInt(10);
        switch (optionNumber) {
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
        }
        // The tutorial buttons copy the main buttons' text, so both pairs show the options in the
        // same order.
        btnOptions1Tutorial.setText(btnOption1.getText().toString());
        btnOptions2Tutorial.setText(btnOption2.getText().toString());
    }

    /**
     * On the first press tutorialScreen is 1: the image panel hides, the options panel shows, Skip
     * hides and Next reads got-it. On the second press it is 2, so skip finishes the activity. The
     * counter goes up in both cases.
     */
    public void next(View view) {
        if (tutorialScreen != 1) {
            skip(btnSkip);
        } else {
            layoutImageTutorial.setVisibility(View.GONE);
            layoutOptions.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.GONE);
            btnNext.setText(getString(R.string.gotIt));
        }
        tutorialScreen++;
    }

    /**
     * Compares the button text with the model's answer exactly, so the two strings must match
     * character for character. The samples build both with String.valueOf.
     */
    public void checkAnswer(Button button) {
        if (button.getText().toString().equals(questionModel.getAnswer())) {
            getUtils().showToastCentre(getString(R.string.correctAnswer));
        } else {
            getUtils().showToastCentre(getString(R.string.wrongAnswer));
        }
    }

    public void skip(View view) {
        finish();
    }

    /**
     * Replaces the options prompt with the current question's image, for another look before
     * answering.
     */
    public void showImageAgain(View view) {
        tvShowImageAgain.setVisibility(View.GONE);
        tvOptionsText.setVisibility(View.GONE);
        imageOptions.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(questionModel.getImage()).into(imageOptions);
    }

    /**
     * Toggles the how-to image, then sets the label to what the next tap will do: remove while
     * visible, show while hidden.
     */
    public void removeDots(View view) {
        imageHowTo.setVisibility(imageHowTo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        tvRemoveShowDots.setText(getString(imageHowTo.getVisibility() == View.VISIBLE ? R.string.removeDots : R.string.showDots));
    }

    @Override
    public void onClick(View v) {
        // Only the two tutorial option buttons register this listener, so any other id matches no
        // case and does nothing.
        switch (v.getId()) {
            case R.id.btnOptions1Tutorial:
                checkAnswer(btnOptions1Tutorial);
                break;
            case R.id.btnOptions2Tutorial:
                checkAnswer(btnOptions2Tutorial);
                break;
        }
    }
}

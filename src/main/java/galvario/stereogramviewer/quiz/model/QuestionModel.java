package galvario.stereogramviewer.quiz.model;

/**
 * One question: a stereogram image, the two numbers offered and the right one.
 */
public class QuestionModel {
    private final int image;
    private final String optionOne, option2, answer;

    public QuestionModel(int image, String optionOne, String option2, String answer) {
        this.image = image;
        this.optionOne = optionOne;
        this.option2 = option2;
        this.answer = answer;
    }

    public int getImage() {
        return image;
    }

    public String getOptionOne() {
        return optionOne;
    }

    public String getOption2() {
        return option2;
    }

    public String getAnswer() {
        return answer;
    }
}

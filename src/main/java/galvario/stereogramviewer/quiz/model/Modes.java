/*
 * Holds one quiz-mode card. The mode number is final, and the lock flag and the sessions-left
 * count are the only fields with setters. There are two constructors: a full one, and a short one
 * that sets only the mode, the lock and the count.
 */
package galvario.stereogramviewer.quiz.model;

/**
 * A mode card on the home screen: its mode (Constants.MODE_*), icon, lock, title, the coins that
 * unlock it and, for practice, the sessions left.
 */
public class Modes {
    private final int mode;
    private int imgRes;
    private boolean locked;
    private String title;
    private int unlockCoins;
    /**
     * Sessions left; the class comment ties it to the practice mode.
     */
    private int gameCountsLeft;

    public Modes(int mode, int imgRes, boolean locked, String title, int unlockCoins, int gameCountsLeft) {
        this.mode = mode;
        this.imgRes = imgRes;
        this.locked = locked;
        this.title = title;
        this.unlockCoins = unlockCoins;
        this.gameCountsLeft = gameCountsLeft;
    }

    /**
     * Leaves imgRes and unlockCoins at 0 and title at null, so getImgRes, getUnlockCoins and
     * getTitle return those defaults for cards built here.
     */
    public Modes(int mode, int gameCountsLeft, boolean locked) {
        this.mode = mode;
        this.gameCountsLeft = gameCountsLeft;
        this.locked = locked;
    }

    public int getMode() {
        return mode;
    }

    public int getImgRes() {
        return imgRes;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public int getUnlockCoins() {
        return unlockCoins;
    }

    public int getGameCountsLeft() {
        return gameCountsLeft;
    }

    public void setGameCountsLeft(int gameCountsLeft) {
        this.gameCountsLeft = gameCountsLeft;
    }
}

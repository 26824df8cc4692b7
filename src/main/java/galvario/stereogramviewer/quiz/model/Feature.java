package galvario.stereogramviewer.quiz.model;

/**
 * A feature sold in the feature shop for coins: its title, icon, how many the player has and its
 * price in coins.
 */
public class Feature {
    private final String title;
    private final int icon;
    private int count;
    private final int coins;

    public Feature(String title, int icon, int count, int coins) {
        this.title = title;
        this.icon = icon;
        this.count = count;
        this.coins = coins;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCoins() {
        return coins;
    }
}

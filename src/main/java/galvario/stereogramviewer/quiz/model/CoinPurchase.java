package galvario.stereogramviewer.quiz.model;

/**
 * A coin pack in the coin shop: its in-app product id, icon, price and the coins it credits.
 */
public class CoinPurchase {
    private final String sku;
    private final int icon;
    private final double amount;
    private final int coins;

    public CoinPurchase(String sku, int icon, double amount, int coins) {
        this.sku = sku;
        this.icon = icon;
        this.amount = amount;
        this.coins = coins;
    }

    public String getSku() {
        return sku;
    }

    public int getIcon() {
        return icon;
    }

    public double getAmount() {
        return amount;
    }

    public int getCoins() {
        return coins;
    }
}

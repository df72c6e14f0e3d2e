package com.alretor.arbitrage.models.arbitrage;

/**
 * The coin sold or bought in one Process step.
 */
public class Order {
    private String coin;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    @Override
    public String toString() {
        return "ClassPojo [coin = " + coin + "]";
    }
}

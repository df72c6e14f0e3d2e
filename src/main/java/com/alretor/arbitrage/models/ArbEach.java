package com.alretor.arbitrage.models;

import java.util.ArrayList;

/**
 * One disabled coin and the exchanges it is disabled on, as lowercase names.
 */
public class ArbEach {
    private String coin;

    private ArrayList<String> platforms;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public ArrayList<String> getPlatforms() {
        return platforms;
    }

    public void setPlatforms(ArrayList<String> platforms) {
        this.platforms = platforms;
    }

    @Override
    public String toString() {
        return "ClassPojo [coin = " + coin + ", platforms = " + platforms + "]";
    }
}

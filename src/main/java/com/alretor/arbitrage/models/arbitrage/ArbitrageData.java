package com.alretor.arbitrage.models.arbitrage;

import java.util.ArrayList;

/**
 * The answer of the arbitrage endpoints: one Data per route.
 */
public class ArbitrageData {
    private ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ClassPojo [data = " + data + "]";
    }
}

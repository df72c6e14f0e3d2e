/*
 * Holds one parsed response: a DisabledCoinData payload paired with a status string, both
 * replaceable through setters.
 */
package com.alretor.arbitrage.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper. JSON "data" fills disabledCoinData and "status" fills status.
 */
public class DisabledCoin {
    @SerializedName("data")
    private DisabledCoinData disabledCoinData;
    @SerializedName("status")
    private String status;

    /**
     * Nothing is checked, so either argument may be null.
     */
    public DisabledCoin(DisabledCoinData disabledCoinData, String status) {
        this.disabledCoinData = disabledCoinData;
        this.status = status;
    }

    public DisabledCoinData getDisabledCoinData() {
        return disabledCoinData;
    }

    public void setDisabledCoinData(DisabledCoinData disabledCoinData) {
        this.disabledCoinData = disabledCoinData;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Builds the text from the payload's own toString, so that part of the output follows
        // DisabledCoinData.
        return "ClassPojo [disabledCoinData = " + disabledCoinData + ", status = " + status + "]";
    }
}

package com.alretor.arbitrage.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper. JSON "data" fills DisabledCoinData and "status" fills status.
 */
public class DisabledCoin {
    @SerializedName("data")
    private DisabledCoinData DisabledCoinData;
    @SerializedName("status")
    private String status;

    /**
     * The field has the same name as its type, so the type is written fully qualified.
     */
    public DisabledCoin(com.alretor.arbitrage.models.DisabledCoinData disabledCoinData, String status) {
        DisabledCoinData = disabledCoinData;
        this.status = status;
    }

    public com.alretor.arbitrage.models.DisabledCoinData getDisabledCoinData() {
        return DisabledCoinData;
    }

    public void setDisabledCoinData(com.alretor.arbitrage.models.DisabledCoinData disabledCoinData) {
        DisabledCoinData = disabledCoinData;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ClassPojo [DisabledCoinData = " + DisabledCoinData + ", status = " + status + "]";
    }
}

/*
 * Carries the status string of the session check; MainActivity reads the first element of the
 * answer array and treats "1" as logged in.
 */
package com.alretor.arbitrage.models;

public class IsLoggedInReponse {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + "]";
    }
}

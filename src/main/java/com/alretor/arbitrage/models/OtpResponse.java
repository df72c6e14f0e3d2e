/*
 * Holds the status and msg fields of a server answer, filled by Gson from the JSON fields of the
 * same names; toString prints both.
 */
package com.alretor.arbitrage.models;

public class OtpResponse {
    private String status;

    private String msg;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", msg = " + msg + "]";
    }
}

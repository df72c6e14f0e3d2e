package com.alretor.arbitrage.models;

/**
 * The login answer. is2FA is true for an account that signs in with an authenticator code.
 */
public class UserResponse {
    private String status;

    private String msg;

    private boolean is2FA;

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

    public boolean getIs2FA() {
        return is2FA;
    }

    public void setIs2FA(boolean is2FA) {
        this.is2FA = is2FA;
    }

    @Override
    public String toString() {
        return "ClassPojo [status = " + status + ", msg = " + msg + ", is2FA = " + is2FA + "]";
    }
}

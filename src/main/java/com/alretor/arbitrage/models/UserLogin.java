/*
 * Pairs an email and a password; LoginFragment builds one and passes both getters to the login
 * call.
 */
package com.alretor.arbitrage.models;

public class UserLogin {
    private String name;

    private String pass;

    public UserLogin(String name, String pass) {
        this.name = name;
        this.pass = pass;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }
}

/*
 * Plain mutable holder for three string arrays, arb, with and depo, and a list of ArbEach entries.
 */
package com.alretor.arbitrage.models;

import java.util.ArrayList;

public class DisabledCoinData {
    private String[] arb;

    private String[] with;

    private ArrayList<ArbEach> arbEach;

    private String[] depo;

    /**
     * The getters hand back the stored array or list itself, so edits made through a returned
     * value change this object.
     */
    public String[] getArb() {
        return arb;
    }

    public void setArb(String[] arb) {
        this.arb = arb;
    }

    public String[] getWith() {
        return with;
    }

    public void setWith(String[] with) {
        this.with = with;
    }

    public ArrayList<ArbEach> getArbEach() {
        return arbEach;
    }

    public void setArbEach(ArrayList<ArbEach> arbEach) {
        this.arbEach = arbEach;
    }

    public String[] getDepo() {
        return depo;
    }

    public void setDepo(String[] depo) {
        this.depo = depo;
    }

    @Override
    public String toString() {
        return "ClassPojo [arb = " + arb + ", with = " + with + ", arbEach = " + arbEach + ", depo = " + depo + "]";
    }
}

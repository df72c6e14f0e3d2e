/*
 * Holds a set of figures as strings and formats them on each read. Every numeric getter parses its
 * field anew, so a null or non-numeric value throws when it is read, not when it is set.
 */
package com.alretor.arbitrage.models.arbitrage;

public class Data {

    private String profit_in_usdt;

    private String principal;

    private Process[] process;

    private String time_in_minutes;

    private String profit;

    private boolean expanded;

    /**
     * True only when exactly three Process entries are present; process must be set before this is
     * called.
     */
    public boolean isICCI() {
        return process.length == 3;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Profit as a percentage of principal with two decimals: a profit of "5" on a principal of
     * "200" gives 2.5, shown as "2.50%".
     */
    public String getProfit_percentage() {
        return String.format("%.2f", (Float.parseFloat(profit) / Float.parseFloat(principal) * 100)) + "%";
    }

    public String getProfit_in_usdt() {
        return String.format("%.2f", (Float.parseFloat(profit_in_usdt)));
    }

    public void setProfit_in_usdt(String profit_in_usdt) {
        this.profit_in_usdt = profit_in_usdt;
    }

    public String getPrincipal() {
        return String.format("%.2f", (Float.parseFloat(principal)));
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public Process[] getProcess() {
        return process;
    }

    public void setProcess(Process[] process) {
        this.process = process;
    }

    public String getTime_in_minutes() {
        // Truncates toward zero, so "12.9" reads as "12".
        return String.valueOf((int) Float.parseFloat(time_in_minutes));
    }

    public void setTime_in_minutes(String time_in_minutes) {
        this.time_in_minutes = time_in_minutes;
    }

    public String getProfit() {
        return String.format("%.2f", Float.parseFloat(profit));
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    /**
     * Principal plus profit, parsed from the raw strings: "200" and "5" give "205.00".
     */
    public String getEndReturn() {
        return String.format("%.2f", (Float.parseFloat(principal) + Float.parseFloat(profit)));
    }

    @Override
    public String toString() {
        return "ClassPojo [profit_in_usdt = " + profit_in_usdt + ", principal = " + principal + ", process = " + process + ", time_in_minutes = " + time_in_minutes + ", profit = " + profit + "]";
    }
}

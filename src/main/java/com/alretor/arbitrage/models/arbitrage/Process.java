/*
 * One route step as Gson parses it: the exchange name, the rate as the server's text, and the sold
 * and bought Order; toString nests both Orders' own strings.
 */
package com.alretor.arbitrage.models.arbitrage;

/**
 * One step of a route: at exchange, sell one coin and buy another at rate.
 */
public class Process {
    private String exchange;

    /**
     * Kept as text, so a reader that needs a number must parse it.
     */
    private String rate;

    private Order sell;

    private Order buy;

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public Order getSell() {
        return sell;
    }

    public void setSell(Order sell) {
        this.sell = sell;
    }

    public Order getBuy() {
        return buy;
    }

    public void setBuy(Order buy) {
        this.buy = buy;
    }

    @Override
    public String toString() {
        return "ClassPojo [exchange = " + exchange + ", rate = " + rate + ", sell = " + sell + ", buy = " + buy + "]";
    }
}

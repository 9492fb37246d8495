/*
 * Holds one coin recharge package: its id, the number of coins it grants, and its price as an
 * amount with a currency code.
 */
package com.cylelix.shortvideoapp.model;

public class RechargeCoinsModel
{
    private int packageID;
    private int coins;
    /**
     * The price is a double, so sums of several amounts can pick up binary rounding; for example,
     * 0.1 + 0.2 yields 0.30000000000000004.
     */
    private double amount;
    private String currencyCode;

    public RechargeCoinsModel(int packageID, int coins, double amount, String currencyCode) {
        this.packageID = packageID;
        this.coins = coins;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    public double getAmount() {
        return amount;
    }

    public int getCoins() {
        return coins;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPackageID() {
        return packageID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setPackageID(int packageID) {
        this.packageID = packageID;
    }
}

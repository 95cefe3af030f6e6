/*
 * Serialized by Gson under the keys amount and currency. amount is a long in the minor unit; for
 * example, 6000 fen is 60 yuan.
 */
package com.tapsdk.antiaddiction.entities.request;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * amount in the currency's minor unit (fen for CNY).
 */
public class PayRequestParams implements Serializable {

    @SerializedName("amount")
    public long amount;

    @SerializedName("currency")
    public String currency;

    public PayRequestParams(long amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }
}

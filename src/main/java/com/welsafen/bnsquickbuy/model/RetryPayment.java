/*
 * Pairs a hit timestamp and a payment response string with a cooid value in a Serializable holder
 * that can only be created with all three supplied.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

public class RetryPayment implements Serializable {

    /**
     * The single constructor always overwrites these field defaults, so the defaults never show
     * after construction.
     */
    private long hitTimeStamp = 0;
    private String paymentResponse = "";
    private String cooid = "";

    public RetryPayment(long hitTimeStamp, String paymentResponse, String cooid) {
        this.hitTimeStamp = hitTimeStamp;
        this.paymentResponse = paymentResponse;
        this.cooid = cooid;
    }

    public long getHitTimeStamp() {
        return hitTimeStamp;
    }

    public void setHitTimeStamp(long hitTimeStamp) {
        this.hitTimeStamp = hitTimeStamp;
    }

    public String getPaymentResponse() {
        return paymentResponse;
    }

    public void setPaymentResponse(String paymentResponse) {
        this.paymentResponse = paymentResponse;
    }

    public String getCooid() {
        return cooid;
    }

    public void setCooid(String cooid) {
        this.cooid = cooid;
    }
}

/*
 * Wraps a list of RetryPayment entries in a Serializable holder.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AccessRetryPay implements Serializable {
    /**
     * Starts as an empty list, so getRetryPaymentList never returns null unless the setter is
     * given null.
     */
    private ArrayList<RetryPayment> retryPaymentList = new ArrayList<RetryPayment>();

    public ArrayList<RetryPayment> getRetryPaymentList() {
        return retryPaymentList;
    }

    public void setRetryPaymentList(ArrayList<RetryPayment> retryPaymentList) {
        this.retryPaymentList = retryPaymentList;
    }
}

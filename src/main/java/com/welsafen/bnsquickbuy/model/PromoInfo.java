/*
 * Holds one promo-code record as seven strings, all starting empty, with plain getters and setters
 * and only Java's default constructor.
 */
package com.welsafen.bnsquickbuy.model;

public class PromoInfo {
    /**
     * Several fields share one declaration, and each gets its own empty-string default.
     */
    private String cp_id = "", cust_id = "", promocode = "", discountType = "";
    /**
     * Percent and amount are both kept alongside discountType; the class does not choose which one
     * applies, so callers must read discountType and parse the matching value.
     */
    private String discountPercent = "", discountAmount = "", status = "";

    public String getCp_id() {
        return cp_id;
    }

    public String getCust_id() {
        return cust_id;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getDiscountType() {
        return discountType;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

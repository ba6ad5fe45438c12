/*
 * Carries one product line between screens or storage: identifiers, cart and category links,
 * quantity, rate, tax, discount fields, a total and an optional note. Every field starts at an
 * empty string, zero or false, so getters return those defaults rather than null until a
 * constructor or setter replaces them. The two constructors fill different subsets of fields, and
 * the total and note fields are written only through their setters. Nothing is computed here;
 * rates, discounts and totals are stored as text, and callers must parse them.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

/**
 * Default Java serialization works for this class because every field is a String, int or boolean.
 */
public class Product3 implements Serializable {
    /**
     * The empty default survives the nine-argument constructor, so cart and category fields read
     * as empty for objects built that way.
     */
    private String cart_id = "";
    private String category_id = "";
    private String category_name = "";
    private String prod_id = "";
    private String prod_name = "";
    private String prod_sign = "";
    /**
     * Exposed as getQuantity and setQuantity rather than under the field name.
     */
    private int qty = 0;
    /**
     * Held as text, unlike qty and prod_tax, so any arithmetic must parse it and cope with the
     * empty default.
     */
    private String prod_rate = "";
    private int prod_tax = 0;
    private String sales_prod_rate = "";
    private String discountPercent = "";
    private String prod_discount = "";

    /*TOTAL Calculation*/
    private String prod_total = "";

    private String product_note = "";
    /**
     * Kept independent of product_note; no method here ties the flag to whether note text exists.
     */
    private boolean product_note_on = false;

    /**
     * Returns only what setProd_total stored; it is not derived from qty, rate, tax or discount.
     */
    public String getProd_total() {
        return prod_total;
    }

    public void setProd_total(String prod_total) {
        this.prod_total = prod_total;
    }

    public Product3() {
    }

    /**
     * The prod_qty argument goes into qty; cart_id, category_id, category_name, prod_total and the
     * note fields keep their defaults.
     */
    public Product3(String prod_id, String prod_name, String prod_sign, int prod_qty, String prod_rate, int prod_tax, String sales_prod_rate, String discountPercent, String prod_discount) {
        this.prod_id = prod_id;
        this.prod_name = prod_name;
        this.prod_sign = prod_sign;
        this.qty = prod_qty;
        this.prod_rate = prod_rate;
        this.prod_tax = prod_tax;
        this.sales_prod_rate = sales_prod_rate;
        this.discountPercent = discountPercent;
        this.prod_discount = prod_discount;
    }

    /**
     * Sets every field except prod_total, product_note and product_note_on.
     */
    public Product3(String cart_id, String category_id, String category_name, String prod_id, String prod_name, String prod_sign, int qty, String prod_rate, int prod_tax, String sales_prod_rate, String discountPercent, String prod_discount) {
        this.cart_id = cart_id;
        this.category_id = category_id;
        this.category_name = category_name;
        this.prod_id = prod_id;
        this.prod_name = prod_name;
        this.prod_sign = prod_sign;
        this.qty = qty;
        this.prod_rate = prod_rate;
        this.prod_tax = prod_tax;
        this.sales_prod_rate = sales_prod_rate;
        this.discountPercent = discountPercent;
        this.prod_discount = prod_discount;
    }

    public String getCart_id() {
        return cart_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getProd_id() {
        return prod_id;
    }

    public String getProd_name() {
        return prod_name;
    }

    public String getProd_sign() {
        return prod_sign;
    }

    public int getQuantity() {
        return qty;
    }

    public String getProd_rate() {
        return prod_rate;
    }

    public int getProd_tax() {
        return prod_tax;
    }

    public String getSales_prod_rate() {
        return sales_prod_rate;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public String getProd_discount() {
        return prod_discount;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public void setProd_sign(String prod_sign) {
        this.prod_sign = prod_sign;
    }

    public void setQuantity(int qty) {
        this.qty = qty;
    }

    public void setProd_rate(String prod_rate) {
        this.prod_rate = prod_rate;
    }

    public void setProd_tax(int prod_tax) {
        this.prod_tax = prod_tax;
    }

    public void setSales_prod_rate(String sales_prod_rate) {
        this.sales_prod_rate = sales_prod_rate;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public void setProd_discount(String prod_discount) {
        this.prod_discount = prod_discount;
    }

    public boolean isProduct_note_on() {
        return product_note_on;
    }

    public void setProduct_note_on(boolean product_note_on) {
        this.product_note_on = product_note_on;
    }

    public String getProduct_note() {
        return product_note;
    }

    public void setProduct_note(String product_note) {
        this.product_note = product_note;
    }
}

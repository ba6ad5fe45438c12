/*
 * Holds one product entry: category and product ids, name, code, sign, three rate strings, image
 * path, description, category name, an int quantity and a take_note flag. The nine-argument
 * constructor sets the catalog fields. Description, quantity, category name and take_note keep
 * their defaults until their setters run. The class implements Serializable, and CategoryEx keeps
 * a list of these.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

public class Product2  implements Serializable {

    /**
     * category_id is a String here but an int in Category and CategoryEx, so comparing across them
     * needs a conversion.
     */
    private String category_id = "";
    private String prod_id = "";
    private String prod_name = "";
    private String prod_code = "";
    private String prod_sign = "";
    /**
     * All three rates are strings, so totals built from them need parsing. The constructor takes
     * them in the order prod_rate, sales_prod_rate, then the third rate.
     */
    private String prod_rate = "";
    private String sales_prod_rate = "";
    private String zomato_sales_prod_rate = "";
    private String prod_image_path = "";
    private String prod_description = "";
    /**
     * qty starts at 0 and is the only numeric field, and nothing here keeps it from going
     * negative.
     */
    private int qty = 0;
    private String category_name = "";
    /**
     * take_note defaults to false and is read through isTake_note, the boolean getter form.
     */
    private boolean take_note = false;

    public Product2() {

    }

    /**
     * Argument order matters because all nine are strings: a swapped pair compiles and silently
     * lands in the wrong field.
     */
    public Product2(String category_id, String prod_id, String prod_name, String prod_code, String prod_sign, String prod_rate, String sales_prod_rate, String zomato_sales_prod_rate,String prod_image_path) {
        this.category_id = category_id;
        this.prod_id = prod_id;
        this.prod_name = prod_name;
        this.prod_code = prod_code;
        this.prod_sign = prod_sign;
        this.prod_rate = prod_rate;
        this.sales_prod_rate = sales_prod_rate;
        this.zomato_sales_prod_rate = zomato_sales_prod_rate;
        this.prod_image_path = prod_image_path;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getProd_id() {
        return prod_id;
    }

    public String getProd_name() {
        return prod_name;
    }

    public String getProd_code() {
        return prod_code;
    }

    public String getProd_sign() {
        return prod_sign;
    }

    public String getProd_rate() {
        return prod_rate;
    }

    public String getSales_prod_rate() {
        return sales_prod_rate;
    }

    public String getZomato_sales_prod_rate() {
        return zomato_sales_prod_rate;
    }

    public String getProd_image_path() {
        return prod_image_path;
    }

    public String getProd_description() {
        return prod_description;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public void setProd_sign(String prod_sign) {
        this.prod_sign = prod_sign;
    }

    public void setProd_rate(String prod_rate) {
        this.prod_rate = prod_rate;
    }

    public void setSales_prod_rate(String sales_prod_rate) {
        this.sales_prod_rate = sales_prod_rate;
    }

    public void setZomato_sales_prod_rate(String zomato_sales_prod_rate) {
        this.zomato_sales_prod_rate = zomato_sales_prod_rate;
    }

    public void setProd_description(String prod_description) {
        this.prod_description = prod_description;
    }

    public void setProd_image_path(String prod_image_path) {
        this.prod_image_path = prod_image_path;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isTake_note() {
        return take_note;
    }

    public void setTake_note(boolean take_note) {
        this.take_note = take_note;
    }

}

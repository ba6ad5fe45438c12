/*
 * Describes one order as ten strings: identifiers, status texts, outlet and mode names, delivery
 * date and time, a color and a table number. The single ten-argument constructor sets every field,
 * and getters and setters read or replace them. There is no no-argument constructor, and the class
 * does not implement Serializable.
 */
package com.welsafen.bnsquickbuy.model;

public class MyOrder {
    /**
     * These fields have no defaults, so any argument passed as null stays null and its getter then
     * returns null.
     */
    private String coo_id;
    private String pay_order_id;
    private String status;
    private String order_status;
    private String outlet_name;
    private String order_mode_name;
    private String delivery_date;
    private String delivery_time;
    private String order_color;

    /**
     * getTable_no and setTable_no come before the table_no field declaration, which Java allows
     * because field order does not affect method bodies.
     */
    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    /**
     * table_no is the tenth constructor parameter, after order_color, so callers must keep that
     * position when building instances.
     */
    private String table_no;

    /**
     * Every parameter is a String, so swapping two of them compiles without error. The order here
     * decides which field each value lands in.
     */
    public MyOrder(String coo_id, String pay_order_id, String status, String order_status, String outlet_name, String order_mode_name, String delivery_date, String delivery_time, String order_color, String table_no) {
        this.coo_id = coo_id;
        this.pay_order_id = pay_order_id;
        this.status = status;
        this.order_status = order_status;
        this.outlet_name = outlet_name;
        this.order_mode_name = order_mode_name;
        this.delivery_date = delivery_date;
        this.delivery_time = delivery_time;
        this.order_color = order_color;
        this.table_no = table_no;
    }

    public String getCoo_id() {
        return coo_id;
    }

    public String getPay_order_id() {
        return pay_order_id;
    }

    public String getStatus() {
        return status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getOutlet_name() {
        return outlet_name;
    }

    public String getOrder_mode_name() {
        return order_mode_name;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setCoo_id(String coo_id) {
        this.coo_id = coo_id;
    }

    public void setPay_order_id(String pay_order_id) {
        this.pay_order_id = pay_order_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setOutlet_name(String outlet_name) {
        this.outlet_name = outlet_name;
    }

    public void setOrder_mode_name(String order_mode_name) {
        this.order_mode_name = order_mode_name;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public String getOrder_color() {
        return order_color;
    }

    public void setOrder_color(String order_color) {
        this.order_color = order_color;
    }
}

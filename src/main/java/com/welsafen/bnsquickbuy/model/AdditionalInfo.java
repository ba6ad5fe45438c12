/*
 * Holds the order details that PostController.order copies into its preview and finalize requests.
 * Each field is set on its own through its setter, and order() reads them back through the
 * getters. On the way out, text fields go unchanged or as "" when null, and a coordinate of
 * exactly 0.0 goes as "".
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

/**
 * Serializable order details chosen before checkout: table number, delivery date and time,
 * delivery point and its charges. Text fields start as "" and the coordinates at 0.0, which means
 * no delivery point is chosen yet.
 */
public class AdditionalInfo implements Serializable {
    private String table_no = "";
    private String delivery_date = "";
    private String delivery_time = "";
    /**
     * A latitude or longitude of 0.0 is treated as unset, and order() sends "" for it.
     */
    private double delivery_latitude = 0.0;
    private double delivery_longitude = 0.0;
    private String delivery_address = "";
    /**
     * Charges and distance are kept as text and sent exactly as stored.
     */
    private String delivery_charges = "";
    private String delivery_distance = "";

    /**
     * The no-argument constructor leaves every field at its default.
     */
    public AdditionalInfo() {
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        // Setters accept null, which order() sends as "".
        this.table_no = table_no;
    }

    public String getDelivery_date() {
        return delivery_date;
    }

    public void setDelivery_date(String delivery_date) {
        this.delivery_date = delivery_date;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
    }

    public double getDelivery_latitude() {
        return delivery_latitude;
    }

    public void setDelivery_latitude(double delivery_latitude) {
        this.delivery_latitude = delivery_latitude;
    }

    public double getDelivery_longitude() {
        return delivery_longitude;
    }

    public void setDelivery_longitude(double delivery_longitude) {
        this.delivery_longitude = delivery_longitude;
    }

    public String getDelivery_address() {
        return delivery_address;
    }

    public void setDelivery_address(String delivery_address) {
        this.delivery_address = delivery_address;
    }

    public String getDelivery_charges() {
        return delivery_charges;
    }

    public void setDelivery_charges(String delivery_charges) {
        this.delivery_charges = delivery_charges;
    }

    public String getDelivery_distance() {
        return delivery_distance;
    }

    public void setDelivery_distance(String delivery_distance) {
        this.delivery_distance = delivery_distance;
    }
}

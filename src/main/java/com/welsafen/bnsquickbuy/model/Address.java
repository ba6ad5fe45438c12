/*
 * Stores one location record as eleven string fields, coordinates included, with a getter and
 * setter for each. It implements Serializable and has only the implicit no-argument constructor.
 * Instances therefore start with every field as an empty string, and setters fill them in
 * afterwards.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

public class Address implements Serializable {
    private String oo_cll_id = "";
    private String cust_id = "";
    /**
     * Latitude and longitude are held as strings, so any numeric use needs parsing by the caller.
     * The empty string stays the value until a setter runs.
     */
    private String latitude = "";
    private String longitude = "";
    private String address = "";
    private String address_location = "";
    private String address_ffrno = "";
    private String address_tag = "";
    /**
     * Status is a free-form string, and nothing in this class limits its values.
     */
    private String status = "";
    private String eat = "";
    private String t_id = "";

    public String getOo_cll_id() {
        return oo_cll_id;
    }

    public String getCust_id() {
        return cust_id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_location() {
        return address_location;
    }

    public String getAddress_ffrno() {
        return address_ffrno;
    }

    public String getAddress_tag() {
        return address_tag;
    }

    public String getStatus() {
        return status;
    }

    public String getEat() {
        return eat;
    }

    public String getT_id() {
        return t_id;
    }

    public void setOo_cll_id(String oo_cll_id) {
        this.oo_cll_id = oo_cll_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    /**
     * The setter does not validate, so a null or non-numeric value is stored as given.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress_location(String address_location) {
        this.address_location = address_location;
    }

    public void setAddress_ffrno(String address_ffrno) {
        this.address_ffrno = address_ffrno;
    }

    public void setAddress_tag(String address_tag) {
        this.address_tag = address_tag;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEat(String eat) {
        this.eat = eat;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }
}

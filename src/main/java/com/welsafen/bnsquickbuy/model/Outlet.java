/*
 * Stores one outlet record as twenty-two string fields, among them name, address, city, zip,
 * contact number, web address, delivery charges, working status, coordinates, display order and
 * several outlet_up_ values. Each field has a getter and a setter. The class implements
 * Serializable and relies on the implicit no-argument constructor, so every field starts as null
 * and is filled one setter at a time.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

public class Outlet  implements Serializable {
  /**
   * Unlike Address or Product2, these fields have no empty-string defaults, so any getter returns
   * null until its setter has run.
   */
  private   String outlet_id,outlet_name,outlet_address,outlet_city,
          outlet_zip,outlet_contact_no,outlet_gstn,outlet_hsn,outlet_business_name,
          outlet_weburl,outlet_delivery_charges,outlet_working_status,outlet_Latitude,
          outlet_Longitude,outlet_DisplaySequence,status,eby,eat,outlet_up_status,outlet_up_id,
            outlet_up_zomato,outlet_up_swiggy;

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getOutlet_name() {
        return outlet_name;
    }

    public String getOutlet_address() {
        return outlet_address;
    }

    public String getOutlet_city() {
        return outlet_city;
    }

    public String getOutlet_zip() {
        return outlet_zip;
    }

    public String getOutlet_contact_no() {
        return outlet_contact_no;
    }

    public String getOutlet_gstn() {
        return outlet_gstn;
    }

    public String getOutlet_hsn() {
        return outlet_hsn;
    }

    public String getOutlet_business_name() {
        return outlet_business_name;
    }

    public String getOutlet_weburl() {
        return outlet_weburl;
    }

    /**
     * Delivery charges are a string, so any arithmetic needs parsing by the caller, and an unset
     * value comes back as null.
     */
    public String getOutlet_delivery_charges() {
        return outlet_delivery_charges;
    }

    public String getOutlet_working_status() {
        return outlet_working_status;
    }

    /**
     * The latitude and longitude fields have a capital L, and the getter and setter names repeat
     * that casing exactly. Any code that maps fields by name must use the same casing.
     */
    public String getOutlet_Latitude() {
        return outlet_Latitude;
    }

    public String getOutlet_Longitude() {
        return outlet_Longitude;
    }

    /**
     * The display sequence is also a string, so sorting outlets by it compares text, where "10"
     * sorts before "9", unless the caller parses it.
     */
    public String getOutlet_DisplaySequence() {
        return outlet_DisplaySequence;
    }

    /**
     * status, eby and eat lack the outlet_ prefix the other fields share, so their accessors are
     * getStatus, getEby and getEat.
     */
    public String getStatus() {
        return status;
    }

    public String getEby() {
        return eby;
    }

    public String getEat() {
        return eat;
    }

    public String getOutlet_up_status() {
        return outlet_up_status;
    }

    public String getOutlet_up_id() {
        return outlet_up_id;
    }

    public String getOutlet_up_zomato() {
        return outlet_up_zomato;
    }

    public String getOutlet_up_swiggy() {
        return outlet_up_swiggy;
    }

    /**
     * The setters store the argument as given, with no trimming, null check or format check.
     */
    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }

    public void setOutlet_name(String outlet_name) {
        this.outlet_name = outlet_name;
    }

    public void setOutlet_address(String outlet_address) {
        this.outlet_address = outlet_address;
    }

    public void setOutlet_city(String outlet_city) {
        this.outlet_city = outlet_city;
    }

    public void setOutlet_zip(String outlet_zip) {
        this.outlet_zip = outlet_zip;
    }

    public void setOutlet_contact_no(String outlet_contact_no) {
        this.outlet_contact_no = outlet_contact_no;
    }

    public void setOutlet_gstn(String outlet_gstn) {
        this.outlet_gstn = outlet_gstn;
    }

    public void setOutlet_hsn(String outlet_hsn) {
        this.outlet_hsn = outlet_hsn;
    }

    public void setOutlet_business_name(String outlet_business_name) {
        this.outlet_business_name = outlet_business_name;
    }

    public void setOutlet_weburl(String outlet_weburl) {
        this.outlet_weburl = outlet_weburl;
    }

    public void setOutlet_delivery_charges(String outlet_delivery_charges) {
        this.outlet_delivery_charges = outlet_delivery_charges;
    }

    public void setOutlet_working_status(String outlet_working_status) {
        this.outlet_working_status = outlet_working_status;
    }

    public void setOutlet_Latitude(String outlet_Latitude) {
        this.outlet_Latitude = outlet_Latitude;
    }

    public void setOutlet_Longitude(String outlet_Longitude) {
        this.outlet_Longitude = outlet_Longitude;
    }

    public void setOutlet_DisplaySequence(String outlet_DisplaySequence) {
        this.outlet_DisplaySequence = outlet_DisplaySequence;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEby(String eby) {
        this.eby = eby;
    }

    public void setEat(String eat) {
        this.eat = eat;
    }

    public void setOutlet_up_status(String outlet_up_status) {
        this.outlet_up_status = outlet_up_status;
    }

    public void setOutlet_up_id(String outlet_up_id) {
        this.outlet_up_id = outlet_up_id;
    }

    public void setOutlet_up_zomato(String outlet_up_zomato) {
        this.outlet_up_zomato = outlet_up_zomato;
    }

    public void setOutlet_up_swiggy(String outlet_up_swiggy) {
        this.outlet_up_swiggy = outlet_up_swiggy;
    }
}

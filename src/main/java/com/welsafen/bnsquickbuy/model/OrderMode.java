/*
 * Describes an order mode by an int id, a name and an int active status. It also has latitude and
 * longitude strings that the constructor does not set.
 */
package com.welsafen.bnsquickbuy.model;

public class OrderMode {
    private int order_mode_id;
    private String order_mode_name;
    /**
     * active_status is an int, and this class gives no meaning to its values and does not check
     * them.
     */
    private int active_status;
    /**
     * lat and lng start empty and change only through their setters, since the constructor takes
     * just the other three values.
     */
    private String lat = "";
    private String lng = "";

    public OrderMode(int order_mode_id, String order_mode_name, int active_status) {
        this.order_mode_id = order_mode_id;
        this.order_mode_name = order_mode_name;
        this.active_status = active_status;
    }

    public int getOrder_mode_id() {
        return order_mode_id;
    }

    public String getOrder_mode_name() {
        return order_mode_name;
    }

    public int getActive_status() {
        return active_status;
    }

    public void setOrder_mode_id(int order_mode_id) {
        this.order_mode_id = order_mode_id;
    }

    public void setOrder_mode_name(String order_mode_name) {
        this.order_mode_name = order_mode_name;
    }

    public void setActive_status(int active_status) {
        this.active_status = active_status;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}

/*
 * Groups one KOT record: identifying strings, a table number, an outlet id and name, status and
 * color strings, and a list of ProductKOT items. It has only the implicit no-argument constructor,
 * so instances start with empty strings and an empty list and are filled through setters.
 */
package com.welsafen.bnsquickbuy.model;

import java.util.ArrayList;

public class KOT {
    private String dkotid = "";
    private String dkot_no = "";
    private String table_no = "";
    private String eat = "";
    private String outlet_id = "";
    private String outlet_name = "";
    /**
     * Starts as an empty list, so getProducts is non-null until setProducts is given null. The
     * getter hands back this same list, so edits made through it change the record.
     */
    private ArrayList<ProductKOT> products = new ArrayList<>();
    private String kot_status = "";
    private String kot_color = "";

    public String getDkotid() {
        return dkotid;
    }

    public void setDkotid(String dkotid) {
        this.dkotid = dkotid;
    }

    public String getDkot_no() {
        return dkot_no;
    }

    public void setDkot_no(String dkot_no) {
        this.dkot_no = dkot_no;
    }

    public String getTable_no() {
        return table_no;
    }

    public void setTable_no(String table_no) {
        this.table_no = table_no;
    }

    public ArrayList<ProductKOT> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<ProductKOT> products) {
        this.products = products;
    }

    public String getEat() {
        return eat;
    }

    public void setEat(String eat) {
        this.eat = eat;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }

    public String getOutlet_name() {
        return outlet_name;
    }

    public void setOutlet_name(String outlet_name) {
        this.outlet_name = outlet_name;
    }

    public String getKot_status() {
        return kot_status;
    }

    public void setKot_status(String kot_status) {
        this.kot_status = kot_status;
    }

    public String getKot_color() {
        return kot_color;
    }

    public void setKot_color(String kot_color) {
        this.kot_color = kot_color;
    }
}

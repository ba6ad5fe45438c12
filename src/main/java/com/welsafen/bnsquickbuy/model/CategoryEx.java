/*
 * Extends the category shape of id, name and image path with a list of Product2 items. The
 * constructor sets only the three scalar fields. The product list starts empty and is either
 * filled through getProducts or replaced with setProducts.
 */
package com.welsafen.bnsquickbuy.model;

import java.util.ArrayList;

public class CategoryEx {
    private int category_id;
    private String category_name;
    private String category_image_path;
    /**
     * getProducts returns this same list, so callers can add items to it directly without calling
     * the setter.
     */
    private ArrayList<Product2> products = new ArrayList<Product2>();

    public CategoryEx(int category_id, String category_name,String category_image_path) {
        this.category_id = category_id;
        this.category_name = category_name;
        this.category_image_path = category_image_path;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_image_path() {
        return category_image_path;
    }

    public ArrayList<Product2> getProducts() {
        return products;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_image_path(String category_image_path) {
        this.category_image_path = category_image_path;
    }

    public void setProducts(ArrayList<Product2> products) {
        this.products = products;
    }
}

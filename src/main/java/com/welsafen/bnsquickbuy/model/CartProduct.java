/*
 * Serializable wrapper around a list of Product3 items.
 */
package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CartProduct implements Serializable {
    private ArrayList<Product3> products = new ArrayList<Product3>();

    public CartProduct() {
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show here.
     */
    public CartProduct(ArrayList<Product3> products) {
        this.products = products;
    }

    public ArrayList<Product3> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product3> products) {
        this.products = products;
    }
}

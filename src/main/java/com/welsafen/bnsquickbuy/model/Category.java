/*
 * Describes one category by numeric id, name and image path, all set in the constructor and
 * replaceable through setters.
 */
package com.welsafen.bnsquickbuy.model;

public class Category {

    /**
     * The id is an int, while Product2 keeps category_id as a String, so matching the two needs a
     * conversion.
     */
    private int category_id;
    private String category_name;
    private String category_image_path;

    public Category(int category_id, String category_name,String category_image_path) {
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

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_image_path(String category_image_path) {
        this.category_image_path = category_image_path;
    }
}

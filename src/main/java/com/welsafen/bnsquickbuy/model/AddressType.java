package com.welsafen.bnsquickbuy.model;

/**
 * An address tag for the tag spinner: an id that picks the icon and the tag title.
 */
public class AddressType {
    private int id = 0;
    private String title = "";

    public AddressType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

package com.welsafen.bnsquickbuy.model;

/**
 * Whether any outlet is open, with the message to show when none is.
 */
public class Storeopen {
    private boolean available = false;
    private String message = "";

    public Storeopen() {
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

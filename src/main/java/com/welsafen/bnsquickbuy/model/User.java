package com.welsafen.bnsquickbuy.model;

import java.io.Serializable;

/**
 * Signed-in customer, built by Parse.getUser and stored serialized in prefs. A guest has id "0".
 * No server key fills gst, so getGst returns "" unless a value is set.
 */
public class User implements Serializable {
    private String customer_id = "";
    private String customer_name = "";
    private String customer_mobile = "";
    private String customer_email = "";
    private String customer_sha1 = "";
    private String token_id = "";
    private String gst = "";

    public User(String customer_id, String customer_name, String customer_mobile, String customer_email, String customer_sha1, String token_id) {
        this.customer_id = customer_id;
        this.customer_name = customer_name;
        this.customer_mobile = customer_mobile;
        this.customer_email = customer_email;
        this.customer_sha1 = customer_sha1;
        this.token_id = token_id;
    }

    public String getId() {
        return customer_id;
    }

    public String getName() {
        return customer_name;
    }

    public String getMobile() {
        return customer_mobile;
    }

    public String getEmail() {
        return customer_email;
    }

    public String getCustomer_sha1() {
        return customer_sha1;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getGst() {
        return gst;
    }
}

/*
 * Holds a key and value string together with three color strings named for the background, the key
 * and the value.
 */
package com.welsafen.bnsquickbuy.model;

public class Charge {
    private String key = "";
    private String value = "";
    private String bgColor = "";
    private String keyColor = "";
    private String valueColor = "";

    /**
     * The no-argument constructor leaves all five fields as empty strings for the setters to fill.
     */
    public Charge() {
    }


    /**
     * All five values are stored as given, and the colors are plain strings with no format check
     * here.
     */
    public Charge(String key, String value, String bgColor, String keyColor, String valueColor) {
        this.key = key;
        this.value = value;
        this.bgColor = bgColor;
        this.keyColor = keyColor;
        this.valueColor = valueColor;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getKeyColor() {
        return keyColor;
    }

    public String getValueColor() {
        return valueColor;
    }

    /**
     * The setters do not check for null, so a null passed in replaces the empty default.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setKeyColor(String keyColor) {
        this.keyColor = keyColor;
    }

    public void setValueColor(String valueColor) {
        this.valueColor = valueColor;
    }
}

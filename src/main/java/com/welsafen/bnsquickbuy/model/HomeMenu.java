package com.welsafen.bnsquickbuy.model;

/**
 * One tile of the home screen: its id (1-based) and title.
 */
public class HomeMenu {
    private int id;
    private String title;

    public HomeMenu(int id, String title) {
        this.id = id;
        this.title = title;
    }
}

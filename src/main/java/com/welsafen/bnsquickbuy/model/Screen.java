package com.welsafen.bnsquickbuy.model;

import androidx.fragment.app.Fragment;

/**
 * One entry of the activity's screen stack: an id, the title shown for it and its fragment. The
 * no-arg constructor gives id 0 and no fragment, which the back handling reads as "nothing to go
 * back to".
 */
public class Screen {
    private int id = 0;
    private String title = "";
    private Fragment fragment = null;

    public Screen() {
    }

    public Screen(int id, String title, Fragment fragment) {
        this.id = id;
        this.title = title;
        this.fragment = fragment;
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

    public Fragment getFragment() {
        return fragment;
    }
}

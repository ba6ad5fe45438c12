/*
 * Label and icon of one drawer row, both fixed at construction and read by NavigationDrawerAdapter
 * on each bind.
 */
package com.welsafen.bnsquickbuy.navigation;

import android.graphics.drawable.Drawable;

/**
 * One drawer row: its label and icon.
 */
public class NavigationItem {
    private String mText;
    private Drawable mDrawable;

    public NavigationItem(String text, Drawable drawable) {
        mText = text;
        mDrawable = drawable;
    }

    public String getText() {
        return mText;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }
}

package com.welsafen.bnsquickbuy.navigation;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     * Add this interface in Main Activity to get the click listener
     * Call from the Adapter.class onClickListener method
     */
    void onNavigationDrawerItemSelected(int position);
}

/*
 * Builds and runs the app's side navigation drawer: onCreateView fills a RecyclerView with entries
 * taken from the host CommonActivity's MENU array, and the adapter reports taps back through
 * onNavigationDrawerItemSelected, which closes the drawer, forwards the position to the host
 * activity and marks the row as selected. The host must implement NavigationDrawerCallbacks
 * (checked in onAttach) and must call setup before the drawer is used, because setup creates the
 * ActionBarDrawerToggle that showDrawerButton and onConfigurationChanged rely on. A "learned" flag
 * kept in shared preferences decides whether the drawer opens by itself, and the selected position
 * survives recreation through the saved instance state.
 */
package com.welsafen.bnsquickbuy.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment implements NavigationDrawerCallbacks {

    // SharedPreferences for Settings

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mActionBarDrawerToggle;

    /**
     * Set by setup (or setDrawerLayout); stays null until then, which is why selectItem and
     * isDrawerOpen check it.
     */
    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    /**
     * The drawer child view found by setup; every open, close and isDrawerOpen call passes this
     * view to the DrawerLayout.
     */
    private View mFragmentContainerView;

    /**
     * Updated by selectItem, written out in onSaveInstanceState and read back in onCreate after
     * recreation.
     */
    private int mCurrentSelectedPosition;
    /**
     * True only when onCreate received a saved state, so setup does not reopen the drawer
     * automatically after a rotation or other recreation.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Mirrors the stored preference; stays false until the user opens the drawer by hand once.
     */
    private boolean mUserLearnedDrawer;

    private TextView txtUsername,txtUserEmail;
    private TextView version;
    /**
     * Host activity cast in onCreateView; setData, getMenu and getMenu2 read the user, version and
     * menu labels from it.
     */
    private CommonActivity act;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        String userLearnedDrawer = readSharedSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false");
        // Boolean.valueOf(String) yields true only for "true" in any letter case, so the default
        // "false" or any other stored text counts as not learned.
        mUserLearnedDrawer = Boolean.valueOf(userLearnedDrawer);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, so a saved state without the key selects
            // position 0.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_navigation_google, container, false);
        mDrawerList = (RecyclerView) view.findViewById(R.id.drawerList);

        txtUsername = (TextView) view.findViewById(R.id.txtUsername);
        txtUserEmail = (TextView) view.findViewById(R.id.txtUserEmail);
        version = (TextView) view.findViewById(R.id.version);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mDrawerList.setLayoutManager(layoutManager);
        // Tells the RecyclerView its size does not depend on the adapter's contents, so item
        // changes skip a full relayout.
        mDrawerList.setHasFixedSize(true);
        // The cast throws ClassCastException if the host is not a CommonActivity; onAttach only
        // checks for NavigationDrawerCallbacks.
        act = (CommonActivity) getActivity();
        User userObject = act.getUserObjectFromMemory();

        // The header and the list are filled only when a user is in memory; otherwise the labels
        // keep their layout values and the list gets no adapter.
        if(userObject != null){
            setData();
            List<NavigationItem> menu = getMenu2();
            NavigationDrawerAdapter drawerAdapter = new NavigationDrawerAdapter(menu);
            // Registers this fragment, not the activity, so a tap goes through selectItem, which
            // closes the drawer and highlights the row before the activity is told.
            drawerAdapter.setNavigationDrawerCallbacks(this);
            mDrawerList.setAdapter(drawerAdapter);
        }

        return view;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Keeps the host as the listener that selectItem notifies; the rethrown exception
            // replaces the bare cast failure with a message naming the required interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Fills the header: the name goes to txtUsername and the mobile number to txtUserEmail, with
     * "NA" when no user or activity is available; the version label is only set when act is
     * non-null, as "Ver. " followed by the activity's version name.
     */
    private void setData(){
        if(act != null){
            User userObject = act.getUserObjectFromMemory();
            if(userObject != null){
                txtUsername.setText(userObject.getName());
                txtUserEmail.setText(userObject.getMobile());
            }else{
                txtUsername.setText("NA");
                txtUserEmail.setText("NA");
            }
            String versionName = act.getVersionName();
            version.setText("Ver. " + versionName);
        }else{
            txtUsername.setText("NA");
            txtUserEmail.setText("NA");
        }

    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        return mActionBarDrawerToggle;
    }

    public void setActionBarDrawerToggle(ActionBarDrawerToggle mActionBarDrawerToggle) {
        this.mActionBarDrawerToggle = mActionBarDrawerToggle;
    }

    /**
     * Sets up the drawer for the given fragment container, drawer layout and toolbar.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looks the container up in the activity's layout, not the fragment's view, so fragmentId
        // must identify the drawer child inside drawerLayout.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        // Anonymous subclass so that open and close events also refresh the options menu and
        // record the learned flag.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                toolbar,             /* toolbar the toggle is shown in */
                R.string.drawer_open,  /* "open drawer" description for accessibility */
                R.string.drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can still arrive after the fragment is detached, when
                // getActivity() would be null; the guard skips the menu refresh then.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Only the first manual open writes the preference; later opens find the flag
                // already true and skip the disk write.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    saveSharedSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "true");
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Opens once on a fresh start for a user who has not opened it yet; a recreated
            // fragment skips this even when the flag is still false.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after the DrawerLayout has restored its open or closed state,
                // keeping the toolbar indicator in step with it.
                mActionBarDrawerToggle.syncState();
            }
        });

        // Lets the toggle receive slide, open and close events; setDrawerListener keeps a single
        // listener, so it replaces any listener set earlier.
        mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
    }

    public void openDrawer(){
        // Needs setup to have run first, since mDrawerLayout and mFragmentContainerView are only
        // assigned there.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer(){
        mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops selectItem from calling into an activity the fragment no
        // longer belongs to.
        mCallbacks = null;
    }

    public List<NavigationItem> getMenu(){
        List<NavigationItem> menu  = new ArrayList<>();

        // One entry per MENU label, every entry with the same check icon.
        for(int i = 0; i < act.MENU.length; i++){
            menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.ic_menu_check)));
        }
        return menu;
    }
    /**
     * Chooses an icon by index: positions 0 to 5 each get their own drawable, and indexes 6 and
     * above match no case and add nothing, so a MENU of 8 labels yields 6 items while a shorter
     * MENU yields one item per label.
     */
    public List<NavigationItem> getMenu2(){
        User userObject = act.getUserObjectFromMemory();
        List<NavigationItem> menu  = new ArrayList<>();

        for(int i = 0; i < act.MENU.length; i++){
            switch (i){
                case 0:
                    menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.copy)));
                    break;
                case 1:
                    menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.history)));
                    break;
                case 2:
                    menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.wallet)));
                    break;
                case 3:
                    menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.atpin)));
                    break;
                case 4:
                    menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.review)));
                    break;
                case 5:
                    // Guest users (id "0") get a login entry instead of the last menu item
                    if(userObject.getId().equalsIgnoreCase("0")){
                        // Only the label changes for a guest; the icon and position stay those of
                        // the last menu entry.
                        menu.add(new NavigationItem("Login", getResources().getDrawable(R.drawable.exit)));
                    }else {
                        menu.add(new NavigationItem(act.MENU[i], getResources().getDrawable(R.drawable.exit)));
                    }
                    break;
            }
        }
        return menu;
    }

    public void showBackButton(){
        // Hosts that are not AppCompatActivity are left unchanged.
        if(getActivity() instanceof AppCompatActivity){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    public void showDrawerButton(){
        if(getActivity() instanceof AppCompatActivity){
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Redraws the drawer indicator once home-as-up is turned off; depends on the toggle
        // created in setup.
        mActionBarDrawerToggle.syncState();
    }

    /**
     * Bundle key shared by onCreate and onSaveInstanceState.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    void selectItem(int position) {
        mCurrentSelectedPosition = position;

        if (mDrawerLayout != null) {
            // The null check lets a selection happen before setup without failing.
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
        ((NavigationDrawerAdapter) mDrawerList.getAdapter()).selectPosition(position);

    }

    public boolean isDrawerOpen() {
        // Returns false before setup instead of touching a null layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The toggle must also receive the new configuration so its indicator matches it.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last selected position so onCreate can restore it.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Entry point the adapter calls on a tap; all selection work happens in selectItem.
        selectItem(position);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.mDrawerLayout = drawerLayout;
    }

    /**
     * Stores every setting as a string, so flags are kept as "true" or "false"; apply() writes in
     * the background and returns at once.
     */
    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                PREFERENCES_FILE, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(settingName, settingValue);
        editor.apply();
    }

    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {
        // The literal is the same name as PREFERENCES_FILE, so this reads the file
        // saveSharedSetting writes.
        SharedPreferences sharedPref = ctx.getSharedPreferences(
                "my_app_settings", Context.MODE_PRIVATE);
        return sharedPref.getString(settingName, defaultValue);
    }

    private static final String PREFERENCES_FILE = "my_app_settings";
}

/*
 * Hosts the main screen of the ordering app: it swaps fragments in one container, tracks the
 * visible screen in currentFrag, and routes drawer picks, menu taps, back presses and payment
 * callbacks. Requests go out through PostController, and the handleResponse methods parse JSON
 * replies that carry a boolean response, a message and, for lists, an all_record array. State is
 * shared through stored settings: BNSOrderModeList decides whether home can open, and
 * BNSKEYoutlets holds the outlet list that the table QR, home delivery and outlet lookups read
 * back. Cart replies rebuild the saved cart, then the badge and bottom bar, then any screen that
 * asked for them.
 */
package com.welsafen.bnsquickbuy.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.libraries.places.api.Places;
import com.razorpay.PaymentResultListener;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.CategoryExAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateExAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.fragment.CartFragment;
import com.welsafen.bnsquickbuy.fragment.CategoryFragment;
import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.fragment.HomeFragment;
import com.welsafen.bnsquickbuy.fragment.KOTFragment;
import com.welsafen.bnsquickbuy.fragment.NewHomeDeliveryFragment;
import com.welsafen.bnsquickbuy.fragment.PickupFragment;
import com.welsafen.bnsquickbuy.fragment.ProductFragment;
import com.welsafen.bnsquickbuy.fragment.ScannerFragment;
import com.welsafen.bnsquickbuy.fragment.WebFragment;
import com.welsafen.bnsquickbuy.fragment.WebFragment2;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.CategoryData;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.model.Storeopen;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.navigation.NavigationDrawerCallbacks;
import com.welsafen.bnsquickbuy.navigation.NavigationDrawerFragment;
import com.welsafen.bnsquickbuy.util.CheckVersion;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.PaymentDialog;
import com.welsafen.bnsquickbuy.util.PermissionUtil;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CommonActivity implements UIControl
        , NavigationDrawerCallbacks, CheckVersion.onUpdateNeededListener
        , View.OnClickListener, PaymentResultListener {

    private int pos=0;
    /**
     * Id of a newly placed order, taken from the FinalOrderActivity result or a payment success
     * reply. A non-empty value makes the activity open the order list, which receives it as coo_id
     * and then clears it back to empty.
     */
    private String cooId = "";
    private Toolbar mToolbar;
    public RelativeLayout bottomView;
    /**
     * Public endpoint sent with the payment id in success; this class never assigns it, so it
     * stays empty unless set from outside the class.
     */
    public String payUrl= "";
    private TextView txtDetails;
    private Button btnVC;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    private TextView mTitle;
    private TextView notice;
    /**
     * checkCartCount null-checks these before touching them, so the badge update is silently
     * skipped while they are unset.
     */
    private RelativeLayout cartRelView, cartRelRoot;
    private TextView cartTxtView;
    private final int PERMISSION_REQUEST_COARSE_LOCATION = 109;
    /**
     * Request code for FinalOrderActivity; onActivityResult matches it to pick up the placed
     * order's id and rating flag.
     */
    public final int REQUESTCODEFO=934;
    private LocationManager locationManager;
    /**
     * Last result of the GPS provider check, written by both checkGpsStatus and checkGpsStatus2
     * and read right after in the same call.
     */
    private boolean GpsStatus = false;
    /**
     * showRating holds the rating flag from the FinalOrderActivity result; it is forwarded to
     * MyOrderActivity under the key response and reset to false after.
     */
    private boolean flagMenu = false, showRating=false;
    /**
     * Compared with the selected position in the Home case of onNavigationDrawerItemSelected,
     * which returns early when they are equal; that case only ever writes 0 back here.
     */
    public int navPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Two cases here. With a stored user, a hierarchical deep link is sent for table QR
        // verification. Without a user, the activity starts login, finishes and returns before the
        // init calls below.
        super.onCreate(savedInstanceState);
        // The layout is set before the user check, so it is also set on the path that goes to
        // login and finishes.
        setContentView(R.layout.activity_main);
        try {
            User user = getUserObjectFromMemory();
            if (user != null) {
                // getData is null unless the activity was started with a data URI; isHierarchical
                // leaves out opaque URIs, whose text would not carry a path to strip.
                Uri data = this.getIntent().getData();
                if (data != null && data.isHierarchical()) {
                    String uri = this.getIntent().getDataString();
                    printLogE("MyApp", "Deep link clicked " + uri);
                    // Passes the whole link text; checkTableQrCode removes the fixed link prefix
                    // before asking the server to verify it.
                    checkTableQrCode(uri);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("customer_mobile", "");
                startActivity(intent);
                finish();
                return;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // initUI must run first, because initControl and initData use btnVC, mToolbar and the
        // drawer fragment that it looks up.
        initUI();
        initControl();
        initData();
        // Places.initialize may only be called once per process, so the check stops a second
        // MainActivity from initializing it again.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), DIRECTIONKEY);
        }
        Places.createClient(this);

    }


    /**
     * Looks up the views by id. The drawer fragment comes from the framework getFragmentManager,
     * not the support fragment manager, so it must be declared with that manager in the layout.
     */
    @Override
    public void initUI() {
        mToolbar = findViewById(R.id.toolbar_actionbar);
        bottomView = findViewById(R.id.bottomView);
        txtDetails = findViewById(R.id.txtDetails);
        btnVC = findViewById(R.id.btnVC);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        notice = findViewById(R.id.notice);
    }

    @Override
    public void initControl() {
        // Asks for location at startup; a grant here does nothing further, unlike the
        // checkLocationPermissionFromHF path.
        checkLocationPermission();
        btnVC.setOnClickListener(this);
    }

    @Override
    public void initData() {
        printLogE("bac:", getBackStackCount() + "");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The drawer is tied to the DrawerLayout and the toolbar, so the toolbar must already be
        // the action bar from the line above.
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, ((DrawerLayout) findViewById(R.id.drawer)), mToolbar);
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
        setTitle(MENU[0]);

        // The user fields are read only for logging. A null user makes getId throw
        // NullPointerException, which lands in the catch and sends the user to login.
        try {
            User user = getUserObjectFromMemory();
            printLogE("MUser Details Id", user.getId());
            printLogE("MUser Details Name", user.getName());
            printLogE("MUser Details Mobile", user.getMobile()+"");
            printLogE("MUser Details Email", user.getEmail()+"");
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("customer_mobile", "");
            startActivity(intent);
            finish();
        }
        // The configuration request is only sent online; offline, firstTimeOpen below shows a
        // toast and finishes the activity.
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getDefaultConfiguration();
        }
        // Asks for the order mode list without a progress indicator; the reply decides between the
        // home and pending KOT screens.
        firstTimeOpen(false);
    }

    /**
     * Receives a message from a child fragment and only logs it.
     */
    public void callParent(String message) {
        printLogE("TAB: ", message);
    }
    /**
     * Shows home only once an order mode list is stored, and records it as screen id 1, which
     * onBackPressed treats as the root. With nothing stored it asks for the list again through
     * firstTimeOpen.
     */
    private void firstFrag() {
        if (getSetting("BNSOrderModeList", "").length() > 0) {
            setTitle(MENU[0]);
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setCommonActivity(this);
            showFragment(R.id.container, homeFragment);
            currentFrag = createScreen(1, MENU[0], homeFragment);
        }
        else {
            firstTimeOpen(false);
        }
    }
    /**
     * Same as firstFrag but shows home with showPreviousFragment; onBackPressed uses it when the
     * screen being returned to has id 1.
     */
    private void firstFragReverse() {
        if (getSetting("BNSOrderModeList", "").length() > 0) {
            setTitle(MENU[0]);
            HomeFragment homeFragment = new HomeFragment();
            homeFragment.setCommonActivity(this);
            showPreviousFragment(R.id.container, homeFragment);
            currentFrag = createScreen(1, MENU[0], homeFragment);
        }
        else {
            firstTimeOpen(false);
        }
    }
    /**
     * Online, requests the order mode list, optionally with a progress indicator. Offline, it
     * shows a toast and finishes the activity, so every caller on that path closes the main
     * screen.
     */
    public final void firstTimeOpen(boolean isWithProgress){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getOrderModelist(this, isWithProgress);
        }
        else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the pickup screen without recording it in currentFrag or the saved screen stack.
     */
    public final void pickUpFrag(){
        Fragment pickupFrag = new PickupFragment();
        showFragment(R.id.container, pickupFrag);
    }

    /**
     * Shows the given fragment without touching currentFrag or the screen stack; callers that need
     * back navigation push and record the screen themselves.
     */
    public final void setFrag(Fragment f){
        showFragment(R.id.container, f);
    }

    /**
     * Opens WebFragment with the URL under the UrlScanQrCode argument key, the same key
     * scannerFrag uses.
     */
    public void webFrag(String url) {
        Fragment frag = new WebFragment();
        Bundle data = new Bundle();
        data.putString("UrlScanQrCode", url);
        frag.setArguments(data);
        showFragment(R.id.container, frag);
    }

    /**
     * Opens the scanner fragment with both the URL and the raw scan text as arguments.
     */
    private void scannerFrag(String url, String scan_data) {
        setTitle(MENU[0]);
        Fragment f = new ScannerFragment();
        Bundle data = new Bundle();
        data.putString("UrlScanQrCode", url);
        data.putString("scan_data", scan_data);
        f.setArguments(data);
        showFragment(R.id.container, f);
    }

    private void turnGPSOn() {
        String provider = Settings.Secure.getString(getContentResolver(), "location_providers_allowed");
        if (!provider.contains("gps")) { //if gps is disabled
            final Intent poke = new Intent();
            poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
            poke.setData(Uri.parse("3"));
            sendBroadcast(poke);
        }
    }
    /**
     * Checks fine location at startup. Request code 12 is the first ask and 2 is the ask after an
     * earlier denial; both ask for coarse and fine together. A grant does nothing here.
     */
    private void checkLocationPermission() {
        // Permission Check for Location
        PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }

            @Override
            public void onPermissionDisabled() {
                openSettingLocationApp();
            }

            @Override
            public void onPermissionGranted() {
            }
        });

    }
    /**
     * Checks coarse location and, once it is granted, goes straight to checkGpsStatus, which
     * fetches the home-delivery outlet list. The deny paths match checkLocationPermission.
     */
    public void checkLocationPermissionFromHF() {
        // Permission Check for Location
        PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }

            @Override
            public void onPermissionDisabled() {
                openSettingLocationApp();
            }

            @Override
            public void onPermissionGranted() {
                checkGpsStatus();
            }
        });
    }
    /**
     * Camera check before table ordering. When granted, outletAPIOT requests the on-table outlet
     * list, and handleResponseOT stores such a list and starts the scanner.
     */
    public void checkPermission() {
        // Permission Check for Camera
        PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 11);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                // Asks again and shows the Permission Denied toast at once, before the user
                // answers the new request.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                Toast.makeText(MainActivity.this, "Permission Denied.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermissionDisabled() {
                //show alert explaining permission and then open app settings
                openSettingApp();
            }

            @Override
            public void onPermissionGranted() {
                outletAPIOT();
            }
        });
    }
    /**
     * Non-cancelable alert with a single Ok button that opens this app's system details page,
     * where a permission the user denied for good can be switched on again.
     */
    private void openSettingApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        String message = "Enable Camera Permission In Settings";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                i.setData(uri);
                startActivity(i);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Same dialog as openSettingApp, with a message about location.
     */
    private void openSettingLocationApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        String message = "Enable Location Permission In Settings";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                i.setData(uri);
                startActivity(i);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Order matters here: getOuletOT stores the matching outlet before gotoCategory opens the
     * menu, and the table number is saved last. If reading the stored list throws JSONException,
     * both the screen change and the table number are skipped.
     */
    private final void saveOutletOT(CategoryData cd){
            if (cd != null) {
                try {
                    String outletId = cd.getOutletId();
                    getOuletOT(outletId);

                    // Go To On Table Category Section
                    gotoCategory(cd);

                    // Save Table No. to Additional Info
                    AdditionalInfo additionalInfo = new AdditionalInfo();
                    additionalInfo.setTable_no(cd.getTableNo());
                    saveAddtionalInfo(additionalInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                printLogE("Result decode: ", "N0041");
            }
            else {
                printLogE("Result decode: ", "N0042");
            }
    }
    /**
     * Reads the outlet list stored under BNSKEYoutlets and looks for the outlet in the scanned
     * table data. The loop stops at the first matching id. With no match nothing visible happens,
     * and a stored value that is not a JSON object makes the constructor throw to the caller.
     */
    private void checkWorkingStatusOnTable(CategoryData cd) throws JSONException {
        String resOutlet = getSetting("BNSKEYoutlets", "");
        printLogE("store outlet RES: ", resOutlet);
        printLogE("Result decode: ", "N0021");

        JSONObject jobj = new JSONObject(resOutlet);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");

        if (response) {
            printLogE("Result decode: ", "N0022");
            setSetting("BNSKEYoutlets", resOutlet);
            JSONArray jArray = jobj.getJSONArray("all_record");
            Parse parse = new Parse(this);
            for (int i = 0; i < jArray.length(); i++) {
                Outlet outlet = parse.getOutlet(jArray.getJSONObject(i));
                printLogE("Result decode:cd ", cd.getOutletId());
                printLogE("Result decode:out ", outlet.getOutlet_id());
                // Ids are compared trimmed and case-insensitively, so " 12" matches "12".
                if (outlet.getOutlet_id().trim().equalsIgnoreCase(cd.getOutletId().trim())) {
                    // Only the string 1 counts as open; any other status value shows the closed
                    // alert and stops the search.
                    if (outlet.getOutlet_working_status().equalsIgnoreCase("1")) {
                        saveCategoryData(cd);
                        // On-table mode is set before saveOutletOT so the category screen opened
                        // there runs in that mode.
                        setSettingOrderMode(OTID);
                        saveOutletOT(cd);
                        printLogE("Result decode: ", "N0040");
                    }
                    else {
                        showAlert("Store currently closed.");
                    }
                    printLogE("Result decode: ", "N0030");
                    break;
                }
            }
        }
        else {
            printLogE("Result decode: ", "N0023");
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        printLogE("Result decode: ", "N0024");
    }
    private void checkTableQrCode(String qrCode) {

        try {
            printLogE( "QRCODE 11 >>> ", qrCode);
            if (qrCode.toLowerCase().contains("https://")) {
                qrCode = qrCode.replace("https://orders.example/wqr/", "");
                printLogE( "QRCODE 12 >>> ", qrCode);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.verifyQrCode(this, qrCode);
        }
        else
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
    }
    /**
     * Handles three request codes: 1 for the QR scanner started in handleResponseOT, 909 forwarded
     * to the current screen's fragment, and REQUESTCODEFO for the final order screen. Any other
     * code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { // QR code scan result
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the scanner returns its text under scan_data, which goes through
                // the same verification as a deep link.
                String Result = data.getStringExtra("scan_data");
                printLogE("Result: ", Result);
                checkTableQrCode(Result);
            }
        }
        else if (requestCode == 909) {
            // Code 909 is never started in this class; the result is handed to the fragment
            // recorded in currentFrag so that fragment can act on it.
            if (currentFrag != null && currentFrag.getFragment() != null){
                currentFrag.getFragment().onActivityResult(requestCode, resultCode, data);
            }
        }else if (requestCode == REQUESTCODEFO) {
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("result");
                // A non-empty coo_id opens the order list at drawer position 1, then asks for home
                // at position 0. An empty one reloads the order mode list instead.
                cooId = data.getStringExtra("coo_id");
                showRating = data.getBooleanExtra("response", false);
                // The cart is refreshed from the server before the next screen is chosen.
                getCartProducts();
                if(cooId.length()>0){
                    onNavigationDrawerItemSelected(1);
                    onNavigationDrawerItemSelected(0);
                }else{
                    firstTimeOpen(false);
                }
            }
        }
    }

    /**
     * Pushes the current screen, then records CategoryFragmentEx as screen id 4 and shows it with
     * the order mode and outlet as arguments. The record keeps SCREENTITLE[1] while the toolbar
     * shows SCREENTITLE[2], so going back to this screen restores SCREENTITLE[1].
     */
    private final void gotoCategory(CategoryData cd) {
        Fragment f = new CategoryFragmentEx();
        Bundle data = new Bundle();
        data.putInt("order_mode_id", cd.getOrderModeId());
        data.putString("outlet_id", cd.getOutletId());
        f.setArguments(data);
        addFragIntoStack(currentFrag);
        currentFrag = createScreen(4, SCREENTITLE[1], f);
        setTitle(SCREENTITLE[2]);
        setFrag(f);
        printLogE("Result decode: ", "N0050");
    }

    /**
     * Inflates no menu. It only refreshes the cart badge and the cart data for a logged-in user,
     * and returns true so the options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            User user = getUserObjectFromMemory();
            if (user != null) {
                checkCartCount();
                getCartProducts();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The cart item opens CartFragment without pushing the current screen, unlike gotoCart; logout
     * asks for confirmation first. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.cart) {
            setTitle(TITLESTRING[1]);
            setFrag(new CartFragment());
        }
        else if (id == R.id.logout) {
            wantLogout();
        }
        return true;
    }

    /**
     * Closes an open drawer first. Otherwise it reads the top saved screen; no record, or an id of
     * 0 or less, counts as the root and asks to exit. If that record has the same id as
     * currentFrag, getTopScreen is called again and the second result is used. Id 1 rebuilds home;
     * other ids show the saved fragment again with its stored title. A record with no fragment
     * does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        }
        else {
            Screen screen = getTopScreen();
            if (screen != null && screen.getId() > 0 && currentFrag != null){

                int id = screen.getId();
                if(currentFrag.getId() == id) {
                    screen = getTopScreen();
                    id = screen.getId();
                }
                if(screen.getFragment() != null) {
                    if (id == 1) {
                        firstFragReverse();
                    }
                    else {
                        currentFrag = screen;
                        currentFrag = screen;
                        Fragment fragment = currentFrag.getFragment();
                        // For screen id 2 the saved fragment's arguments get BNSKEYoutlets set to
                        // false before it is shown again.
                        if (screen.getId() == 2) {
                            Bundle data = fragment.getArguments();
                            data.putBoolean("BNSKEYoutlets", false);
                            fragment.setArguments(data);
                        }
                        setTitle(screen.getTitle());
                        showPreviousFragment(R.id.container, fragment);
                    }
                }
            }
            else {
                wantExit();
            }
        }
    }
    /**
     * The version check runs on every resume, with this activity as the listener, so the notice
     * and update dialog in onUpdateNeeded can appear each time the activity comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        CheckVersion.with(this).onUpdateNeeded(this).check();
    }

    private void startWebFragment(String scan_data){
        pos++;
        Fragment webFragment = new WebFragment2();
        Bundle data = new Bundle();
        data.putString("UrlScanQrCode", scan_data);
        webFragment.setArguments(data);
        showFragment(R.id.container, webFragment);
    }

    /**
     * Non-cancelable confirmation; Yes finishes the activity and No only closes the dialog. It
     * uses the framework AlertDialog, unlike the permission dialogs, which use the AppCompat one.
     */
    private void wantExit(){
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        String message = "Do you really want to exit?";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Yes sends the logout request through logout(); the local cleanup and the move to login
     * happen in handleResponse once a successful reply arrives.
     */
    private void wantLogout() {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        String message = "Do you really want to Logout?";
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                logout();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Every position needs a connection; offline only a toast appears. Positions with no case,
     * such as 7 or above, do nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        if (isInternetAvailable()) {
            switch (position) {
                case 0: // Home
                    if (navPos == position) {
                        return;
                    }
                    navPos = position;
                    // Home is shown through firstFrag first, then popBackStack runs.
                    firstFrag();
                    popBackStack();
                    break;
                case 1: // My Order
                    setTitle(MENU[0]);
                    Intent intent = new Intent(this, MyOrderActivity.class);
                    // The pending order id and rating flag are passed once, then cleared, so a
                    // later tap opens the list without them.
                    intent.putExtra("coo_id", cooId);
                    intent.putExtra("response", showRating);
                    startActivity(intent);
                    cooId = "";
                    showRating = false;
                    break;
                case 2: // My Account
                    Intent intent1 = new Intent(this, AccountActivity.class);
                    startActivity(intent1);
                    break;
                case 3: // Add Address
                    checkLocationPermissionAddAddress();
                    break;
                case 4: // rate us
                    rateApp();
                    break;
                case 5: // Sign Out
                    // A stored user id of 0 skips the server: a made-up success reply goes
                    // straight to handleResponse, which clears stored data and opens login. Any
                    // other id asks for confirmation first.
                    User u = getUserObjectFromMemory();
                    if(u.getId().equalsIgnoreCase("0")){
                        try {
                            JSONObject jObject = new JSONObject();
                            jObject.put("response", true);
                            jObject.put("message", "");
                            handleResponse(jObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        wantLogout();
                    }
                    break;
                case 6: // My Profile
                    // Reuses the intent variable declared in the My Order case, since all cases of
                    // a switch share one scope.
                    intent = new Intent(this, MyProfileActivity2.class);
                    startActivity(intent);
                    break;
            }
        }
        else
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Two independent parts, each in its own try, so a missing key in one does not stop the other.
     * First, appNotice shows or hides the notice banner. Second, when Response is true an update
     * dialog is built from Message and playStoreUrl.
     */
    @Override
    public void onUpdateNeeded(JSONObject jsonObject) {
        printLogE("Update M JSON: ", jsonObject.toString());
        try {
            boolean appNotice = jsonObject.getBoolean("appNotice");
            if (appNotice) {
                String appNotice_Message = jsonObject.getString("appNotice_Message");
                // Html.fromHtml renders basic HTML tags in the notice text instead of showing them
                // raw.
                notice.setText(Html.fromHtml(appNotice_Message));
                notice.setVisibility(View.VISIBLE);
                printLogE("app Notice Msg: ", appNotice_Message);
            }
            else {
                printLogE("app Notice Msg: ", "Not Found");
                notice.setVisibility(View.GONE);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        try {
            boolean response = jsonObject.getBoolean("Response");
            // logoutStatus is read before Response is checked, so a reply that lacks it skips the
            // dialog even when Response is true.
            boolean logoutStatus = jsonObject.getBoolean("logoutStatus");
            if (response) {
                boolean updateForcefully = jsonObject.getBoolean("updateForcefully");
                String message = jsonObject.getString("Message");
                final String url = jsonObject.getString("playStoreUrl");

                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
                alertDialogBuilder.setMessage(message);
                // A forced update gets only the UPDATE button and cannot be cancelled with back or
                // an outside tap; an optional one also gets No. In both, UPDATE does nothing
                // offline apart from closing the dialog.
                if (updateForcefully) {
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (isInternetAvailable()) {
                                        // With logoutStatus true, UPDATE wipes stored preferences
                                        // and goes to login instead of opening the store link; the
                                        // user check only guards that wipe.
                                        if(logoutStatus){
                                            try {
                                                User user = getUserObjectFromMemory();
                                                if (user != null) {
                                                    removeSharedPreferences();
                                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                    intent.putExtra("customer_mobile", "");
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            // Opens playStoreUrl with ACTION_VIEW, so whatever app
                                            // handles that URL opens it.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    }
                                }
                            });
                }
                else {
                    alertDialogBuilder.setCancelable(false)
                            .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    if (isInternetAvailable()) {
                                        if (logoutStatus){
                                            try {
                                                User user = getUserObjectFromMemory();
                                                if (user != null) {
                                                    removeSharedPreferences();
                                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                                    intent.putExtra("customer_mobile", "");
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        else {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        }
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }

                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * With GPS on, requests the home-delivery outlet list and sets home-delivery mode; the mode is
     * set even when offline. With GPS off it only shows the location settings prompt and does
     * neither.
     */
    public void checkGpsStatus() {
        //get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //boolean variable to hold the status
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //if status is true i.e Gps is enabled
        if (GpsStatus) {
            printLogE("GPS STATUS: ", "ENABLED");
            if (isInternetAvailable()) {
                // Send Request For Getting Outlet List
                PostController postController = new PostController(this);
                postController.getOutletListHD(this);
            }
            else
                Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();

            setSettingOrderMode(HDID);
        } else {
            printLogE("GPS STATUS: ", "DISABLED");
            showLocationOnAlert();
        }
    }
    /**
     * YES opens the system location settings. The GPS check is not run again afterwards, so the
     * user must start the action again.
     */
    private void showLocationOnAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.app_name));
        String message = "Location Permission required for the proper functionality of the application.";
        builder.setMessage(message);
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Like firstFrag but shows the pending KOT list as screen id 23. The toolbar reads Pending KOT
     * while the screen record keeps MENU[0] as its title.
     */
    private void firstKOTFrag(){
        if (getSetting("BNSOrderModeList", "").length() > 0) {
            setTitle("Pending KOT");
            KOTFragment fragment = new KOTFragment();
            fragment.setCommonActivity(this);
            showFragment(R.id.container, fragment);
            currentFrag = createScreen(23, MENU[0], fragment);
        }
        else {
            firstTimeOpen(false);
        }
    }
    /**
     * Only sends the logout request; stored data is cleared in handleResponse when a successful
     * reply comes back.
     */
    private void logout() {
        if (isInternetAvailable()){
            PostController postController = new PostController(this);
            postController.postLogout(this);
        }
        else
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fetches the cart only when an outlet is stored; with no outlet the saved cart and badge are
     * left as they are.
     */
    public final void getCartProducts(){
        if (isInternetAvailable()) {
            printLogE("AVA",": AVA");
            PostController postController = new PostController(this);
            Outlet outlet = getOutlet();
            if (outlet != null) {
                postController.getCartDetailMA(this);
            }
        }
    }
    /**
     * Same cart request as getCartProducts but with no outlet check; the category fragment is
     * passed along with it.
     */
    public final void getCartProductsCFD(CategoryFragment cf){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getCartDetailCF(this, cf);
        }
    }
    /**
     * Same request with the product fragment passed along, for handleResponseCD to refresh.
     */
    public final void getCartProductsPF(ProductFragment pf){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getCartDetailPF(this, pf);
        }
    }
    /**
     * Same request with the cart fragment passed along; it calls the same getCartDetailCF method
     * as getCartProductsCFD, with a CartFragment argument.
     */
    public final void getCartProductsCF(CartFragment cf){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getCartDetailCF(this, cf);
        }
    }
    /**
     * Rebuilds the whole saved cart from the reply; a false response or an empty all_record saves
     * an empty cart, which hides the badge and the bottom bar. The product fragment then rechecks
     * products and quantities, and its adapter is refreshed, or created if it has none yet.
     */
    public void handleResponseCD(String result, ProductFragment pf) throws JSONException {
        printLogE("MCa respo: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");

        ArrayList<Product3> products = new ArrayList<>();
        products.clear();
        Parse parse = new Parse(this);
        if (response) {
            JSONArray jArray = jobj.getJSONArray("all_record");
            for (int i = 0; i < jArray.length(); i++) {
                Product3 product = parse.getCartProduct(jArray.getJSONObject(i));
                products.add(product);
            }
        }
        // The cart is saved before checkCartCount and getBottomView, because both read it back
        // through getCartProduct.
        saveProductsCart(products);
        checkCartCount();
        getBottomView();

        if (pf != null) {
            pf.checkProduct();
            pf.checkQty();
            if (pf.adapter != null) {
                pf.adapter.notifyDataSetChanged();
            }
            else {
                pf.adapter = new ProductAdapter(this, pf);
            }
        }

    }
    /**
     * Same cart rebuild as the product version, but refreshes a CategoryFragment and its
     * ProductCateAdapter and does not recheck quantities.
     */
    public void handleResponseCFD(String result, CategoryFragment cf) throws JSONException {
        printLogE("MCa respo: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");

        ArrayList<Product3> products = new ArrayList<>();
        products.clear();
        Parse parse = new Parse(this);
        if (response) {
            JSONArray jArray = jobj.getJSONArray("all_record");
            for (int i = 0; i < jArray.length(); i++) {
                Product3 product = parse.getCartProduct(jArray.getJSONObject(i));
                products.add(product);
            }
        }
        saveProductsCart(products);
        checkCartCount();
        getBottomView();

        if (cf != null) {
            cf.checkProduct();
            if (cf.adapter != null) {
                cf.adapter.notifyDataSetChanged();
            }
            else {
                cf.adapter = new ProductCateAdapter(this, cf);
            }
        }

    }
    /**
     * On the cart screen the bottom bar is always hidden, whatever the total. The fragment then
     * reloads its products, list and bill from the cart just saved.
     */
    public void handleResponseCD(String result, CartFragment cf) throws JSONException {
        printLogE("MCa respo: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");

        ArrayList<Product3> products = new ArrayList<>();
        products.clear();
        Parse parse = new Parse(this);
        if (response) {
            JSONArray jArray = jobj.getJSONArray("all_record");
            for (int i = 0; i < jArray.length(); i++) {
                Product3 product = parse.getCartProduct(jArray.getJSONObject(i));
                products.add(product);
            }
        }
        saveProductsCart(products);
        checkCartCount();
        if(bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (cf != null) {
            cf.getProducts();
            cf.setListViewData();
            cf.getTotalBill();
        }

    }
    /**
     * Plain variant: updates only the saved cart and the badge, leaving the bottom bar and every
     * screen as they are.
     */
    public void handleResponseCD(String result) throws JSONException {
        printLogE("MCa respo: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");

        ArrayList<Product3> products = new ArrayList<>();
        products.clear();
        Parse parse = new Parse(this);
        if (response) {
            JSONArray jArray = jobj.getJSONArray("all_record");
            for (int i = 0; i < jArray.length(); i++) {
                Product3 product = parse.getCartProduct(jArray.getJSONObject(i));
                products.add(product);
            }
        }
        saveProductsCart(products);
        checkCartCount();

    }
    /**
     * Handles the logout reply. On success the stored outlet and order mode are read first, all
     * shared preferences are wiped, and those two are written back, so the next login keeps the
     * last outlet and mode. A failure reading either falls back to no outlet or mode 0. The
     * message toast shows for success and failure alike.
     */
    public void handleResponse(String result) throws JSONException {
        printLogE("Logout Response: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            Outlet outlet = null;
            try {
                outlet = getOutlet();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            int modeId = 0;
            try {
                modeId = gettingOrderModeId();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            removeSharedPreferences();
            if(outlet != null) {
                saveOutlet(outlet);
            }
            setSettingOrderMode(modeId);

            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("customer_mobile", "");
            startActivity(intent);
            finish();
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    /**
     * Stores the raw reply in BNSOrderModeList before routing; firstFrag and firstKOTFrag only go
     * ahead when that setting is non-empty, and would otherwise request the list again.
     * pending_KOTs.status true opens the pending KOT screen, otherwise home. A false response does
     * nothing.
     */
    public void handleResponseOM(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        jobj.getString("message");
        if (response) {
            setSetting("BNSOrderModeList", result);
            JSONObject pKOT = jobj.getJSONObject("pending_KOTs");
            boolean kotStatus = pKOT.getBoolean("status");
            if (kotStatus) {
                firstKOTFrag();
            }
            else {
                firstFrag();
            }
        }
    }
    /**
     * Refresh variant: the screen is rebuilt only when the new reply differs from the stored one,
     * ignoring case. For example, receiving the same JSON twice makes the second call only log
     * both strings and leave the current screen in place.
     */
    public void handleResponseOMKOT(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        jobj.getString("message");
        if (response) {
            String prevS = getSetting("BNSOrderModeList", "");
            if (!prevS.equalsIgnoreCase(result)) {
                setSetting("BNSOrderModeList", result);
                JSONObject pKOT = jobj.getJSONObject("pending_KOTs");
                boolean kotStatus = pKOT.getBoolean("status");
                if (kotStatus) {
                    firstKOTFrag();
                }
                else {
                    firstFrag();
                }
            }
            else {
                printLogE("IND PrevS: ", prevS);
                printLogE("IND CurrS: ", result);
            }
        }
    }
    /**
     * Stores the outlet list, then checkOpenOutlet decides whether ordering can go on. If an
     * outlet is available, opens NewHomeDeliveryFragment as screen id 6 with outlet_id 0 and the
     * last known coordinates; if not, its message is shown as an alert.
     */
    public final void handleResponseHD(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            setSetting("BNSKEYoutlets", result);

            // check whether an outlet is open
            Storeopen storeopen = checkOpenOutlet();
            if (storeopen.isAvailable()) {
                // Go to Home Delivery Category Fragment
                Fragment f = new NewHomeDeliveryFragment();
                Bundle data = new Bundle();
                data.putInt("order_mode_id", HDID);
                data.putString("outlet_id", "0");
                // LastLAT and LastLNG are strings; Double.parseDouble throws NumberFormatException
                // on a non-numeric value, before any screen change.
                data.putDouble("delivery_latitude", Double.parseDouble(LastLAT));
                data.putDouble("delivery_longitude", Double.parseDouble(LastLNG));
                f.setArguments(data);

                // The current screen is pushed before currentFrag is replaced, so back returns to
                // it.
                addFragIntoStack(currentFrag);
                String title = HOMEMENU[2];
                currentFrag = createScreen(6, title, f);

                setSettingOrderMode(HDID);
                setTitle(title);
                setFrag(f);

            }
            else {
                showAlert(storeopen.getMessage());
            }
        }
        else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the on-table outlet list; offline only a long toast is shown.
     */
    private final void outletAPIOT(){
        if (isInternetAvailable()) {
            // Send Request For Outlet List
            PostController postController = new PostController(this);
            postController.getOutletListOT(this);
        }
        else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * On success stores the on-table outlet list and opens ScanQrCodeActivity with request code 1;
     * its result comes back through onActivityResult.
     */
    public final void handleResponseOT(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            setSetting("BNSKEYoutlets", result);

            Intent intent = new Intent(this, ScanQrCodeActivity.class);
            startActivityForResult(intent, 1);
        }
        else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fetches a fresh outlet list for the table data decoded from a verified QR code, passing that
     * data along with the request.
     */
    private final void outletAPIOTNQR2(CategoryData cd){
        if (isInternetAvailable()) {
            // Send Request For Outlet List
            PostController postController = new PostController(this);
            postController.getOutletListOT2(this, cd);
        }
        else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Stores the list, then runs checkWorkingStatusOnTable 500 ms later through a Handler on this
     * thread's Looper; that method reads the list back from the setting just written. A
     * JSONException inside the delayed run is only printed.
     */
    public final void handleResponseOT2(String result, final CategoryData cd) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            setSetting("BNSKEYoutlets", result);

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        checkWorkingStatusOnTable(cd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.postDelayed(runnable, 500L);
            printLogE("Result decode: ", "N0002-21");
        }
        else {
            printLogE("Result decode: ", "N0002-22");
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches ids trimmed and case-insensitively, as checkWorkingStatusOnTable does. The
     * first match is stored. With no match, the stored outlet is left unchanged.
     */
    public final void getOuletOT(String outletID) throws JSONException {
        String resOutlet = getSetting("BNSKEYoutlets", "");
        printLogE("store outlet RES: ", resOutlet);

        // A stored value that is not a JSON object makes the constructor throw, and the exception
        // goes up to saveOutletOT.
        JSONObject jobj = new JSONObject(resOutlet);
        boolean response = jobj.getBoolean("response");
        jobj.getString("message");

        if (response) {
            setSetting("BNSKEYoutlets", resOutlet);
            JSONArray jArray = jobj.getJSONArray("all_record");
            Parse parse = new Parse(this);
            for (int i = 0; i < jArray.length(); i++) {
                Outlet outlet = parse.getOutlet(jArray.getJSONObject(i));
                if (outlet.getOutlet_id().trim().equalsIgnoreCase(outletID.trim())) {
                    saveOutlet(outlet);
                    return;
                }
            }
        }
    }

    /**
     * Sums quantities, not distinct products. The badge shows the total up to 9 and 9+ above that;
     * zero or less hides it. For example, quantities 3 and 8 give 11, shown as 9+.
     */
    public final void checkCartCount() {
        CartProduct cartProduct = getCartProduct();
        int totalQty = 0;
        for (int i = 0; i < cartProduct.getProducts().size(); i++) {
            Product3 p = cartProduct.getProducts().get(i);
            totalQty = totalQty + p.getQuantity();
        }
        if (totalQty > 0) {
            String badgeText = "";
            if (totalQty > 9) {
                badgeText = badgeText + "9+";
            }
            else {
                badgeText = badgeText + totalQty;
            }
            if (cartRelView != null && cartTxtView != null) {
                cartTxtView.setText(badgeText);
                cartRelView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (cartRelView != null) {
                cartRelView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Both the cart root view and the view-cart button open the final order screen.
     */
    @Override
    public void onClick(View v) {
        if (v == cartRelRoot) {
            gotoFinalPreview();
        }
        else if (v == btnVC){
            gotoFinalPreview();
        }
    }

    /**
     * The total is rate times quantity over all items, with rates parsed from strings. For
     * example, a rate of 50 with quantity 2 plus 20 with quantity 1 gives 120.0, shown as 120.00
     * (inc. GST) | 3 items, followed by the outlet name on a new line. A total of zero or less
     * hides the bar even when items exist.
     */
    public final void getBottomView() {
        CartProduct cartProduct = getCartProduct();
        Double totalB = 0d;
        int totalQty = 0;
        for (int i = 0; i < cartProduct.getProducts().size(); i++) {
            Product3 p = cartProduct.getProducts().get(i);
            totalB = totalB + (Double.parseDouble(p.getSales_prod_rate()) * p.getQuantity());
            totalQty = totalQty + p.getQuantity();
        }
        if (totalB > 0) {
            String txt = getIndianRupees() + " " + String.format("%.2f", totalB) + " (inc. GST)";
            if (totalQty > 0) {
                // The singular word item is used only when the total quantity is exactly 1.
                if (totalQty > 1) {
                    txt = txt + " | " + totalQty + " items";
                }
                else {

                    txt = txt + " | " + totalQty + " item";
                }
            }
            Outlet outlet = getOutlet();
            if (outlet != null) {
                txt = txt + "\n" + outlet.getOutlet_name();
            }

            int modeId = 0;
            try {
                // Adds the mode label for OTID, PUID or HDID. Any other mode adds nothing.
                modeId = gettingOrderModeId();
                if(modeId == OTID) {
                    txt = txt + " | On Table";
                }
                else if(modeId == PUID) {
                    txt = txt + " | PickUp";
                }
                else if(modeId == HDID) {
                    txt = txt + " | Home Delivery";
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            txtDetails.setText(txt);
            bottomView.setVisibility(View.VISIBLE);
        }
        else {
            bottomView.setVisibility(View.GONE);
        }
    }
    /**
     * Started for a result, so onActivityResult with REQUESTCODEFO picks up the placed order.
     */
    public final void gotoFinalPreview() {
        Intent intent = new Intent(this, FinalOrderActivity.class);
        startActivityForResult(intent, REQUESTCODEFO);
    }

    /**
     * Opens the cart as screen id 7 only when the total quantity is positive and the current
     * screen is not already the cart. An exception in that step is only printed.
     */
    public final void gotoCart() {
        CartProduct cartProduct = getCartProduct();
        int totalQty = 0;
        for (int i = 0; i < cartProduct.getProducts().size(); i++) {
            Product3 p = cartProduct.getProducts().get(i);
            totalQty = totalQty + p.getQuantity();
        }
        if (totalQty  > 0) {
            try {
                if (currentFrag.getId() != 7 && currentFrag != null) {
                    Fragment f = new CartFragment();
                    addFragIntoStack(currentFrag);
                    currentFrag = createScreen(7, TITLESTRING[1], f);
                    setTitle(TITLESTRING[1]);
                    setFrag(f);
                }
                else {
                    Toast.makeText(this, "You are already in cart.", Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this, "Your cart is empty", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the payment id with payUrl to the server. Offline, a call back to this same method is
     * handed to retryWhenOnline, so the id is kept for the next try.
     */
    public void success(final String razorpayPaymentId) {
        if (isInternetAvailable()) {
            PostController controller = new PostController(this);
            controller.sendRazorPayId(payUrl, razorpayPaymentId, this);
        } else {
            retryWhenOnline(() -> success(razorpayPaymentId));
        }
    }
    /**
     * On success stores coo_id and shows a success dialog. Its button opens the order list at
     * position 1, which passes and clears that id, then asks for home, refreshes the cart and
     * reloads the order mode list. A false response shows nothing.
     */
    public void handleResponseSuccess(String result) throws JSONException {
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            cooId = jobj.getString("coo_id");
            new PaymentDialog(this)
                    .setCommonActivity(this)
                    .setTitleTxt(getResources().getString(R.string.app_name))
                    .setMessageTxt(message)
                    .setSuccessBtn(true)
                    .setButtonTxt("View Order")
                    .setConfirmListener(new PaymentDialog.OnPaymentListener() {
                        @Override
                        public void onClick(PaymentDialog dialog) {
                            dialog.dismiss();
                            onNavigationDrawerItemSelected(1);
                            onNavigationDrawerItemSelected(0);
                            getCartProducts();
                            firstTimeOpen(false);
                        }
                    })
                    .show();
        }
    }

    /**
     * Payment callback: logs the payment id and hands it to success for server confirmation.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        printLogE("RazorPay Response: ", razorpayPaymentId);
        success(razorpayPaymentId);
    }

    /**
     * Shows the error text in a failure dialog. If KOTFragment.lastTimeStamp is still 0, it also
     * stores the current time there and changes the static pay button text; a later error leaves
     * both unchanged.
     */
    @Override
    public void onPaymentError(int i, String s) {
        printLogE("RazorPay Response: ", "Failed: " + s);
        new PaymentDialog(this)
                .setCommonActivity(this)
                .setTitleTxt(getResources().getString(R.string.app_name))
                .setMessageTxt(s)
                .setSuccessBtn(false)
                .setButtonTxt("OK")
                .setConfirmListener(new PaymentDialog.OnPaymentListener() {
                    @Override
                    public void onClick(PaymentDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
        if (KOTFragment.lastTimeStamp == 0){
            KOTFragment.lastTimeStamp = System.currentTimeMillis();
            KOTFragment.otPayNow.setText(KOTFragment.PAYTITLE[1]);
        }
    }
    /**
     * Sends the same request as getCartProductsCFEX, with the extended category fragment passed
     * along.
     */
    public final void getCartProductsCFDEX(CategoryFragmentEx cf){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getCartDetailCFEX(this, cf);
        }
    }
    public final void getCartProductsCFEX(CategoryFragmentEx cf){
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            postController.getCartDetailCFEX(this, cf);
        }
    }
    /**
     * Like handleResponseCFD but refreshes two adapters on CategoryFragmentEx, one for categories
     * and one for products, creating whichever is missing.
     */
    public void handleResponseCFEX(String result, CategoryFragmentEx cf) throws JSONException {
        printLogE("MCaX respo: ", result);
        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");

        ArrayList<Product3> products = new ArrayList<>();
        products.clear();
        Parse parse = new Parse(this);
        if (response) {
            JSONArray jArray = jobj.getJSONArray("all_record");
            for (int i = 0; i < jArray.length(); i++) {
                Product3 product = parse.getCartProduct(jArray.getJSONObject(i));
                products.add(product);
            }
        }
        saveProductsCart(products);
        checkCartCount();
        getBottomView();

        if (cf != null) {
            cf.checkProduct();
            if (cf.adapter != null) {
                cf.adapter.notifyDataSetChanged();
            }
            else {
                cf.adapter = new CategoryExAdapter(this, cf);
            }

            if (cf.pAdapter != null) {
                cf.pAdapter.notifyDataSetChanged();
            }
            else {
                cf.pAdapter = new ProductCateExAdapter(this, cf);
            }
        }

    }

    /**
     * After the server confirms, the scanned text is Base64-decoded here. Only decoded text that
     * contains BNS-O and yields a non-empty outlet id goes on to the fresh outlet list. Every
     * other outcome, decode failures included, shows the server message as an alert.
     */
    public void handleResponseVQRC(String result, String qrText) throws JSONException{

        JSONObject jobj = new JSONObject(result);
        boolean response = jobj.getBoolean("response");
        String message = jobj.getString("message");
        if (response) {
            try {
                String qrCode = "";
                qrCode = decodeBase64String(qrText);
                printLogE("Result decode: ", qrCode);
                if (qrCode.contains("BNS-O")) {
                    printLogE("Result decode: ", "N0001");
                    CategoryData cd = new Parse(this).getCateData(qrCode);
                    if (cd.getOutletId().length() > 0) {
                        printLogE("Result decode: ", "N0002");
                        printLogE("Result decode: ", "N0002-2");
                        outletAPIOTNQR2(cd);
                    }
                    else {
                        printLogE("Result decode: ", "N0003");
                        showAlert(message);
                    }
                }
                else {
                    showAlert(message);
                }
            }
            catch (Exception e){
                showAlert(message);
            }
        }
        else {
            showAlert(message);
        }
    }

    /**
     * Shows a short toast, then hands this activity to RateApp.
     */
    private void rateApp(){
        Toast.makeText(this, "Rate this app", Toast.LENGTH_SHORT).show();
        RateApp(this);
    }

    /**
     * Same check as checkLocationPermissionFromHF, but once permission is granted it leads to the
     * address screen through checkGpsStatus2.
     */
    public void checkLocationPermissionAddAddress() {
        // Permission Check for Location
        PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtil.PermissionAskListener() {
            @Override
            public void onNeedPermission() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 12);
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            }

            @Override
            public void onPermissionDisabled() {
                openSettingLocationApp();
            }

            @Override
            public void onPermissionGranted() {
                checkGpsStatus2();
            }
        });
    }
    /**
     * Opens AddAddressActivity only when GPS is on; otherwise it shows the location settings
     * prompt and opens nothing.
     */
    public void checkGpsStatus2() {
        //get the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //boolean variable to hold the status
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //if status is true i.e Gps is enabled
        if (GpsStatus) {
            printLogE("GPS STATUS: ", "ENABLED");
            startActivity(new Intent(this, AddAddressActivity.class));
        } else {
            printLogE("GPS STATUS: ", "DISABLED");
            showLocationOnAlert();
        }
    }
}

/*
 * Lets the user place a delivery spot on a Google map and fill in the address fields, either for a
 * new address or for one handed in for editing. onCreate finds the views, wires the clicks, builds
 * a location client, reads the address to edit and loads the tag list. The map arrives later
 * through onMapReady, and the client connects in onStart, so both onMapReady and onConnected try
 * to position the camera because either may come first. The shared latitude/longitude fields feed
 * moveMap; they are set from the saved address, the last known location or an autocomplete pick.
 * handleResponseLL fills the text fields from a geocoding-style JSON reply, and
 * handleResponseManaged closes the screen with RESULT_OK when the server reports success.
 */
package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.AddressTypeAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.model.AddressType;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity3 extends CommonActivity implements UIControl, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener, View.OnClickListener {

//     Initialize
private FloatingActionButton btnCurrentLoc, btnPlaceSearch, btnBack;
    //     variable
    public double longitude = 0.0, latitude = 0.0;
    private LatLng current;
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    /**
     * Set on the first onConnected and never reset, so reconnects after onStop/onStart return at
     * once.
     */
    private boolean connectedOnce = false;


    /**
     * For Google Map Integration
     */
    //for detect user current location
    private GoogleApiClient googleApiClient;

    //for use front end Google Map
    private GoogleMap mMap;
    private View mMapView;

    public EditText edtAddress, edtLocality, edtFFR;
    public Spinner spinner;
    /**
     * Index 0 is always the "Select Address Type" placeholder, so list positions line up with
     * spinner positions; onConnected and submit rely on this.
     */
    public ArrayList<AddressType> addressTypes = new ArrayList<>();
    private Button btnProceed;
    /**
     * The last place returned by autocomplete; stays null until one comes back with RESULT_OK.
     */
    private Place place = null;
    /**
     * The address being edited, read in initData; null means a new address. It is read before
     * onStart connects the client, so onConnected always sees it.
     */
    private Address uAddress = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address3);

        setTitle("Add Address");

//    Initialize
        initUI();
        // Order matters: initUI must run first because initControl needs the buttons and
        // initData's setAddressType needs the spinner.
        initControl();
        initData();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first because moveMap and onCameraIdle both read mMap.
        this.mMap = googleMap;
        try {
            // Editing, the saved spot that onConnected read is shown instead; before the client
            // connects, onConnected moves there itself.
            if (uAddress == null) {
                getCurrentLocation();
            } else if (googleApiClient.isConnected()) {
                moveMap("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onCameraIdle dereferences mMap, so it is hooked up only here, once mMap is set.
        mMap.setOnCameraIdleListener(this);
    }

    @Override
    public void initUI() {
        btnCurrentLoc = findViewById(R.id.btnCurrentLoc);
        btnPlaceSearch = findViewById(R.id.btnPlaceSearch);
        btnBack = findViewById(R.id.btnBack);

        edtAddress = findViewById(R.id.edtAddress);
        edtLocality = findViewById(R.id.edtLocality);
        spinner = (Spinner) findViewById(R.id.spinner);
        btnProceed = (Button) findViewById(R.id.btnProceed);
        edtFFR = (EditText) findViewById(R.id.edtFFR);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, so mMap stays null until then.
        mapFragment.getMapAsync(this); // Getting Reference
        mMapView = mapFragment.getView();
    }

    @Override
    public void initControl() {
        btnCurrentLoc.setOnClickListener(this);
        btnPlaceSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Built in onCreate so that onStart finds it non-null and connects it; onStop disconnects
        // it.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        uAddress = getUpdateAddress();

        // If the stored config is not valid JSON or lacks the tag array, the exception is caught
        // here. Because setAddressType stops before setAdapter, the spinner then gets no adapter.
        try {
            setAddressType();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The client connects again on every onStart; only the first connection fills the screen,
        // so a spot or edits made since are kept.
        if (connectedOnce) {
            return;
        }
        // Set before any work so that every later connect returns early.
        connectedOnce = true;
        if (uAddress != null) {
            // The saved coordinates are strings. Double.parseDouble turns "12.97" into 12.97 and
            // throws NumberFormatException on text that is not a number; this call sits outside
            // any try.
            longitude = Double.parseDouble(uAddress.getLongitude());
            latitude = Double.parseDouble(uAddress.getLatitude());
            edtLocality.setText(uAddress.getAddress_location());
            edtFFR.setText(uAddress.getAddress_ffrno());
            edtAddress.setText(uAddress.getAddress());
            // Matches the saved tag to a spinner position, ignoring case. For example, tags
            // ["Home","Work"] give the list [placeholder, Home, Work], and a saved "work" selects
            // 2. With no match the spinner stays at 0, so submit will ask for a type.
            for (int i = 0; i < addressTypes.size(); i++) {
                AddressType addressType = addressTypes.get(i);
                if (addressType.getTitle().equalsIgnoreCase(uAddress.getAddress_tag())) {
                    if (spinner != null) {
                        spinner.setSelection(i);
                    }
                    break;
                }
            }
            try {
                // If the map isn't ready yet, this moves nothing. onMapReady then moves the
                // camera, because uAddress is set and the client is connected by then.
                moveMap("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getCurrentLocation();
        }
    }

    private void gotoCurrentLocation() throws Exception {
        Location currentLocation = null;

        currentLocation = mMap.getMyLocation();
        printLogE("onMyLocationClick : ", currentLocation.getLatitude() + " :: " + currentLocation.getLongitude());

        latitude = currentLocation.getLatitude();
        longitude = currentLocation.getLongitude();
        try {
            moveMap("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs fine or coarse permission; with neither, it returns without moving. A null last
     * location (no fix yet) leaves latitude/longitude and the camera unchanged.
     */
    private void getCurrentLocation() {
        Location currentLocation = null;

        // Both checks must fail to skip, so either permission alone is enough to proceed.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission: nothing to do
        } else {
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                longitude = currentLocation.getLongitude();
                latitude = currentLocation.getLatitude();
                try {
                    moveMap("Current Location");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }


    /**
     * Clears everything drawn on the map, then jumps the camera without animation to
     * latitude/longitude at zoom 18, a street-level view. The msg text does not change what it
     * does. Callers wrap it in try because it declares Exception.
     */
    private void moveMap(String msg) throws Exception {
        try {
            // Wrapped on its own because mMap is still null before onMapReady. The
            // NullPointerException is caught here, and the null check below then skips the move.
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (msg.equalsIgnoreCase("Current Location")) {
        }

        if (mMap != null) {
            printLogE("Lat :" + latitude, " Lng :" + longitude);
            LatLng latLng = new LatLng(latitude, longitude);
            printLogE("Lat :" + latLng.latitude, " Lng :" + latLng.longitude);
            new Handler();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Runs on every start, so onConnected fires again each time; connectedOnce keeps those
            // repeat calls from refilling the screen.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a connected client is disconnected.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map keep its default my-location behaviour of centering on the
        // user.
        return false;
    }

    @Override
    public void onCameraIdle() {
        printLogE("II Camera Idle :", "Idle");
        // target is the map's center point once the user stops panning or zooming.
        LatLng center = mMap.getCameraPosition().target;
        printLogE(" II Center lat long:: ", center.latitude + " " + center.longitude);

        PostController postController = new PostController(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four buttons, told apart by object identity.
        if (v == btnCurrentLoc) {
            getCurrentLocation();
        } else if (v == btnPlaceSearch) {
            onSearchCalled();
        } else if (v == btnBack) {
            onBackPressed();
        } else if (v == btnProceed) {
            submit();
        }
    }

    public void onSearchCalled() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME
                , Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields)
                .setCountry("IN")
                .build(this);
        // onActivityResult matches this same request code.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes go only to super. A cancelled search (neither OK nor error) changes
        // nothing.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                place = Autocomplete.getPlaceFromIntent(data);
                printLogI("TAG", "Place: " + place.getName() + ", " + place.getId() + ", "
                        + place.getAddress() + " latlong: " + place.getLatLng());

                printLogE("TAG Address : ", place.getAddress());
                printLogE("TAG latlong: ", place.getLatLng() + "");

                // Only the coordinates are used to move the map; the address text fields are not
                // filled here.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                try {
                    moveMap("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On an autocomplete error only the status message is logged.
                Status status = Autocomplete.getStatusFromIntent(data);
                printLogI("TAG", status.getStatusMessage());
            }
        }
    }

    /**
     * Reads results[0].address_components and, for each component, acts on the first recognised
     * type and then breaks. sublocality_level_1 replaces the locality text,
     * administrative_area_level_2 is appended after a space, postal_code after a comma, and
     * sublocality_level_2 stops that component unchanged. Example: components "Ward 5"
     * (sublocality_level_1), "North District" (administrative_area_level_2) and "400001"
     * (postal_code) give "Ward 5 North District, 400001". An empty results array leaves both
     * fields untouched, and a missing key throws JSONException.
     */
    public final void handleResponseLL(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        JSONArray array = jsonObject.getJSONArray("results");
        if (array.length() > 0) {
            JSONObject firstResult = array.getJSONObject(0);
            JSONArray addressArray = firstResult.getJSONArray("address_components");
            for (int j = 0; j < addressArray.length(); j++) {
                JSONObject component = addressArray.getJSONObject(j);
                String name = component.getString("long_name");
                JSONArray jsonArray = component.getJSONArray("types");
                for (int k = 0; k < jsonArray.length(); k++) {
                    String addresType = jsonArray.getString(k);
                    printLogE("Types : " + j + " >>> ", addresType);
                    if (addresType.equalsIgnoreCase("sublocality_level_2")) {
                        break;
                    } else if (addresType.equalsIgnoreCase("sublocality_level_1")) {
                        edtLocality.setText(name);
                        break;
                    } else if (addresType.equalsIgnoreCase("administrative_area_level_2")) {

                        String localitiesStr = edtLocality.getText().toString();
                        if (localitiesStr.isEmpty()) {
                            edtLocality.setText(name);
                        } else {
                            localitiesStr = localitiesStr + " " + name;
                            edtLocality.setText(localitiesStr);
                        }
                        break;
                    } else if (addresType.equalsIgnoreCase("postal_code")) {
                        String localitiesStr = edtLocality.getText().toString();
                        if (localitiesStr.isEmpty()) {
                            edtLocality.setText(name);
                        } else {
                            localitiesStr = localitiesStr + ", " + name;
                            edtLocality.setText(localitiesStr);
                        }
                        break;
                    }
                }
            }
            // Overwrites the full-address field with formatted_address, whatever the user typed.
            String addresFull = firstResult.getString("formatted_address");
            edtAddress.setText(addresFull);
        }
        for (int i = 0; i < array.length(); i++) {
        }
    }

    /**
     * Placeholder first with id 0; every configured tag gets id 1, so entries are told apart by
     * position, not id. The config comes from a stored setting whose default is an empty string,
     * and new JSONObject rejects that with JSONException.
     */
    private final void setAddressType() throws JSONException {
        // Cleared first so a repeat call does not duplicate entries.
        addressTypes.clear();
        AddressType addressTypeAll = new AddressType();
        addressTypeAll.setId(0);
        addressTypeAll.setTitle("Select Address Type");
        addressTypes.add(addressTypeAll);

        String configResponse = getSetting("BNSKeyDefualtConfigation", "");
        JSONObject jsonObject = new JSONObject(configResponse);
        JSONArray jsonArray = jsonObject.getJSONArray("delivery_address_tags");
        for (int i = 0; i < jsonArray.length(); i++) {
            String title = jsonArray.getString(i);
            AddressType addressType = new AddressType();
            addressType.setId(1);
            addressType.setTitle(title);
            addressTypes.add(addressType);
        }

        AddressTypeAdapter addressTypeAdapter = new AddressTypeAdapter(NewAddressActivity3.this, addressTypes);
        spinner.setAdapter(addressTypeAdapter);
    }

    /**
     * Checks run in a fixed order (flat/FFR, full address, type), and only the first failing one
     * shows its toast. Position 0 is the placeholder, so it counts as no type chosen.
     */
    private void submit() {
        String address = edtAddress.getText().toString();
        String ffrno = edtFFR.getText().toString();
        if (ffrno.isEmpty()) {
            android.widget.Toast.makeText(NewAddressActivity3.this, "Kindly enter Flat no. / FFR", Toast.LENGTH_LONG).show();
            return;
        }
        if (address.isEmpty()) {
            android.widget.Toast.makeText(NewAddressActivity3.this, "Kindly enter Full Address", Toast.LENGTH_LONG).show();
            return;
        }

        if (spinner.getSelectedItemPosition() == 0) {
            android.widget.Toast.makeText(NewAddressActivity3.this, "Kindly select Address Type", Toast.LENGTH_LONG).show();
            return;
        }

        // A PostController is created only when a connection is present; otherwise only a toast is
        // shown.
        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
        } else {
            android.widget.Toast.makeText(NewAddressActivity3.this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Reads "response" and "message"; a missing key throws before anything is shown. On true it
     * returns RESULT_OK with an empty intent and finishes. The message is toasted in both cases.
     */
    public final void handleResponseManaged(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        boolean response = jsonObject.getBoolean("response");
        String msg = jsonObject.getString("message");

        if (response) {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}

/*
 * Lets the user pick a delivery spot on a Google map, fill in or edit its address and tag, and
 * send it through PostController. The map centre is the chosen spot. It starts at the last known
 * device location or, when editing, at the saved address, and it moves through the place-search
 * overlay or by panning. Each time the camera comes to rest, its target is copied into latitude
 * and longitude and an address lookup is started. The public handleResponse methods take JSON
 * replies: they fill the locality field, add outlet markers, pick the outlet with the smallest
 * computed distance, draw a route line and show or hide the proceed button by route length. The
 * stored outlet and tag settings are read in initData, before the Play services client connects in
 * onStart and onConnected fills the screen.
 */
package com.welsafen.bnsquickbuy.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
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
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.util.DataParser;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAddressActivity extends CommonActivity implements UIControl, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        View.OnClickListener {
    private LinearLayout llPinsView;
    private GoogleMap mMap;
    private View mMapView;
    private GoogleApiClient googleApiClient;
    private FloatingActionButton btnCurrentLoc, btnPlaceSearch, btnBack;
    /**
     * The current map centre, where zero means no spot yet. setLatLngsData measures outlet
     * distances only while both values are above zero.
     */
    public double longitude = 0, latitude = 0;
    private Button btnProceed;
    public EditText edtAddress, edtLocality, edtFFR, edtOutlet;
    public Spinner spinner;
    public ArrayList<AddressType> addressTypes = new ArrayList<>();
    /**
     * The last place picked in the search overlay, written only in onActivityResult.
     */
    private Place place = null;
    /**
     * The address being edited, from getUpdateAddress. Null means a new address, and submit then
     * sends "0" instead of its id.
     */
    private Address uAddress = null;
    /**
     * Outlets from the stored settings whose working status is "1", in stored order.
     */
    private ArrayList<Outlet> outlets = new ArrayList<>();
    /**
     * Coordinates of each outlet whose latitude and longitude parse as numbers. Each
     * setLatLngsData call rebuilds the list.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    /**
     * Set by the first onConnected so that later reconnects after onStop leave the fields and map
     * as they are.
     */
    private boolean connectedOnce = false;
    /**
     * Route length in kilometres, taken from the last leg read in handleResponseRoutes and
     * compared there with MAXDISTANCE.
     */
    private double distance = 0.0;
    /**
     * The outlet last picked as nearest, whose name is shown in edtOutlet.
     */
    private Outlet sOutlet = null;
    private ImageView imgCA, imgYL;
    private TextView txtCA, txtYL, txtOutofRange;
    /**
     * True from the first connection in edit mode until the next handleResponseLL, which then puts
     * the saved address text back instead of clearing it.
     */
    private boolean uAddF = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        setTitle("Add Address");
        // The order matters: initControl attaches listeners to the views that initUI finds, and
        // initData needs the spinner to attach the tag adapter.
        initUI();
        initControl();
        initData();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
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
        // From here on, camera moves hide the pin overlay and each idle camera starts a new
        // address lookup.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
    }

    @Override
    public void initUI() {
        btnCurrentLoc = findViewById(R.id.btnCurrentLoc);
        btnPlaceSearch = findViewById(R.id.btnPlaceSearch);
        btnBack = findViewById(R.id.btnBack);
        edtAddress = findViewById(R.id.edtAddress);
        edtLocality = findViewById(R.id.edtLocality);
        spinner = findViewById(R.id.spinner);
        btnProceed = findViewById(R.id.btnProceed);
        edtFFR = findViewById(R.id.edtFFR);
        edtOutlet = findViewById(R.id.edtOutlet);

        txtOutofRange = findViewById(R.id.txtOutofRange);
        llPinsView = findViewById(R.id.llPinsView);

        imgCA = findViewById(R.id.imgCA);
        txtCA = findViewById(R.id.txtCA);
        imgYL = findViewById(R.id.imgYL);
        txtYL = findViewById(R.id.txtYL);
        SupportMapFragment mapView = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later, and mMap stays null until then. moveMap and setLatLngsData
        // allow for that.
        mapView.getMapAsync(this);
        mMapView = mapView.getView();
    }


    @Override
    public void initControl() {
        btnCurrentLoc.setOnClickListener(this);
        btnPlaceSearch.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        // The locality field drives the tick next to its label: non-empty text shows the image and
        // turns the label green, and empty text hides it and turns the label black.
        edtLocality.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().isEmpty()) {
                    imgYL.setVisibility(View.GONE);
                    txtYL.setTextColor(getResources().getColor(R.color.black));

                } else {
                    txtYL.setTextColor(getResources().getColor(R.color.greeen));
                    imgYL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initData() {
        // The client carries only the location API. It is connected in onStart, disconnected in
        // onStop, and reports back through onConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // A non-null result puts the screen in edit mode for that saved address.
        uAddress = getUpdateAddress();
        try {
            // Outlets must be loaded before a lookup reply reaches setLatLngsData. A parse error
            // part way through leaves the entries added so far, and an empty setting leaves the
            // list unchanged.
            setOutletData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Must run before the client connects, because onConnected looks up the saved tag in
            // addressTypes. An empty or malformed config throws here, and the spinner is then left
            // without an adapter, so nothing is selected and submit asks for a tag.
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
        connectedOnce = true;
        if (uAddress != null) {
            uAddF = true;
            // The saved coordinates are strings, so a non-numeric value throws
            // NumberFormatException out of onConnected.
            longitude = Double.parseDouble(uAddress.getLongitude());
            latitude = Double.parseDouble(uAddress.getLatitude());
            edtLocality.setText(uAddress.getAddress_location());
            edtFFR.setText(uAddress.getAddress_ffrno());
            edtAddress.setText(uAddress.getAddress());
            // Spinner positions equal indexes in addressTypes because the adapter was built from
            // this list. Titles are compared ignoring case and the first match wins. If no tag
            // matches, the placeholder at position 0 stays selected.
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
                // If the map is not ready yet, mMap is null and the move is skipped. onMapReady
                // then sees a connected client and moves to the saved spot itself.
                moveMap("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            getCurrentLocation();
        }
    }

    /**
     * Reads the stored outlet JSON: a "response" flag and an "all_record" array. For example,
     * records with working statuses "1", "0" and "1" keep the first and third outlets. A false
     * flag leaves the list unchanged.
     */
    private void setOutletData() throws JSONException {
        String settingsKey = "BNSKEYoutlets";
        String response = getSetting(settingsKey, "");
        //Reference for parsing to get outlet data.
        if (response.length() > 0) {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getBoolean("response")) {
                outlets.clear();
                JSONArray jsonArray;
                jsonArray = jsonObject.getJSONArray("all_record");
                Parse parse = new Parse(NewAddressActivity.this);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject _jsonObject = jsonArray.getJSONObject(i);
                    Outlet _outlet = parse.getOutlet(_jsonObject);
                    if (_outlet.getOutlet_working_status().equalsIgnoreCase("1")) {
                        outlets.add(_outlet);
                    }
                }
            }
        }
    }


    /**
     * Uses the map's own location fix. A null fix throws NullPointerException to the caller before
     * any field changes.
     */
    private void gotoCurrentLocation() throws Exception {
        Location location = mMap.getMyLocation();
        printLogE("onMyLocationClick : ", location.getLatitude() + " :: " + location.getLongitude());
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        try {
            moveMap("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Without either location permission the method returns silently and requests nothing. A null
     * last fix, meaning none is known yet, also leaves the map where it is.
     */
    private void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            try {
                moveMap("Current Location");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes every marker and route line, then centres the camera on latitude and longitude at
     * zoom 18. Once the move settles, onCameraIdle starts the lookup that redraws the outlets.
     */
    private void moveMap(String msg) throws Exception {

        try {
            // mMap may still be null before onMapReady. The exception is caught here so that the
            // null check below simply skips the move.
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mMap != null) {

            printLogE("Lat :" + latitude, " Lng :" + longitude);
            LatLng CENTER = new LatLng(latitude,
                    longitude);

            printLogE("Lat :" + CENTER.latitude, " Lng :" + CENTER.longitude);

            mMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(CENTER, 18));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Each start connects again and brings another onConnected, which connectedOnce turns
            // into an early return.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }


    /**
     * A failed or suspended connection leaves the screen as it is, with no location fetched.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map do its default move to the device location. That move then
        // ends in onCameraIdle like any other.
        return false;
    }

    /**
     * Every time panning stops, this runs again. The centre becomes the chosen spot, the pin
     * overlay comes back, and a fresh lookup for it starts.
     */
    public void onCameraIdle() {
        printLogE("II Camera Idle :", "Idle");
        LatLng latLng = mMap.getCameraPosition().target;
        printLogE(" II Center lat long:: ", latLng.latitude + " " +
                latLng.longitude);
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        llPinsView.setVisibility(View.VISIBLE);
        new PostController(this).getLLAddress(this, latLng);

    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity against the stored buttons, so only these four are
        // handled.
        if (view == btnCurrentLoc) {
            getCurrentLocation();
        } else if (view == btnPlaceSearch) {
            onSearchCalled();
        } else if (view == btnBack) {
            onBackPressed();
        } else if (view == btnProceed) {
            submit();
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Hides the pin overlay while the camera moves. onCameraIdle shows it again.
        llPinsView.setVisibility(View.GONE);

    }

    public void onSearchCalled() {
        // LAT_LNG must be among the fields, because onActivityResult reads getLatLng to move the
        // map.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // The request code must match the check in onActivityResult. Suggestions are limited to
        // India.
        startActivityForResult(new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.OVERLAY, fields).setCountry("IN").build(this), AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            // A cancelled search falls through both branches and changes nothing.
            if (resultCode == RESULT_OK) {

                place = Autocomplete.getPlaceFromIntent(data);
                printLogI("TAG", "Place: " + place.getName() + ", " + place.getId() + ", " + place.getAddress() + " latlong: " + place.getLatLng());
                printLogE("TAG Address : ", place.getAddress());
                printLogE("TAG latlong: ", "" + place.getLatLng());

                // Only the coordinates are used. After the move, the idle lookup fills locality
                // from its own reply, so the place's address text is not copied into the form.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                try {
                    moveMap("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                Status status = Autocomplete.getStatusFromIntent(data);
                printLogI("TAG", status.getStatusMessage());

            }
        }
    }

    /**
     * Only the first geocoder result is used. Inside each component, the first matching type
     * decides and the break stops further type checks. Components are handled in response order,
     * so locality text builds up from empty as they arrive. For example, "Midtown", then district "Central",
     * then postal code "123456" gives "Midtown Central, 123456".
     */
    public final void handleResponseLL(String strResponse) throws JSONException {
        JSONObject jsonResponse;
        jsonResponse = new JSONObject(strResponse);
        JSONArray jsonArray = jsonResponse.getJSONArray("results");
        if (jsonArray.length() > 0) {
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            JSONArray address_components = jsonObject.getJSONArray("address_components");
            // Cleared first so that the appends below start from empty for this reply.
            edtLocality.setText("");
            for (int i = 0; i < address_components.length(); i++) {
                JSONObject jobj = address_components.getJSONObject(i);
                String long_name = jobj.getString("long_name");
                JSONArray types = jobj.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    String strType = types.getString(j);
                    printLogE("Types : " + i + " >>> ", strType);
                    // A sublocality_level_2 component is skipped: the break ends its type scan
                    // without writing anything.
                    if (strType.equalsIgnoreCase("sublocality_level_2")) {
                        break;
                    } else if (strType.equalsIgnoreCase("sublocality_level_1")) {
                        // Replaces whatever is already there, so a later sublocality_level_1
                        // component would overwrite earlier text.
                        edtLocality.setText(long_name);
                        break;
                    } else if (strType.equalsIgnoreCase("administrative_area_level_2")) {
                        String loc = edtLocality.getText().toString();
                        if (loc.isEmpty()) {
                            edtLocality.setText(long_name);
                        } else {
                            edtLocality.setText(loc + " " + long_name);
                        }
                        break;
                    } else if (strType.equalsIgnoreCase("postal_code")) {
                        String loc = edtLocality.getText().toString();
                        if (loc.isEmpty()) {
                            edtLocality.setText(long_name);
                        } else {
                            edtLocality.setText(loc + ", " + long_name);
                        }
                        break;
                    }
                }
            }
            // Throws JSONException if the first result lacks formatted_address. The method then
            // ends before the address field and the outlets are updated.
            jsonObject.getString("formatted_address");
            // The first reply after an edit opens puts the saved address text back. Every later
            // reply clears the field, so the user types the address for the new spot.
            if (uAddF) {
                uAddF = false;
                if (uAddress != null){
                    edtAddress.setText(uAddress.getAddress());
                }else {
                    edtAddress.setText("");
                }

            } else {
                edtAddress.setText("");
            }

        }
        // Runs even when results is empty, so markers, the nearest outlet and the route are
        // recomputed for the current centre.
        setLatLngsData();
    }

    /**
     * Position 0 is a placeholder with id 0, and submit rejects it. Home gets id 1, Office id 3,
     * and anything else id 0. For example, tags Home, Office and Other give positions 0 to 3 with
     * ids 0, 1, 3 and 0.
     */
    private final void setAddressType() throws JSONException {
        addressTypes.clear();
        AddressType atSelect = new AddressType();
        atSelect.setId(0);
        atSelect.setTitle("Tag this location");
        addressTypes.add(atSelect);

        String key = "BNSKeyDefualtConfigation";
        String dConfig = getSetting(key, "");
        // An empty setting is not valid JSON, so this throws and the list keeps only the
        // placeholder.
        JSONObject jObject = new JSONObject(dConfig);
        JSONArray jArray = null;
        jArray = jObject.getJSONArray("delivery_address_tags");
        for (int j = 0; j < jArray.length(); j++) {
            String title = jArray.getString(j);
            AddressType addressType = new AddressType();
            if (title.equalsIgnoreCase("Home")) {
                addressType.setId(1);
            } else if (title.equalsIgnoreCase("Office")) {
                addressType.setId(3);
            } else {
                addressType.setId(0);
            }

            addressType.setTitle(title);
            addressTypes.add(addressType);
        }

        AddressTypeAdapter addressTypeAdapter = new AddressTypeAdapter(this, addressTypes);
        spinner.setAdapter(addressTypeAdapter);

    }


    private void submit() {
        String strFFR = edtFFR.getText().toString();
        String strAddress = edtAddress.getText().toString();
        // Checks run in order: address text first, then the tag. Each failure points the user at
        // its field and stops before any request.
        if (strAddress.isEmpty()) {
            edtAddress.setError("Kindly enter complete Address");
            edtAddress.requestFocus();
            return;
        } else if (spinner.getSelectedItemPosition() <= 0) {
            Toast.makeText(this, "Kindly select Tag", Toast.LENGTH_LONG).show();
            spinner.performClick();
            return;
        }

        if (isInternetAvailable()) {
            PostController postController = new PostController(this);
            if (uAddress != null) {
                // PostController gets the activity itself together with the saved address id, or
                // "0" for a new address.
                postController.manageAddress(this, uAddress.getOo_cll_id());
            } else {
                postController.manageAddress(this, "0");
            }
        } else {
            Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
        }
    }

    public final void handleResponseManaged(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean boolSuccess = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");

        // On success, an empty OK result is set and the screen closes. The server's message is
        // shown as a toast in both cases.
        if (boolSuccess) {
            Intent in = new Intent();
            setResult(RESULT_OK, in);
            finish();
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }


    private void setLatLngsData() {
        latLngs.clear();
        // The outlet of each latLngs entry.
        ArrayList<Outlet> latLngOutlets = new ArrayList<>();
        // An outlet whose coordinates do not parse is left out of latLngs and latLngOutlets alike,
        // so the two lists stay aligned.
        for (int i = 0; i < outlets.size(); i++) {
            Outlet outlet = outlets.get(i);
            try {
                double lat = Double.parseDouble(outlet.getOutlet_Latitude());
                double lng = Double.parseDouble(outlet.getOutlet_Longitude());
                LatLng latLng = new LatLng(lat, lng);
                latLngs.add(latLng);
                latLngOutlets.add(outlet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<Double> distances = new ArrayList<>();
        if (mMap != null) {
            // Removes the previous markers and route line before the current outlets are drawn
            // again.
            mMap.clear();
        }
        int smallestKMPos = -1;
        double smallKM = 0;

        for (int i = 0; i < latLngs.size(); i++) {
            LatLng latLng = latLngs.get(i);
            String outLetName = "";
            for (int j = 0; j < outlets.size(); j++) {
                Outlet outlet = outlets.get(j);
                // The match compares stored text with Java's text form of the parsed double. For
                // example, stored "12.50" parses to 12.5, prints as "12.5" and does not match.
                // When several outlets match, the last one's name is used.
                if (outlet.getOutlet_Latitude().equalsIgnoreCase(latLng.latitude + "")
                        && (outlet.getOutlet_Longitude().equalsIgnoreCase(latLng.longitude + ""))) {
                    outLetName = outlet.getOutlet_name();
                }
            }
            // The fallback by index applies only when every outlet parsed, because only then do
            // positions in outlets and latLngs line up.
            if (outLetName.length() == 0 && outlets.size() > i && outlets.size() == latLngs.size()) {
                outLetName = outlets.get(i).getOutlet_name();
            }
            if (mMap != null) {
                printLogE("Store Name: ", "" + outLetName);
                mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(outLetName));
            }

            // The centre does not change inside the loop, so either every outlet gets a distance
            // or none does, and distances indexes match latLngs.
            if ((latitude > 0) && (longitude > 0)) {
                double kM = getDistanceFromLatLonInKm(
                        latitude, longitude, latLng.latitude, latLng.longitude
                );
                printLogE("Store Distance " + (i + 1), "" + kM + " KM(S)");
                distances.add(kM);
                // The first measured distance seeds the minimum, or the next one after it if the
                // first is exactly zero. The loop below then keeps the strictly smallest, so ties
                // keep the earlier index. For example, 3.2, 1.5 and 1.5 end at 1.5 with index 1.
                if (smallKM == 0) {
                    smallKM = kM;
                    smallestKMPos = i;
                }
            }
        }

        for (int i = 0; i < distances.size(); i++) {
            Double km = distances.get(i);
            if (smallKM > km) {
                smallKM = km;
                smallestKMPos = i;
            }
        }
        printLogE("smallestKMPos: ", "" + smallestKMPos);

        // A route request starts only when the map is ready and the internet is available. The
        // nearest outlet is passed first and the current centre second.
        if (smallestKMPos > -1) {
            if (latLngs.size() > smallestKMPos) {
                LatLng latLng = latLngs.get(smallestKMPos);
                if (mMap != null) {
                    String routesUrl = getRouteUrl(latLng, latitude, longitude);
                    printLogE(" mmm routes api: ", routesUrl);
                    if (isInternetAvailable()) {
                        new PostController(this).getRouteCall(this, latLng, new LatLng(latitude, longitude));
                    }
                }
            }
        }


        // latLngOutlets shares indexes with latLngs. When nothing was measured, sOutlet and
        // edtOutlet keep their previous values.
        if (smallestKMPos > -1) {
            if (latLngOutlets.size() > smallestKMPos) {
                sOutlet = latLngOutlets.get(smallestKMPos);
                edtOutlet.setText("Nearest BNS Outlet : " + sOutlet.getOutlet_name());
            }
        }
        printLogE("Smallest Route :", "" + smallKM);
    }

    public final void handleResponseRoutes(String response, LatLng origin, LatLng dest) throws JSONException {
        printLogE("Routes: ", response);
        JSONObject jsonObject = new JSONObject(response);
        // Traversing through all the routes
        if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
            JSONArray jRoutes = jsonObject.getJSONArray("routes");
            // Each leg overwrites distance, so it ends as the last leg of the last route. A
            // "value" of 2450 gives 2.45. When routes is empty, the previous value remains.
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
                for (int j = 0; j < jLegs.length(); j++) {
                    JSONObject jDistance = jLegs.getJSONObject(j).getJSONObject("distance");
                    distance = jDistance.getInt("value") / 1000.0;
                }
            }
            printLogE("Routes distance: ", "" + distance);

            List<List<HashMap<String, String>>> routes = new DataParser().parse(jsonObject);
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            for (int i = 0; i < routes.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = routes.get(i);

                // The outlet and the centre are added at the two ends so the drawn line reaches
                // both points, not just the decoded path between them.
                points.add(origin);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }
                points.add(dest);
                // A new options object is made for each route, so only the last route is drawn
                // below.
                lineOptions.addAll(points);
                lineOptions.width(15);
                lineOptions.color(getResources().getColor(R.color.lightBlue));

                printLogI("onPostExecute", "onPostExecute lineoptions decoded");

            }
            if (lineOptions != null) {
                // mMap is set here, because setLatLngsData starts the route request only while
                // mMap is not null.
                mMap.addPolyline(lineOptions);
            } else {
                printLogD("onPostExecute", "without Polylines drawn");
            }
            setDefaultVal();
            // The check is inclusive, so a route exactly MAXDISTANCE long still shows the proceed
            // button.
            if (distance <= MAXDISTANCE) {
                btnProceed.setVisibility(View.VISIBLE);
                txtOutofRange.setVisibility(View.GONE);
            } else {
                btnProceed.setVisibility(View.INVISIBLE);
                txtOutofRange.setVisibility(View.VISIBLE);
            }

        } else {
            // No route to this spot: it cannot be delivered to, whatever the last route allowed.
            btnProceed.setVisibility(View.INVISIBLE);
            txtOutofRange.setVisibility(View.VISIBLE);
            Toast.makeText(this, "out of range", Toast.LENGTH_SHORT).show();
        }

    }
}

/*
 * Lets the user pick a delivery address on a map, fills the address form, matches the spot to the
 * nearest working outlet and submits it. onCreate finds the views and starts the map loading,
 * loads outlets and address tags from saved settings, and builds a location client that onStart
 * connects. The first connection fills the form from an address being edited or centres on the
 * device location. latitude and longitude are the shared selected point: place search, device
 * location, the saved address and every camera stop write them. The handle* methods parse JSON
 * replies: locality text, routes to the nearest outlet (which decide whether Proceed shows), and
 * the save result.
 */
package com.welsafen.bnsquickbuy.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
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

public class NewAddressActivity2 extends CommonActivity  implements UIControl, OnMapReadyCallback , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnCameraIdleListener ,View.OnClickListener{

    /**
     * The selected point. Zero means not yet set: setLatLngsData computes outlet distances only
     * when both values are greater than zero.
     */
    public double longitude = 0,latitude = 0;
    private GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    private View mMapView;
    private LatLng current;
    private FloatingActionButton btnCurrentLoc,btnBack,btnPlaceSearch;
    public EditText edtAddress,edtLocality,edtFFR,edtOutlet;
    public Spinner spinner;
    private Button btnProceed;
    /**
     * Last place returned by the autocomplete screen; only its coordinates are used after logging.
     */
    private Place place = null;
    /**
     * Address being edited, or null for a new address; onConnected picks which start-up path runs
     * from this.
     */
    private Address uAddress = null;
    private TextView txtOutofRange;
    /**
     * Spinner items; position 0 is always the "Select Address Type" placeholder that submit
     * rejects.
     */
    public ArrayList<AddressType> addressTypes = new ArrayList<>();
    /**
     * Only outlets whose working status is "1", loaded from the saved outlets setting.
     */
    private ArrayList<Outlet> outlets = new ArrayList<>();
    /**
     * Outlet coordinates in outlet order, minus any outlet whose coordinates failed to parse, so
     * it can be shorter than outlets.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    private boolean connectedOnce = false;
    /**
     * Route length in km from the last routes reply; it is compared with MAXDISTANCE to show or
     * hide Proceed.
     */
    private double distance = 0;
    /**
     * Outlet nearest to the selected point by straight-line distance, set in setLatLngsData.
     */
    private Outlet sOutlet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);
        setTitle("Add Address");

        // Order matters: initControl sets listeners on views that initUI finds, and initData sets
        // the spinner adapter on the spinner initUI found.
        initUI();
        initControl();
        initData();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            // The location client may not be connected yet when the map arrives; any exception is
            // logged so the camera-idle listener below is still registered.
            getCurrentLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on, every camera stop copies the map centre into latitude and longitude.
        mMap.setOnCameraIdleListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields set in initUI, so a new button must be
        // assigned there and given a branch here.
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

    /**
     * LAT_LNG must stay in the field list because onActivityResult reads place.getLatLng(). The
     * request code has to match the check in onActivityResult.
     */
    public void onSearchCalled() {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS,Place.Field.LAT_LNG);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                .setCountry("IN")
                .build(this);
        // The chosen place comes back through onActivityResult.
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search (any result code other than OK or error) is ignored and leaves the
        // point unchanged.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                place = Autocomplete.getPlaceFromIntent(data);
                printLogI("TAG", "Place: " + place.getName() + ", " + place.getId() + ", " + place.getAddress() + " latlong: " + place.getLatLng());
                printLogE("TAG Address : ",place.getAddress());
                printLogE("TAG latlong: ",""+place.getLatLng());
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                try {
                    // Moving the camera makes onCameraIdle fire, which writes the same centre back
                    // into latitude and longitude.
                    moveMap("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // autocomplete reported an error
                printLogI("TAG", Autocomplete.getStatusFromIntent(data).getStatusMessage());
            }
        }

    }

    @Override
    public void initUI() {
        btnCurrentLoc = (FloatingActionButton) findViewById(R.id.btnCurrentLoc);
        btnPlaceSearch = (FloatingActionButton) findViewById(R.id.btnPlaceSearch);
        btnBack = (FloatingActionButton) findViewById(R.id.btnBack);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtLocality = (EditText) findViewById(R.id.edtLocality);
        spinner = findViewById(R.id.spinner);
        btnProceed = findViewById(R.id.btnProceed);
        edtFFR = findViewById(R.id.edtFFR);
        edtOutlet = findViewById(R.id.edtOutlet);
        txtOutofRange = findViewById(R.id.txtOutofRange);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then mMap is null, and moveMap and
        // setLatLngsData both allow for that.
        mapFragment.getMapAsync(this);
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
        // The client is only built here; onStart connects it after onCreate, so onConnected sees
        // uAddress and addressTypes already loaded.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();


        // A non-null result puts the screen in edit mode, and onConnected copies its fields into
        // the form.
        uAddress = getUpdateAddress();

        try {
            // Separate try blocks keep a bad outlets setting from stopping the address types from
            // loading.
            setOutletData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            setAddressType();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // The client connects again on every onStart; only the first connection fills the screen,
        // so a spot or edits made since are kept.
        if (connectedOnce) {
            return;
        }
        connectedOnce = true;

        if(uAddress != null){
            // Saved coordinates must be numeric strings, because parseDouble throws on anything
            // else and nothing here catches it.
            longitude = Double.parseDouble(uAddress.getLongitude());
            latitude = Double.parseDouble(uAddress.getLatitude());

            edtLocality.setText(uAddress.getAddress_location());
            edtFFR.setText(uAddress.getAddress_ffrno());
            edtAddress.setText(uAddress.getAddress());

            // The saved tag is matched to a spinner title case-insensitively; with no match the
            // spinner keeps its current selection.
            for (int i = 0; i < addressTypes.size(); i++) {
                AddressType addressType = addressTypes.get(i);
                if(addressType.getTitle().equalsIgnoreCase(uAddress.getAddress_tag())){
                    if (spinner != null) {
                        spinner.setSelection(i);
                    }
                    break;
                }

            }

            try {
                moveMap("");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            // A new address starts from the device's last known location.
            getCurrentLocation( );
        }
    }

    private void setOutletData() throws JSONException {
        // An empty setting leaves outlets empty; a reply whose response flag is false leaves the
        // list as it was, without clearing it.
        String outlets_json = getSetting("BNSKEYoutlets", "");
        if (outlets_json.length() > 0) {
            JSONObject jsonObject = new JSONObject(outlets_json);
            if (jsonObject.getBoolean("response")) {
                outlets.clear();
                JSONArray all_record = jsonObject.getJSONArray("all_record");
                Parse parse = new Parse(this);
                for (int i = 0; i < all_record.length(); i++) {
                    JSONObject jsonOutlet = all_record.getJSONObject(i);
                    Outlet outlet = parse.getOutlet(jsonOutlet);
                    if (outlet.getOutlet_working_status().equalsIgnoreCase("1")) {
                        outlets.add(outlet);
                    }
                }
            }
        }
    }

    private void gotoCurrentLocation() throws Exception {
        // Uses the map's own location fix, unlike getCurrentLocation, which asks the fused
        // provider.
        Location myLoc = mMap.getMyLocation();

        printLogE("onMyLocationClick : ", myLoc.getLatitude() + " :: " + myLoc.getLongitude());

        latitude = myLoc.getLatitude();
        longitude = myLoc.getLongitude();

        try {
            moveMap("");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getCurrentLocation() {
        int permissionCheck = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck_Coarse = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse permission is enough. Without both, nothing happens and no
        // permission is requested here.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED || permissionCheck_Coarse == PackageManager.PERMISSION_GRANTED) {
            android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            // With no known last location, the point and the camera stay where they were.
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
    }

    private void moveMap(String title) throws Exception {

        try {
            // Clearing removes outlet markers and any drawn route before moving. If the map is not
            // ready yet, the resulting exception is logged and the null check below skips the
            // camera move.
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        title.equalsIgnoreCase("Current Location");

        if (mMap != null) {
            printLogE("Lat :"+latitude," Lng :"+longitude);
            LatLng cameraposition = new LatLng(latitude,longitude);
            printLogE("Lat :"+cameraposition.latitude," Lng :"+cameraposition.longitude);
            new Handler();
            // Zoom 18 is close street level; the move fires onCameraIdle when it ends.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraposition, 18));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map's default behaviour for the my-location button run.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connects on every start; onConnected guards against the repeated callbacks this
            // causes.
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only a connected client, so a stop before the connection completes skips
        // this.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onCameraIdle() {
        printLogE("II Camera Idle :", "Idle");
        CameraPosition cameraPosition = mMap.getCameraPosition();
        LatLng latLngCenter = cameraPosition.target;
        printLogE(" II Center lat long:: ", latLngCenter.latitude + " " + latLngCenter.longitude);

        latitude = latLngCenter.latitude;
        longitude = latLngCenter.longitude;
        // A PostController is built with this activity after every stop, using the just-updated
        // centre.
        new PostController(this);
    }

    /**
     * Only the first result is used, and the locality text is built anew from its components in order.
     * A sublocality_level_1 value replaces the text, administrative_area_level_2 is appended after
     * a space, and postal_code after a comma. Example: "Salt Lake", then "Kolkata", then "700091"
     * gives "Salt Lake Kolkata, 700091". The inner break stops at the first recognised type of
     * each component. sublocality_level_2 only ends that component's checks.
     */
    public final void handleResponseLL(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        JSONArray results = jsonObject.getJSONArray("results");
        // An empty results array leaves both text fields as they were, but outlets are still
        // matched again below.
        if (results.length() > 0) {
            JSONObject firstResult = results.getJSONObject(0);
            JSONArray address_components = firstResult.getJSONArray("address_components");
            // Cleared first so appended parts never pile onto the previous reply's text.
            edtLocality.setText("");
            for (int i = 0; i < address_components.length(); i++) {
                JSONObject component = address_components.getJSONObject(i);
                String name = component.getString("long_name");
                JSONArray types = component.getJSONArray("types");
                for (int j = 0; j < types.length(); j++) {
                    String type = types.getString(j);
                    printLogE("Types : " + i + " >>> ", type);
                    if (type.equalsIgnoreCase("sublocality_level_2")) {
                        break;
                    } else if (type.equalsIgnoreCase("sublocality_level_1")) {
                        edtLocality.setText(name);
                        break;
                    }else if (type.equalsIgnoreCase("administrative_area_level_2")) {
                        String administrative_area_level_2 = edtLocality.getText().toString();
                        if (administrative_area_level_2.isEmpty()) {
                            edtLocality.setText(name);
                        } else {
                            edtLocality.setText(administrative_area_level_2 + " " + name);
                        }
                        break;
                    } else if (type.equalsIgnoreCase("postal_code")) {
                        String sublocality_level_1 = edtLocality.getText().toString();
                        if (sublocality_level_1.isEmpty()) {
                            edtLocality.setText(name);
                        } else {
                            edtLocality.setText(sublocality_level_1 + ", " + name);
                        }
                        break;
                    }
                }
            }
            String formatted_address = firstResult.getString("formatted_address");
            // This overwrites anything the user typed in the address field.
            edtAddress.setText(formatted_address);
        }

        for (int i = 0; i < results.length(); i++) {

        }

        // Runs whether or not any result was found, so markers and the nearest outlet follow the
        // current point.
        setLatLngsData();
    }

    private final void setAddressType() throws JSONException {
        // Rebuilt from scratch, so repeated calls never duplicate items. The placeholder gets id 0
        // and every tag gets id 1.
        addressTypes.clear();

        AddressType addressType = new AddressType();
        addressType.setId(0);
        addressType.setTitle("Select Address Type");
        addressTypes.add(addressType);

        String commonConfigJson = getSetting("BNSKeyDefualtConfigation", "");
        // An empty setting makes this constructor throw JSONException. initData catches it, and
        // the spinner is left without an adapter.
        JSONObject jsonObject = new JSONObject(commonConfigJson);
        JSONArray jsonArray = jsonObject.getJSONArray("delivery_address_tags");
        for (int i = 0; i < jsonArray.length(); i++) {
            String tag = jsonArray.getString(i);
            AddressType a = new AddressType();
            a.setId(1);
            a.setTitle(tag);
            addressTypes.add(a);
        }
        AddressTypeAdapter typeAdapter = new AddressTypeAdapter(this, addressTypes);
        spinner.setAdapter(typeAdapter);
    }

    /**
     * Checks run in order: room number, full address, address type, then network. Only the first
     * failing check shows its toast, and locality is not checked.
     */
    private void submit() {
        String ffr = edtFFR.getText().toString();
        String address = edtAddress.getText().toString();
        if (ffr.isEmpty()) {
            Toast.makeText(this,"Kindly enter Flat / Floor / Room number", Toast.LENGTH_LONG).show();
        }else  if (address.isEmpty()) {
            Toast.makeText(this,"Kindly enter Full Address", Toast.LENGTH_LONG).show();
        } else //Spinner
        if (spinner.getSelectedItemPosition() == 0) {
            Toast.makeText(this,"Kindly select Address Type", Toast.LENGTH_LONG).show();
        }else {
            if (isInternetAvailable()) {
                // Range is not checked here; Proceed is hidden when the route is out of range, and
                // this method only runs from that button.
                new PostController(this);
            } else {
                Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void handleResponseManaged(String res) throws JSONException {
        JSONObject jsonObject = new JSONObject(res);
        boolean response = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        if (response) {
            // The caller gets RESULT_OK with an empty intent.
            setResult(RESULT_OK,new Intent());
            finish();
        }
        // The server message is shown on success and on failure alike.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void setLatLngsData() {
        // latLngs and latLngOutlets are filled together, so the same index gives a point and its
        // outlet. An outlet whose coordinates fail to parse is left out of both lists.
        latLngs.clear();
        // The outlet of each latLngs entry.
        ArrayList<Outlet> latLngOutlets = new ArrayList<>();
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

        double smallest = 0;
        List<Double> distanceList= new ArrayList<>();
        int smallestKMPos= -1;
        // Removes the previous markers and route line before new ones are drawn.
        if (mMap != null)
            mMap.clear();

        for (int i = 0; i < latLngs.size(); i++) {
            LatLng outletLatLng = latLngs.get(i);
            String store = "";
            Outlet destOut = null;
            // Finds the marker title by comparing each outlet's stored coordinate strings with the
            // double printed as text. "22.5" matches 22.5, but "22.50" does not. When several
            // outlets match, the last one wins.
            for (int j = 0; j < outlets.size(); j++) {
                destOut = outlets.get(j);
                if (destOut.getOutlet_Latitude().equalsIgnoreCase("" + outletLatLng.latitude) && destOut.getOutlet_Longitude().equalsIgnoreCase("" + outletLatLng.longitude)) {
                    store = destOut.getOutlet_name();
                }
            }
            if (store.length() == 0) {
                // The position fallback is used only when no outlet was dropped, because only then
                // does index i line up with outlets.
                if (outlets.size() > i && outlets.size() == latLngs.size()) {
                    destOut = outlets.get(i);
                    store = destOut.getOutlet_name();
                }
            }

            if (mMap != null) {
                printLogE("Store Name: ", store);
                mMap.addMarker(new MarkerOptions().position(outletLatLng)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).title(store));
            }

            // This condition is the same for every outlet, so distanceList is either empty or has
            // one entry per latLngs entry, in the same order.
            if (this.latitude > 0.0 && this.longitude > 0.0) {
                double distance = this.getDistanceFromLatLonInKm(this.latitude, this.longitude, outletLatLng.latitude, outletLatLng.longitude);
                printLogE("Store Distance " + (i + 1), distance + " KM(S)");
                distanceList.add(distance);

                // The first distance seeds the minimum. A distance of exactly 0 does not count, so
                // the next one seeds it instead.
                if (smallest == 0) {
                    smallest = distance;
                    smallestKMPos = i;
                }
            }
        }

        // Finds the minimum, and ties keep the earlier outlet. For distances 3.2, 1.5 and 1.5: the
        // seed is 3.2 at 0, the pass moves to 1.5 at 1, and the equal 1.5 at 2 does not replace
        // it.
        for (int i=0; i< distanceList.size(); i++){
            Double dis = distanceList.get(i);
            if (smallest > dis){
                smallest = dis;
                smallestKMPos = i;
            }
        }


        printLogE("smallestKMPos: ", smallestKMPos + "");
        // Stays -1 when there are no outlets or the point is unset. In that case no route is
        // requested and sOutlet and the outlet field keep their old values.
        if (smallestKMPos > -1) {
            if (latLngs.size() > smallestKMPos) {
                LatLng smallLatlong = latLngs.get(smallestKMPos);
                if (mMap != null) {
                    printLogE(" mmm routes api: ",getRouteUrl(smallLatlong, this.latitude, this.longitude));
                    if (isInternetAvailable()) {
                        // A PostController is built only when the map is ready and a network is
                        // available.
                        new PostController(this);
                    }
                }
            }
        }
        if (smallestKMPos > -1) {
            if (latLngOutlets.size() > smallestKMPos) {
                // latLngOutlets shares latLngs' order, so the index found over distances picks the
                // matching outlet.
                Outlet small_outlet = latLngOutlets.get(smallestKMPos);
                this.sOutlet = small_outlet;
                edtOutlet.setText(small_outlet.getOutlet_name());
            }
        }

        printLogE("Smallest Route :", smallest + "");

    }

    public final void handleResponseRoutes(String res, LatLng origin, LatLng dest) throws JSONException {
        printLogE("Routes: ", res);
        JSONObject jsonResponse = new JSONObject(res);
        String status = jsonResponse.getString("status");
        // A status other than "OK" only shows a toast, leaving Proceed and the out-of-range text
        // as they were.
        if (status.equalsIgnoreCase("OK")) {
            JSONArray routes = jsonResponse.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {

                JSONObject r = routes.getJSONObject(i);
                JSONArray legs = r.getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONObject legO = legs.getJSONObject(j);
                    JSONObject disO = legO.getJSONObject("distance");
                    // Metres are converted to km. For example, 4350 gives 4.35. Each leg
                    // overwrites the value, so the last leg of the last route is kept, and a reply
                    // with no routes keeps the previous distance.
                    double dis = disO.getInt("value");
                    distance = dis / 1000;

                }
            }
            printLogE("Routes distance: ", ""+distance);
            DataParser parser = new DataParser();
            // Each path is a list of points whose "lat" and "lng" values are numeric strings.
            List<List<HashMap<String, String>>> result = parser.parse(jsonResponse);
            ArrayList<LatLng> points;
            PolylineOptions lineOptions = null;

            // Each pass replaces lineOptions, so only the last route is drawn. Origin and
            // destination are added at the ends so the line reaches both points.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();
                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);
                // Fetching all the points in i-th route
                points.add(origin);
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> po = path.get(j);
                    double lat = Double.parseDouble(po.get("lat"));
                    double lng = Double.parseDouble(po.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    points.add(position);
                }
                points.add(dest);
                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(15);
                // Width 15 and the lightBlue colour apply to the one line that gets drawn.
                lineOptions.color(getResources().getColor(R.color.lightBlue));
                printLogD("onPostExecute", "onPostExecute lineoptions decoded");
            }
            // Drawing polyline in the Google Map for the i-th route
            if (lineOptions != null) {
                mMap.addPolyline(lineOptions);
            } else {
                printLogD("onPostExecute", "without Polylines drawn");
            }

            setDefaultVal();

            // The comparison is inclusive, so a route of exactly MAXDISTANCE km still counts as in
            // range.
            if(distance <= MAXDISTANCE){
                btnProceed.setVisibility(View.VISIBLE);
                txtOutofRange.setVisibility(View.GONE);
            }else {
                // INVISIBLE keeps the button's layout space, so the screen does not shift when it
                // is hidden.
                btnProceed.setVisibility(View.INVISIBLE);
                txtOutofRange.setVisibility(View.VISIBLE);
            }


        }else {
            Toast.makeText(this,"out of range",Toast.LENGTH_SHORT).show();
        }


    }



}

/*
 * Lets the user pick a home-delivery point on a Google map, matches it to the nearest working
 * outlet, requests a road route from that outlet, and shows the distance-based charge before
 * collecting a delivery date and time slot. A location can come from the fragment arguments, saved
 * AdditionalInfo, the activity's last coordinates, Places autocomplete, the device's location or
 * the camera target. Each source writes the shared latitude and longitude fields and then calls
 * moveMap or moveMap2. Those call setLatLngsData, which redraws outlet markers, saves the nearest
 * outlet, refetches schedules and may request a route; the JSON replies come back through the
 * public handleResponse methods. The moveIdleCamera and lockCameraMove flags decide which camera
 * events re-run this chain and when a route request is made.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.ScheduleAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.util.DataParser;
import com.welsafen.bnsquickbuy.util.HomeDeliveryDialog;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.SelectDateFragment;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UFControl for the three setup steps run from onViewCreated, plus the map, marker,
 * camera and Play services connection callbacks. PostController receives this fragment as its
 * callback target, and the public handleResponse, handleResponseRoutes, handleResponseRoutes2 and
 * handleResponseAddress methods take raw JSON response strings.
 */
public class HomeDeliveryFragment extends Fragment implements UFControl,
        OnMapReadyCallback,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraChangeListener
        , GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener, GoogleMap.OnCameraIdleListener {
    /**
     * Null until onMapReady runs. moveMap checks for null before moving the camera, but the route
     * and polyline handlers use it directly.
     */
    private GoogleMap mMap;
    /**
     * The chosen delivery point. The pair 0.0, 0.0 means no location yet and hides the map panel.
     * Every location source overwrites both fields before it calls moveMap or moveMap2.
     */
    private double longitude = 0.0, latitude = 0.0;
    private Button btnSearch, btnMoreDetails;

    /**
     * Public because SelectDateFragment is handed this view. Any change to its text reloads the
     * schedules through the watcher added in initData.
     */
    public TextView txtDateTxt;
    private TextView txtDeliveryCharges, txtOutofRange, textViewAddress;
    private LinearLayout linearDateView;
    private CardView cardViewSubmit;
    private Spinner spinner;
    private MainActivity mAct;
    /**
     * Both come from the fragment arguments. setLatLngsData replaces outletId with the id of the
     * nearest outlet, and proceed passes that id on to the next screen.
     */
    public int orderModeId = 0;
    public String outletId = "";
    private GoogleApiClient googleApiClient;
    /**
     * Set when a location is asked for before googleApiClient has connected. onConnected clears it
     * and retries getCurrentLocation once.
     */
    private boolean locationWanted = false;
    private RelativeLayout relShowdetails, relMapView;
    private EditText addressEdt;
    private FloatingActionButton locFB;
    /**
     * distance is in kilometres and taken from the last route leg in handleResponseRoutes.
     * deliveryCharges is derived from it in the same method.
     */
    private double distance = 0.0, deliveryCharges = 0.0;
    /**
     * The last Places autocomplete result. Several callers pass its name to moveMap as the address
     * label, or pass an empty label while it is null.
     */
    private Place place = null;
    /**
     * Filled from the route's end_address, or by the text edited in the details dialog. proceed
     * saves it into AdditionalInfo.
     */
    private String deliveryAddress = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_homedelivery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first so the views exist. initData then reads the arguments and sets
        // mAct, which the later map callbacks depend on.
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View view) {
        addressEdt = view.findViewById(R.id.addressEdt);
        btnSearch = view.findViewById(R.id.btnSearch);
        txtDateTxt = view.findViewById(R.id.txtDateTxt);
        linearDateView = view.findViewById(R.id.linearDateView);
        spinner = view.findViewById(R.id.spinner);
        cardViewSubmit = view.findViewById(R.id.cardViewSubmit);
        relShowdetails = view.findViewById(R.id.relShowdetails);
        txtDeliveryCharges = view.findViewById(R.id.txtDeliveryCharges);
        btnMoreDetails = view.findViewById(R.id.btnMoreDetails);
        txtOutofRange = view.findViewById(R.id.txtOutofRange);
        relMapView = view.findViewById(R.id.relMapView);
        textViewAddress = view.findViewById(R.id.textViewAddress);
        locFB = view.findViewById(R.id.locFB);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives asynchronously and uses mAct, which initData sets.
        mapFragment.getMapAsync(this);
        // Kept so setButtonBottom can search the map's own view hierarchy.
        mMapView = mapFragment.getView();

    }

    @Override
    public void initControl() {
        cardViewSubmit.setOnClickListener(this);
        linearDateView.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnMoreDetails.setOnClickListener(this);
        locFB.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        mAct = (MainActivity) getActivity();
        if (mAct.bottomView != null) {
            mAct.bottomView.setVisibility(View.GONE);
        }
        try {
            // setDefaultVal is logged before and after by printDefaultValue. A JSONException is
            // only printed, and setup goes on.
            mAct.printDefaultValue();
            mAct.setDefaultVal();
            mAct.printDefaultValue();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAct != null) {
            // The initial date is set before the watcher is attached, so it does not trigger a
            // schedule request. displaySchedule is called explicitly at the end of initData
            // instead.
            txtDateTxt.setText(mAct.getCurrentDate());
            txtDateTxt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Fires on every edit, including a date written by SelectDateFragment, and
                    // each one requests the schedules again.
                    String mdate = s.toString();
                    mAct.printLogE("date: ", mdate);
                    displaySchedule();
                }
            });
        }
        // Built here, connected in onStart and disconnected in onStop. onStart runs after
        // onViewCreated, so the client exists by then.
        googleApiClient = new GoogleApiClient.Builder(mAct)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        Bundle bundle = getArguments();
        // getArguments must not be null. Missing double keys read as 0.0, which the code treats as
        // no delivery location.
        orderModeId = bundle.getInt("order_mode_id");
        outletId = bundle.getString("outlet_id");
        latitude = bundle.getDouble("delivery_latitude");
        longitude = bundle.getDouble("delivery_longitude");
        mAct.printLogE("HDD latitude: ", latitude + "");
        mAct.printLogE("HDD longitude: ", longitude + "");
        // The map panel stays hidden until a non-zero location is applied.
        relMapView.setVisibility(View.GONE);
        displaySchedule();
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        // A fixed starting marker and camera position. The first moveMap call removes the marker
        // through mMap.clear().
        LatLng curLoc = new LatLng(23.2599, 77.4126);
        mMap.addMarker(new MarkerOptions().position(curLoc).title("Current Location"));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLoc, 18));
        mMap.setOnMarkerDragListener(this);
        setButtonBottom();
        try {
            // Outlets must be loaded before any moveMap call, because setLatLngsData draws and
            // measures only what setOutletData put into outlets.
            setOutletData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches hide the panel first. It is shown only if moveMap finishes without
        // throwing.
        if (latitude == 0.0 && longitude == 0.0) {
            relMapView.setVisibility(View.GONE);
        } else {
            relMapView.setVisibility(View.GONE);
            try {
                moveMap("Last Location");
                relMapView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Requires a location permission at runtime; without one the button stays off.
        if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);

        // May replace the argument location with the saved delivery point or the activity's last
        // coordinates. It may also open autocomplete when neither source has one.
        checkAdditionalInfo();

        // Attached after the setup moves above. From here on, camera events can rewrite latitude
        // and longitude from the camera target through onCameraChange and onCameraIdle.
        mMap.setOnCameraChangeListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnCameraIdleListener(this);

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity. All five clickable views registered in initControl share
        // this listener.
        if (v == linearDateView) {
            // The picker writes the chosen date into txtDateTxt, which fires the watcher and
            // reloads the schedules.
            new SelectDateFragment(txtDateTxt)
                    .show(getFragmentManager(), "HDDatePicker");
        } else if (v == cardViewSubmit) {
            checkProceed();
        } else if (v == btnSearch) {
            onSearchCalled();
        } else if (v == btnMoreDetails) {
            // Shows the outlet held by the activity. setLatLngsData stores the nearest one there
            // with saveOutlet.
            Outlet outlet = mAct.getOutlet();
            mAct.printLogE("HDD OuletName :", outlet.getOutlet_name());
            mAct.printLogE("HDD Distance  : ", "" + distance);
            mAct.printLogE("HDD deliveryh :", "" + deliveryCharges);
            mAct.printLogE("HDD deliveryA :", "" + deliveryAddress);
            new HomeDeliveryDialog(mAct)
                    .setTitleText(mAct.getResources().getString(R.string.app_name))
                    .setDistanceText(distance + " kms from " + outlet.getOutlet_name())
                    .setDeliveryChargeText(mAct.getIndianRupees() + " " + String.format("%.3f", deliveryCharges))
                    .setDeliveryAddressText(deliveryAddress)
                    .setConfirmListener(new HomeDeliveryDialog.OnHDClickListener() {
                        @Override
                        public void onClick(HomeDeliveryDialog sDialog) {
                            // Only non-empty edited text replaces the address. An emptied field
                            // keeps the previous deliveryAddress and label.
                            sDialog.dismiss();
                            String address = sDialog.hTextDeliveryAddress.getText().toString();
                            if (address.length() > 0) {
                                textViewAddress.setText(address);
                                deliveryAddress = address;
                            }
                        }

                    })
                    .show();
        } else if (v == locFB) {
            getCurrentLocation();
        }
    }

    public void onSearchCalled() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,fields).setCountry("IN")
                .build(mAct);
        // The request code must match the check in onActivityResult. The request is started on
        // the activity, so the result reaches the activity first.
        mAct.startActivityForResult(intent, mAct.AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Replies with any other request code are passed to super and otherwise ignored.
        if (requestCode == mAct.AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                place = Autocomplete.getPlaceFromIntent(data);
                mAct.printLogI("TAG", "Place: " + place.getName() + ", " + place.getId() + ", " + place.getAddress() + " latlong: "+ place.getLatLng());
                String address = place.getAddress();
                mAct.printLogE("TAG Address : ", address);
                mAct.printLogE("TAG latlong: ", place.getLatLng()+"");
                // The selected place becomes the delivery point, and its name is used as the map
                // label through moveMap.
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                if (latitude == 0.0 && longitude == 0.0) {
                    relMapView.setVisibility(View.GONE);
                } else {
                    relMapView.setVisibility(View.VISIBLE);
                }
                try {
                    if (place!=null) {
                        moveMap(place.getName());
                    } else {
                        moveMap("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                mAct.printLogI("TAG", status.getStatusMessage());
            }
            return;
        }



    }

    /**
     * Sends the trimmed text of the address field through PostController.postJSON with this
     * fragment as the callback. Empty text or no connection only shows a toast.
     */
    private final void searchEdit() {
        String editValue = addressEdt.getText().toString().trim();
        if (editValue.length() > 0) {
            if (mAct.isInternetAvailable()) {
                new PostController(mAct).postJSON(editValue, this);
            } else {
                Toast.makeText(mAct, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mAct, "Enter Search text", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The picked date and the current date are compared as strings, case-insensitively, so both
     * must use the same format. Any other date asks for confirmation before proceed runs.
     */
    private final void checkProceed() {
        String date = txtDateTxt.getText().toString();
        if (date.equalsIgnoreCase(mAct.getCurrentDate())) {
            proceed();
        } else {
            showAlert("The order is being placed for future date (" + date + "), are you sure?");
        }
    }

    /**
     * Not cancelable, so the user has to choose. Ok dismisses the dialog and runs proceed; Cancel
     * only dismisses it.
     */
    public void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mAct);
        // set title
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        proceed();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private final void proceed() {
        if (spinner!=null) {
            // Position 0 is always the placeholder that handleResponse inserts, either "Select
            // Time" or "No Delivery Schedule found". So when no schedule was returned the user
            // cannot get past this check.
            if (spinner.getSelectedItemPosition() == 0) {
                mAct.showAlert("Kindly select schedule");
            } else {
                try {
                    AdditionalInfo info = new AdditionalInfo();
                    // The spinner's adapter is built over this same schedules list, so the
                    // selected position indexes it directly.
                    info.setDelivery_time(schedules.get(spinner.getSelectedItemPosition()).getSchedule_name());
                    info.setDelivery_date(txtDateTxt.getText().toString());
                    info.setDelivery_latitude(latitude);
                    info.setDelivery_longitude(longitude);
                    info.setDelivery_address(deliveryAddress);
                    // The charge is stored as a three-decimal string, and the distance as Java's
                    // default double text, for example 2.5 becomes "2.5".
                    info.setDelivery_charges(String.format("%.3f", deliveryCharges));
                    info.setDelivery_distance(distance + "");

                    // The delivery details are saved before navigating. checkAdditionalInfo later
                    // reads delivery coordinates back through mAct.getAdditionalInfo().
                    mAct.saveAddtionalInfo(info);
                    if (mAct != null) {
                        Fragment nextFrag = new CategoryFragmentEx();
                        Bundle frgargement = new Bundle();
                        frgargement.putInt("order_mode_id", orderModeId);
                        frgargement.putString("outlet_id", outletId);
                        nextFrag.setArguments(frgargement);
                        // The current screen is pushed onto the activity's stack before it is
                        // replaced by the category screen.
                        mAct.addFragIntoStack(mAct.currentFrag);
                        mAct.currentFrag = mAct.createScreen(4, mAct.SCREENTITLE[1], nextFrag);
                        mAct.setTitle(mAct.SCREENTITLE[2]);
                        mAct.setFrag(nextFrag);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(mAct, "No Schedule found", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses the starting point in priority order. The saved delivery coordinates come first,
     * then the activity's LastLAT and LastLNG, and otherwise autocomplete plus the device
     * location. A 0.0, 0.0 pair counts as unset. LastLAT and LastLNG must hold numeric strings,
     * because parseDouble throws otherwise and the exception leaves onMapReady.
     */
    private void checkAdditionalInfo() {
        AdditionalInfo additionalInfo = mAct.getAdditionalInfo();
        double mLastLAT = Double.parseDouble(mAct.LastLAT);
        double mLastLNG = Double.parseDouble(mAct.LastLNG);

        if (additionalInfo.getDelivery_latitude() == 0.0 && additionalInfo.getDelivery_longitude() == 0.0) {
            if (mLastLAT == 0.0 && mLastLNG == 0.0) {
                // Both start at once. Autocomplete opens full-screen while getCurrentLocation
                // either applies the last known fix or defers until the client connects.
                onSearchCalled();
                getCurrentLocation();
            } else {
                latitude = mLastLAT;
                longitude = mLastLNG;

                textViewAddress.setText(additionalInfo.getDelivery_address());

                if (latitude == 0.0 && longitude == 0.0) {
                    relMapView.setVisibility(View.GONE);
                } else {
                    relMapView.setVisibility(View.VISIBLE);
                }
                try {
                    if (place!=null) {
                        moveMap(place.getName());
                    } else {
                        moveMap("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else {
            // Saved delivery coordinates take precedence over the activity's last coordinates.
            latitude = additionalInfo.getDelivery_latitude();
            longitude = additionalInfo.getDelivery_longitude();

            textViewAddress.setText(additionalInfo.getDelivery_address());

            if (latitude == 0.0 && longitude == 0.0) {
                relMapView.setVisibility(View.GONE);
            } else {
                relMapView.setVisibility(View.VISIBLE);
            }
            try {
                if (place!=null) {
                    moveMap(place.getName());
                } else {
                    moveMap("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds outlets from the cached JSON stored under the BNSKEYoutlets setting, but only when
     * that JSON's "response" is true. Outlets whose working status is "1" are kept, so records
     * with statuses "1", "0", "1" give two outlets. An empty setting leaves the list unchanged.
     */
    private void setOutletData() throws JSONException {
        String strOutlets = mAct.getSetting("BNSKEYoutlets", "");
        if (strOutlets.length() > 0) {
            JSONObject object = new JSONObject(strOutlets);
            if (object.getBoolean("response")) {
                outlets.clear();
                JSONArray jsonArray = object.getJSONArray("all_record");
                Parse parse = new Parse(mAct);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Outlet ol = parse.getOutlet(jsonArray.getJSONObject(i));
                    if (ol.getOutlet_working_status().equalsIgnoreCase("1")) {
                        outlets.add(ol);
                    }
                }
            }
        }

    }


    /**
     * The coordinates of outlets whose latitude and longitude parse. It is rebuilt on every
     * setLatLngsData call, and its indexes define smallestKMPos.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    /**
     * The working outlets from setOutletData. Each outlet gets a marker in setLatLngsData and a
     * distance in the range checks.
     */
    private ArrayList<Outlet> outlets = new ArrayList<>();

    /**
     * Returns silently when neither fine nor coarse location is granted. No permission request is
     * made here. Before the client has connected, onConnected asks again.
     */
    private void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A call before connection only records the request; onConnected repeats it.
        if (!googleApiClient.isConnected()) {
            locationWanted = true;
            return;
        }
        // The last known fix can be null when none is cached, and then nothing changes.
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

        if (mLocation != null) {
            longitude = mLocation.getLongitude();
            latitude = mLocation.getLatitude();
            if (latitude == 0.0 && longitude == 0.0) {
                relMapView.setVisibility(View.GONE);
            } else {
                relMapView.setVisibility(View.VISIBLE);
            }
            try {
                moveMap("Current Location");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Clears every marker and polyline, redraws the outlets through setLatLngsData, sets the label
     * and recenters at zoom 18. setLatLngsData runs before moveIdleCamera is cleared. So this
     * method triggers a route request only while an earlier moveMap or moveMap2 call is still
     * inside its delay window.
     */
    private void moveMap(final String address) throws Exception {
        try {
            // mMap may still be null before onMapReady. The resulting exception is caught here,
            // and the later null check skips the camera move.
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setLatLngsData();
        textViewAddress.setText(address);
        if (address.equalsIgnoreCase("Current Location")) {
        }
        if (mMap != null) {
            mAct.printLogE("Lat :" + latitude, " Lng :" + longitude);
            LatLng loc = new LatLng(latitude, longitude);
            mAct.printLogE("Lat :" + loc.latitude, " Lng :" + loc.longitude);
            moveIdleCamera = false;
            MyInfoWindowAdapter myInfoWindowAdapter = new MyInfoWindowAdapter();
            mMap.setInfoWindowAdapter(myInfoWindowAdapter);
            // The Handler is bound to the calling thread's looper. After 3500 ms the runnable
            // restores moveIdleCamera, and until then the camera move below cannot set
            // lockCameraMove.
            final Handler handler = new Handler();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 18));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveIdleCamera = true;
                }
            }, 3500);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        marker.getPosition();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The drop position becomes the delivery point and is labelled "Current Location".
        LatLng latLng = marker.getPosition();
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        try {
            moveMap("Current Location");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    /**
     * Finds the map's location button through fixed numeric ids in mMapView, recolours it, and
     * edits its existing LayoutParams. The edit gives zero width and height and moves the
     * alignment rule from top to bottom with 15-pixel margins. Nothing happens if mMapView is null
     * or the lookup finds no view.
     */
    private void setButtonBottom() {
        if (mMapView != null &&
                mMapView.findViewById(Integer.parseInt("1")) != null) {
            View locationButton = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            locationButton.setBackgroundColor(mAct.getResources().getColor(R.color.delivered));
            // re-layout the map's location button at the bottom
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                    locationButton.getLayoutParams();
            rlp.height = 0;
            rlp.width = 0;
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 15, 15, 15);
        }
    }

    /**
     * The root view of the map fragment, set in initUI and read only by setButtonBottom.
     */
    private View mMapView;

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            // Connects again on every start. onConnected then completes any location request that
            // was deferred.
            googleApiClient.connect();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only when connected, so a stop during a failed or pending connection is a
        // no-op.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The flag is cleared before retrying, so each deferred request is served at most once.
        if (locationWanted) {
            locationWanted = false;
            getCurrentLocation();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    //    Here we find nearest mart
    private void setLatLngsData() {
        // Cleared on every call, because moveMap has just cleared the map and the markers are
        // redrawn below.
        latLngs.clear();
        // The outlet of each latLngs entry: an outlet whose coordinates do not parse has none.
        ArrayList<Outlet> latLngOutlets = new ArrayList<>();

        // An outlet whose coordinates do not parse is skipped in both lists, so they stay aligned.
        // For outlets A (valid), B ("abc") and C (valid), both lists hold A and C.
        for (int i = 0; i < outlets.size(); i++) {
            Outlet outlet = outlets.get(i);
            try {
                double outlatitude = Double.parseDouble(outlet.getOutlet_Latitude());
                double outlongitude = Double.parseDouble(outlet.getOutlet_Longitude());
                final LatLng point = new LatLng(outlatitude, outlongitude);
                latLngs.add(point);
                latLngOutlets.add(outlet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A smallestKm of 0.0 means no distance has been seen yet, and a smallestKMPos of -1 means
        // no outlet was chosen.
        double smallestKm = 0.0;
        int smallestKMPos = -1;
        ArrayList<Double> kmArrayList = new ArrayList<>();
        for (int i = 0; i < latLngs.size(); i++) {
            final LatLng point = latLngs.get(i);
            String title = "";
            // Matches a title by comparing the outlet's raw coordinate text with Java's text for
            // the parsed double. "23.25" matches but "23.250" does not, so the fallback below may
            // be needed.
            for (int j = 0; j < outlets.size(); j++) {
                Outlet outlet = outlets.get(j);
                if (outlet.getOutlet_Latitude().equalsIgnoreCase(point.latitude + "") &&
                        outlet.getOutlet_Longitude().equalsIgnoreCase(point.longitude + "")) {
                    title = outlet.getOutlet_name();
                }
            }

            // The positional fallback is used only when no outlet was skipped, since only then
            // does index i in latLngs name outlets.get(i).
            if (title.length() == 0 && outlets.size() > i) {
                if (outlets.size() == latLngs.size()) {
                    title = outlets.get(i).getOutlet_name();
                }
            }
            if (mMap != null) {
                mAct.printLogE("Store Name: ", title);
                mMap.addMarker(new MarkerOptions()
                        .position(point)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
                        .title(title));
            }

            // Distances are computed only when both coordinates are positive. Otherwise
            // kmArrayList stays empty and no outlet is chosen. The condition does not depend on i,
            // so either every point gets a distance or none does, and kmArrayList indexes match
            // latLngs.
            if (latitude > 0 && longitude > 0) {
                double newDistanceKm = mAct.getDistanceFromLatLonInKm(latitude, longitude, point.latitude, point.longitude);

                mAct.printLogE("Store Distance " + (i + 1), newDistanceKm + " KM(S)");

                kmArrayList.add(newDistanceKm);

                // The first distance seeds the minimum, and the loop below lowers it.
                if (smallestKm == 0.0) {
                    smallestKm = newDistanceKm;
                    smallestKMPos = i;
                }
            }
        }

        // Plain minimum search. For [4.2, 1.7, 6.0] the seed is 4.2 at position 0, and the loop
        // ends with 1.7 at position 1.
        for (int i = 0; i < kmArrayList.size(); i++) {
            Double km = kmArrayList.get(i);
            if (smallestKm > km) {
                smallestKm = km;
                smallestKMPos = i;
            }
        }
        mAct.printLogE("smallestKMPos: ", smallestKMPos + "");

        // A route from the nearest outlet to the delivery point is requested only when the map is
        // ready, the device is online and moveIdleCamera is false. moveMap2 clears that flag just
        // before calling here.
        if (smallestKMPos > -1 && latLngs.size() > smallestKMPos) {
            LatLng origin = latLngs.get(smallestKMPos);
            if (mMap != null) {
                // The URL is only logged; getRouteCall receives the two points itself.
                String url = mAct.getRouteUrl(origin, new LatLng(latitude , longitude));
                mAct.printLogE("routes api: ", url);
                if (mAct.isInternetAvailable()) {
                    if (!moveIdleCamera) {

                        new PostController(mAct).getRouteCall(this, origin, new LatLng(latitude , longitude));
                        mAct.printLogE("reout", "reout");
                    } else {
                        mAct.printLogE("reout", "not-reout");
                    }


                }
            }
        }

        // smallestKMPos indexes latLngs, so the outlet comes from latLngOutlets, which lines up
        // with it.
        if (smallestKMPos > -1 && latLngOutlets.size() > smallestKMPos) {
            Outlet outlet = latLngOutlets.get(smallestKMPos);
            // Each call that finds a nearest outlet replaces outletId, saves that outlet in the
            // activity and requests the schedules again.
            outletId = outlet.getOutlet_id();
            mAct.printLogE(" OO ID: ", outlet.getOutlet_id());
            mAct.printLogE(" OO NA: ", outlet.getOutlet_name());
            mAct.saveOutlet(outlet);
            displaySchedule();
        }

        mAct.printLogE("Smallest Route :", smallestKm + "");
    }


    /**
     * Each call sends a new request with this fragment as the callback. handleResponse parses a
     * schedule reply and refills the spinner.
     */
    private void displaySchedule() {
        new PostController(mAct).getSchedules(HomeDeliveryFragment.this);
    }

    /**
     * After handleResponse, index 0 always holds a placeholder with id "0", and any real slots
     * follow it.
     */
    private ArrayList<Schedule> schedules = new ArrayList<>();

    private void setData() {
        ScheduleAdapter adapter = new ScheduleAdapter(mAct, schedules);
        spinner.setAdapter(adapter);
    }


    /**
     * Throws JSONException when "response" or "message" is missing. On success the list becomes
     * the placeholder plus every parsed slot, so three slots give four entries and spinner
     * position 2 is the second slot.
     */
    public final void handleResponse(String res) throws JSONException {
        mAct.printLogE("sch Res: ", res);
        JSONObject resJS = new JSONObject(res);
        boolean response = resJS.getBoolean("response");
        String message = resJS.getString("message");
        // Cleared before parsing. If the schedule array is missing, the exception leaves the
        // method after the placeholder is added, and setData is not called.
        schedules.clear();
        if (response) {
            Schedule schedule = new Schedule();
            schedule.setDel_sch_id("0");
            schedule.setSchedule_name("Select Time");
            schedules.add(schedule);
            JSONArray jsonArray = resJS.getJSONArray("delivery_schedule_list");
            int i;
            Parse parse = new Parse(mAct);
            for (i = 0; i < jsonArray.length(); i++) {
                Schedule schedule1 = parse.getSchedule(jsonArray.getJSONObject(i));
                schedules.add(schedule1);
            }
        } else {
            Schedule schedule = new Schedule();
            schedule.setDel_sch_id("0");
            schedule.setSchedule_name("No Delivery Schedule found");
            schedules.add(schedule);
        }

        setData();
    }

    /**
     * Handles a route reply whose status is "OK", compared case-insensitively. Each leg overwrites
     * distance and deliveryAddress, so with several routes or legs the last leg wins. A leg
     * distance value of 5400 metres gives 5.4 km.
     */
    public final void handleResponseRoutes(String res, LatLng origin, LatLng dest) throws JSONException {
        mAct.printLogE("Routes: ", res);
        JSONObject resJS = new JSONObject(res);
        String status = resJS.getString("status");
        if (status.equalsIgnoreCase("OK")) {
            JSONArray routes = resJS.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                JSONArray legs = route.getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONObject legObject = legs.getJSONObject(j);
                    JSONObject distance = legObject.getJSONObject("distance");
                    int disInt = distance.getInt("value");
                    this.distance = disInt / 1000.0;
                    String end_address = legObject.getString("end_address");
                    this.deliveryAddress = end_address;
                    textViewAddress.setText(end_address);
                }
            }

            mAct.printLogE("Routes distance: ", distance + "");


            // Parsing the route points
            List<List<HashMap<String, String>>> routes2 = new DataParser().parse(resJS);

            PolylineOptions lineOptions = null;

            // Traversing through all the routes
            for (int i = 0; i < routes2.size(); i++) {
                ArrayList<LatLng> points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                // Fetching i-th route
                List<HashMap<String, String>> path = routes2.get(i);
                // The origin and destination are added at the ends so the line touches the outlet
                // and the delivery point exactly.
                points.add(origin);
                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double mlat = Double.parseDouble(point.get("lat"));
                    double mlng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(mlat, mlng);

                    points.add(position);
                }
                points.add(dest);

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(points);
                lineOptions.width(15);
                lineOptions.color(mAct.getResources().getColor(R.color.lightBlue));

                mAct.printLogD("onPostExecute", "onPostExecute lineoptions decoded");

            }

            // Drawing the last parsed route in the Google Map
            if (lineOptions != null) {
                mMap.addPolyline(lineOptions);
            } else {
                mAct.printLogD("onPostExecute", "without Polylines drawn");
            }

            // Charge is distance times CHARGES per kilometre, plus DELIVERYGST percent of that
            // amount. With 5.4 km, CHARGES 10 and DELIVERYGST 18, the base is 54.0 and 9.72 is
            // added, giving "63.720".
            deliveryCharges = 0.0;
            deliveryCharges = distance * mAct.CHARGES;
            deliveryCharges = deliveryCharges +  (deliveryCharges / 100 * mAct.DELIVERYGST);

            String deliveryCharge = "<b>" + mAct.getIndianRupees() + " " + String.format("%.3f", deliveryCharges) +
                    "</b> (" + distance + " kms away)";
            txtDeliveryCharges.setText(Html.fromHtml(deliveryCharge));
            // Uses the road distance with an inclusive limit: 8.0 km allows submit, while 8.01 km
            // hides it and shows the out-of-range text.
            if (distance <= 8) {
                cardViewSubmit.setVisibility(View.VISIBLE);
                txtOutofRange.setVisibility(View.GONE);
            } else {
                cardViewSubmit.setVisibility(View.GONE);
                txtOutofRange.setVisibility(View.VISIBLE);
            }
            // Unlocks onCameraChange once a route reply has been fully applied.
            lockCameraMove = false;
        } else {
            // Any non-OK status is treated as out of range. The search field is cleared, the
            // charge is replaced by "-" and submit is hidden.
            Toast.makeText(mAct, "out of range", Toast.LENGTH_SHORT).show();
            addressEdt.setText("");
            txtDeliveryCharges.setText("-");
            txtOutofRange.setVisibility(View.VISIBLE);
            cardViewSubmit.setVisibility(View.GONE);
        }
    }

    //    Here we make Route in the Maps
    public final void handleResponseRoutes2(String res, LatLng origin, LatLng dest) throws JSONException {
        // Builds the line from each step's start and end points in order, placed between origin
        // and dest. Two steps give four points and an array of six: origin, start 1, end 1, start
        // 2, end 2, dest.
        JSONObject resJS = new JSONObject(res);
        String status = resJS.getString("status");
        if (status.equalsIgnoreCase("OK")) {
            ArrayList<LatLng> polilineLatlngs = new ArrayList<>();
            JSONArray routes = resJS.getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                JSONObject route = routes.getJSONObject(i);
                JSONArray legs = route.getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONObject legObject = legs.getJSONObject(j);
                    JSONArray steps = legObject.getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        JSONObject stepObj = steps.getJSONObject(k);
                        JSONObject start_location = stepObj.getJSONObject("start_location");
                        double mLatss = start_location.getDouble("lat");
                        double mLngss = start_location.getDouble("lng");
                        polilineLatlngs.add(new LatLng(mLatss, mLngss));

                        JSONObject end_location = stepObj.getJSONObject("end_location");
                        double mlat = end_location.getDouble("lat");
                        double mlng = end_location.getDouble("lng");
                        polilineLatlngs.add(new LatLng(mlat, mlng));
                    }
                }
            }

            if (polilineLatlngs.size() > 0) {
                LatLng[] intersections = new LatLng[polilineLatlngs.size() + 2];
                intersections[0] = origin;
                int i = 0;
                for (LatLng ll : polilineLatlngs) {
                    i++;
                    intersections[i] = ll;
                }
                intersections[polilineLatlngs.size() + 1] = dest;

                Polyline mPolyline = mMap.addPolyline(new PolylineOptions()
                        .add(intersections));
                mPolyline.setColor(mAct.getResources().getColor(R.color.colorPrimaryDark));
                mPolyline.setColor(mAct.getResources().getColor(R.color.colorPrimaryDark));
            }

            // The straight-line minimum over all outlets, with 0.0 as the not-yet-set marker.
            // Every outlet's coordinates must parse here, unlike setLatLngsData, which skips bad
            // ones.
            double closeDistance = 0.0;
            for (int i = 0; i < outlets.size(); i++) {
                Outlet outlet = outlets.get(i);
                double outlatitude = Double.parseDouble(outlet.getOutlet_Latitude());
                double outlongitude = Double.parseDouble(outlet.getOutlet_Longitude());


                double outletDistance = mAct.getDistanceFromLatLonInKm(
                        outlatitude,
                        outlongitude,
                        latitude,
                        longitude
                );

                if (closeDistance == 0.0) {
                    closeDistance = outletDistance;
                } else {
                    if (closeDistance > outletDistance) {
                        closeDistance = outletDistance;
                    }
                }
            }

            // A strict limit: exactly 8.0 km counts as out of range. With no outlets closeDistance
            // stays 0.0, and submit is shown.
            if (closeDistance < 8.0) {
                cardViewSubmit.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(mAct, "out of range", Toast.LENGTH_SHORT).show();
                txtDeliveryCharges.setText("-");
                txtOutofRange.setVisibility(View.VISIBLE);
                cardViewSubmit.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(mAct, "out of range", Toast.LENGTH_SHORT).show();
            addressEdt.setText("");
            txtDeliveryCharges.setText("-");
            txtOutofRange.setVisibility(View.VISIBLE);
            cardViewSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Every result overwrites latitude, longitude and mAdd, so moveMap uses the last result's
     * position. smallestDist is the minimum over all result and outlet pairs, so two results and
     * three outlets give six distances. With no results or no outlets smallestDist stays 0.0 and
     * passes the check.
     */
    public final void handleResponseAddress(String res) throws JSONException {
        mAct.hideKeyboard();
        JSONObject resJS = new JSONObject(res);
        String status = resJS.getString("status");
        if (status.equalsIgnoreCase("OK")) {
            JSONArray results = resJS.getJSONArray("results");
            double mLat = 0.0, mLng = 0.0;
            String mAdd = "";
            double smallestDist = 0.0;
            for (int i = 0; i < results.length(); i++) {
                JSONObject results_JSONObject = results.getJSONObject(i);
                JSONObject geometry = results_JSONObject.getJSONObject("geometry");
                JSONObject location = geometry.getJSONObject("location");
                mAdd = results_JSONObject.getString("formatted_address");
                latitude = location.getDouble("lat");
                mLat = location.getDouble("lat");
                longitude = location.getDouble("lng");
                mLng = location.getDouble("lng");

                for (int j = 0; j < outlets.size(); j++) {
                    Outlet outlet = outlets.get(j);
                    double outlatitude = Double.parseDouble(outlet.getOutlet_Latitude());
                    double outlongitude = Double.parseDouble(outlet.getOutlet_Longitude());
                    double dist = mAct.getDistanceFromLatLonInKm(outlatitude, outlongitude, mLat, mLng);

                    if (smallestDist == 0.0) {
                        smallestDist = dist;
                    } else {
                        if (smallestDist > dist) {
                            smallestDist = dist;
                        }
                    }
                    mAct.printLogE("Outlet name: " + outlet.getOutlet_name(), " Distance : " + dist);
                }
            }
            // A strict 8.0 km straight-line limit. Outside it, only a toast appears and the field
            // is cleared, but latitude and longitude already hold the last result.
            if (smallestDist < 8.0) {
                try {
                    moveMap(mAdd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(mAct, "enter address is unreahabled", Toast.LENGTH_SHORT).show();
                addressEdt.setText("");
            }
        } else {
            Toast.makeText(mAct, "enter address is not found", Toast.LENGTH_SHORT).show();
            addressEdt.setText("");
        }
    }

    //MyInfoWindowAdapter is for customising how the info window looks
    private class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * One view inflated per adapter and reused for every marker's window. Each call to
         * getInfoWindow refills the title and snippet before returning it.
         */
        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getLayoutInflater().inflate(R.layout.view_snippet, null);
            myContentsView.setBackgroundColor(mAct.getResources().getColor(R.color.red));
        }

        /**
         * Because getInfoWindow always returns a view, the map uses that whole window, and this
         * method's null is not relied on.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            tvSnippet.setText(marker.getSnippet());
            // The snippet row is hidden when the snippet is null or empty. The outlet markers
            // drawn in setLatLngsData set no snippet.
            if (marker.getSnippet() != null) {

                if (marker.getSnippet().isEmpty()) {
                    tvSnippet.setVisibility(View.GONE);
                } else {
                    tvSnippet.setVisibility(View.VISIBLE);
                }
            } else {
                tvSnippet.setVisibility(View.GONE);
            }
            return myContentsView;
        }
    }

    /**
     * Set when a camera move starts while moveIdleCamera is true. It is cleared by
     * onCameraMoveCanceled or by a successful route reply, and while set onCameraChange ignores
     * camera changes.
     */
    private boolean lockCameraMove = false;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        double mlat = cameraPosition.target.latitude;
        double mlong = cameraPosition.target.longitude;


        // Both coordinates must differ from the stored point, so a move that keeps the same
        // latitude or the same longitude is ignored.
        if (!lockCameraMove) {
            if (latitude != mlat && longitude != mlong) {
                mAct.printLogE("Current Location ", cameraPosition.target.latitude + " " + cameraPosition.target.longitude);
                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;
                if (latitude == 0.0 && longitude == 0.0) {
                    relMapView.setVisibility(View.GONE);
                } else {
                    relMapView.setVisibility(View.VISIBLE);
                }
                try {
                    if (place!=null) {
                        moveMap(place.getName());
                    } else {
                        moveMap("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * True except during the 3500 ms after moveMap or the 2500 ms after moveMap2. While false,
     * camera moves do not lock onCameraChange and setLatLngsData may request a route.
     */
    private boolean moveIdleCamera = true;

    @Override
    public void onCameraMoveStarted(int i) {
        // Moves started by moveMap or moveMap2 happen while this flag is false, so they never set
        // the lock.
        if (moveIdleCamera) {
            lockCameraMove = true;
            mAct.printLogE("Camera Move Started::: ", i + "");
        }
    }

    @Override
    public void onCameraMoveCanceled() {
        // A cancelled move releases the lock so camera changes are handled again.
        lockCameraMove = false;
        mAct.printLogE("Camera Move Ended::: ", "");
    }

    /**
     * Returning true consumes the click, so the map does not recenter by itself; moveMap recenters
     * on the fix at zoom 18 instead.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        // getMyLocation() is null before a fix arrives; the map's own handling is left to it then.
        Location myLocation = mMap.getMyLocation();
        if (myLocation == null) {
            return false;
        }
        mAct.printLogE("onMyLocationClick : ", "" + myLocation.getLatitude() + " :: " + myLocation.getLongitude());
        latitude = myLocation.getLatitude();
        longitude = myLocation.getLongitude();
        if (latitude == 0.0 && longitude == 0.0) {
            relMapView.setVisibility(View.GONE);
        } else {
            relMapView.setVisibility(View.VISIBLE);
        }
        try {
            if (place!=null) {
                moveMap(place.getName());
            } else {
                moveMap("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {
        // Only logs the tapped location dot; the delivery point is unchanged.
        mAct.printLogE("onMyLocationClick : ", "" + location.getLatitude() + " :: " + location.getLongitude());
    }

    /**
     * Same steps as onMyLocationButtonClick without its null check, so getMyLocation must already
     * have a fix when this is called.
     */
    private void gotoCurrentLocation() throws Exception {
        Location myLocation = mMap.getMyLocation();
        mAct.printLogE("onMyLocationClick : ", "" + myLocation.getLatitude() + " :: " + myLocation.getLongitude());
        latitude = myLocation.getLatitude();
        longitude = myLocation.getLongitude();
        if (latitude == 0.0 && longitude == 0.0) {
            relMapView.setVisibility(View.GONE);
        } else {
            relMapView.setVisibility(View.VISIBLE);
        }

        try {
            if (place!=null) {
                moveMap(place.getName());
            } else {
                moveMap("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCameraIdle() {
        mAct.printLogE("II Camera Idle :", "Idle");
        LatLng cl = mMap.getCameraPosition().target;
        mAct.printLogE(" II Center lat long:: ", cl.latitude + " " + cl.longitude);
        // A pan that keeps one coordinate unchanged is skipped. Once moveMap2 recenters on the
        // adopted target, the next idle finds no difference, which ends the cycle.
        if (latitude != cl.latitude && longitude != cl.longitude){
            try {
                latitude = cl.latitude;
                longitude = cl.longitude;
                moveMap2("Current Location");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Differs from moveMap in three ways. It sets no info-window adapter, and it clears
     * moveIdleCamera before setLatLngsData so a route can be requested. It also restores the flag
     * after 2500 ms instead of 3500 ms.
     */
    private void moveMap2(final String address) throws Exception {
        try {
            mMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        textViewAddress.setText(address);
        if (address.equalsIgnoreCase("Current Location")) {
        }
        if (mMap != null) {
            mAct.printLogE("Lat :" + latitude, " Lng :" + longitude);
            LatLng loc = new LatLng(latitude, longitude);
            mAct.printLogE("Lat :" + loc.latitude, " Lng :" + loc.longitude);
            moveIdleCamera = false;
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 18));
            // Runs after the clear and the camera move, so the outlet markers are redrawn and the
            // nearest outlet and route are worked out for the new target.
            setLatLngsData();
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveIdleCamera = true;
                }
            },2500);
        }
    }
}

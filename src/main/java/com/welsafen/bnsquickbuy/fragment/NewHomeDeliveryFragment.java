/*
 * Runs the home-delivery setup screen. The user picks or adds a saved address, a date and a time
 * slot, and the screen works out the nearest outlet and the delivery charge before opening the
 * category screen. On start it loads outlets whose working status is "1" from a cached setting and
 * then requests the address list. Each selected address goes through selectAddress and
 * setLatLngsData, which pick the outlet with the shortest straight-line distance, store it, and
 * request both schedules and a route from it. handleResponseRoutes turns the road distance into
 * the charge and decides whether the submit card shows. The outlet list, chosen address,
 * coordinates, distance and charge are fields shared across these callbacks, so outlets must be
 * loaded before any address is selected.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.ScheduleAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.SelectAddressDialog;
import com.welsafen.bnsquickbuy.util.SelectDateFragment;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.NewAddressActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the UFControl whose initUI, initControl and initData run in that order from
 * onViewCreated, and the click listener for the date, add, select and submit cards.
 */
public class NewHomeDeliveryFragment extends Fragment implements View.OnClickListener, UFControl
{
    private MainActivity mAct;
    private TextView txtAddress, txtOrderDetails, txtTag,txtNearestOutlet, txtInstruction;
    public TextView txtDateTxt;
    private CardView cardViewSelectAddress, cardViewAddAddress, cardViewDate, cardViewSubmit, cardVeiwTime ;
    private CardView cardVeiwOrderDetails;
    private TextView txtOutofRange;
    private Spinner spinner;
    /**
     * Order mode read from the arguments and passed unchanged to the category screen in proceed.
     */
    public int orderModeId = 0;
    /**
     * Starts as the outlet id from the arguments and is replaced by the nearest outlet's id each
     * time setLatLngsData finds one; proceed forwards the current value.
     */
    public String outletId = "";
    /**
     * Delivery coordinates, seeded from the arguments and overwritten by each selected address
     * whose coordinates parse; outlet distances are computed only while both are above zero.
     */
    private double longitude = 0.0;
    private  double latitude = 0.0;
    /**
     * Road distance in km from the last route reply; proceed also saves it as the delivery
     * distance.
     */
    private double distance=0.0;
    /**
     * Charge including GST, worked out in handleResponseRoutes and formatted to three decimals
     * when the order proceeds.
     */
    private double deliveryCharges=0.0;
    private ImageView imageViewIcon;

    /**
     * Spinner entries: once a reply is parsed, index 0 is always a placeholder with id "0", so
     * real schedules start at index 1.
     */
    private ArrayList<Schedule> schedules = new ArrayList<>();
    private ArrayList<Outlet> outlets = new ArrayList<>();
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Address currently shown; proceed builds the delivery address text from it.
     */
    private Address sAddress = null;
    /**
     * Coordinates of the outlets whose latitude and longitude parse, kept in outlet order and
     * rebuilt on every address selection.
     */
    private ArrayList<LatLng> latLngs = new ArrayList<>();
    /**
     * Nearest outlet chosen in setLatLngsData; its name is shown once a route reply is priced.
     */
    private Outlet sOutlet = null;
    /**
     * Set after NewAddressActivity returns OK, so the next address list selects its first entry
     * and then clears the flag.
     */
    private boolean newAddFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_nhd, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because initControl and initData use the views it looks up.
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View view)
    {
        txtDateTxt=view.findViewById(R.id.txtDateTxt);
        cardViewDate=view.findViewById(R.id.cardViewDate);
        spinner=view.findViewById(R.id.spinner);
        cardViewAddAddress=view.findViewById(R.id.cardViewAddAddress);
        cardViewSelectAddress=view.findViewById(R.id.cardViewSelectAddress);
        txtTag=view.findViewById(R.id.txtTag);
        txtAddress=view.findViewById(R.id.txtAddress);
        txtOrderDetails=view.findViewById(R.id.txtOrderDetails);
        cardViewSubmit=view.findViewById(R.id.cardViewSubmit);
        txtOutofRange=view.findViewById(R.id.txtOutofRange);
        cardVeiwTime=view.findViewById(R.id.cardVeiwTime);
        cardVeiwOrderDetails=view.findViewById(R.id.cardVeiwOrderDetails);
        imageViewIcon=view.findViewById(R.id.imageViewIcon);
        txtNearestOutlet=view.findViewById(R.id.txtNearestOutlet);
        txtInstruction=view.findViewById(R.id.txtInstruction);
    }

    @Override
    public void initControl()
    {
        cardViewDate.setOnClickListener(this);
        cardViewAddAddress.setOnClickListener(this);
        cardViewSelectAddress.setOnClickListener(this);
        cardViewSubmit.setOnClickListener(this);
    }

    @Override
    public void initData()
    {
        mAct = (MainActivity) getActivity();
        mAct.navPos=22;

        if(mAct!=null)
        {
            // The date starts as the activity's current-date string, and checkProceed compares
            // against that same string to spot a future-dated order.
            txtDateTxt.setText(mAct.getCurrentDate());
            // The watcher is added after the initial setText, so the first date does not request
            // schedules; every later change to the date text does.
            txtDateTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    String sDATE = charSequence.toString();

                    mAct.printLogE("date: ",sDATE);
                    displaySchedule();
                }

                @Override
                public void afterTextChanged(Editable editable)
                {

                }
            });
        }

        // The fragment must be created with arguments, because the bundle is read without a null
        // check.
        Bundle bundle = getArguments();
        orderModeId = bundle.getInt("order_mode_id");
        outletId = bundle.getString("outlet_id");
        latitude = bundle.getDouble("delivery_latitude");
        longitude = bundle.getDouble("delivery_longitude");
        mAct.printLogE("HDD latitude: ",""+latitude);
        mAct.printLogE("HDD longitude: ",""+longitude);

        // Outlets are loaded before the address list is requested, because selecting an address
        // measures distances against them; a JSON error stops loading and is only printed.
        try {
            setOutletData();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        getAddressList();


    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the activity's bottom bar while this screen is showing.
        if (mAct.bottomView != null)
            mAct.bottomView.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v)
    {
        if(v==cardViewDate)
        {
            // The picker is given the date TextView itself; any change to that view's text fires
            // the watcher set in initData.
            SelectDateFragment newFragment = new SelectDateFragment(txtDateTxt);
            newFragment.show(getFragmentManager(), "Select Date");
        } else if (v==cardViewAddAddress)
        {
            addNewAddress();
        } else if (v==cardViewSelectAddress)
        {
            showAddressDialog();
        } else if (v==cardViewSubmit)
        {
            checkProceed();
        }

    }


    /**
     * Passes null to saveUpdateAddress before starting NewAddressActivity, whereas updateAddress
     * passes the chosen address. Both use request code 909, the code onActivityResult here reacts
     * to.
     */
    private void addNewAddress()
    {
        mAct.saveUpdateAddress(null);
        mAct.startActivityForResult(new Intent(mAct, NewAddressActivity.class),909);
    }

    /**
     * When there are saved addresses, opens a picker whose three callbacks select, delete or edit
     * an address; with none, it goes straight to adding one and shows a toast.
     */
    private void showAddressDialog()
    {
        if(addresses.size()>0)
        {
            new SelectAddressDialog(mAct).setCommonActivity(mAct).setListView(addresses).setListSelect(new SelectAddressDialog.OnListSelect() {
                @Override
                public void onListSelect(SelectAddressDialog selectAddressDialog, Address address)
                {
                    selectAddressDialog.dismiss();
                    selectAddress(address);
                }

                @Override
                public void onRemoveSelect(Address address)
                {
                    removeAddress(address);
                }

                @Override
                public void onUpdateSelect(Address address)
                {
                    updateAddress(address);

                }
            }).show();
        } else
        {
            addNewAddress();
            Toast.makeText(mAct, "No Address Found", Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Fills outlets from the JSON cached under the "BNSKEYoutlets" setting, keeping only entries
     * whose working status is "1". An empty setting or a false response flag leaves the list as it
     * was.
     */
    private void setOutletData() throws JSONException
    {
        String oo_list = mAct.getSetting("BNSKEYoutlets", "");

        if (oo_list.length() > 0)
        {
            JSONObject jsonObject = new JSONObject(oo_list);
            if (jsonObject.getBoolean("response"))
            {
                outlets.clear();
                JSONArray outletArray = jsonObject.getJSONArray("all_record");
                Parse parse = new Parse(mAct);
                for (int k = 0; k < outletArray.length(); k++)
                {
                    JSONObject obj = outletArray.getJSONObject(k);
                    Outlet outlet = parse.getOutlet(obj);
                    if (outlet.getOutlet_working_status().equalsIgnoreCase("1")) {
                        outlets.add(outlet);

                    }
                }

            }
        }
    }

    private  void displaySchedule()
    {
        new PostController(mAct).getSchedules(this);
    }

    /**
     * Rebuilds the schedule spinner from a reply. A missing "response" or "message" key throws
     * before anything is cleared. On a false response the list holds only the "No Delivery
     * Schedule found" placeholder, which proceed refuses because it sits at index 0.
     */
    public final void handleResponse (String response) throws JSONException
    {
        mAct.printLogE("sch Res: ",response);
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        schedules.clear();
        // getString throws when the "instruction" key is absent, and that exception is what hides
        // the instruction view.
        try{
            String instruction = jsonObject.getString("instruction");
            txtInstruction.setText(instruction);
            txtInstruction.setVisibility(View.VISIBLE);
        }catch (JSONException e)
        {
            txtInstruction.setVisibility(View.GONE);
            e.printStackTrace();
        }


        if(status)
        {
            // The placeholder keeps index 0 for "nothing chosen"; proceed rejects position 0.
            Schedule reset = new Schedule();
            reset.setDel_sch_id("0");
            reset.setSchedule_name("Select Time");
            schedules.add(reset);


            JSONArray scheduleArray = jsonObject.getJSONArray("delivery_schedule_list");
            Parse parse = new Parse(mAct);
            for(int k=0;k<scheduleArray.length();k++)
            {
                JSONObject obj = scheduleArray.getJSONObject(k);
                Schedule schedule = parse.getSchedule(obj);
                schedules.add(schedule);
            }

        } else
        {
            Schedule reset = new Schedule();
            reset.setDel_sch_id("0");
            reset.setSchedule_name("No Delivery Schedule found");
            schedules.add(reset);
        }

        setData();
    }

    /**
     * A new adapter is built on every reply, so the spinner always mirrors the current schedules
     * list.
     */
    private void setData()
    {
        ScheduleAdapter sAdapter = new ScheduleAdapter(mAct,schedules);
        spinner.setAdapter(sAdapter);
        // Only when at least one real schedule follows the placeholder. The selection is posted to
        // run on the UI thread after the current work, so the first real slot is preselected once
        // the new adapter is in place.
        if(schedules.size()>1)
        {
            spinner.post(new Runnable() {
                @Override
                public void run() {
                    spinner.setSelection(1);
                }
            });
        }
    }

    private void getAddressList()
    {
        new PostController(mAct).getAddressList(this);
    }

    /**
     * Picks an address to select. It first looks for one whose coordinates equal the activity's
     * LastLAT/LastLNG, then for one matching the saved additional info's delivery coordinates, and
     * otherwise takes index 0. After a 909 OK result it always takes index 0. When several
     * addresses match, the last one wins. Example: with three addresses where only the second
     * matches LastLAT/LastLNG, cSelect becomes 1.
     */
    public void handleResponseAddressList(String response) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(response);

        boolean status = jsonObject.getBoolean("response");
        addresses.clear();

        if(status)
        {

            JSONArray addressArray = jsonObject.getJSONArray("address_list");
            Parse parse = new Parse(mAct);
            for(int k=0;k<addressArray.length();k++)
            {
                JSONObject obj = addressArray.getJSONObject(k);
                Address address = parse.getAddress(obj);
                addresses.add(address);
            }

            // -3 only means "not found"; any value below zero triggers the fallback search.
            int cSelect = -3;
            for(int i=0;i<addresses.size();i++)
            {
                Address address = addresses.get(i);
                if(mAct.LastLAT.equalsIgnoreCase(address.getLatitude()) && mAct.LastLNG.equalsIgnoreCase(address.getLongitude()))
                {
                    cSelect = i;
                }
                mAct.printLogE("Address "+i+" >> ",address.getAddress());


                }

                if(cSelect<=-1)
                {
                    // cSelect is reset to 0 first, so index 0 is the default when nothing matches.
                    AdditionalInfo info = mAct.getAdditionalInfo();
                    cSelect = 0;
                    // The doubles become text by concatenation, so they match only when an address
                    // stores exactly that text: for example "22.5" matches, but "22.50" does not.
                    String lat =""+ info.getDelivery_latitude();
                    String lng =""+ info.getDelivery_longitude();
                    for(int i=0;i<addresses.size();i++)
                    {
                        Address address = addresses.get(i);
                        if(lat.equalsIgnoreCase(address.getLatitude()) && lng.equalsIgnoreCase(address.getLongitude()))
                        {
                            cSelect = i;
                        }
                        mAct.printLogE("Address "+i+" >> ",address.getAddress());

                    }


                }

                if(newAddFlag)
                {
                    cSelect = 0;
                    newAddFlag = false;
                }

            // After the fallback cSelect is at least 0, so this holds whenever the list is
            // non-empty; a true response with an empty list selects nothing.
            if(addresses.size()>cSelect)
            {
                selectAddress(addresses.get(cSelect));
                showOptions(true);
            }

        } else
        {
            // A false response shows placeholder labels and opens the add-address screen right
            // away.
            txtTag.setText("No Address Available");
            txtAddress.setText("Add Address");
            addNewAddress();
        }
        // On a false response the date, time, details and submit cards are hidden; on success they
        // stay shown, although a later route reply can still hide submit.
        showOptions(status);
    }

    /**
     * Records the address and takes its coordinates when they parse; otherwise the previous
     * latitude and longitude stay in use. It then sets the labels and an icon chosen by tag
     * ("Home", "Office", or a pin for anything else, ignoring case) and re-picks the nearest
     * outlet through setLatLngsData.
     */
    private void selectAddress(Address address)
    {
        sAddress = address;
        try{
            latitude = Double.parseDouble(sAddress.getLatitude());
            longitude = Double.parseDouble(sAddress.getLongitude());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        txtTag.setText(address.getAddress_tag());
        txtAddress.setText(address.getAddress()+", "+address.getAddress_location());
        if(address.getAddress_tag().equalsIgnoreCase("Home"))
        {
            imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.athouse));
        } else if(address.getAddress_tag().equalsIgnoreCase("Office"))
        {
            imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.atoffice));
        }else{

            imageViewIcon.setImageDrawable(getResources().getDrawable(R.drawable.atpin));
        }

       setLatLngsData();

    }

    /**
     * Deletion is requested only with a connection, identified by the address's getOo_cll_id
     * value; the reply is handled in handleResponseRemoved.
     */
    private void removeAddress(Address dAddress)
    {
        mAct.printLogE("Address RemoveTag : ",dAddress.getAddress_tag());
        mAct.printLogE("Address Remove : ",dAddress.getAddress());
        mAct.printLogE("Address Re OOCCID: ",dAddress.getOo_cll_id());

        if(mAct.isInternetAvailable())
        {
            new PostController(mAct).removeAddress(this,dAddress.getOo_cll_id());
        }else {
            Toast.makeText(mAct,"No Internet Connection.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Stores the chosen address on the activity before opening NewAddressActivity under the same
     * code 909 used for adding.
     */
    private void updateAddress(Address dAddress)
    {

        mAct.printLogE("Address UTag : ",dAddress.getAddress_tag());
        mAct.printLogE("Address U : ",dAddress.getAddress());
        mAct.printLogE("Address U OOCCID: ",dAddress.getOo_cll_id());

        mAct.saveUpdateAddress(dAddress);

        mAct.startActivityForResult(new Intent(mAct, NewAddressActivity.class),909);

    }

    /**
     * On success the list is reloaded, so the removed address disappears and another is selected;
     * the server's message is shown either way.
     */
    public final void handleResponseRemoved(String response,String ooCllId) throws JSONException
    {
        JSONObject jsonObject = new JSONObject(response);

        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");

        if(status)
        {
            getAddressList();
        }
        Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
    }

    private void getShortestOutlet()
    {
        latLngs.clear();
        for(int i=0;i<outlets.size();i++)
        {
            Outlet outlet = outlets.get(i);
            try{
                double lat = Double.parseDouble(outlet.getOutlet_Latitude());
                double lng = Double.parseDouble(outlet.getOutlet_Longitude());
                LatLng latLng = new LatLng(lat,lng);
                latLngs.add(latLng);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        ArrayList<Double> distances = new ArrayList<>();
        for(int i=0;i<latLngs.size();i++)
        {
            LatLng latLng = latLngs.get(i);
            double distance = 0.0;


        }
    }

    /**
     * Chooses the outlet nearest the delivery point by straight-line km, makes it current
     * (outletId, the activity's saved outlet, sOutlet), and requests schedules and a route from
     * it. latLngs and latLngOutlets grow together, so a position in one names the same outlet in
     * the other.
     */
    private void setLatLngsData()
    {
        latLngs.clear();
        // The outlet of each latLngs entry: an outlet whose coordinates do not parse has none.
        ArrayList<Outlet> latLngOutlets = new ArrayList<>();
        for(int i=0;i<outlets.size();i++)
        {
            Outlet outlet = outlets.get(i);
            try{
                double lat = Double.parseDouble(outlet.getOutlet_Latitude());
                double lng = Double.parseDouble(outlet.getOutlet_Longitude());
                LatLng latLng = new LatLng(lat,lng);
                latLngs.add(latLng);
                latLngOutlets.add(outlet);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // A distance is added only when both delivery coordinates are above zero, which does not
        // depend on i. So kms is either empty or aligned one-to-one with latLngs. With zero
        // coordinates no outlet is chosen, and no schedule or route request is made.
        ArrayList<Double> kms = new ArrayList<>();
        double smallestKM = 0.0;
        int smallestKMPos = -1;
        for(int i=0;i<latLngs.size();i++)
        {
            LatLng latLng = latLngs.get(i);

            String name = "";
            for (int k=0;k<outlets.size();k++)
            {
                Outlet outlet = outlets.get(k);
                if(outlet.getOutlet_Latitude().equalsIgnoreCase(latLng.latitude+"") && outlet.getOutlet_Longitude().equalsIgnoreCase(latLng.longitude+""))
                {
                    name = outlet.getOutlet_name();
                }
            }
            if(name.length()==0)
            {
                if(outlets.size()>i && outlets.size()==latLngs.size())
                {
                    name = outlets.get(i).getOutlet_name();
                }
            }

            double dis = 0.0;
            if(latitude>0.0 && longitude>0.0)
            {
                dis = mAct.getDistanceFromLatLonInKm(latitude, longitude,latLng.latitude,latLng.longitude);
                mAct.printLogE("Store Distance "+(i+1),dis+" KM(S)");
                kms.add(dis);

                // The first distance seeds the minimum, and the loop below looks for smaller ones.
                // Example: for 3.2, 1.5 and 4.0 the seed is 3.2 at position 0, replaced by 1.5 at
                // position 1, while 4.0 is not smaller. Because the comparison is strict, a tie
                // keeps the earlier outlet.
                if (smallestKM == 0.0)
                {
                    smallestKM = dis;
                    smallestKMPos = i;
                }
            }

        }

        for(int i=0;i<kms.size();i++)
        {
            double km = kms.get(i);
            if(smallestKM>km)
            {
                smallestKM=km;
                smallestKMPos = i;
            }
        }
        mAct.printLogE("smallestKMPos: ",smallestKMPos+"");

        if(smallestKMPos>-1 && latLngOutlets.size()>smallestKMPos)
        {
            Outlet capturedOutlet = latLngOutlets.get(smallestKMPos);
            outletId = capturedOutlet.getOutlet_id();
            mAct.printLogE(" OO ID: ",capturedOutlet.getOutlet_id());
            mAct.printLogE(" OO NA: ",capturedOutlet.getOutlet_name());
            // The outlet is stored on the activity and in sOutlet before the schedule and route
            // requests go out.
            mAct.saveOutlet(capturedOutlet);
            sOutlet = capturedOutlet;
            displaySchedule();
            double lat = Double.parseDouble(capturedOutlet.getOutlet_Latitude());
            double lng = Double.parseDouble(capturedOutlet.getOutlet_Longitude());
            LatLng sourcelatLng = new LatLng(lat,lng);
            LatLng deslatLng = new LatLng(latitude,longitude);

            String routeUrl = mAct.getRouteUrl(sourcelatLng,deslatLng);
            mAct.printLogE("routes api: ",routeUrl);
            // Without a connection no route is requested, so the charge and range shown from the
            // previous selection stay on screen.
            if(mAct.isInternetAvailable())
                new PostController(mAct).getRouteCall(this,sourcelatLng,deslatLng);

        }

        mAct.printLogE("Smallest Route :",smallestKM+"");
    }

    /**
     * Reads the road distance from a directions-style reply: a status of "OK", then routes, legs
     * and distance.value in metres. It prices the delivery with GST, shows it with the outlet
     * name, and shows or hides submit by MAXDISTANCE. Any other status shows "out of range" and
     * "-" and hides submit, while distance and deliveryCharges keep their previous values.
     */
    public final void handleResponseRoutes(String response, LatLng sourceLatLng, LatLng destinationLatLng) throws JSONException
    {
        mAct.printLogE("Routes: ",response);
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.getString("status");

        if(status.equalsIgnoreCase("OK"))
        {
            JSONArray resultArray = jsonObject.getJSONArray("routes");

            for (int i=0;i<resultArray.length();i++)
            {
                JSONObject obj = resultArray.getJSONObject(i);

                JSONArray legs =obj.getJSONArray("legs");
                for(int k=0;k<legs.length();k++)
                {
                    JSONObject leg = legs.getJSONObject(k);
                    JSONObject legDistance = leg.getJSONObject("distance");
                    // Each leg overwrites distance, so with several routes or legs the last leg of
                    // the last route is used. Example: a value of 5300 metres gives 5.3 km, and
                    // dividing by 1000.0 keeps the fraction.
                    distance = legDistance.getInt("value") / 1000.0;

                }


            }

            mAct.printLogE("Routes distance: ",""+distance);
            mAct.setDefaultVal();


            // A zero flat charge means pure per-km pricing. Example: distance 4.0, CHARGES 10 and
            // DELIVERYGST 18 give 40, plus 40/100*18 = 7.2, so 47.2.
            if(mAct.FLATCHARGES==0.0)
            {
                deliveryCharges= 0.0;
                deliveryCharges= (distance*mAct.CHARGES);
                deliveryCharges=deliveryCharges+(deliveryCharges/100)*mAct.DELIVERYGST;
                String text = "<b>"+mAct.getIndianRupees()+" "+String.format("%.3f",deliveryCharges)+ "</b>" +" ("+String.format("%.3f",(distance))+" kms away)";
                txtOrderDetails.setText(Html.fromHtml(text));
                txtNearestOutlet.setText(sOutlet.getOutlet_name());

            } else
            {

                // Example: FLATCHARGES 30, FLATDISTANCE 3, CHARGES 10 and distance 5 give 30 +
                // 2*10 = 50, and GST 18 makes 59. Past MAXDISTANCE only the flat charge plus GST
                // is computed, and the range check below hides submit.
                deliveryCharges= mAct.FLATCHARGES;

                // distance beyond the flat range is charged per km, up to the maximum distance
                if(distance>mAct.FLATDISTANCE && distance<=mAct.MAXDISTANCE)
                {
                    double extra = distance-mAct.FLATDISTANCE;
                    deliveryCharges=deliveryCharges+(extra*mAct.CHARGES);
                }
                // GST is a percentage of the charge so far, applied after any per-km extra.
                deliveryCharges=deliveryCharges+(deliveryCharges/100)*mAct.DELIVERYGST;
                String text = "<b>"+mAct.getIndianRupees()+" "+String.format("%.3f",deliveryCharges)+ "</b>" +" ("+String.format("%.3f",(distance))+" kms away)";
                txtOrderDetails.setText(Html.fromHtml(text));
                txtNearestOutlet.setText(sOutlet.getOutlet_name());


            }


            // A distance exactly equal to MAXDISTANCE still allows the order.
            if(distance<=mAct.MAXDISTANCE)
            {

                cardViewSubmit.setVisibility(View.VISIBLE);
                txtOutofRange.setVisibility(View.GONE);
            } else
            {
                cardViewSubmit.setVisibility(View.GONE);
                txtOutofRange.setVisibility(View.VISIBLE);
            }
        } else
        {
            Toast.makeText(mAct, "out of range", Toast.LENGTH_SHORT).show();
            txtOrderDetails.setText("-");
            txtOutofRange.setVisibility(View.VISIBLE);
            cardViewSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * A 909 OK result, from either adding or editing, reloads the addresses; newAddFlag makes that
     * reload select the first entry.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 909 && resultCode== Activity.RESULT_OK)
        {
            newAddFlag =true;
            getAddressList();
        }
    }

    /**
     * The order goes straight through only when the date text equals the current-date string; any
     * other date string asks for confirmation first.
     */
    private final void checkProceed()
    {
        String date = txtDateTxt.getText().toString();
        if(date.equalsIgnoreCase(mAct.getCurrentDate()))
        {
            proceed();
        } else
        {
            showAlert("The order is being placed for future date ("+date+"), are you sure?");
        }
    }//end of check

    /**
     * Requires a real schedule, meaning any spinner position other than the placeholder at 0. It
     * saves the date, time, coordinates, address text, charge to three decimals and distance as
     * AdditionalInfo on the activity, then opens CategoryFragmentEx with the order mode and outlet
     * id. If no address has been selected, building the address text throws, and the caught
     * exception leaves the screen unchanged.
     */
    private final void proceed()
    {
        if(spinner!=null)
        {
            if(spinner.getSelectedItemPosition()==0)
            {
                mAct.showAlert("Kindly select schedule");

            } else
            {

                try{

                    AdditionalInfo additionalInfo = new AdditionalInfo();
                    // The spinner position indexes schedules directly, which works because the
                    // adapter was built from this same list.
                    additionalInfo.setDelivery_time(schedules.get(spinner.getSelectedItemPosition()).getSchedule_name());
                    additionalInfo.setDelivery_date(txtDateTxt.getText().toString());
                    additionalInfo.setDelivery_latitude(latitude);
                    additionalInfo.setDelivery_longitude(longitude);
                    additionalInfo.setDelivery_address(sAddress.getAddress()+", "+sAddress.getAddress_location()+" ("+sAddress.getAddress_tag()+")");
                    additionalInfo.setDelivery_charges(String.format("%.3f",deliveryCharges));
                    additionalInfo.setDelivery_distance(distance+"");
                    mAct.saveAddtionalInfo(additionalInfo);


                    if(mAct!=null)
                    {
                        Fragment fragment = new CategoryFragmentEx();
                        Bundle bundle = new Bundle();
                        bundle.putInt("order_mode_id",orderModeId);
                        bundle.putString("outlet_id",outletId);
                        fragment.setArguments(bundle);
                        mAct.addFragIntoStack(mAct.currentFrag);
                        mAct.currentFrag = mAct.createScreen(4, mAct.SCREENTITLE[1], fragment);
                        mAct.setTitle(mAct.SCREENTITLE[2]);
                        mAct.setFrag(fragment);
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } else
        {
            Toast.makeText(mAct, "No Schedule found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The date, time, details and submit cards are always shown or hidden together.
     */
    private void showOptions(boolean state)
    {
        if(state)
        {
            cardViewDate.setVisibility(View.VISIBLE);
            cardVeiwTime.setVisibility(View.VISIBLE);
            cardVeiwOrderDetails.setVisibility(View.VISIBLE);
            cardViewSubmit.setVisibility(View.VISIBLE);
        } else
        {
            cardViewDate.setVisibility(View.GONE);
            cardVeiwTime.setVisibility(View.GONE);
            cardVeiwOrderDetails.setVisibility(View.GONE);
            cardViewSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation for a future-dated order. The dialog cannot be dismissed by tapping outside; Ok
     * runs proceed, and Cancel only closes it.
     */
    public void showAlert(String msg)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mAct);

        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                proceed();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


}//end of main

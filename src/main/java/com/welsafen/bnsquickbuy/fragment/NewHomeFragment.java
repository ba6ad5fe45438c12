/*
 * Builds the home screen that offers three order modes (home delivery, pick up, on table) from an
 * order-mode list the activity has already cached as JSON under "BNSOrderModeList". onViewCreated
 * binds the views and attaches the click listeners. It then calls initData, which links to the
 * hosting MainActivity, parses the cached list into orderModes and copies the customer's last
 * coordinates onto the activity. A tap first checks orderModes for an active entry with the
 * matching mode id. It then hands off to the activity: permission checks for home delivery and on
 * table, or a new OutletFragment for pick up.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.OrderMode;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFragment extends Fragment implements UFControl, View.OnClickListener{

    private MainActivity mAct;

    //UI Controls
    private ImageView imgBtn1, imgBtn2, imgBtn3;
    private LinearLayout linear1, linear2, linear3;
    /**
     * Filled only by getResponse; it stays empty if parsing fails, and then every button shows its
     * not-available toast.
     */
    private ArrayList<OrderMode> orderModes = new ArrayList<>();

    private TextView msgTxt;
    private ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initUI must run first because both initControl and getResponse use the views it looks
        // up.
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {

        imgBtn1 = v.findViewById(R.id.imgBtn1);
        imgBtn2 = v.findViewById(R.id.imgBtn2);
        imgBtn3 = v.findViewById(R.id.imgBtn3);
        linear1 = v.findViewById(R.id.linear1);
        linear2 = v.findViewById(R.id.linear2);
        linear3 = v.findViewById(R.id.linear3);
        scrollView = v.findViewById(R.id.scrollView);
        msgTxt = v.findViewById(R.id.msgTxt);
    }

    @Override
    public void initControl() {
        imgBtn1.setOnClickListener(this);
        imgBtn2.setOnClickListener(this);
        imgBtn3.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // mAct is assigned here before any other use; onClick and getResponse depend on this, or
        // on setCommonActivity, having run.
        mAct = (MainActivity) getActivity();
        mAct.setImageViewWH2(imgBtn1);
        mAct.setImageViewWH2(imgBtn2);
        mAct.setImageViewH(imgBtn3);

        mAct.setMarginTop(linear1);
        mAct.setMarginTop(linear2);
        // A stored value that is not a JSON object, or that lacks "response" or "message", makes
        // getResponse throw. It is printed here, leaving the layout's default visibility and an
        // empty mode list.
        try {
            getResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == imgBtn1) {

            //home delivery
            int modeActive = 0;
            // modeActive becomes 1 once any entry with the home-delivery id has active_status 1,
            // and a later inactive duplicate does not reset it: for entries (HDID, status 0) then
            // (HDID, status 1) the result is 1.
            for (int i = 0; i < orderModes.size(); i++) {
                OrderMode orderMode = orderModes.get(i);
                if (orderMode.getOrder_mode_id() == mAct.HDID)
                    if (orderMode.getActive_status() == 1)
                        modeActive = 1;
            }

            if (modeActive != 0) {
                mAct.checkLocationPermissionFromHF();
            } else {
                Toast.makeText(mAct, "Home Delivery facility currenty not available.", Toast.LENGTH_SHORT).show();
            }

        } else if (view == imgBtn2) {

            //pick up
            int modeActive = 0;
            for (int i = 0; i < orderModes.size(); i++) {
                OrderMode orderMode = orderModes.get(i);
                if (orderMode.getOrder_mode_id() == mAct.PUID)
                    if (orderMode.getActive_status() == 1)
                        modeActive = 1;
            }

            if (modeActive != 0) {
                Fragment fragment = new OutletFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("order_mode_id", mAct.PUID);
                // The true flag makes OutletFragment request a fresh outlet list instead of
                // reusing its cached response.
                bundle.putBoolean("BNSKEYoutlets", true);
                fragment.setArguments(bundle);

                // The current screen is pushed before currentFrag is replaced, so the back stack
                // keeps the home screen beneath the outlet list.
                mAct.addFragIntoStack(mAct.currentFrag);
                Screen screen = mAct.createScreen(2, mAct.SCREENTITLE[0], fragment);
                mAct.currentFrag = screen;
                mAct.setTitle(mAct.SCREENTITLE[0]);
                mAct.setFrag(fragment);

                // Records pick up as the chosen order mode once the outlet screen has been shown.
                mAct.setSettingOrderMode(mAct.PUID);
            }
            else {
                Toast.makeText(mAct, "Pick up facility currenty not available.", Toast.LENGTH_SHORT).show();
            }

        } else if (view == imgBtn3) {

            //on table
            int modeActive = 0;
            for (int i = 0; i < orderModes.size(); i++) {
                OrderMode orderMode = orderModes.get(i);
                if (orderMode.getOrder_mode_id() == mAct.OTID)
                    if (orderMode.getActive_status() == 1)
                        modeActive = 1;
            }

            if (modeActive != 0) {
                mAct.checkPermission();
            }
            else {
                Toast.makeText(mAct, "On Table facility currenty not available.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    public void setCommonActivity(MainActivity mAct){
        this.mAct = mAct;
    }
    /**
     * Reads the cached response. A true "response" replaces orderModes with the parsed
     * "all_record" entries and shows the scroll view; false shows the server's "message" in its
     * place.
     */
    private void getResponse() throws JSONException {
        //getting stored response
        String res = mAct.getSetting("BNSOrderModeList", "");

        JSONObject jsonObject = new JSONObject(res);
        boolean response = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");

        if (response) {
            orderModes.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("all_record");
            Parse parse = new Parse(mAct);
            try {

                // Kept in its own try so that a missing or malformed "last_customer_latlng" only
                // leaves LastLAT and LastLNG unchanged, while the order modes are still parsed.
                JSONObject lastLatLng = jsonObject.getJSONObject("last_customer_latlng");
                mAct.LastLAT = lastLatLng.getString("latitude");
                mAct.LastLNG = lastLatLng.getString("longitude");

            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                OrderMode orderMode = parse.getOrderMode(jsonArray.getJSONObject(i));
                orderModes.add(orderMode);
            }

            scrollView.setVisibility(View.VISIBLE);
            msgTxt.setVisibility(View.GONE);

        } else {
            msgTxt.setText(message);
            scrollView.setVisibility(View.GONE);
            msgTxt.setVisibility(View.VISIBLE);
        }
    }

}

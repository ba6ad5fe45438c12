/*
 * Shows the home screen, where the user picks an ordering mode from a list built from the
 * activity's HOMEMENU array. Each pick opens its flow only when that mode is active. Active modes
 * come from a JSON reply cached in the activity's settings under "BNSOrderModeList". Setup runs in
 * onViewCreated as initUI, initControl, then initData, so the views and listeners exist before the
 * data that fills them. The hosting MainActivity holds most of the shared state: navPos, the cart,
 * the outlet, the mode ids and the last customer coordinates.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.HomeAdapter;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.HomeMenu;
import com.welsafen.bnsquickbuy.model.OrderMode;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements UFControl, View.OnClickListener {

    //displays
    private ListView list;
    private RelativeLayout bottomView;
    private TextView txtDetails;
    private Button btnVC;

    //objects
    private MainActivity mAct;
    private ArrayList<HomeMenu> menus = new ArrayList<>();
    /**
     * Filled only by getResponse and read by getAction; while it is empty, every list choice shows
     * its "not available" toast.
     */
    private ArrayList<OrderMode> orderModes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {
        list = v.findViewById(R.id.list);
        bottomView = v.findViewById(R.id.bottomView);
        txtDetails = v.findViewById(R.id.txtDetails);
        btnVC = v.findViewById(R.id.btnVC);

    }

    @Override
    public void initControl() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                getAction(i);
            }
        });

        btnVC.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // mAct must be set before setMenu and getResponse, since both read from the activity.
        mAct = (MainActivity) getActivity();
        mAct.navPos = 0;

        setMenu();
        try {
            getResponse();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAct != null) {
            mAct.navPos = 0;
        }

        // Posts to the main thread so the activity refreshes its bottom bar one second after this
        // fragment resumes.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAct.getBottomView();
            }
        }, 1000);
    }

    /**
     * Sums rate times quantity over the cart, parsing each rate string as a double. For example,
     * rates "10.50" with quantity 2 and "5" with quantity 1 give 26.0, shown as the rupee prefix
     * plus "26.00", followed by " | " and the outlet name when an outlet is set.
     */
    private void getBottomView() {

        //set product details
        CartProduct cartProduct = mAct.getCartProduct();
        Double rate;
        Double total = 0.0;
        for (int i = 0; i < cartProduct.getProducts().size(); i++) {
            Product3 product = cartProduct.getProducts().get(i);
            rate = Double.parseDouble(product.getSales_prod_rate());
            total = total + rate * product.getQuantity();
        }
        // A total of zero, as with an empty cart, hides the bar instead of showing an amount of
        // 0.00.
        if (total > 0) {
            String details = mAct.getIndianRupees() + " " + String.format("%.2f", total);

            Outlet outlet = mAct.getOutlet();
            if (outlet != null) {
                details += " | " + outlet.getOutlet_name();
            }
            txtDetails.setText(details);
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    //--------------
    //action method
    //--------------
    private void setMenu() {
        // Clearing first keeps the list from holding duplicates if initData runs again; each
        // HomeMenu gets a one-based id, while getAction is keyed by the zero-based list position.
        menus.clear();
        for (int i = 0; i < mAct.HOMEMENU.length; i++) {
            menus.add(new HomeMenu(i + 1, mAct.HOMEMENU[i]));
        }
        HomeAdapter adapter = new HomeAdapter(mAct, menus);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
    }

    /**
     * Each case scans every mode and sets the flag when any entry with the matching id has
     * active_status 1, so duplicate entries do no harm. Positions above 2 fall through the switch
     * and do nothing.
     */
    private void getAction(int pos) {

        //order mode id -> On Table = 2, Pick up = 3, Home Delivery = 4
        //pos -> On Table = 0, Pick up = 1, Home Delivery = 2
        switch (pos) {
            case 0: //On Table
                boolean isAvailable = false;
                for (int i = 0; i < orderModes.size(); i++) {
                    OrderMode orderMode = orderModes.get(i);
                    if (orderMode.getOrder_mode_id() == mAct.OTID && orderMode.getActive_status() == 1) {
                        isAvailable = true;
                    }
                }
                if (isAvailable) {
                    // On Table hands off to the activity's permission check rather than opening a
                    // screen here.
                    mAct.checkPermission();
                } else {
                    Toast.makeText(mAct, "On Table facility currenty not available.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1: //Pick up

                isAvailable = false;
                for (int i = 0; i < orderModes.size(); i++) {
                    OrderMode orderMode = orderModes.get(i);
                    if (orderMode.getOrder_mode_id() == mAct.PUID && orderMode.getActive_status() == 1) {
                        isAvailable = true;
                    }
                }
                if (isAvailable) {
                    Fragment fragment = new OutletFragment();
                    Bundle bundle = new Bundle();
                    // The mode id here must match the availability check above and
                    // setSettingOrderMode below.
                    bundle.putInt("order_mode_id", mAct.PUID);
                    bundle.putBoolean("BNSKEYoutlets", true);

                    fragment.setArguments(bundle);
                    // The screen now showing is pushed onto the activity's stack before it is
                    // replaced, so back navigation can return to it.
                    mAct.addFragIntoStack(mAct.currentFrag);
                    mAct.currentFrag = mAct.createScreen(2, mAct.SCREENTITLE[0], fragment);
                    mAct.setTitle(mAct.SCREENTITLE[0]);
                    mAct.setFrag(fragment);
                    mAct.setSettingOrderMode(mAct.PUID);
                } else {
                    Toast.makeText(mAct, "Pick up facility currenty not available.", Toast.LENGTH_SHORT).show();
                }
                break;

            case 2: //Home Delivery
                mAct.printLogE("NHG: ", "NHG 1");
                isAvailable = false;
                for (int i = 0; i < orderModes.size(); i++) {
                    OrderMode orderMode = orderModes.get(i);
                    if (orderMode.getOrder_mode_id() == mAct.HDID && orderMode.getActive_status() == 1) {
                        isAvailable = true;
                    }
                }
                if (isAvailable) {
                    // Home Delivery goes through the activity's location-permission check, which
                    // is called from here.
                    mAct.checkLocationPermissionFromHF();
                } else {
                    Toast.makeText(mAct, "Home Delivery facility currenty not available.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Lets a caller attach the activity early; initData still replaces it with getActivity().
     */
    public void setCommonActivity(MainActivity mainActivity) {
        mAct = mainActivity;
    }

    //----------------
    //getResponse
    //----------------
    private void getResponse() throws JSONException {

        // If the stored text is not valid JSON, or "response" or "message" is missing, a
        // JSONException reaches initData, which logs it and leaves orderModes as it was.
        String response = mAct.getSetting("BNSOrderModeList", "");
        JSONObject object = new JSONObject(response);
        boolean flag = object.getBoolean("response");
        object.getString("message");


        // When "response" is false, orderModes is neither cleared nor refilled.
        if (flag) {
            orderModes.clear();
            JSONArray array = object.getJSONArray("all_record");
            Parse p = new Parse(mAct);

            // This lookup has its own try, so a reply without "last_customer_latlng" still gets
            // its order modes parsed below.
            try {
                JSONObject objLatLng = object.getJSONObject("last_customer_latlng");
                mAct.LastLAT = objLatLng.getString("latitude");
                mAct.LastLNG = objLatLng.getString("longitude");
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < array.length(); i++) {
                OrderMode orderMode = p.getOrderMode(array.getJSONObject(i));
                orderModes.add(orderMode);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the bottom bar's button is handled here; it opens the cart through the activity.
        if (v == btnVC) {
            mAct.gotoCart();
        }
    }
}

/*
 * Shows the outlets for an order mode passed in the fragment arguments and opens the next ordering
 * screen when a working outlet is tapped. initData reads the mode id and either requests the list
 * through PostController or replays the response cached under "BNSKEYoutlets". handleResponse
 * parses that text into outlets, caches successful replies under the same key, fills the list view
 * through StoreAdapter and asks the activity for a header row. The item listener maps the tapped
 * row back to an outlet. For pick up or home delivery it pushes the current screen, shows the new
 * fragment and saves the outlet on the activity.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.StoreAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutletFragment extends Fragment implements UFControl {
    private MainActivity mAct;

    //title,listview
    private TextView txtTitle;
    private ListView listView;

    //array list
    private ArrayList<Outlet> outlets = new ArrayList<>();

    /**
     * Copied from the "order_mode_id" argument; the item listener compares it with the activity's
     * PUID and HDID to pick the next screen.
     */
    public int orderModeId = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_listview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {
        txtTitle = v.findViewById(R.id.txtTitle);
        listView = v.findViewById(R.id.listView);
    }

    @Override
    public void initControl() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mAct != null) {
                    // Row 0 is the header that handleResponse asks the activity to add, so list
                    // positions run one ahead of outlet indexes: tapping row 3 selects
                    // outlets.get(2). The size check below ignores rows past the last outlet.
                    int position = i-1;
                    if (position < outlets.size()) {
                        Outlet outlet = outlets.get(position);
                        // The working status is compared as the text "1", ignoring case; any other
                        // value shows the not-working alert instead of navigating.
                        if (outlet.getOutlet_working_status().equalsIgnoreCase("1")) {
                            Fragment fragment = null;
                            String title = mAct.SCREENTITLE[1];
                            int menu = 3;
                            if (orderModeId == mAct.PUID) {
                                fragment = new PickupFragment();
                                title = mAct.SCREENTITLE[1];
                            } else if (orderModeId == mAct.HDID) {
                                fragment = new HomeDeliveryFragment();
                                title = mAct.HOMEMENU[2];
                                menu = 6;
                            }
                            // For an order mode other than pick up or home delivery no fragment is
                            // chosen, and the tap does nothing.
                            if (fragment != null) {
                                //creating bundle
                                Bundle bundle = new Bundle();
                                bundle.putInt("order_mode_id", orderModeId);
                                bundle.putString("outlet_id", outlet.getOutlet_id());
                                // Double.parseDouble throws if LastLAT or LastLNG is null or not
                                // numeric, so these coordinates must already be set on the
                                // activity, as NewHomeFragment does from the cached order-mode
                                // list.
                                bundle.putDouble("delivery_latitude", Double.parseDouble(mAct.LastLAT));
                                bundle.putDouble("delivery_longitude", Double.parseDouble(mAct.LastLNG));
                                fragment.setArguments(bundle);

                                // The current screen is pushed before currentFrag is replaced, so
                                // back navigation returns to this outlet list.
                                mAct.addFragIntoStack(mAct.currentFrag);
                                Screen screen = mAct.createScreen(menu, title, fragment);
                                mAct.currentFrag = screen;
                                mAct.setTitle(title);
                                mAct.setFrag(fragment);
                                mAct.saveOutlet(outlet);
                                mAct.getCartProducts();
                            }
                        } else {
                            mAct.showAlert(mAct.getResources().getString(R.string.outlet_not_working));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {

        mAct = (MainActivity) getActivity();
        mAct.navPos = 20;

        // Arguments are required, because getInt is called on the bundle directly; the fragment
        // must be created with setArguments, as NewHomeFragment does.
        Bundle bundle = getArguments();
        orderModeId = bundle.getInt("order_mode_id");

        // A true flag forces a server request. Otherwise the outlet response cached under the same
        // key is reused, and the server is asked only when nothing usable is cached.
        if (bundle.getBoolean("BNSKEYoutlets")) {
            setData2();
        } else {
            //stored outlet response
            String store_res = mAct.getSetting("BNSKEYoutlets", "");
            if (store_res.length() > 0) {
                try {
                    // Cached text that cannot be parsed falls back to a server request instead of
                    // leaving the list empty.
                    handleResponse(store_res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    setData2();
                }
            } else {
                setData2();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAct is assigned in initData, which runs from onViewCreated; the check skips the
        // bottom-view refresh if it has not been set.
        if (mAct != null)
            mAct.getBottomView();
    }

    //checking outlet, if already saved
    private void checkSaveOutlet() {
        mAct.getOutlet();
    }

    //requesting outlet list from server
    private void setData2() {
        new PostController(mAct).getOutletListPU(this);
    }

    //adding outlet list to listview
    public final void handleResponse(final String response) throws JSONException {
        mAct.printLogE("store outlet RES: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res_status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        if (res_status) {
            // Only successful responses are cached, so the cached branch of initData replays a
            // reply whose "response" was true.
            mAct.setSetting("BNSKEYoutlets", response);
            outlets.clear();
            JSONArray jsonArray = jsonObject.getJSONArray("all_record");
            Parse parse = new Parse(mAct);

            for(int i = 0; i < jsonArray.length(); i++){
                Outlet outlet = parse.getOutlet(jsonArray.getJSONObject(i));
                outlets.add(outlet);
            }

            StoreAdapter adapter = new StoreAdapter(mAct, outlets);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            mAct.addHeaderView(orderModeId, listView);
            changeVisibitiy(true);

            // An empty "all_record" still installs the adapter, but then hides the list and shows
            // "No Store Found".
            if (outlets.size() < 1) {
                changeVisibitiy(false);
                txtTitle.setText("No Store Found");
            }
        } else {
            txtTitle.setText(message);
            changeVisibitiy(false);
        }
    }
    //changing visibility of listiew and title
    private void changeVisibitiy(boolean val) {
        if (val) {
            listView.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }
}

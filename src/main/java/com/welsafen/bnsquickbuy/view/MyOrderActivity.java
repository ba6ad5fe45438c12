/*
 * Lists the user's orders and opens the detail screen either for a tapped row or, once the list
 * has loaded, for the order whose id came in the "coo_id" intent extra. initData reads the extras
 * and, when online, hands this activity to PostController.getOrder. handleResponse takes the JSON
 * reply, fills myOrders, binds the adapter and switches between the list and the empty-state text,
 * then calls openCooId. The showRating flag is only passed on to MyOrderDetailActivity.
 */
package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.MyOrderAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.MyOrder;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends CommonActivity implements UIControl {
    private ListView listView;
    private TextView noTxt;
    /**
     * Order id from the "coo_id" extra; when non-empty, the matching order is opened automatically
     * after each response.
     */
    private String cooid = "";
    /**
     * Backs the adapter; list positions from clicks index directly into it, so it must stay in
     * adapter order.
     */
    private ArrayList<MyOrder> myOrders = new ArrayList<>();

    private boolean showRating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before initControl, which attaches the click listener to listView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initUI();
        initControl();
        initData();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void initUI() {
        listView = findViewById(R.id.listView);
        noTxt = findViewById(R.id.noTxt);
    }

    @Override
    public void initControl() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                printLogE("Position: ", "" + position);
                if (isInternetAvailable()) {
                    sendCOOID(position);
                } else
                    Toast.makeText(MyOrderActivity.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        cooid = intent.getStringExtra("coo_id");
        // The flag travels under the constants.RESPONSE key, and sendCOOID forwards it under the
        // same key.
        showRating = getIntent().getBooleanExtra(constants.RESPONSE, false);
        if (isInternetAvailable()) {
            PostController pc = new PostController(this);
            pc.getOrder(this);
        }
    }

    /**
     * Finds the first order whose id equals cooid ignoring case; e.g. cooid "ab12" matches "AB12"
     * at index 3, and sendCOOID(3) runs. If nothing matches, nothing happens.
     */
    private void openCooId() {
        if (!cooid.isEmpty()) {
            //search coo id;
            int postion = -1;
            for (int i = 0; i < myOrders.size(); i++) {
                if (myOrders.get(i).getCoo_id().equalsIgnoreCase(cooid)) {
                    postion = i;
                    break;
                }
            }
            if (postion > -1) {
                if (isInternetAvailable()) {
                    sendCOOID(postion);
                } else
                    Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void sendCOOID(int position) {
        // Positions at or past the end of myOrders are ignored.
        if (position < myOrders.size()) {
            String coid = myOrders.get(position).getCoo_id();
            Intent intent = new Intent(this, MyOrderDetailActivity.class);
            intent.putExtra("coo_id", coid);
            intent.putExtra(constants.RESPONSE, showRating);
            startActivity(intent);
        }
    }


    public final void setVisibility(boolean liststatus) {
        // true shows the list and hides the empty text; false does the reverse.
        if (liststatus) {
            listView.setVisibility(View.VISIBLE);
            noTxt.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            noTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws JSONException when the response, message or record keys are missing or have the wrong
     * type.
     */
    public final void handleResponse(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        boolean res = obj.getBoolean(constants.RESPONSE);
        String msg = obj.getString(constants.MESSAGE);
        if (res) {
            Parse p = new Parse(this);
            // Cleared before refilling so repeated responses do not duplicate rows.
            myOrders.clear();
            JSONArray myOrdersArray = obj.getJSONArray(constants.ALL_RECORD);

            for (int i = 0; i < myOrdersArray.length(); i++) {
                MyOrder myOrder = p.getOrder(myOrdersArray.getJSONObject(i));
                myOrders.add(myOrder);
            }
            MyOrderAdapter orderAdapter = new MyOrderAdapter(MyOrderActivity.this, myOrders);
            listView.setAdapter(orderAdapter);
            listView.setDividerHeight(0);
            if (myOrders.size() > 0) {
                setVisibility(true);
            } else {
                setVisibility(false);
            }
        } else {
            // On failure the server's message becomes the empty-state text, and myOrders keeps
            // whatever it held before.
            noTxt.setText(msg);
            setVisibility(false);
        }
        // Runs on both branches, so the auto-open search covers whatever myOrders now holds.
        openCooId();

    }


}

/*
 * Manages the customer's saved addresses. Each time the screen resumes it reloads the list through
 * PostController and rebuilds the adapter from the shared addresses list. Rows call back through
 * the public removeAddress(int) and updateAddress(int) with a list position. Removal goes back to
 * the server and, on success, triggers another reload. Adding and editing both open
 * NewAddressActivity, after saveUpdateAddress records which address to edit, or null for a new
 * one.
 */
package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.AddAddressAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends CommonActivity implements UIControl ,View.OnClickListener{
    private FloatingActionButton addfab;
    private ListView listView;
    /**
     * Backs the adapter and resolves positions from row callbacks; it is refilled on every list
     * reply.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private TextView noTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initUI();
        initControl();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        addfab = findViewById(R.id.addfab);
    }

    @Override
    public void initControl() {
        addfab.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTitle("Manage Address");
        if(isInternetAvailable()){
            getAddressList();
        }
    }
    private void getAddressList(){
        new PostController(this).getAddressList(this);
    }
    public final void handleResponseAddressList(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        // Cleared before the status check, so a failed reply also empties the cached list and
        // later position lookups find nothing.
        addresses.clear();
        if(status){
            JSONArray jsonArray = jsonObject.getJSONArray("address_list");
            Parse parse = new Parse(this);
            for(int i = 0; i<jsonArray.length(); i++){
                Address address = parse.getAddress(jsonArray.getJSONObject(i));
                addresses.add(address);
            }
            // A successful reply with zero entries gets the fixed "No Address Found" text instead
            // of the server message.
            if(addresses.size()>0) {
                setVisibility(true);
                AddAddressAdapter addressAdapter = new AddAddressAdapter(this, addresses);
                listView.setAdapter(addressAdapter);
                listView.setDividerHeight(0);
            }else{
                noTxt.setText("No Address Found");
                setVisibility(false);
            }
        }else{
            noTxt.setText(message);
            setVisibility(false);
        }
    }
    private void setVisibility(boolean show){
        if(show){
            listView.setVisibility(View.VISIBLE);
            noTxt.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            noTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == addfab){
            addNewAddress();
        }
    }
    /**
     * Passing null, rather than an Address as updateAddress does, marks the next
     * NewAddressActivity session as a new entry. Both paths launch the same screen with request
     * code 909.
     */
    private void addNewAddress() {

        saveUpdateAddress(null);
        Intent intent = new Intent(this,NewAddressActivity.class);
        startActivityForResult(intent,909);
    }
    public void removeAddress(int position){
        // Positions at or beyond the current size are ignored, which covers a row tapped after the
        // list was cleared by a reload.
        if(position < addresses.size()){
            Address address =  addresses.get(position);
            removeAddress(address);
        }
    }
    private void removeAddress( Address address){
        printLogE("Address RemoveTag : ",address.getAddress_tag());
        printLogE("Address Remove : ",address.getAddress());
        printLogE("Address Re OOCCID: ",address.getOo_cll_id());

        if(isInternetAvailable()){
            // The server call is keyed by the address's getOo_cll_id value.
            new PostController(this).removeAddress(this,address.getOo_cll_id());
        }else{
            Toast.makeText(this,"No Internet Connection.",Toast.LENGTH_LONG).show();
        }
    }

    public final void handleResponseRemoved(String response, String oocll_id) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");

        // Only a successful removal reloads the list. The server message is toasted in both cases.
        if(status){
            getAddressList();
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    public void updateAddress(int position) {

        if(position < addresses.size()){
            Address address =  addresses.get(position);
            updateAddress(address);
        }
    }
    private void updateAddress(Address address){
        printLogE("Address UTag : ", address.getAddress_tag());
        printLogE("Address U : ", address.getAddress());
        printLogE("Address U OOCCID: ", address.getOo_cll_id());
        // Records the chosen address before launching the editor, so that screen can edit it
        // instead of creating a new one.
        saveUpdateAddress(address);
        Intent intent = new Intent(this, NewAddressActivity.class);
        startActivityForResult(intent,909);
    }
}

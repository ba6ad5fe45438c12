/*
 * Lists the customer's accounts. onCreate binds the list and the empty-state text, then starts the
 * account request through PostController only when the internet is available. handleResponse takes
 * the raw JSON reply and parses each "custAccList" entry into an Accounts via Parse. It binds the
 * result to the list, then shows either the list or the text view.
 */
package com.welsafen.bnsquickbuy.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.AccountsAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Accounts;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends CommonActivity implements UIControl{

    private ListView listView;
    private TextView noTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Enables the action-bar up arrow; onSupportNavigateUp routes that tap to the normal back
        // behaviour.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // initUI must run first, because initData and handleResponse use listView and noTxt.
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

    }

    @Override
    public void initData() {
        // With no connection nothing is requested, so both views keep their layout state.
        if(isInternetAvailable()){
            new PostController(this).getAccounts(this);
        }
    }

    /**
     * getBoolean and getString throw JSONException if "response" or "message" is missing, so
     * callers must handle it.
     */
    public final void handleResponse(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        if(status){
            Parse parse = new Parse(this);
            ArrayList<Accounts> accountsArrayList = new ArrayList<>();
            JSONArray accountsList = jsonObject.getJSONArray("custAccList");
            for(int k = 0; k <accountsList.length(); k++){
                Accounts accounts = parse.getAccounts(accountsList.getJSONObject(k));
                accountsArrayList.add(accounts);
            }
            // The adapter is set even for an empty list, so any previous rows are replaced.
            AccountsAdapter accountsAdapter = new AccountsAdapter(this,accountsArrayList);
             listView.setAdapter(accountsAdapter);
            listView.setDividerHeight(0);
            if(accountsArrayList.size()>0) {
                // On success with zero accounts noTxt is shown without new text, so it keeps
                // whatever text it already had.
                setVisibility(true);
            }else setVisibility(false);
        }else {
            // On failure the server's message becomes the empty-state text.
            noTxt.setText(message);
            setVisibility(false);
        }
    }
    /**
     * Keeps the two views mutually exclusive: exactly one is VISIBLE and the other GONE.
     */
    private void setVisibility(boolean show){
        if(show){
            listView.setVisibility(View.VISIBLE);
            noTxt.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.GONE);
            noTxt.setVisibility(View.VISIBLE);
        }
    }
}

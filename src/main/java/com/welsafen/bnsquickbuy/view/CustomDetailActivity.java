/*
 * Collects name, email and an optional GSTIN to register a customer whose mobile number arrives in
 * the "customer_mobile" intent extra. submit checks the fields in order and, when online, posts
 * the registration through PostController. handleResponse stores the returned user and opens
 * MainActivity on success, or returns to LoginActivity on failure. Back navigation also returns to
 * LoginActivity, always carrying the mobile number so it can be prefilled there.
 */
package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomDetailActivity extends CommonActivity implements UIControl, View.OnClickListener {

    public Button proceedBtn;
    public EditText nameEdt, emailEdt, gstinEdt;
    public TextView version, mobileTxt;
    /**
     * Kept so that back() can hand the same number back to LoginActivity.
     */
    private String mobile = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_detail2);
        initUI();
        initControl();
        initData();
    }

    @Override
    public void initUI() {
        nameEdt = findViewById(R.id.nameEdt);
        emailEdt = findViewById(R.id.emailEdt);
        gstinEdt = findViewById(R.id.gstinEdt);
        proceedBtn = findViewById(R.id.proceedBtn);
        version = findViewById(R.id.version);
        mobileTxt = findViewById(R.id.mobileTxt);
    }

    @Override
    public void initControl() {
        proceedBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        String versionNumber = getVersionName();
        version.setText("Ver. " + versionNumber);
        Intent intent = getIntent();
        mobile = intent.getStringExtra("customer_mobile");
        mobileTxt.setText(mobile);
    }

    @Override
    public void onClick(View v) {
        if (v == proceedBtn) {
            submit();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("customer_mobile", mobile);
        startActivity(intent);
        finish();
    }

    private void submit() {
        // Checks run in order and stop at the first failure: a blank name, then a blank email,
        // then an invalid email. Only then is connectivity checked. gstinEdt is never validated
        // here.
        if (nameEdt.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please enter Name for invoice", Toast.LENGTH_SHORT).show();

        } else if (emailEdt.getText().toString().trim().isEmpty()) {

            Toast.makeText(this, "Please enter Email for sending digital invoice", Toast.LENGTH_SHORT).show();

        } else if (!isValidEmail(emailEdt.getText().toString().trim())) {
            Toast.makeText(this, "Please enter valid Email for sending digital invoice", Toast.LENGTH_SHORT).show();

        } else {
            if (isInternetAvailable()) {
                new PostController(this).postRegisterUser(this);
            } else {
                Toast.makeText(this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void handleResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        // On success the user object from "user_details" is saved before MainActivity starts and
        // this screen finishes.
        if (status) {
            Parse parse = new Parse(this);
            JSONObject loginObject = jsonObject.getJSONObject("user_details");
            saveUserObjectInMemory(parse.getUser(loginObject));
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        } else {
            // A rejected registration sends the user back to the login screen with the number
            // still filled in.
            back();
        }
        // Runs after either branch, so a failed registration still shows the server's message.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}

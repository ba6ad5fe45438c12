/*
 * Checks the OTP the user types against the one carried in the login reply from the launching
 * intent, then routes to the main screen or to registration. initData parses the "response" extra
 * once into otpSent. validateOTP compares the input with otpSent and, on a match, getAccess parses
 * the same string again to decide where to go. Back returns to LoginActivity and passes the mobile
 * number along.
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
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends CommonActivity implements UIControl, View.OnClickListener {
// Initialize
    private TextView version, loginMobText;
    private Button validate_button;
    private EditText otpEdt;

//    Variables
private String otpSent = "", mobile = "", responseStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp2);

//    Initialize
        initUI();
        initControl();
        initData();
    }

    @Override
    public void onClick(View v) {
        if (v == validate_button) {
            validateOTP();
        }
    }

    @Override
    public void initUI() {
        otpEdt = findViewById(R.id.otpEdt);
        validate_button = (Button) findViewById(R.id.btn_validateee);
        version = findViewById(R.id.version);
        loginMobText = findViewById(R.id.loginMobText);
    }

    @Override
    public void initControl() {
        validate_button.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTypeFaces();

        String versionName = getVersionName();
        version.setText("Ver. " + versionName);

        Intent i = getIntent();
        responseStr = i.getStringExtra("response");

        try {


            getOtp(responseStr);
        }catch (JSONException e){
            e.printStackTrace();
        }

        mobile = i.getStringExtra("customer_mobile");
        loginMobText.setText("+91-" + mobile);

        // Posted so that it runs after the view is laid out; it puts the cursor at the end of any
        // text.
        otpEdt.post(new Runnable() {
            @Override
            public void run() {
                otpEdt.setSelection(otpEdt.getText().length());
            }
        });

//        NOT showing KEYBOARD
        hideSoftKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: it explicitly opens the login screen and closes
        // this one.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("customer_mobile", mobile);
        startActivity(intent);
        finish();
    }

    private void setTypeFaces(){
        validate_button.setTypeface(getQucikSandRegular());
    }

    /**
     * Existing user (response true, register false): the OTP is under user_details.customer_OTP.
     * New number (register true, response false): it is at the top level. For both true or both
     * false, otpSent stays "", and no input can pass because empty input is rejected first.
     */
    private void getOtp(String res) throws JSONException{
        JSONObject jsonObject = new JSONObject(res);
        boolean response = jsonObject.getBoolean("response");
        boolean register = jsonObject.getBoolean("register");

        if(response && !register){
            JSONObject details = jsonObject.getJSONObject("user_details");
            otpSent = details.getString("customer_OTP");
        }else if(register && !response){
            otpSent = jsonObject.getString("customer_OTP");
        }
    }

    /**
     * Uses the same flag pairs as getOtp. An existing user is parsed, saved and sent to the main
     * screen; a new number goes to CustomDetailActivity with the mobile. Any other combination
     * does nothing, and the screen stays open.
     */
    private void getAccess(String res) throws JSONException{
        JSONObject jsonObject = new JSONObject(res);
        boolean response = jsonObject.getBoolean("response");
        boolean register = jsonObject.getBoolean("register");
        String msg = jsonObject.getString("message");

        if(response && !register){
            Parse parse = new Parse(this);
            JSONObject details = jsonObject.getJSONObject("user_details");
            User user = parse.getUser(details);

//            ADDING TO MEMORY
            saveUserObjectInMemory(user);

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else if(register && !response){
            Intent intent = new Intent(this, CustomDetailActivity.class);
            intent.putExtra("customer_mobile", mobile);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Compares ignoring case; a mismatch clears the field so the user retypes the whole code.
     */
    private void validateOTP(){
        if(otpEdt.getText().toString().isEmpty()){
            Toast.makeText(this, "Kindly enter otp", Toast.LENGTH_SHORT).show();
            return;
        }else if(!otpEdt.getText().toString().equalsIgnoreCase(otpSent)){
            otpEdt.setText("");
            Toast.makeText(this, "Kindly enter valid otp", Toast.LENGTH_SHORT).show();
            return;
        }else{
            try {
                getAccess(responseStr);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return;
        }
    }
}

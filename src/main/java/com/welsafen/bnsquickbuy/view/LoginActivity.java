/*
 * Login entry screen. It validates a 10-digit mobile number and posts it, or posts a skip-login
 * request, through PostController. The JSON reply decides between MainActivity, for a known user,
 * and OtpActivity, for verification or registration. While resumed it runs a version check whose
 * reply can show an update dialog and toggles the skip-login link. It also listens on local
 * broadcasts "registrationComplete" and "pushNotification". The receiver is registered in onResume
 * and unregistered in onPause, so it only fires while the screen is in front.
 */
package com.welsafen.bnsquickbuy.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.firebase.NotificationUtils;
import com.welsafen.bnsquickbuy.util.CheckVersion;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UIControl;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CommonActivity implements UIControl, View.OnClickListener , CheckVersion.onUpdateNeededListener{
    public EditText mobilEdt;
    private Button gtOtpBtn;
    /**
     * Created once in initControl and reused for both registrations in onResume.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private TextView version, skipLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        initUI();
        // initControl must follow initUI, because it attaches listeners to the views found there.
        initControl();
        initData();

    }

    @Override
    public void onClick(View v) {
        if(v==gtOtpBtn){
            submit();
        }else if(v == skipLogin){
            skipPost();
        }
    }

    @Override
    public void initUI() {
        mobilEdt = findViewById(R.id.mobilEdt);
        gtOtpBtn = findViewById(R.id.gtOtpBtn);
        version = findViewById(R.id.version);
        skipLogin = findViewById(R.id.skipLogin);

    }

    @Override
    public void initControl() {
        gtOtpBtn.setOnClickListener(this);
        skipLogin.setOnClickListener(this);
        // Both actions share one receiver and are told apart by intent.getAction().
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if( intent.getAction().equals("registrationComplete")){
                    // When registration completes, the app subscribes to the "global" messaging
                    // topic and logs the stored registration id.
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    displayFirebaseRegId();
                }else if(intent.getAction().equals("pushNotification")){
                    intent.getStringExtra("message");
                }
            }
        };
    }

    @Override
    public void initData() {
        setTypeFaces();
        String versionNumber = getVersionName();
        version.setText("Ver. "+versionNumber);
        Intent intent = getIntent();
        String mobile = intent.getStringExtra("customer_mobile");
        // A non-empty number, as passed back from CustomDetailActivity, is prefilled. Moving the
        // cursor is posted so it runs after the text is laid out and lands after the last digit.
        if(!mobile.isEmpty()){
            mobilEdt.setText(mobile);
            mobilEdt.post(new Runnable() {
                @Override
                public void run() {
                    mobilEdt.setSelection(mobilEdt.getText().length());
                }
            });
        }else{
            mobilEdt.setText("");
            mobilEdt.clearFocus();
        }
        String token = getFCMToken();
        printLogE("Token: ",token+" ll");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen re-evaluates updates and skip-login
        // visibility through onUpdateNeeded.
        CheckVersion.with(this).onUpdateNeeded(this).check();
        // Registered twice with different filters. A single unregisterReceiver in onPause removes
        // both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // clear the notification area when the app is opened
        NotificationUtils.clearNotifications(getApplicationContext());
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
    private void setTypeFaces(){
        gtOtpBtn.setTypeface(getQucikSandRegular());
        skipLogin.setTypeface(getQucikSandRegular());
    }
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("BNSPOS2", MODE_PRIVATE);
        // Returns null if no id has been stored under "BNSFIREBASEREGID" in the "BNSPOS2"
        // preferences, and that null is logged as is.
        String regId = pref.getString("BNSFIREBASEREGID", null);
        printLogE("TAG", "Firebase reg id: " + regId);

    }
    private void submit() {
        // The emptiness check uses the raw text and the length check uses the trimmed text. For
        // example, "9876543210 " passes as 10 digits, while "   " passes the first check and fails
        // the second.
        if(mobilEdt.getText().toString().isEmpty()){
            Toast.makeText(this,"Kindly enter your mobile phone",Toast.LENGTH_SHORT).show();
        }else if(mobilEdt.getText().toString().trim().length()!=10){
            Toast.makeText(this,"Kindly enter 10 digit mobile phone",Toast.LENGTH_SHORT).show();
        }else{
            if(isInternetAvailable()){
                new PostController(this).postCheckMobile(this);
            }else{
                Toast.makeText(this,"No Internet Connection.",Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void skipPost(){
        if(isInternetAvailable()){
            new PostController(this).skipLogin(this);
        }else{
            Toast.makeText(this,"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }
    }
    public void getAccess(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        boolean register = jsonObject.getBoolean("register");
        String message = jsonObject.getString("message");
        // Only a registered user (response true, register false) is logged straight in. Any other
        // combination does nothing here.
        if(status && !register){
            Parse parse = new Parse(this);
            JSONObject loginObject = jsonObject.getJSONObject("user_details");
            saveUserObjectInMemory(parse.getUser(loginObject));
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
    public void handleResponse2(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        boolean register = jsonObject.getBoolean("register");
        String message = jsonObject.getString("message");
        // Either flag being true sends the user to OtpActivity with the full raw reply. Only when
        // both are false is the message toasted.
        if((status || register)){
            Intent intent = new Intent(this, OtpActivity.class);
            intent.putExtra("response", response);
            intent.putExtra("customer_mobile",mobilEdt.getText().toString().trim());
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
    public void handleResponse(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        boolean register = jsonObject.getBoolean("register");
        String message = jsonObject.getString("message");
        // Of the four flag combinations, only two act. Status without register logs in directly,
        // and register without status opens OtpActivity with the "customer_OTP" value. When both
        // are true or both are false, nothing happens and no message is shown.
        if((status && !register)){
            Parse parse = new Parse(this);
            JSONObject loginObject = jsonObject.getJSONObject("user_details");
            saveUserObjectInMemory(parse.getUser(loginObject));
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }else if(register && !status){
            String OTP = jsonObject.getString("customer_OTP");
            Intent intent = new Intent(this, OtpActivity.class);
            intent.putExtra("OTP_sent", OTP);
            intent.putExtra("customer_mobile",mobilEdt.getText().toString().trim());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onUpdateNeeded(JSONObject jsonObject) {
        printLogE("Update M JSON: ",jsonObject.toString());
        // Each getBoolean or getString throws JSONException on a missing key. Any missing key in
        // this block skips the whole dialog, including "logoutStatus", whose value is read but not
        // used.
        try {
           boolean status = jsonObject.getBoolean("Response");
           jsonObject.getBoolean("logoutStatus");
           if(status) {
               boolean updateForcefully = jsonObject.getBoolean("updateForcefully");
               String message = jsonObject.getString("Message");
               String url = jsonObject.getString("playStoreUrl");
               AlertDialog.Builder builder = new AlertDialog.Builder(this);
               builder.setTitle(getResources().getString(R.string.app_name));
               builder.setMessage(message);
               // Both variants are non-cancelable. The forced one offers only UPDATE, which opens
               // playStoreUrl, while the optional one also offers "No" to cancel.
               if (updateForcefully) {
                   builder.setCancelable(false)
                           .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                   startActivity(browserIntent);
                               }
                           });
               } else {
                   builder.setCancelable(false)
                           .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                   startActivity(browserIntent);
                               }
                           })
                           .setNegativeButton("No", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int id) {
                                   dialog.cancel();
                               }
                           });
               }
               builder.create().show();
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept in a separate try, so the skip-login visibility still applies when the update keys
        // are absent or malformed.
        try {
           boolean sklogin =  jsonObject.getBoolean("skipLogin");
            changeVisibility(sklogin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void changeVisibility(boolean showSkip){
        if(showSkip){
            skipLogin.setVisibility(View.VISIBLE);
        }else {
            skipLogin.setVisibility(View.GONE);
        }
    }
}

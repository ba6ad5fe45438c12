/*
 * Shows the splash layout for 2000 ms, then routes. With a saved user it opens the main screen if
 * online, or else shows a Retry/Exit dialog. Without one it opens LoginActivity. The delayed step
 * runs on the activity's own handler, and onDestroy drops it so nothing fires after the activity
 * is gone.
 */
package com.welsafen.bnsquickbuy.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.UIControl;

public class SplashActivity extends CommonActivity implements UIControl{
    /**
     * Created during field setup on the main thread, so posted work runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
//    Initialize
        initUI();
        initControl();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending post, so leaving within the 2 s starts no further
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void initUI() {

    }

    @Override
    public void initControl() {

    }

    @Override
    public void initData() {
//        Goto Splash
        splashAction(2000);
    }

//    Initialize Splash Action
    private void splashAction(long mili) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
//                Read the saved user
                User user = getUserObjectFromMemory();

                if(user != null) {
                    printLogE("User Details Id", user.getId());
                    printLogE("User Details Name", user.getName());
                    printLogE("User Details Mobile", user.getMobile() + "");
                    printLogE("User Details Email", user.getEmail() + "");

//                    goto Main Activity
                    checkInternet();
                }else{
//                    goto Login Activity
                    Intent  intent = new Intent(SplashActivity.this, LoginActivity.class);
                    // Putting "" means LoginActivity's getStringExtra returns an empty string
                    // rather than null.
                    intent.putExtra("customer_mobile", "");
                    startActivity(intent);
                    finish();
                }
            }
        }, mili);
    }

    /**
     * Retry calls this again, so the dialog repeats until a connection appears or the user exits.
     */
    private void checkInternet(){
        if (isInternetAvailable()){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            alertInternet();
        }
    }

    private void alertInternet() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.app_name));

        // Setting Dialog Message
        alertDialog.setMessage("No Internet Connection.");

        // Not cancelable, so back or an outside tap cannot dismiss it; only Retry or Exit closes
        // it.
        alertDialog.setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        checkInternet();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes the splash without opening any other screen.
                        finish();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }
}

package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.fragment.HomeFragment;
import com.welsafen.bnsquickbuy.view.LoginActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.OtpActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/** The device's part in tests: the shop's server stand-in, the main looper, and starting the screens the app asks for. */
public final class Device {
    private static NetworkInfo network;

    private Device() {
    }

    /** Takes the device's network away (false), or gives it back (true). */
    public static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Starts a fresh server stand-in and points the app at it. */
    public static ShopServer startServer() throws Exception {
        ShopServer server = ShopServer.start(0);
        System.setProperty("bns.server", server.base());
        System.setProperty("bns.maps", server.base());
        return server;
    }

    /** Runs the main looper, as the device would, until cond holds; network answers come from other threads. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, as the device would. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Starts the screen that from asked for, as the system would, and checks its class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in through the app (mobile number, then the OTP the server sent) and returns MainActivity once Home shows. */
    public static MainActivity signIn(ShopServer server, String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("customer_mobile", "")).setup().get();
        ((EditText) login.findViewById(R.id.mobilEdt)).setText(mobile);
        login.findViewById(R.id.gtOtpBtn).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        OtpActivity otp = next(login, OtpActivity.class);
        ((EditText) otp.findViewById(R.id.otpEdt)).setText(server.lastOtp(mobile));
        otp.findViewById(R.id.btn_validateee).performClick();
        MainActivity main = next(otp, MainActivity.class);
        idleUntil(() -> shown(main) instanceof HomeFragment);
        return main;
    }

    /** The screen MainActivity shows: the fragment in its container. */
    public static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}

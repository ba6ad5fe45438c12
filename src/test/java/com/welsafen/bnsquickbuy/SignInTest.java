/*
 * Drives the app's sign-in screens in Robolectric against a ShopServer that setUp starts and
 * tearDown stops around each test. Each test builds activities, taps their views, then follows the
 * Intent a screen started through Device.next, and reads the results from toasts, dialogs, views
 * and the user saved in memory. The server's version-control fields and the installed versionName,
 * set through the shadow PackageManager, decide which update dialog, notice and skip button
 * appear. The helpers at the end wrap the repeated steps: pressing a dialog button and running the
 * looper, opening LoginActivity with a mobile extra, requesting an OTP, and scrolling a drawer row
 * into view.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.view.CustomDetailActivity;
import com.welsafen.bnsquickbuy.view.LoginActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.OtpActivity;
import com.welsafen.bnsquickbuy.view.SplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubserver.ShopServer;

/** Sign-in jobs: splash, OTP login, new customer, guest, version check, logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Play Store page for this package, which the update button must open.
     */
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.welsafen.bnsquickbuy";
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashWithSavedUserOpensMainOrOffersRetryAndExitOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can restore it later; setting it to null
        // makes the device look offline.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The user is saved before the looper advances 2000 ms, so the splash finds a saved user
        // when its delay ends; SplashActivityTest covers the case without one.
        splash.saveUserObjectInMemory(new User("1", "Asha Kulkarni", "9822011111", "asha.k@example.com", "", ""));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection.", shadowOf(dialog).getMessage().toString());

        // Retry while still offline asks again; once online it opens MainActivity.
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A different dialog object proves that Retry built a new dialog while still offline
        // instead of leaving the first one up.
        assertNotSame(dialog, again);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);
        press(again, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Exit closes the splash.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Still offline, so after the delay the latest dialog belongs to this splash; Exit must
        // finish it without starting any activity.
        SplashActivity second = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).peekNextStartedActivity());
    }

    @Test
    public void loginByMobileAndOtp() throws Exception {
        LoginActivity login = login("");
        clickOtp(login, "");
        assertEquals("Kindly enter your mobile phone", ShadowToast.getTextOfLatestToast());
        // Five digits fail the length rule, while the next call uses exactly 10.
        clickOtp(login, "98220");
        assertEquals("Kindly enter 10 digit mobile phone", ShadowToast.getTextOfLatestToast());
        OtpActivity otp = askOtp(login, "9822011111");
        String sent = server.lastOtp("9822011111");
        JSONObject answer = new JSONObject(otp.getIntent().getStringExtra("response"));
        // The OTP the server recorded must equal customer_OTP inside the JSON the login screen
        // passed on in the response extra.
        assertEquals(sent, answer.getJSONObject("user_details").getString("customer_OTP"));
        assertEquals("+91-9822011111", ((TextView) otp.findViewById(R.id.loginMobText)).getText().toString());

        // Back returns to the login screen with the number filled in.
        otp.onBackPressed();
        // Back starts a fresh LoginActivity, so login now refers to the new screen, which must
        // show the number again.
        login = Device.next(otp, LoginActivity.class);
        assertEquals("9822011111", login.mobilEdt.getText().toString());

        otp = askOtp(login, "9822011111");
        // sent is read again because the second request may carry a different OTP than the first.
        sent = server.lastOtp("9822011111");
        EditText otpEdt = otp.findViewById(R.id.otpEdt);
        otp.findViewById(R.id.btn_validateee).performClick();
        assertEquals("Kindly enter otp", ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot match: 1111 when the server sent 0000, otherwise 0000.
        otpEdt.setText(sent.equals("0000") ? "1111" : "0000");
        otp.findViewById(R.id.btn_validateee).performClick();
        assertEquals("Kindly enter valid otp", ShadowToast.getTextOfLatestToast());
        // A rejected code also clears the field.
        assertEquals("", otpEdt.getText().toString());
        otpEdt.setText(sent);
        otp.findViewById(R.id.btn_validateee).performClick();
        assertEquals("OTP sent to +91-9822011111", ShadowToast.getTextOfLatestToast());
        // A correct code saves the customer the server holds for this number, with id 1, and
        // MainActivity then shows that customer's name.
        assertEquals("1", otp.getUserObjectFromMemory().getId());
        MainActivity main = Device.next(otp, MainActivity.class);
        assertEquals("Asha Kulkarni", ((TextView) main.findViewById(R.id.txtUsername)).getText().toString());
    }

    @Test
    public void newCustomerRegisters() {
        OtpActivity otp = askOtp(login(""), "9000000001");
        ((EditText) otp.findViewById(R.id.otpEdt)).setText(server.lastOtp("9000000001"));
        otp.findViewById(R.id.btn_validateee).performClick();
        // A correct OTP for this number opens CustomDetailActivity instead of MainActivity, with
        // the number filled in.
        CustomDetailActivity detail = Device.next(otp, CustomDetailActivity.class);
        assertEquals("9000000001", detail.mobileTxt.getText().toString());

        detail.proceedBtn.performClick();
        assertEquals("Please enter Name for invoice", ShadowToast.getTextOfLatestToast());
        detail.nameEdt.setText("Meera Joshi");
        detail.proceedBtn.performClick();
        assertEquals("Please enter Email for sending digital invoice", ShadowToast.getTextOfLatestToast());
        // Each tap checks one field in turn: the name, then an email that is present, then its
        // form; meera.example.com has no @ and is rejected.
        detail.emailEdt.setText("meera.example.com");
        detail.proceedBtn.performClick();
        assertEquals("Please enter valid Email for sending digital invoice", ShadowToast.getTextOfLatestToast());
        detail.emailEdt.setText("meera@example.com");
        detail.proceedBtn.performClick();
        // Saving is not immediate, so the test waits for the next activity before reading the user
        // saved in memory.
        Device.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        User user = detail.getUserObjectFromMemory();
        assertEquals("9000000001", user.getMobile());
        assertEquals("Meera Joshi", user.getName());
        assertEquals("meera@example.com", user.getEmail());
        Device.next(detail, MainActivity.class);
    }

    @Test
    public void guestSkipsLoginAndDrawerLeadsBackToLogin() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent("")).setup();
        LoginActivity login = controller.get();
        View skip = login.findViewById(R.id.skipLogin);
        Device.idleUntil(() -> skip.getVisibility() == View.VISIBLE);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The skip button follows the server's skipLogin flag. Each pause and resume makes the
        // screen read the flag again, hiding the button for false and showing it for true.
        server.setVersionControl("skipLogin", false);
        controller.pause().resume();
        Device.idleUntil(() -> skip.getVisibility() == View.GONE);
        server.setVersionControl("skipLogin", true);
        controller.pause().resume();
        Device.idleUntil(() -> skip.getVisibility() == View.VISIBLE);

        skip.performClick();
        Device.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Skipping saves a guest user with id 0.
        assertEquals("0", login.getUserObjectFromMemory().getId());
        MainActivity main = Device.next(login, MainActivity.class);
        // For a guest, row 5 reads Login and opens LoginActivity directly, while for a signed-in
        // user the same row asks to log out (see logoutFromDrawerKeepsOutletAndOrderMode).
        View last = drawerRow(main, 5);
        assertEquals("Login", ((TextView) last.findViewById(R.id.item_name)).getText().toString());
        last.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void versionCheckOnLoginOffersForcedOrOptionalUpdate() {
        // versionName is set before the activity starts. With 0.8 the server's version control
        // gives a forced dialog with No hidden, and with 0.9 below it gives an optional one with
        // No visible.
        installedVersion("0.8");
        LoginActivity login = login("");
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available. Kindly update.", shadowOf(forced).getMessage().toString());
        assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(forced, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store page through ACTION_VIEW rather than updating in place.
        assertEquals(STORE_URL, store.getDataString());

        // Clearing the latest dialog makes the wait below react only to the second login's dialog.
        ShadowAlertDialog.reset();
        installedVersion("0.9");
        login("");
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No", optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, optional.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void versionCheckOnMainShowsNoticeAndSignsOut() throws Exception {
        server.setVersionControl("appNotice", true);
        // The message holds HTML, and the notice view renders it, so the text checked below has no
        // tags.
        server.setVersionControl("appNotice_Message", "<b>Closed</b> on Monday");
        server.setVersionControl("logoutStatus", true);
        TextView notice = Device.signIn(server, "9822022222").findViewById(R.id.notice);
        Device.idleUntil(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("Closed on Monday", notice.getText().toString());
        // With the build's own versionName no dialog appears; one shows only after 0.9 is
        // installed below.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        installedVersion("0.9");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With logoutStatus true, the positive button of the dialog for 0.9 signs the user out and
        // returns to LoginActivity.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.getUserObjectFromMemory());
    }

    @Test
    public void logoutFromDrawerKeepsOutletAndOrderMode() {
        MainActivity main = Device.signIn(server, "9822011111");
        Outlet outlet = new Outlet();
        outlet.setOutlet_id("1");
        outlet.setOutlet_name("Koregaon Park");
        main.saveOutlet(outlet);
        // The outlet and order mode are set before logout so the final asserts can show that
        // logout removes only the user.
        main.setSettingOrderMode(3);
        drawerRow(main, 5).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to Logout?", shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        // Logout completes after the dialog closes, so the test waits until MainActivity finishes
        // before checking the toast and the next screen.
        Device.idleUntil(main::isFinishing);
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(main.getUserObjectFromMemory());
        assertEquals("1", main.getOutlet().getOutlet_id());
        assertEquals(3, main.gettingOrderModeId());
    }

    @Test
    public void loginResumeClearsNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted on channel orders before the login screen exists, so any
        // clearing must come from LoginActivity starting.
        nm.notify(7, new Notification.Builder(app, "orders").setContentTitle("Order ready").build());
        assertEquals(1, shadowOf(nm).size());
        login("");
        assertEquals(0, shadowOf(nm).size());
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent loginIntent(String mobile) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("customer_mobile", mobile);
    }

    /**
     * setup runs create, start, postCreate and resume, so each call yields a fully started screen.
     */
    private static LoginActivity login(String mobile) {
        return Robolectric.buildActivity(LoginActivity.class, loginIntent(mobile)).setup().get();
    }

    private static void clickOtp(LoginActivity login, String mobile) {
        // The text is set before the tap, so validation sees exactly the given number, including
        // an empty one.
        login.mobilEdt.setText(mobile);
        login.findViewById(R.id.gtOtpBtn).performClick();
    }

    /** Types the number, taps the OTP button and opens the OTP screen the server's answer leads to. */
    private static OtpActivity askOtp(LoginActivity login, String mobile) {
        clickOtp(login, mobile);
        Device.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Device.next(login, OtpActivity.class);
    }

    private static void installedVersion(String versionName) {
        Context app = RuntimeEnvironment.getApplication();
        // Changes the versionName that Robolectric's PackageManager reports for this app; the
        // tests call it before building the activity that reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** The drawer's row at position, scrolled into view as a user would. */
    static View drawerRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.drawerList);
        // scrollToPosition only asks for layout, so the holder does not exist at once; the wait
        // lets layout run until it does.
        list.scrollToPosition(position);
        Device.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

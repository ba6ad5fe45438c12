/*
 * Robolectric tests that drive the address screens against a stub shop server started fresh for
 * each test. One test opens address management from the drawer, first with location off to reach
 * the settings prompt, then edits the saved address on the map screen and removes it. The other
 * adds an address from home delivery by panning the map over out-of-range, no-road and in-range
 * spots, then checks the charge shown on return. The static helpers at the end stand in for a
 * user's taps and read view texts by id; CheckoutTest uses them too.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.welsafen.bnsquickbuy.fragment.NewHomeDeliveryFragment;
import com.welsafen.bnsquickbuy.model.AddressType;
import com.welsafen.bnsquickbuy.view.AddAddressActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.NewAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/**
 * Delivery addresses: Manage Address from the drawer (list, remove, update) and adding one on the
 * map (NewAddressActivity). Google Play services is not on this device, so GoogleApiClient never
 * connects; where the app waits for onConnected, the test delivers it as Play services would.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // Runs before any activity is built, so every screen the tests create starts after it.
        OrderingTest.allowLocation();
    }

    @After
    public void tearDown() {
        // @After runs even when the test fails, so the server is always stopped.
        server.stop();
    }

    @Test
    public void manageAddressFromDrawerListsUpdatesAndRemoves() {
        MainActivity main = Device.signIn(server, "9822011111");
        // With the GPS provider off, the drawer entry asks for location instead of opening address
        // management.
        gps(main, false);
        RecyclerView drawer = main.findViewById(R.id.drawerList);
        // The fourth visible drawer row, counted from zero among the RecyclerView's current child
        // views.
        drawer.getChildAt(3).performClick();
        AlertDialog off = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location Permission required for the proper functionality of the application.", text(off, android.R.id.message));
        // The positive button sends the user to the system location settings, checked by the
        // Intent action below.
        off.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Robolectric records a started activity without launching it, so the management screen is
        // built from the recorded Intent.
        gps(main, true);
        drawer.getChildAt(3).performClick();
        ActivityController<AddAddressActivity> screen = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AddAddressActivity manage = screen.get();
        ListView list = manage.findViewById(R.id.listView);
        // The list fills only after the server replies, so the test waits for its single row.
        Device.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("Home", text(list.getChildAt(0), R.id.txtDeliveryTag));
        assertEquals("Flat 4, Silver Oak Society, Lane 2", text(list.getChildAt(0), R.id.txtAddress));

        // Update opens the map on the saved spot with the saved details.
        choose(list.getChildAt(0), "Update");
        ShadowActivity.IntentForResult update = shadowOf(manage).getNextStartedActivityForResult();
        // 909 is the request code for the map screen from both callers; the second test checks the
        // same value.
        assertEquals(909, update.requestCode);
        NewAddressActivity edit = mapScreen(update.intent);
        GoogleMap map = map(edit);
        // Play services' part: the client connects (it cannot here), and the screen fills the saved spot.
        edit.onConnected(null);
        // The camera is centred on the saved coordinates as soon as the client connects.
        assertEquals(new LatLng(18.5463, 73.9033), map.getCameraPosition().target);
        // The locality text appears only after idling, so it is awaited rather than asserted at
        // once.
        Device.idleUntil(() -> edit.edtLocality.getText().toString().equals("Kalyani Nagar Pune, 411006"));
        assertEquals("Flat 4, Silver Oak Society, Lane 2", edit.edtAddress.getText().toString());
        assertEquals("2nd floor", edit.edtFFR.getText().toString());
        assertEquals("Home", ((AddressType) edit.spinner.getSelectedItem()).getTitle());
        // A user's edit made before the second connect, to show that reconnecting does not reload
        // the saved details over it.
        edit.edtAddress.setText("Flat 5, Silver Oak Society, Lane 2");
        // Back from another app: the client connects again, and the edit stays.
        edit.onConnected(null);
        assertEquals("Flat 5, Silver Oak Society, Lane 2", edit.edtAddress.getText().toString());
        // Pausing the management screen first mirrors the system, so resume below plays out as
        // coming back to it.
        screen.pause();
        edit.findViewById(R.id.btnProceed).performClick();
        // Proceed saves through the server, so the screen finishes only once the reply is in.
        Device.idleUntil(edit::isFinishing);
        assertEquals("Address updated", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // No result is handed to the management screen; the updated row is awaited after it
        // resumes.
        screen.resume();
        Device.idleUntil(() -> text(list.getChildAt(0), R.id.txtAddress).equals("Flat 5, Silver Oak Society, Lane 2"));

        choose(list.getChildAt(0), "Remove");
        // Removing the only address hides the list and shows the empty text instead.
        Device.idleUntil(() -> list.getVisibility() == View.GONE);
        assertEquals("No address found", text(manage, R.id.noTxt));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.noTxt).getVisibility());
    }

    @Test
    public void newAddressFromHomeDeliveryFollowsTheMapAndComesBack() {
        MainActivity main = Device.signIn(server, "9822011111");
        gps(main, true);
        ListView modes = main.findViewById(R.id.list);
        // The third entry of the order-mode list, clicked by position as the ListView does on a
        // tap.
        modes.performItemClick(modes.getChildAt(2), 2, 0);
        // The fragment shows first and the nearest outlet name fills in later, so both are waited
        // for together.
        Device.idleUntil(() -> Device.shown(main) instanceof NewHomeDeliveryFragment
                && text(main, R.id.txtNearestOutlet).equals("Koregaon Park"));
        main.findViewById(R.id.cardViewAddAddress).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(909, add.requestCode);
        NewAddressActivity na = mapScreen(add.intent);
        GoogleMap map = map(na);
        Spinner tags = na.spinner;
        // A hint at position 0, then three real tags ending with "Other".
        assertEquals(4, tags.getCount());
        assertEquals("Tag this location", ((AddressType) tags.getItemAtPosition(0)).getTitle());
        assertEquals("Other", ((AddressType) tags.getItemAtPosition(3)).getTitle());

        // Beyond the configured 8 km from every working outlet: out of range, no Proceed.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.65, 73.75), 18));
        // The screen reacts to the camera move only when idle, so the warning is awaited.
        Device.idleUntil(() -> na.findViewById(R.id.txtOutofRange).getVisibility() == View.VISIBLE);
        assertEquals("Aundh Pune, 411007", na.edtLocality.getText().toString());
        // The nearest outlet is named even when the spot is out of range.
        assertEquals("Nearest BNS Outlet : Shivajinagar", na.edtOutlet.getText().toString());
        // INVISIBLE, not GONE, so the button keeps its place in the layout while it cannot be
        // tapped.
        assertEquals(View.INVISIBLE, na.findViewById(R.id.btnProceed).getVisibility());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5089, 73.926), 18));
        Device.idleUntil(() -> na.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE);
        // Back in range, the warning is GONE and takes no space.
        assertEquals(View.GONE, na.findViewById(R.id.txtOutofRange).getVisibility());
        assertEquals("Hadapsar Pune, 411028", na.edtLocality.getText().toString());
        assertEquals("Nearest BNS Outlet : Koregaon Park", na.edtOutlet.getText().toString());

        // Out at sea no road reaches the spot: no Proceed, whatever the last spot allowed.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5, 72.5), 18));
        // At sea the only sign is the toast; the locality field is not checked here.
        Device.idleUntil(() -> "out of range".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, na.findViewById(R.id.btnProceed).getVisibility());
        // On the highway, outside any neighbourhood, the locality is the new spot's alone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.487, 74.024), 18));
        // Awaited by its postcode, since the previous spot's text may still be showing.
        Device.idleUntil(() -> na.edtLocality.getText().toString().endsWith("412201"));
        assertEquals("Pune, 412201", na.edtLocality.getText().toString());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.5089, 73.926), 18));
        // Back to the in-range spot, which is the one saved below.
        Device.idleUntil(() -> na.findViewById(R.id.btnProceed).getVisibility() == View.VISIBLE);

        // Refused without an address, then without a tag.
        na.findViewById(R.id.btnProceed).performClick();
        // The empty address is flagged on the field itself through setError, not by toast.
        assertEquals("Kindly enter complete Address", na.edtAddress.getError().toString());
        na.edtAddress.setText("House 12, Magarpatta Road");
        na.findViewById(R.id.btnProceed).performClick();
        // Position 0 is the hint, so with the address filled the missing tag is reported by toast.
        assertEquals("Kindly select Tag", ShadowToast.getTextOfLatestToast());
        // Gives the screen time to act before checking that it did not finish.
        Device.idle(300);
        assertFalse(na.isFinishing());

        // Position 2 is the tag shown back as "Office".
        tags.setSelection(2);
        na.findViewById(R.id.btnProceed).performClick();
        Device.idleUntil(na::isFinishing);
        assertEquals("Address added", ShadowToast.getTextOfLatestToast());
        // Robolectric does not route a finished activity's result to its caller, so the test hands
        // it to the main activity with the original request Intent.
        shadowOf(main).receiveResult(add.intent, shadowOf(na).getResultCode(), shadowOf(na).getResultIntent());
        // The address line is the typed address, a comma, then the locality.
        Device.idleUntil(() -> text(main, R.id.txtTag).equals("Office"));
        assertEquals("House 12, Magarpatta Road, Hadapsar Pune, 411028", text(main, R.id.txtAddress));
        // 35.400 is the flat 30 plus 18% tax (30 × 1.18), shown before the new address; once it is
        // gone the charge has been recomputed.
        Device.idleUntil(() -> !text(main, R.id.txtOrderDetails).contains("35.400"));
        // Beyond the flat 3 km: (30 + 10 a km over 3) plus 18% tax.
        String shown = text(main, R.id.txtOrderDetails);
        // The distance is read back from the text between "(" and " kms", since the test does not
        // fix it exactly.
        double km = Double.parseDouble(shown.substring(shown.indexOf('(') + 1, shown.indexOf(" kms")));
        assertTrue(km > 3 && km < 8);
        // E.g. at 5 km: (30 + 2 × 10) × 1.18 = 59.000, shown as "₹ 59.000 (5.000 kms away)".
        assertEquals(String.format("\u20B9 %.3f (%.3f kms away)", (30 + (km - 3) * 10) * 1.18, km), shown);
    }

    /** Turns the device's location (GPS provider) on or off. */
    static void gps(Activity activity, boolean on) {
        // Only the GPS provider's flag changes; the tests rely on the screens reading it as
        // location on or off.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** Opens a row's menu and taps the item titled title, as the user would. */
    static void choose(View row, String title) {
        row.findViewById(R.id.menuContext).performClick();
        // The popup menu is shown only after idling.
        Device.idle(100);
        // The application's shadow records the latest PopupWindow shown anywhere, which is this
        // row's menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            // A menu item's toString is its title, so items are matched by the text the user sees.
            if (items.getItemAtPosition(i).toString().equals(title)) {
                items.performItemClick(items.getChildAt(i), i, 0);
                return;
            }
        }
        // Fails the test when no item has that title.
        throw new AssertionError("no menu item " + title);
    }

    /** Starts NewAddressActivity as the system would and waits for its map. */
    static NewAddressActivity mapScreen(Intent intent) {
        NewAddressActivity na = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
        // Lets the map fragment finish its setup before the test uses the screen.
        Device.idle(100);
        return na;
    }

    /** The map the screen's SupportMapFragment hands out; the test pans it as a user's finger would. */
    static GoogleMap map(NewAddressActivity na) {
        // A one-element array lets the lambda store the map; it is read only after idle, by which
        // time the callback has run.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) na.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        Device.idle(50);
        return map[0];
    }

    /**
     * Each text overload assumes the id names a TextView under the given activity, row or dialog;
     * a wrong id fails with an exception rather than returning "".
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the signed-in app through the Home Delivery order mode under Robolectric, against a new
 * server for each test with location permission allowed up front. Each test signs in through
 * Device, and the homeDelivery helper turns location on, taps the order-mode row and runs the main
 * looper until the delivery screen shows a route distance. The tests then check what the screen
 * and the order carry for the saved address, charge and slot, or change outlet state on the server
 * first to reach the refusals. The texts helper flattens the checkout rows so a label and the
 * value after it can be found.
 */
package com.welsafen.bnsquickbuy;

import static com.welsafen.bnsquickbuy.AddressTest.choose;
import static com.welsafen.bnsquickbuy.AddressTest.gps;
import static com.welsafen.bnsquickbuy.AddressTest.text;
import static com.welsafen.bnsquickbuy.Device.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.fragment.HomeFragment;
import com.welsafen.bnsquickbuy.fragment.NewHomeDeliveryFragment;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.util.SelectAddressDialog;
import com.welsafen.bnsquickbuy.view.FinalOrderActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.NewAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** Home → Home Delivery: the location checks, the outlets' state, the address, charge and slot, then the menu and checkout. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeliveryTest {
    /**
     * The saved address text the screens show for the signed-in customer; the order and checkout
     * carry it with " (Home)" appended.
     */
    private static final String HOME = "Flat 4, Silver Oak Society, Lane 2, Kalyani Nagar Pune, 411006";
    /**
     * A new server per test, so changes made through setOutletWorking or setOutletLocation do not
     * carry into the next test.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // startServer sets the system properties that point the app's server and maps addresses at
        // this instance.
        server = Device.startServer();
        OrderingTest.allowLocation();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so a failed test does not leave its server
        // running.
        server.stop();
    }

    @Test
    public void deliveryToSavedAddressOpensMenuAndCheckoutShowsCharges() {
        // Home Delivery is opened only after sign-in, because the order modes list lives on
        // MainActivity's Home.
        MainActivity main = homeDelivery(Device.signIn(server, "9822011111"));
        assertEquals("Home", text(main, R.id.txtTag));
        assertEquals(HOME, text(main, R.id.txtAddress));
        // Koregaon Park is the nearest working outlet, within the flat 3 km: 30 plus 18% tax.
        assertTrue(text(main, R.id.txtOrderDetails).matches("\u20B9 35\\.400 \\(1\\.\\d{3} kms away\\)"));
        // Compared with MainActivity's own current date, so the test does not depend on the day it
        // runs.
        assertEquals(main.getCurrentDate(), text(main, R.id.txtDateTxt));
        Spinner slots = main.findViewById(R.id.spinner);
        // Slots load asynchronously; the test waits for position 1 to be selected and keeps its
        // name to compare with the order later.
        Device.idleUntil(() -> slots.getSelectedItemPosition() == 1);
        String slot = ((Schedule) slots.getSelectedItem()).getSchedule_name();
        // Submit shows here; the later tests check it is GONE when no address remains or the
        // outlet is out of range.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardViewSubmit).getVisibility());

        main.findViewById(R.id.cardViewSubmit).performClick();
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx);
        // Outlet id "1" and order mode 4 are what the menu holds for this delivery order.
        assertEquals("1", ((CategoryFragmentEx) shown(main)).outletId);
        assertEquals(4, ((CategoryFragmentEx) shown(main)).orderModeId);
        assertEquals("Koregaon Park", main.getOutlet().getOutlet_name());
        // AdditionalInfo carries the chosen details into the order: the address with its tag in
        // brackets, the charge in the same three-decimal text the screen shows, the slot picked
        // above and the address's latitude.
        AdditionalInfo info = main.getAdditionalInfo();
        assertEquals(HOME + " (Home)", info.getDelivery_address());
        assertEquals("35.400", info.getDelivery_charges());
        assertEquals(slot, info.getDelivery_time());
        // A delta of 0 makes this an exact match.
        assertEquals(18.5463, info.getDelivery_latitude(), 0);

        ExpandableListView groups = main.findViewById(R.id.cateExList);
        // The menu list fills asynchronously, so expanding before it has rows would fail.
        Device.idleUntil(() -> groups.getChildCount() > 0);
        groups.expandGroup(0);
        Device.idle(100);
        // After expanding group 0, child view 0 is that group's header, so child 1 is its first
        // item; tapping its llItemZero view puts it in the cart and brings up the bottom bar.
        groups.getChildAt(1).findViewById(R.id.llItemZero).performClick();
        Device.idleUntil(() -> main.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnVC).performClick();
        FinalOrderActivity checkout = Device.next(main, FinalOrderActivity.class);
        // Checkout rows load asynchronously; the Delivery Address label appears once they are in.
        Device.idleUntil(() -> texts(checkout.findViewById(R.id.linear1)).contains("Delivery Address"));
        List<String> shows = texts(checkout.findViewById(R.id.linear1));
        assertTrue(shows.contains(HOME + " (Home)"));
        assertTrue(shows.contains(info.getDelivery_distance() + " kms from Bake-N-Shake Koregaon Park"));
        // The charge is read as the text right after its label, so the layout must keep each label
        // just before its value.
        assertEquals("\u20B9 35.400", shows.get(shows.indexOf("Delivery Charges") + 1));
    }

    @Test
    public void anOutletWithoutCoordinatesIsLeftOutOfTheNearest() throws Exception {
        // Blank coordinates for outlet 1, otherwise the nearest, must keep it out of the distance
        // comparison so the next nearest is chosen.
        server.setOutletLocation("1", "", "");
        MainActivity main = homeDelivery(Device.signIn(server, "9822011111"));
        assertEquals("Viman Nagar", main.getOutlet().getOutlet_name());
    }

    @Test
    public void addressDialogPicksUpdatesAndRemoves() {
        MainActivity main = homeDelivery(Device.signIn(server, "9822011111"));
        main.findViewById(R.id.cardViewSelectAddress).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        assertTrue(pick instanceof SelectAddressDialog);
        ListView rows = pick.findViewById(R.id.listView);
        // One row, since the customer has a single saved address.
        Device.idleUntil(() -> rows.getChildCount() == 1);
        assertEquals("Home", text(rows.getChildAt(0), R.id.txtDeliveryTag));
        // Picking a row closes the dialog and keeps that address on the screen.
        rows.getChildAt(0).findViewById(R.id.llView).performClick();
        assertFalse(pick.isShowing());
        assertEquals(HOME, text(main, R.id.txtAddress));

        main.findViewById(R.id.cardViewSelectAddress).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        ListView updateRows = update.findViewById(R.id.listView);
        Device.idleUntil(() -> updateRows.getChildCount() == 1);
        // choose picks the row's Update action, which closes the dialog and starts the edit screen
        // for a result.
        choose(updateRows.getChildAt(0), "Update");
        assertFalse(update.isShowing());
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewAddressActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(909, edit.requestCode);
        // MainActivity holds the address being edited until the edit screen returns.
        assertEquals("1", main.getUpdateAddress().getOo_cll_id());

        // Removing the only address leaves none: the screen asks for one and opens the add screen.
        main.findViewById(R.id.cardViewSelectAddress).performClick();
        ListView removeRows = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        Device.idleUntil(() -> removeRows.getChildCount() == 1);
        choose(removeRows.getChildAt(0), "Remove");
        // Removal goes through the server, so the test waits for the tag line to change.
        Device.idleUntil(() -> text(main, R.id.txtTag).equals("No Address Available"));
        assertEquals("Address removed", ShadowToast.getTextOfLatestToast());
        assertEquals("Add Address", text(main, R.id.txtAddress));
        assertEquals(View.GONE, main.findViewById(R.id.cardViewSubmit).getVisibility());
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewAddressActivity.class.getName(), add.intent.getComponent().getClassName());
        // The add screen opens with no address held for update.
        assertEquals(null, main.getUpdateAddress());
    }

    @Test
    public void locationOffAllClosedOrOutOfRangeAreRefused() throws Exception {
        // Sign-in only, without homeDelivery, because location must be off before the first tap.
        MainActivity main = Device.signIn(server, "9822011111");
        ListView modes = main.findViewById(R.id.list);
        gps(main, false);
        // Index 2 is Home Delivery; with location off the tap only asks for it.
        modes.performItemClick(modes.getChildAt(2), 2, 0);
        Dialog off = ShadowDialog.getLatestDialog();
        assertEquals("Location Permission required for the proper functionality of the application.", text(off, android.R.id.message));
        ((androidx.appcompat.app.AlertDialog) off).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        gps(main, true);
        // Outlets 1 to 3 closed; outlet 4 is closed already, as the all-closed message and the
        // later reopening show.
        for (String outlet : new String[]{"1", "2", "3"}) {
            server.setOutletWorking(outlet, false);
        }
        modes.performItemClick(modes.getChildAt(2), 2, 0);
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Currently all outlet's are closed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal keeps Home on screen.
        assertTrue(shown(main) instanceof HomeFragment);

        // Only Kothrud open, about 11 km from the Home address: beyond the configured 8 km.
        server.setOutletWorking("4", true);
        // homeDelivery still returns here, because the route and distance show even when the
        // outlet is out of range.
        homeDelivery(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtOutofRange).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cardViewSubmit).getVisibility());
    }

    /** Home → Home Delivery with the device's location on; returns once the nearest outlet and its route show. */
    private static MainActivity homeDelivery(MainActivity main) {
        // Location goes on before the tap; with it off the tap only shows the permission dialog.
        gps(main, true);
        ListView modes = main.findViewById(R.id.list);
        modes.performItemClick(modes.getChildAt(2), 2, 0);
        // Waiting for "kms away" as well as the fragment means the nearest outlet, its distance
        // and its charge have arrived, not just the screen.
        Device.idleUntil(() -> shown(main) instanceof NewHomeDeliveryFragment && text(main, R.id.txtOrderDetails).contains("kms away"));
        return main;
    }

    /** The texts of the TextViews under view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Buttons and EditTexts extend TextView, so their texts are included too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Depth-first, so texts come in layout order; views that are neither text nor group
            // add nothing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

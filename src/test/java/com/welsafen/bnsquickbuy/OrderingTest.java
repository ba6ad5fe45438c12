/*
 * Runs the Home screen's ordering flows end to end under Robolectric against a fresh ShopServer:
 * order modes, drawer rows, pick-up outlet, date and slot, the menu's search, filters and cart,
 * the guest prompt, and Back through the screens. Each test signs in through Device.signIn, or
 * skips login, then clicks rows and waits with Device.idleUntil for the next fragment or server
 * answer. The static helpers signIn, shop and clickRow can be used from other tests. The h800dp
 * qualifier gives a tall screen, so the rows the tests reach with getChildAt are laid out.
 */
package com.welsafen.bnsquickbuy;

import static com.welsafen.bnsquickbuy.AddressTest.text;
import static com.welsafen.bnsquickbuy.Device.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.fragment.HomeFragment;
import com.welsafen.bnsquickbuy.fragment.OutletFragment;
import com.welsafen.bnsquickbuy.fragment.PickupFragment;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.util.MessageAlertDialog;
import com.welsafen.bnsquickbuy.view.AccountActivity;
import com.welsafen.bnsquickbuy.view.AddAddressActivity;
import com.welsafen.bnsquickbuy.view.LoginActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.MyOrderActivity;
import com.welsafen.bnsquickbuy.view.OtpActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.ShopServer;

/** Ordering jobs from Home: order modes, the drawer, pick-up, the menu and its cart, and Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class OrderingTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns order mode 4 off before sign-in, so Home shows only three mode rows.
     */
    @Test
    public void homeAfterSignInSavesConfigurationAndShowsModes() throws Exception {
        server.setOrderModeActive(4, false);
        MainActivity main = signIn(server, "9822011111");

        // Sign-in saves the server's default configuration as JSON under this settings key; the
        // test reads one value back from it.
        JSONObject config = new JSONObject(main.getSetting("BNSKeyDefualtConfigation", ""));
        assertEquals(8, config.getInt("delivery_max_range_KM"));
        ListView modes = main.findViewById(R.id.list);
        assertEquals(3, modes.getChildCount());

        // Row 2 is the mode that was turned off. Tapping it gives a toast and keeps Home showing,
        // not a new fragment.
        clickRow(main.findViewById(R.id.list), 2);
        assertEquals("Home Delivery facility currenty not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void drawerShowsUserAndOpensEachRow() throws Exception {
        MainActivity main = signIn(server, "9822011111");
        assertEquals("Asha Kulkarni", text(main, R.id.txtUsername));
        assertEquals("9822011111", text(main, R.id.txtUserEmail));
        assertEquals("Ver. 1.0", text(main, R.id.version));
        RecyclerView rows = main.findViewById(R.id.drawerList);
        // Only drawer rows that are laid out are read, which the tall screen makes cover all six.
        assertEquals("[New Order, My Order, Accounts, Manage Address, Rate Us, Logout]", texts(rows, R.id.item_name).toString());

        // Opens the outlet screen first, so that New Order has somewhere to come back from and
        // must clear the back stack.
        clickRow(main.findViewById(R.id.list), 1);
        Device.idleUntil(() -> shown(main) instanceof OutletFragment);
        rows.getChildAt(0).performClick();
        Device.idleUntil(() -> shown(main) instanceof HomeFragment);
        assertEquals(0, main.getBackStackCount());

        rows.getChildAt(1).performClick();
        assertEquals(MyOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(2).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With GPS on, Manage Address opens AddAddressActivity directly.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        rows.getChildAt(3).performClick();
        assertEquals(AddAddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rows.getChildAt(4).performClick();
        assertEquals("Rate this app", ShadowToast.getTextOfLatestToast());

        // Logout asks first. Confirming finishes MainActivity, starts LoginActivity and clears the
        // stored user.
        rows.getChildAt(5).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to Logout?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(main::isFinishing);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(null, main.getUserObjectFromMemory());
    }

    @Test
    public void pickUpChoosesOpenOutletDateAndSlot() throws Exception {
        MainActivity main = signIn(server, "9822011111");
        clickRow(main.findViewById(R.id.list), 1);
        // The list holds five entries because a header is counted; the texts helper skips it and
        // finds four outlet names.
        Device.idleUntil(() -> shown(main) instanceof OutletFragment && count(main.findViewById(R.id.listView)) == 5);
        assertEquals("[Koregaon Park, Shivajinagar, Viman Nagar, Kothrud]", texts(main.findViewById(R.id.listView), R.id.txtTitle).toString());

        // Position 4 counts the header, so this taps the fourth outlet, which the server has
        // closed; the app shows an alert and stays on the outlet list.
        clickRow(main.findViewById(R.id.listView), 4);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.outlet_not_working), shadowOf(closed).getMessage().toString());
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        assertTrue(shown(main) instanceof OutletFragment);

        // Position 1 is the first outlet after the header, Koregaon Park.
        clickRow(main.findViewById(R.id.listView), 1);
        Device.idleUntil(() -> shown(main) instanceof PickupFragment);
        assertEquals("Koregaon Park", main.getOutlet().getOutlet_name());
        Spinner slots = main.findViewById(R.id.spinner);
        // The slot spinner is filled from the server, and position 1 gets selected once the slots
        // arrive.
        Device.idleUntil(() -> slots.getSelectedItemPosition() == 1);
        assertEquals(main.getCurrentDate(), text(main, R.id.txtDateTxt));
        assertEquals("Orders are prepared fresh and handed over within the chosen slot.", text(main, R.id.txtInstruction));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Formatted as dd-MM-yyyy, the format the date field shows.
        String later = new SimpleDateFormat("dd-MM-yyyy").format(tomorrow.getTime());
        SpinnerAdapter today = slots.getAdapter();
        main.findViewById(R.id.cardViewDate).performClick();
        Device.idle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        assertEquals(later, text(main, R.id.txtDateTxt));
        // A new date loads a new slot adapter. The wait needs the adapter to have changed as well
        // as the count to be 9, so stale slots cannot pass.
        Device.idleUntil(() -> slots.getAdapter() != today && slots.getCount() == 9 && slots.getSelectedItemPosition() == 1);
        assertEquals("08:00 AM - 10:00 AM", ((Schedule) slots.getSelectedItem()).getSchedule_name());

        main.findViewById(R.id.cardViewSubmit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A date other than today brings a confirmation that names the chosen date.
        assertEquals("The order is being placed for future date (" + later + "), are you sure?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx);
        AdditionalInfo info = main.getAdditionalInfo();
        assertEquals(later, info.getDelivery_date());
        assertEquals("08:00 AM - 10:00 AM", info.getDelivery_time());
        // The menu takes outlet id "1" from the chosen outlet and mode 3 from pick-up.
        assertEquals("1", ((CategoryFragmentEx) shown(main)).outletId);
        assertEquals(3, ((CategoryFragmentEx) shown(main)).orderModeId);
    }

    @Test
    public void menuSearchesFiltersAndChangesTheCart() throws Exception {
        MainActivity main = signIn(server, "9822011111");
        CategoryFragmentEx menu = shop(main);
        ExpandableListView groups = main.findViewById(R.id.cateExList);
        // Group names come from group views built fresh by the adapter, not from the rows on
        // screen.
        assertEquals("[Beverages, Snacks, Main Course, Desserts]", groupNames(groups).toString());

        main.findViewById(R.id.imgSearch).performClick();
        EditText search = main.findViewById(R.id.searchProdEdt);
        search.setText("chi");
        assertEquals("[Chicken Sandwich, Chicken Biryani]", texts(main.findViewById(R.id.listView2), R.id.txtTitle).toString());
        // The two-letter query still lists the same two results as "chi".
        search.setText("ch");
        assertEquals(2, count(main.findViewById(R.id.listView2)));
        // Offline, a tap changes no quantity, in the search results or in the menu.
        Device.online(false);
        // While offline, the add tap in the results and the add tap in the menu both leave the
        // quantity at 0.
        ListView found = main.findViewById(R.id.listView2);
        found.getAdapter().getView(0, null, found).findViewById(R.id.llItemZero).performClick();
        assertEquals(0, menu.products2.get(0).getQty());
        main.findViewById(R.id.imgCancel).performClick();
        groups.expandGroup(0);
        Device.idle(100);
        // Child 0 of the expanded list is the group header, so child 1 is the first product of the
        // group.
        groups.getChildAt(1).findViewById(R.id.llItemZero).performClick();
        assertEquals(0, menu.categories.get(0).getProducts().get(0).getQty());
        groups.collapseGroup(0);
        Device.online(true);

        ((CheckBox) main.findViewById(R.id.chbEgg)).setChecked(true);
        // Checking the egg box drops Beverages, and Egg Puff is then the first product of the
        // first category.
        assertEquals("[Snacks, Main Course, Desserts]", groupNames(groups).toString());
        assertEquals("Egg Puff", menu.categories.get(0).getProducts().get(0).getProd_name());
        ((CheckBox) main.findViewById(R.id.chbEgg)).setChecked(false);
        ((CheckBox) main.findViewById(R.id.chbNVeg)).setChecked(true);
        assertEquals("[Snacks, Main Course]", groupNames(groups).toString());
        ((CheckBox) main.findViewById(R.id.chbNVeg)).setChecked(false);
        // With both boxes unchecked, all four categories come back.
        assertEquals(4, groupNames(groups).size());

        groups.expandGroup(0);
        Device.idle(100);
        View chai = groups.getChildAt(1);
        assertEquals("Masala Chai", ((TextView) chai.findViewById(R.id.txtTitle)).getText().toString());
        chai.findViewById(R.id.llItemZero).performClick();
        TextView bar = main.findViewById(R.id.txtDetails);
        // The cart bar appears once the first add is done: 31.50 is 30.00 plus 5 per cent GST for
        // one chai.
        Device.idleUntil(() -> main.findViewById(R.id.bottomView).getVisibility() == View.VISIBLE);
        assertEquals("\u20B9 31.50 (inc. GST) | 1 item\nKoregaon Park | PickUp", bar.getText().toString());
        // Each plus adds one. The test waits for the bar to show each new count before the next
        // tap.
        for (int qty = 2; qty <= 10; qty++) {
            groups.getChildAt(1).findViewById(R.id.qtyBtnPlus).performClick();
            String shows = "| " + qty + " items";
            Device.idleUntil(() -> bar.getText().toString().contains(shows));
        }
        // An eleventh plus leaves the quantity at 10, so 10 is the most one product can have.
        groups.getChildAt(1).findViewById(R.id.qtyBtnPlus).performClick();
        Device.idle(300);
        assertEquals("10", ((TextView) groups.getChildAt(1).findViewById(R.id.txtQty)).getText().toString());
        groups.getChildAt(1).findViewById(R.id.qtyBtnMin).performClick();
        // Nine chai at 31.50 each give 283.50.
        Device.idleUntil(() -> bar.getText().toString().startsWith("\u20B9 283.50 (inc. GST) | 9 items"));

        // Adding the next product in the group brings up a MessageAlertDialog, and the bar's count
        // still rises to 10 items.
        groups.getChildAt(2).findViewById(R.id.llItemZero).performClick();
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Device.idleUntil(() -> bar.getText().toString().contains("| 10 items"));

        // Back to the menu: the egg box, checked before the menu comes, filters it once it comes.
        main.onBackPressed();
        Device.idleUntil(() -> shown(main) instanceof PickupFragment);
        Spinner slots = main.findViewById(R.id.spinner);
        Device.idleUntil(() -> slots.getSelectedItemPosition() == 1);
        main.findViewById(R.id.cardViewSubmit).performClick();
        // Runs the menu's fragment transaction now, so the egg box can be checked before the
        // categories arrive from the server.
        main.getSupportFragmentManager().executePendingTransactions();
        ((CheckBox) main.findViewById(R.id.chbEgg)).setChecked(true);
        ExpandableListView again = main.findViewById(R.id.cateExList);
        // Waits for groups to load, then checks that the filter was applied to them.
        Device.idleUntil(() -> again.getExpandableListAdapter() != null && again.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals("[Snacks, Main Course, Desserts]", groupNames(again).toString());
    }

    @Test
    public void guestTappingPlusIsAskedToLogIn() throws Exception {
        allowLocation();
        // An empty customer_mobile extra starts LoginActivity with no number; the test waits for
        // the skip option before tapping it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("customer_mobile", "")).setup().get();
        Device.idleUntil(() -> login.findViewById(R.id.skipLogin).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.skipLogin).performClick();
        Device.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Device.next(login, MainActivity.class);
        Device.idleUntil(() -> shown(main) instanceof HomeFragment);
        CategoryFragmentEx menu = shop(main);

        // In the search results, the refused quantity goes back.
        main.findViewById(R.id.imgSearch).performClick();
        ((EditText) main.findViewById(R.id.searchProdEdt)).setText("chai");
        ListView found = main.findViewById(R.id.listView2);
        // A guest's add tap in the search results opens an alert, and the quantity goes back to 0.
        found.getAdapter().getView(0, null, found).findViewById(R.id.llItemZero).performClick();
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(0, menu.products2.get(0).getQty());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.imgCancel).performClick();

        ExpandableListView groups = main.findViewById(R.id.cateExList);
        groups.expandGroup(0);
        Device.idle(100);
        groups.getChildAt(1).findViewById(R.id.llItemZero).performClick();
        // Waits for an alert other than the first one, so the menu tap is checked on its own.
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please login to add product in cart", shadowOf(ask).getMessage().toString());
        assertEquals(0, menu.categories.get(0).getProducts().get(0).getQty());
        // Accepting the login prompt starts LoginActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWalksBackThroughScreensThenAsksToExit() throws Exception {
        MainActivity main = signIn(server, "9822011111");
        shop(main);

        // Each Back steps up one screen: menu to pick-up, to outlets, to Home. Back on Home asks
        // whether to exit.
        main.onBackPressed();
        Device.idleUntil(() -> shown(main) instanceof PickupFragment);
        main.onBackPressed();
        Device.idleUntil(() -> shown(main) instanceof OutletFragment && count(main.findViewById(R.id.listView)) == 5);
        main.onBackPressed();
        Device.idleUntil(() -> shown(main) instanceof HomeFragment);
        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to exit?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
        assertTrue(main.isFinishing());
    }

    /** Signs in as the customer of mobile through LoginActivity and OtpActivity; returns MainActivity showing Home. */
    static MainActivity signIn(ShopServer server, String mobile) {
        // Location is allowed before sign-in, because MainActivity asks for it when it starts.
        allowLocation();
        return Device.signIn(server, mobile);
    }

    /** From Home: PickUp, Koregaon Park, today's first slot, Submit; returns the menu once its categories show. */
    static CategoryFragmentEx shop(MainActivity main) {
        // Row 1 of Home is PickUp and row 1 of the outlet list, counting its header, is Koregaon
        // Park.
        clickRow(main.findViewById(R.id.list), 1);
        Device.idleUntil(() -> shown(main) instanceof OutletFragment && count(main.findViewById(R.id.listView)) == 5);
        clickRow(main.findViewById(R.id.listView), 1);
        Device.idleUntil(() -> shown(main) instanceof PickupFragment);
        Spinner slots = main.findViewById(R.id.spinner);
        Device.idleUntil(() -> slots.getSelectedItemPosition() == 1);
        main.findViewById(R.id.cardViewSubmit).performClick();
        // Returns only once the menu fragment shows and its category list has rows on screen.
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx && ((ExpandableListView) main.findViewById(R.id.cateExList)).getChildCount() > 0);
        return (CategoryFragmentEx) shown(main);
    }

    /** The user has allowed the app's location permission (MainActivity asks for it at start). */
    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Taps row position of list (header rows count), as the user would. */
    static void clickRow(ListView list, int position) {
        // Only laid-out rows are children, so the position is shifted by the first visible
        // position; it must be on screen or no row is found.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static int count(ListView list) {
        // Before the server answers, the list has no adapter and counts as empty.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of view id in each row the list holds (rows built by its adapter). */
    private static List<String> texts(View list, int id) {
        List<String> texts = new ArrayList<>();
        // For a RecyclerView only the laid-out children are read.
        if (list instanceof RecyclerView) {
            RecyclerView rows = (RecyclerView) list;
            for (int i = 0; i < rows.getChildCount(); i++) {
                texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
            }
            return texts;
        }
        ListView rows = (ListView) list;
        // For a ListView each row is built from its adapter, starting after the header positions,
        // so the header text is left out.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> groupNames(ExpandableListView groups) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group view is built collapsed, with no view to reuse.
            View row = groups.getExpandableListAdapter().getGroupView(i, false, null, groups);
            names.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        }
        return names;
    }
}

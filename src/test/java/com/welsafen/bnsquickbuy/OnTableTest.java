/*
 * Covers the On Table order mode under Robolectric: the camera permission prompt, a table's QR
 * code scanned or opened as a link, then the menu, a KOT sent to the kitchen and its payment.
 * scanTable taps Home's first row, builds the ScanQrCodeActivity the app started, feeds
 * handleResult a Result with the Base64 table text and hands the scanner's result back to
 * MainActivity itself. tableCheckout builds on that to reach FinalOrderActivity with one item in
 * the cart. The payment callbacks are called directly on the activities, and each screen started
 * is built from the intent the app issued.
 */
package com.welsafen.bnsquickbuy;

import static com.welsafen.bnsquickbuy.Device.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.fragment.HomeFragment;
import com.welsafen.bnsquickbuy.fragment.KOTFragment;
import com.welsafen.bnsquickbuy.util.PaymentRateDialog;
import com.welsafen.bnsquickbuy.view.FinalOrderActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.ScanQrCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubserver.ShopServer;

/**
 * On Table: the table's QR code (scanned, or opened as a link), then a KOT sent to the kitchen and
 * the pending KOTs paid. The camera is the device's: the test hands the scanner what it read.
 */
@RunWith(RobolectricTestRunner.class)
public class OnTableTest {
    /**
     * A new server per test, so outlet and KOT state do not carry into the next test.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // Unlike the delivery tests, no location permission is granted here.
        server = Device.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void scannedTableQrOpensThatOutletsMenu() {
        MainActivity main = Device.signIn(server, "9822011111");
        ListView home = main.findViewById(R.id.list);
        // Only the position matters to the list's handler, so a null view is passed; position 0 is
        // On Table.
        home.performItemClick(null, 0, 0);
        // Without the camera permission the first tap requests it instead of opening the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The app reads this code as outlet 2, table 3, as the asserts below show.
        scanTable(main, "BNS-O2-T3");
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx);
        assertEquals("Category", main.getTitle().toString());
        assertEquals("2", ((CategoryFragmentEx) shown(main)).outletId);
        // The order mode MainActivity holds for On Table is 2.
        assertEquals(2, main.gettingOrderModeId());
        assertEquals("Shivajinagar", main.getOutlet().getOutlet_name());
        assertEquals("3", main.getAdditionalInfo().getTable_no());
    }

    @Test
    public void tableQrRefusals() {
        MainActivity main = Device.signIn(server, "9822011111");
        ListView home = main.findViewById(R.id.list);
        home.performItemClick(null, 0, 0);
        // With the rationale flag set, the app treats the permission as denied: it toasts and
        // starts nothing.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Cleared so the null check below sees only what the second tap started.
        shadowOf(main).clearNextStartedActivities();
        home.performItemClick(null, 0, 0);
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        // Runs the looper a while so a delayed start would have been recorded before checking that
        // none happened.
        Device.idle(300);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Outlet 4 is not working, so the scan is refused as closed.
        scanTable(main, "BNS-O4-T1");
        assertEquals("Store currently closed.", alertText());
        // Table 9 at outlet 2 is refused as an invalid code.
        scanTable(main, "BNS-O2-T9");
        assertEquals("Invalid QR code", alertText());
        assertTrue(shown(main) instanceof HomeFragment);
        // Refusals set no table number: it stays the empty string.
        assertEquals("", main.getAdditionalInfo().getTable_no());
    }

    @Test
    public void tableLinkOpensThatOutletsMenu() {
        Device.signIn(server, "9822011111");
        // The link carries the same Base64 table code after "/wqr/"; resolveActivity checks that
        // the manifest routes this ACTION_VIEW to MainActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://orders.example/wqr/" + qr("BNS-O1-T5")));
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // MainActivity built with the link as its starting intent opens outlet 1's menu with table
        // 5.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx);
        assertEquals("1", ((CategoryFragmentEx) shown(main)).outletId);
        assertEquals("Koregaon Park", main.getOutlet().getOutlet_name());
        assertEquals("5", main.getAdditionalInfo().getTable_no());
    }

    @Test
    public void payNowOnTheTableIsGoneOncePaid() {
        MainActivity main = Device.signIn(server, "9822011111");
        FinalOrderActivity order = tableCheckout(main);
        order.findViewById(R.id.otPayNow).performClick();
        Device.idleUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        // The test stops at the payment library's checkout screen and calls onPaymentSuccess
        // itself.
        assertEquals("com.razorpay.CheckoutActivity", shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        order.onPaymentSuccess("pay_T3Table01");
        // Pay Now is hidden at once on success; the rating dialog follows asynchronously.
        assertEquals(View.GONE, order.findViewById(R.id.otPayNow).getVisibility());
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentRateDialog);
    }

    @Test
    public void kotSentToKitchenThenPaid() {
        MainActivity main = Device.signIn(server, "9822011111");
        FinalOrderActivity order = tableCheckout(main);
        View payLater = order.findViewById(R.id.otKOTPlace);
        assertEquals(View.VISIBLE, payLater.getVisibility());
        payLater.performClick();
        // Finishing means the KOT went through and the activity has set its result.
        Device.idleUntil(order::isFinishing);
        assertEquals("KOT-1 sent to the kitchen for table 3", ShadowToast.getTextOfLatestToast());
        // Hands FinalOrderActivity's result to MainActivity, since Robolectric does not deliver it
        // between separately built activities.
        shadowOf(main).receiveResult(order.getIntent(), shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());

        // Back on Main the order modes hold the pending KOT: its list with the server's charges.
        Device.idleUntil(() -> shown(main) instanceof KOTFragment);
        ListView kots = main.findViewById(R.id.listView);
        // Two rows: the outlet, table and KOT, then the totals.
        assertEquals(2, kots.getAdapter().getCount());
        assertTrue(texts(kots.getAdapter().getView(0, null, kots)).startsWith("Outlet : Shivajinagar | Table : 3|KOT-1|"));
        // Tax 1.500 is 5% of the item total 30.000, and the grand total adds them: 31.500.
        assertEquals("Item Total|₹ 30.000|Tax|₹ 1.500|Grand Total|₹ 31.500|", texts(kots.getAdapter().getView(1, null, kots)));

        // Until the outlet list has saved the KOTs' outlet, Add More asks for the list again.
        main.setSetting("BNSKeyOutletObject", "");
        // With the saved outlet cleared, this first tap reloads the outlet list and stays on the
        // KOT list.
        main.findViewById(R.id.btnAddMore).performClick();
        // The reload is done once getOutlet has a value again.
        Device.idleUntil(() -> main.getOutlet() != null);
        assertTrue(shown(main) instanceof KOTFragment);
        main.findViewById(R.id.btnAddMore).performClick();
        // The second tap now opens the menu of the KOTs' outlet, 2.
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx);
        assertEquals("2", ((CategoryFragmentEx) shown(main)).outletId);
        main.onBackPressed();
        // Back returns to the KOT list; Pay Now is found once the list has been laid out again.
        Device.idleUntil(() -> shown(main) instanceof KOTFragment && main.findViewById(R.id.otPayNow) != null);

        // Pay Now opens Razorpay's Checkout; the payment itself is Razorpay's service.
        main.findViewById(R.id.otPayNow).performClick();
        Device.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent razorpay = shadowOf(main).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", razorpay.getComponent().getClassName());
        // 3150 is the grand total 31.50 in hundredths, the unit the amount is passed in.
        assertTrue(razorpay.getStringExtra("OPTIONS").contains("\"amount\":3150"));
        assertEquals("Kindly pay 31.50 for order #ORD1001", ShadowToast.getTextOfLatestToast());

        // The error callback is called directly; its message shows in a dialog and Pay Now turns
        // into Retry Payment.
        main.onPaymentError(0, "Payment cancelled by user");
        assertEquals("Payment cancelled by user", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals("Retry Payment", ((TextView) main.findViewById(R.id.otPayNow)).getText().toString());

        // Network off before the success callback, so confirming the payment fails with the
        // no-connection dialog.
        Device.online(false);
        main.onPaymentSuccess("pay_T3KOT1");
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection.", ((TextView) offline.findViewById(R.id.message)).getText().toString());
        Device.online(true);
        // Back online, the dialog's button tries again.
        offline.findViewById(R.id.read_btn).performClick();
        // The button reads View Order only once the payment is confirmed, so the test waits for
        // that.
        Device.idleUntil(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.read_btn)).getText().toString().equals("View Order"));
        assertEquals("Payment received. Order #ORD1001 is placed.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    /** Table 3 at Shivajinagar: a Masala Chai in the cart, then the cart bar's checkout, once its on-table buttons show. */
    private FinalOrderActivity tableCheckout(MainActivity main) {
        // Granted first, so scanTable's tap goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanTable(main, "BNS-O2-T3");
        // The adapter is set only after the menu loads, so the test waits for it, not just the
        // fragment.
        Device.idleUntil(() -> shown(main) instanceof CategoryFragmentEx && ((CategoryFragmentEx) shown(main)).adapter != null);
        CategoryFragmentEx menu = (CategoryFragmentEx) shown(main);
        // Builds group 0's first item view from the adapter rather than from the laid-out list;
        // its plus button adds one Masala Chai.
        View chai = menu.adapter.getChildView(0, 0, false, null, (ViewGroup) menu.getView());
        assertTrue(texts(chai).startsWith("Masala Chai|"));
        chai.findViewById(R.id.qtyBtnPlus).performClick();
        // The cart bar shows once the cart holds an item.
        Device.idleUntil(() -> main.bottomView.getVisibility() == View.VISIBLE);

        // Checkout on the table: the server allows paying later, so the order can also go to the kitchen.
        main.findViewById(R.id.btnVC).performClick();
        FinalOrderActivity order = Device.next(main, FinalOrderActivity.class);
        // The on-table buttons row appears asynchronously after checkout opens.
        Device.idleUntil(() -> order.findViewById(R.id.llOTOnly).getVisibility() == View.VISIBLE);
        return order;
    }

    /** Home's On Table: the outlets load and the scanner opens; it reads text off the table's QR code and returns it. */
    private void scanTable(MainActivity main, String text) {
        // Cleared so the wait below finds the scanner's intent, not an earlier start.
        shadowOf(main).clearNextStartedActivities();
        ListView home = main.findViewById(R.id.list);
        home.performItemClick(null, 0, 0);
        // Outlets load first, so the scanner starts asynchronously.
        Device.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQrCodeActivity.class.getName(), scan.getComponent().getClassName());
        ScanQrCodeActivity scanner = Robolectric.buildActivity(ScanQrCodeActivity.class, scan).setup().get();
        // Only the text matters to handleResult; there are no raw bytes or result points.
        scanner.handleResult(new Result(qr(text), null, null, BarcodeFormat.QR_CODE));
        // A handled scan finishes the scanner with its result set.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result back to MainActivity, which is how the scanned text reaches
        // the app.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The text of the alert the app shows next, which the test then closes. */
    private static String alertText() {
        // Also checks isShowing: the latest alert may still be an earlier one this helper already
        // closed, which would give a stale message.
        Device.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Closing it returns to Home, so the next scan can start from there.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The message is read after closing; the shadow still holds it.
        return shadowOf(alert).getMessage().toString();
    }

    /** The table code as printed in the QR code and the link: Base64 of its text. */
    private static String qr(String text) {
        // NO_WRAP keeps line breaks out of the code, which also sits in a link path.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The texts a view shows, in order, each followed by "|". */
    private static String texts(View v) {
        // Buttons and EditTexts extend TextView, so their texts are included too.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // The loop stops at once for a view that is neither text nor group, which then adds an
        // empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}

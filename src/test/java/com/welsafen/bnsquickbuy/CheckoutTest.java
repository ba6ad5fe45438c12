/*
 * Robolectric tests of checkout against a stub shop server, on a tall screen (h800dp) so more rows
 * are laid out. setUp signs in and opens the shop, so each test starts on the menu; checkout adds
 * products through the menu's "+" and opens FinalOrderActivity from the cart bar. The tests check
 * the preview rows and totals, quantity changes, promo codes, the start of payment and both
 * payment callbacks, which are called directly as the payment library would. rows and row turn the
 * checkout's LinearLayout into text and labels the assertions compare.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.util.PaymentDialog;
import com.welsafen.bnsquickbuy.util.PaymentRateDialog;
import com.welsafen.bnsquickbuy.view.FinalOrderActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.MyOrderActivity;
import com.welsafen.bnsquickbuy.view.MyOrderDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** Checkout (FinalOrderActivity from the cart bar) and payment through Razorpay's Checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CheckoutTest {
    private ShopServer server;
    /**
     * Shared with the helpers, which add products through this activity's menu.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        main = OrderingTest.signIn(server, "9822011111");
        OrderingTest.shop(main);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void previewShowsTheOrderAndChangesRefreshIt() {
        FinalOrderActivity fo = checkout("Masala Chai", "Vada Pav");
        // The pickup slot is read from the activity's own choice, since the test does not set it.
        String slot = main.getAdditionalInfo().getDelivery_date() + " " + main.getAdditionalInfo().getDelivery_time();
        List<String> rows = rows(fo);
        // Item total 55.000 with 5% tax 2.750 gives 57.750.
        assertEquals("[Masala Chai x 1, Vada Pav x 1, Item Total=\u20B9 55.000, Tax=\u20B9 2.750, Grand Total=\u20B9 57.750, "
                + "Person Name=Asha Kulkarni, Contact No=9822011111, BNS Outlet=Koregaon Park, Order Mode=PickUp, Pickup DateTime=" + slot + "]",
                rows.subList(0, rows.indexOf("Pickup DateTime=" + slot) + 1).toString());
        TextView grand = row(fo, "Grand Total").findViewById(R.id.txtDisplayTxt);
        assertEquals(Typeface.BOLD, grand.getTypeface().getStyle());
        assertEquals("\u20B9 57.750", AddressTest.text(fo, R.id.txtTotal));
        assertEquals("2 Items", AddressTest.text(fo, R.id.txtTotalItems));

        // The preview is rebuilt only after idling, so each change is awaited.
        row(fo, "Masala Chai").findViewById(R.id.qtyBtnPlus).performClick();
        Device.idleUntil(() -> rows(fo).contains("Masala Chai x 2"));
        assertEquals("3 Items", AddressTest.text(fo, R.id.txtTotalItems));
        row(fo, "Masala Chai").findViewById(R.id.qtyBtnMin).performClick();
        Device.idleUntil(() -> rows(fo).contains("Masala Chai x 1"));
        // closeImg drops the product entirely, not one unit.
        row(fo, "Vada Pav").findViewById(R.id.closeImg).performClick();
        Device.idleUntil(() -> !rows(fo).contains("Vada Pav x 1"));
        // 31.500 is the first product alone: 30.000 plus 5% tax 1.500.
        assertTrue(rows(fo).contains("Grand Total=\u20B9 31.500"));
        // One product gives the singular "Item".
        assertEquals("1 Item", AddressTest.text(fo, R.id.txtTotalItems));

        // Tapping the outlet row opens the dialer for the outlet's number; ACTION_DIAL only fills
        // it in.
        row(fo, "BNS Outlet").performClick();
        Intent dial = shadowOf(fo).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9820000001", dial.getDataString());
    }

    @Test
    public void promoCodeAppliesAndRemovesWithItsMessage() {
        FinalOrderActivity fo = checkout("Masala Chai", "Vada Pav");
        // The promo text has to be tapped first to show the code field.
        fo.findViewById(R.id.txtPromoText).performClick();
        ((EditText) fo.findViewById(R.id.txtDiscountEdt)).setText("NOPE");
        fo.findViewById(R.id.btnApplyDis).performClick();
        // A rejected code shows only a toast, which comes after the server reply.
        Device.idleUntil(() -> "Invalid promocode".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) fo.findViewById(R.id.txtDiscountEdt)).setText("WELCOME10");
        fo.findViewById(R.id.btnApplyDis).performClick();
        Device.idleUntil(() -> fo.findViewById(R.id.appliedView).getVisibility() == View.VISIBLE);
        assertEquals("Promocode WELCOME10 applied", ShadowToast.getTextOfLatestToast());
        assertEquals("Applied 10% discount", AddressTest.text(fo, R.id.txtDiscount));
        // 10% of 55.000 is 5.500; 55.000 − 5.500 + 2.750 tax = 52.250, so the tax stays as it was
        // before the discount.
        assertTrue(rows(fo).contains("Discount=\u20B9 -5.500"));
        assertEquals("\u20B9 52.250", AddressTest.text(fo, R.id.txtTotal));

        fo.findViewById(R.id.imgRemoveDis).performClick();
        Device.idleUntil(() -> fo.findViewById(R.id.applyView).getVisibility() == View.VISIBLE);
        assertEquals("Promocode WELCOME10 removed", ShadowToast.getTextOfLatestToast());
        // Removing the code restores the undiscounted 57.750.
        assertEquals("\u20B9 57.750", AddressTest.text(fo, R.id.txtTotal));
    }

    @Test
    public void payNowOpensCheckoutAndAVerifiedPaymentOpensTheOrder() throws Exception {
        FinalOrderActivity fo = checkout("Masala Chai");
        // bottomView is the pay button.
        fo.findViewById(R.id.bottomView).performClick();
        Intent razorpay = nextIntent(fo);
        assertEquals("com.razorpay.CheckoutActivity", razorpay.getComponent().getClassName());
        JSONObject options = new JSONObject(razorpay.getStringExtra("OPTIONS"));
        // The amount goes in paise: 31.50 × 100 = 3150.
        assertEquals(3150, options.getInt("amount"));
        assertEquals("Sample Kitchen", options.getString("description"));
        assertEquals("9822011111", options.getString("prefill.contact"));
        // Only the prefix is checked, since the test does not fix the rest of the id.
        assertTrue(options.getString("order_id").startsWith("order_"));

        // Paid while offline: the payment is sent for verification once Retry finds the network.
        Device.online(false);
        // Called directly, as the payment library calls back after a payment.
        fo.onPaymentSuccess("pay_T3stPayment01");
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection.", ((TextView) offline.findViewById(R.id.message)).getText().toString());
        Device.online(true);
        // The dialog's button retries the verification now that the network is back.
        offline.findViewById(R.id.read_btn).performClick();
        // The confirmation dialog appears once the verification reply is in.
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentRateDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Payment received. Order #ORD1001 is placed.", ((TextView) done.findViewById(R.id.message)).getText().toString());
        TextView viewOrder = done.findViewById(R.id.read_btn);
        assertEquals("View Order", viewOrder.getText().toString());
        viewOrder.performClick();
        // View Order finishes checkout with RESULT_OK for the main activity.
        assertTrue(fo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fo).getResultCode());

        // Results are not routed by Robolectric, so the test delivers it with a fresh Intent
        // naming FinalOrderActivity.
        shadowOf(main).receiveResult(new Intent(main, FinalOrderActivity.class), Activity.RESULT_OK, shadowOf(fo).getResultIntent());
        MyOrderActivity orders = Device.next(main, MyOrderActivity.class);
        assertEquals("1", orders.getIntent().getStringExtra("coo_id"));
        // The order list opens the detail by itself once its data loads, so the test waits for
        // that start.
        Device.idleUntil(() -> shadowOf(orders).peekNextStartedActivity() != null);
        assertEquals("1", Device.next(orders, MyOrderDetailActivity.class).getIntent().getStringExtra("coo_id"));
    }

    @Test
    public void paymentErrorShowsItAndPayNowRetries() {
        FinalOrderActivity fo = checkout("Masala Chai");
        fo.findViewById(R.id.bottomView).performClick();
        assertEquals("com.razorpay.CheckoutActivity", nextIntent(fo).getComponent().getClassName());

        // Called directly with code 0 and the message the library would pass.
        fo.onPaymentError(0, "Payment cancelled by user");
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof PaymentDialog && error.isShowing());
        assertEquals("Payment cancelled by user", ((TextView) error.findViewById(R.id.message)).getText().toString());
        // After an error the pay button reads "Retry Payment".
        assertEquals("Retry Payment", AddressTest.text(fo, R.id.txtPayNo));
        error.findViewById(R.id.read_btn).performClick();

        // A second tap starts payment again.
        fo.findViewById(R.id.bottomView).performClick();
        assertEquals("com.razorpay.CheckoutActivity", nextIntent(fo).getComponent().getClassName());
    }

    /** Taps the menu's "+" on each product once, then the cart bar's button; returns checkout with its preview shown. */
    private FinalOrderActivity checkout(String... products) {
        ExpandableListView groups = main.findViewById(R.id.cateExList);
        for (int n = 0; n < products.length; n++) {
            // The cart bar text expected after n + 1 adds: "| 1 item", then "| 2 items".
            String count = "| " + (n + 1) + (n == 0 ? " item" : " items");
            // llItemZero is the "+" shown while the product has no units in the cart.
            productRow(groups, products[n]).findViewById(R.id.llItemZero).performClick();
            Device.idleUntil(() -> ((TextView) main.findViewById(R.id.txtDetails)).getText().toString().contains(count));
        }
        main.findViewById(R.id.btnVC).performClick();
        FinalOrderActivity fo = Device.next(main, FinalOrderActivity.class);
        // Rows are added after the server replies, so the first row is awaited.
        Device.idleUntil(() -> ((LinearLayout) fo.findViewById(R.id.linear1)).getChildCount() > 0);
        return fo;
    }

    /** Opens the one category that holds the product name, as the user would, and returns the product's row. */
    private static View productRow(ExpandableListView groups, String name) {
        ExpandableListAdapter menu = groups.getExpandableListAdapter();
        for (int g = 0; g < menu.getGroupCount(); g++) {
            // Collapsing every group first makes the flat positions below depend only on the one
            // group expanded.
            groups.collapseGroup(g);
        }
        for (int g = 0; g < menu.getGroupCount(); g++) {
            for (int c = 0; c < menu.getChildrenCount(g); c++) {
                if (name.equals(((Product2) menu.getChild(g, c)).getProd_name())) {
                    groups.expandGroup(g);
                    Device.idle(100);
                    // With groups before g collapsed, the flat position is g headers, then g's own
                    // header, then its children: g + 1 + c; e.g. group 1, child 2 is at 4.
                    // getChildAt counts only visible views, so the first visible position is
                    // subtracted.
                    return groups.getChildAt(g + 1 + c - groups.getFirstVisiblePosition());
                }
            }
        }
        throw new AssertionError("no product " + name);
    }

    /** Checkout's rows as the user reads them: "name x qty" for products, "label=value" for the others. */
    private static List<String> rows(FinalOrderActivity fo) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = fo.findViewById(R.id.linear1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Product rows have a quantity field and other rows a label and value; a row with
            // neither is skipped.
            if (row.findViewById(R.id.txtQty) != null) {
                rows.add(((TextView) row.findViewById(R.id.txtTitle)).getText() + " x " + ((TextView) row.findViewById(R.id.txtQty)).getText());
            } else if (row.findViewById(R.id.txtDisplayTxt) != null) {
                rows.add(((TextView) row.findViewById(R.id.txtDisplayTxt)).getText() + "=" + ((TextView) row.findViewById(R.id.txtDisplayTxt2)).getText());
            }
        }
        return rows;
    }

    /** The row of checkout whose product name or label is text. */
    private static View row(FinalOrderActivity fo, String text) {
        LinearLayout list = fo.findViewById(R.id.linear1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Products are matched on their title, other rows on their label.
            TextView label = row.findViewById(row.findViewById(R.id.txtQty) != null ? R.id.txtTitle : R.id.txtDisplayTxt);
            if (label != null && text.equals(label.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The next screen activity asked for, once the server's answer has come. */
    private static Intent nextIntent(Activity activity) {
        // peek leaves the Intent queued; get below removes it, so the next call sees the one
        // after.
        Device.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}

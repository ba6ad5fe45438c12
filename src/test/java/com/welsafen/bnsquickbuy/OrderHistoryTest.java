/*
 * Drives the order history, accounts ledger and rate-us flows under Robolectric, against a
 * ShopServer that each test starts fresh. The tests seed orders by posting the app's own API calls
 * to that server through the signIn, payOrder and post helpers, then open activities and read what
 * they show. openMain stores the user before setup so the activity starts signed in. detailRows
 * and texts flatten rendered views into " | "-joined strings, so one assertion can check a whole
 * row.
 */
package com.welsafen.bnsquickbuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.PaymentRateDialog;
import com.welsafen.bnsquickbuy.view.AccountActivity;
import com.welsafen.bnsquickbuy.view.FinalOrderActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.MyOrderActivity;
import com.welsafen.bnsquickbuy.view.MyOrderDetailActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.ShopServer;

/** My Order, order detail, Accounts (drawer) and Rate Us (drawer, payment dialog) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    /**
     * Delivery address sent with the delivery order, and expected back on its detail screen.
     */
    private static final String ADDRESS = "Flat 4, Silver Oak Society, Lane 2";
    private ShopServer server;

    /**
     * Each test gets its own server and granted location permissions, so order numbers start again
     * at ORD1001 in every test.
     */
    @Before
    public void setUp() throws Exception {
        server = Device.startServer();
        // Both location permissions are granted up front so that no permission prompt comes up
        // while MainActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A device without the Play Store: nothing answers the in-app review service's bind.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE");
    }

    /**
     * Stopping the server after each test lets the next test start its own.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Pays a table order first and a delivery order second, so the list shows the delivery order
     * at position 0 and the table order at position 1.
     */
    @Test
    public void myOrderListsPaidOrdersAndOpensTheirDetails() throws Exception {
        User asha = signIn("9822011111");
        payOrder(asha, "2", "table_no", "3");
        // Fields alternate name, value; payOrder puts outlet_id and order_mode_id in front of
        // them.
        String deliveryOrder = payOrder(asha, "4", "delivery_date", "01-01-2030", "delivery_time", "10:00 AM - 12:00 PM",
                "delivery_address", ADDRESS, "delivery_distance", "2");
        MainActivity main = openMain(asha);
        // Drawer row 1 is My Order, the same row index drawerShowsUserAndOpensEachRow checks.
        SignInTest.drawerRow(main, 1).performClick();

        MyOrderActivity orders = Device.next(main, MyOrderActivity.class);
        ListView list = orders.findViewById(R.id.listView);
        // The list gets its adapter only after the server answers, so the test waits for it before
        // reading rows.
        Device.idleUntil(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        View delivery = list.getAdapter().getView(0, null, list);
        // A built row is read as its visible texts in view order, with hidden views left out.
        assertEquals("ORD1002 | Order Placed | Koregaon Park | Home Delivery | 01-01-2030 10:00 AM - 12:00 PM", texts(delivery));
        assertEquals(Color.parseColor("#2e7d32"),
                ((CardView) delivery.findViewById(R.id.cardViewOrderStatus)).getCardBackgroundColor().getDefaultColor());
        assertEquals("ORD1001 | Order Placed | Koregaon Park | On Table # 3", texts(list.getAdapter().getView(1, null, list)));

        list.performItemClick(delivery, 0, 0);
        List<String> rows = detailRows(Device.next(orders, MyOrderDetailActivity.class));
        assertEquals("Order # ORD1002 | Order Placed", rows.get(0));
        // Two Masala Chai at 30.00 each give the item total of 60.000.
        assertEquals("Masala Chai | \u20B9 30.00 @ 2 Pcs | 2 | \u20B9 60.000", rows.get(1));
        // Grand total 98.400 is item total 60.000 plus tax 3.000 plus delivery charges 35.400.
        assertEquals(List.of("Item Total | \u20B9 60.000", "Tax | \u20B9 3.000", "Delivery Charges | \u20B9 35.400",
                "Grand Total | \u20B9 98.400", "Person Name | Asha Kulkarni", "Contact No | 9822011111",
                "BNS Outlet | Koregaon Park", "Order Mode | Home Delivery",
                "Delivery DateTime | 01-01-2030 10:00 AM - 12:00 PM", "Delivery Address | " + ADDRESS), rows.subList(2, 12));
        // Row 12 is skipped, so the two sublists check every row but that one.
        assertEquals(List.of("Order Status | Order Placed", "Invoice No. | INV-2", "Booking No. | BK-2",
                "Delivery Boy Details | A delivery partner will be assigned soon"), rows.subList(13, 17));

        // After the server assigns a delivery partner, clicking the same row again opens a new
        // detail activity, which reads the order again.
        server.assignDelivery(deliveryOrder);
        list.performItemClick(delivery, 0, 0);
        MyOrderDetailActivity assigned = Device.next(orders, MyOrderDetailActivity.class);
        rows = detailRows(assigned);
        // The row now joins the partner's name and number with a Call view, instead of the waiting
        // message.
        assertEquals("Delivery Boy Details | Ravi Patil\n+91-9890012345 | Call", rows.get(16));
        LinearLayout detail = assigned.findViewById(R.id.linearLayout);
        // The last row of the detail layout holds the card that places the call; its click should
        // start a dial intent for the partner's number.
        detail.getChildAt(detail.getChildCount() - 1).findViewById(R.id.cardView).performClick();
        Intent dial = shadowOf(assigned).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9890012345", dial.getDataString());

        // Position 1 is the table order, paid first; its detail shows table rows where the
        // delivery order showed date and address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        rows = detailRows(Device.next(orders, MyOrderDetailActivity.class));
        assertEquals(List.of("Order Mode | On Table", "Table No | 3"), rows.subList(8, 10));
        // The table order is booking BK-1, where the delivery order paid second is BK-2.
        assertEquals("Booking No. | BK-1", rows.get(rows.size() - 1));
    }

    /**
     * One paid table order makes two ledger entries: the order as a debit and the payment as a
     * credit.
     */
    @Test
    public void accountsListsTheLedgerWithDebitsAndCreditsApart() throws Exception {
        User asha = signIn("9822011111");
        payOrder(asha, "2", "table_no", "3");
        MainActivity main = openMain(asha);
        SignInTest.drawerRow(main, 2).performClick();

        AccountActivity accounts = Device.next(main, AccountActivity.class);
        ListView list = accounts.findViewById(R.id.listView);
        Device.idleUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View debit = list.getAdapter().getView(0, null, list);
        View credit = list.getAdapter().getView(1, null, list);
        // The debit of -63.0 is 60 for two chai plus 3 tax; a table order carries no delivery
        // charge. The date column is matched with .+ so the test does not depend on the day it
        // runs.
        assertTrue(texts(debit), texts(debit).matches("Order #ORD1001 \\| \u20B9 -63\\.0 \\| .+ \\| On Table"));
        // The payment id is pay_T1 because payOrder builds it as pay_T plus the coo_id of the
        // first order.
        assertTrue(texts(credit), texts(credit).matches("Payment pay_T1 \\| \u20B9 63\\.0 \\| .+ \\| Online"));
        // Debits and credits are told apart by text colour: the primary dark colour for the debit,
        // black for the credit.
        assertEquals(accounts.getColor(R.color.colorPrimaryDark), ((TextView) debit.findViewById(R.id.txtInr)).getCurrentTextColor());
        assertEquals(accounts.getColor(R.color.black), ((TextView) credit.findViewById(R.id.txtInr)).getCurrentTextColor());
    }

    /**
     * A customer number with no orders, so both screens should hide their lists and show the
     * message text the server returns.
     */
    @Test
    public void withoutOrdersMyOrderAndAccountsShowTheServersMessage() throws Exception {
        MainActivity main = openMain(signIn("9822022222"));
        SignInTest.drawerRow(main, 1).performClick();
        MyOrderActivity orders = Device.next(main, MyOrderActivity.class);
        TextView noOrder = orders.findViewById(R.id.noTxt);
        // The message view only becomes visible once the server answers, so the test waits before
        // reading it.
        Device.idleUntil(() -> noOrder.getVisibility() == View.VISIBLE);
        assertEquals("No order found", noOrder.getText().toString());
        assertEquals(View.GONE, orders.findViewById(R.id.listView).getVisibility());

        SignInTest.drawerRow(main, 2).performClick();
        AccountActivity accounts = Device.next(main, AccountActivity.class);
        TextView noEntry = accounts.findViewById(R.id.noTxt);
        Device.idleUntil(() -> noEntry.getVisibility() == View.VISIBLE);
        assertEquals("No transaction yet", noEntry.getText().toString());
    }

    /**
     * Drawer row 4 is Rate Us. It shows a toast at once, then a second toast when the review
     * service cannot bind, which setUp arranges.
     */
    @Test
    public void rateUsFromTheDrawerAsksPlayCore() throws Exception {
        MainActivity main = openMain(signIn("9822011111"));
        SignInTest.drawerRow(main, 4).performClick();
        assertEquals("Rate this app", ShadowToast.getTextOfLatestToast());
        Device.idleUntil(() -> "In-App Request Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds FinalOrderActivity by hand and stores the user, mode 3, outlet and delivery date and
     * time before setup, so its onCreate finds an order ready to pay.
     */
    @Test
    public void rateInThePaymentDialogAsksPlayCoreAndCloses() throws Exception {
        User asha = signIn("9822011111");
        // One chai in the cart gives the payment screen a total to show.
        post("add_product_in_cart", asha, "outlet_id", "1", "order_mode_id", "3", "prod_id", "101", "quantity", "1");
        ActivityController<FinalOrderActivity> c = Robolectric.buildActivity(FinalOrderActivity.class);
        FinalOrderActivity fo = c.get();
        fo.saveUserObjectInMemory(asha);
        fo.setSettingOrderMode(3);
        // The outlet comes from the first record of the server's outlet_list for mode 3, parsed
        // the way the app parses it.
        fo.saveOutlet(new Parse(fo).getOutlet(post("outlet_list", asha, "order_mode_id", "3").getJSONArray("all_record").getJSONObject(0)));
        AdditionalInfo info = new AdditionalInfo();
        info.setDelivery_date("01-01-2030");
        info.setDelivery_time("10:00 AM - 12:00 PM");
        fo.saveAddtionalInfo(info);
        // setup runs only after every value is stored; calling it earlier would start the activity
        // without them.
        c.setup();
        TextView total = fo.findViewById(R.id.txtTotal);
        // The total fills in only after the server answers; clicking pay before that would come
        // too soon.
        Device.idleUntil(() -> total.getText().length() > 0);

        fo.findViewById(R.id.bottomView).performClick();
        Device.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Kindly pay"));
        // Calls the payment success callback directly with a made-up payment id, skipping the
        // payment gateway.
        fo.onPaymentSuccess("pay_T9");
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentRateDialog);
        // Rate Us in the dialog should show the rate toast and also finish the activity with
        // RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUs).performClick();

        assertEquals("Rate this app", ShadowToast.getTextOfLatestToast());
        assertTrue(fo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fo).getResultCode());
        assertEquals("", shadowOf(fo).getResultIntent().getStringExtra("coo_id"));
        // The failed-review toast comes later, after the activity has already started finishing.
        Device.idleUntil(() -> "In-App Request Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The user must be stored before setup, because onCreate reads it while the activity starts.
     */
    private MainActivity openMain(User user) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        c.get().saveUserObjectInMemory(user);
        return c.setup().get();
    }

    /** The detail screen's rows, each as its visible texts. */
    private static List<String> detailRows(MyOrderDetailActivity detail) {
        // Rows are added after the server answers, so the test waits for at least one child before
        // reading them.
        ViewGroup layout = detail.findViewById(R.id.linearLayout);
        Device.idleUntil(() -> layout.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            rows.add(texts(layout.getChildAt(i)));
        }
        return rows;
    }

    /** The visible texts of a view and its children, joined by " | ". */
    private static String texts(View view) {
        // A view that is not visible adds nothing, and its children are not visited either.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView is a leaf: its text is returned as it is, with no separator.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = texts(((ViewGroup) view).getChildAt(i));
                // The separator goes only between two non-empty parts. For example, children "A",
                // "" and "B" give "A | B".
                all.append(all.length() > 0 && !t.isEmpty() ? " | " : "").append(t);
            }
        }
        return all.toString();
    }

    /** Signs the customer in as LoginActivity does; the user the app would save from the answer. */
    private User signIn(String mobile) throws Exception {
        // With no user, post sends no customer_id or token_id, as before login.
        JSONObject u = post("validate_customer_login", null, "customer_mobile", mobile).getJSONObject("user_details");
        // The User is built from the six fields of the login answer's user_details, in this order.
        return new User(u.getString("customer_id"), u.getString("customer_name"), u.getString("customer_mobile"),
                u.getString("customer_email"), u.getString("customer_sha1"), u.getString("token_id"));
    }

    /** Two Masala Chai at outlet 1 in the order mode, finalized with the fields and paid, as the app posts them; answers the coo_id. */
    private String payOrder(User user, String orderModeId, String... fields) throws Exception {
        // Adds two of product 101 at outlet 1 in the chosen mode, which is why the tests above
        // expect two Masala Chai.
        post("add_product_in_cart", user, "outlet_id", "1", "order_mode_id", orderModeId, "prod_id", "101", "quantity", "2");
        // The four fixed entries make two name, value pairs, and the caller's fields follow after
        // them.
        String[] all = new String[fields.length + 4];
        System.arraycopy(new String[]{"outlet_id", "1", "order_mode_id", orderModeId}, 0, all, 0, 4);
        System.arraycopy(fields, 0, all, 4, fields.length);
        JSONObject pay = post("finalize_order_n_pay", user, all);
        // rp_linkVerify is a whole URL, so post uses it as given. The payment id is pay_T plus
        // coo_id, for example pay_T1 for the first order.
        post(pay.getString("rp_linkVerify"), user, "razorpay_payment_id", "pay_T" + pay.getString("coo_id"));
        return pay.getString("coo_id");
    }

    /** Posts form fields (with the user's customer_id and token_id) to an app_apiV2 endpoint or a whole URL. */
    private JSONObject post(String endpoint, User user, String... fields) throws Exception {
        // When there is a user, the form starts with customer_id and token_id; otherwise it starts
        // empty.
        StringBuilder form = new StringBuilder(user == null ? "" : "customer_id=" + user.getId() + "&token_id=" + user.getToken_id());
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come in name, value pairs and are read two at a time; only the values are
            // URL-encoded.
            form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // An endpoint that starts with http is used as the full URL; any other endpoint goes under
        // web_orders_api/app_apiV2/ on the server's base.
        URL url = new URL(endpoint.startsWith("http") ? endpoint : server.base() + "web_orders_api/app_apiV2/" + endpoint);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setDoOutput(true);
        // Writing the body sends the POST, and closing the stream finishes the request before the
        // answer is read.
        try (OutputStream out = con.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole answer is read as UTF-8 and parsed as one JSON object.
        return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

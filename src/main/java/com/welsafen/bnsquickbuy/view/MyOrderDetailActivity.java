/*
 * Shows one order's full details, built row by row inside a vertical LinearLayout. initData reads
 * the order id and rating flag, then either requests the details through PostController or closes
 * the screen when offline. handleResponse parses the reply and appends rows in a fixed order: a
 * coloured header with order number and status, one row per product, the non-zero charges,
 * key/value rows for the customer, outlet, mode, pickup or delivery data, optional table number,
 * dates, status, invoice and booking numbers, and finally the delivery-person card. Each addLayout
 * helper inflates its row with linearLayout as parent but unattached, fills it, then adds it, so
 * rows appear in call order.
 */
package com.welsafen.bnsquickbuy.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Charge;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.RatingDialog;
import com.welsafen.bnsquickbuy.util.UIControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailActivity extends CommonActivity implements UIControl {
    /**
     * Container that every row is appended to, in call order.
     */
    private LinearLayout linearLayout;
    /**
     * Holds the delivery-person card; reassigned on each addLayoutDeliveryBoy call.
     */
    private CardView cardViewDelivery;

    /**
     * Public; overwritten from the intent in initData before the request is made.
     */
    public String coo_id = "0";

    private boolean showRating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initUI();
        initControl();
        initData();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void initUI() {
        linearLayout = findViewById(R.id.linearLayout);
    }

    @Override
    public void initControl() {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the "0" default.
        coo_id = intent.getStringExtra("coo_id");

        showRating = getIntent().getBooleanExtra(constants.RESPONSE, false);

        if (isInternetAvailable()) {
            PostController pc = new PostController(this);
            pc.getOrderDetails(this);
        } else {

            // Without a connection the screen cannot show anything, so it closes after the toast.
            Toast.makeText(MyOrderDetailActivity.this, "No Internet Connection.", Toast.LENGTH_SHORT).show();
            finish();
        }
        // A Handler created without arguments posts to the current thread's looper; the runnable
        // fires once after 1000 ms and logs the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                printLogE("showRating >>> ", "" + showRating);
                if (showRating) {
                }
            }
        }, 1000);
    }

    private void rateDialog() {
        // Builds the rating dialog with the app name as title; on submit it dismisses, calls
        // rateApp and shows a thank-you toast.
        RatingDialog ratingDialog = new RatingDialog(this).setCommonActivity(this).setTitleText(getResources().getString(R.string.app_name)).setMessText("Rate your experience").setSubmitListener(new RatingDialog.OnRatingSubmit() {
            @Override
            public void onSubmit(RatingDialog dialog) {
                dialog.dismiss();
                rateApp();
                Toast.makeText(MyOrderDetailActivity.this, "It will help us to improve our service.", Toast.LENGTH_LONG).show();
            }
        });
        ratingDialog.show();
    }

    private void rateApp() {
        Toast.makeText(this, "Rate this app", Toast.LENGTH_SHORT).show();
        // Delegates to the inherited RateApp helper.
        RateApp(this);
    }


    /**
     * Any required key that is missing throws JSONException. When the response flag is false, the
     * message is toasted and the screen closes.
     */
    public final void handleResponse(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        boolean res = obj.getBoolean(constants.RESPONSE);
        String msg = obj.getString(constants.MESSAGE);
        if (res) {
            JSONObject orderDetails = obj.getJSONObject(constants.ORDER_DETAILS);
            JSONArray product_details = orderDetails.getJSONArray("product_details");
            Parse p = new Parse(MyOrderDetailActivity.this);
            String person_name = orderDetails.getString("customer_name");
            String contact_no = orderDetails.getString("customer_mobile");
            String outlet_name = orderDetails.getString(constants.OUTLET_NAME);
            String order_mode = orderDetails.getString(constants.ORDER_MODE_NAME);
            String order_no = orderDetails.getString(constants.PAY_ORDER_ID);
            String order_status = orderDetails.getString(constants.ORDER_STATUS);
            String order_color = orderDetails.getString(constants.ORDER_COLOR);
            String order_datetime = orderDetails.getString(constants.ORDER_DATETIME);
            String invoice_no = orderDetails.getString(constants.INVOICE_NO);
            String booking_no = orderDetails.getString(constants.BOOKING_NO);

            String order_title = "Order # " + order_no;
            // Called first so the order number and status card sits at the top.
            addLayout4(order_title, order_status, order_color);
            double total = 0.0;
            for (int i = 0; i < product_details.length(); i++) {
                Product3 product3 = p.getCartProduct2(product_details.getJSONObject(i));
                // Subtotal of rate × quantity; e.g. rate "12.5" and quantity 2 add 25.0. A
                // non-numeric rate throws NumberFormatException.
                double r = Double.parseDouble(product3.getProd_rate());
                total = total + (r * product3.getQuantity());
                addLayout(product3);
            }
            JSONArray charges = orderDetails.getJSONArray(constants.CHARGES);
            // Zero-valued charges get no row. Only the charge at the last array index is bold, so
            // with values 5, 2, 0 both shown rows stay normal and none is bold.
            for (int i = 0; i < charges.length(); i++) {
                Charge charge = p.getCharge(charges.getJSONObject(i));
                double chargesN = Double.parseDouble(charge.getValue());

                if (chargesN != 0) {
                    if (i == (charges.length() - 1)) {
                        addLayout2(charge, true);
                    } else {
                        addLayout2(charge, false);
                    }

                }
            }
            printLogE("Total ", "" + total);
            // Builds a "Total" charge from the subtotal; "" + total gives text like "25.0".
            Charge charge = new Charge();
            charge.setBgColor("#ffffff");
            charge.setKey("Total");
            charge.setKeyColor("#000000");
            charge.setValue("" + total);
            charge.setValueColor("#000000");
            charge.setBgColor("#ffffff");

            //end charges here
            addLayout3("Person Name", person_name);
            addLayout3("Contact No", contact_no);
            addLayout3("BNS Outlet", outlet_name);
            addLayout3("Order Mode", order_mode);
            String delivery_date = orderDetails.getString(constants.DELIVERY_DATE);
            String delivery_time = orderDetails.getString(constants.DELIVERY_TIME);
            String delivery_address = orderDetails.getString(constants.DELIVERY_ADDRESS);
            // Mode HOMEMENU[1] adds one pickup date-time row; HOMEMENU[2] adds delivery date-time
            // and address; other modes add neither. All three keys are still read first, so they
            // must exist.
            if (order_mode.equalsIgnoreCase(HOMEMENU[1])) {
                addLayout3("Pickup DateTime", delivery_date + " " + delivery_time);

            } else if (order_mode.equalsIgnoreCase(HOMEMENU[2])) {
                addLayout3("Delivery DateTime", "" + delivery_date + " " + delivery_time);
                addLayout3("Delivery Address", "" + delivery_address);

            }
            // The table number is optional: a missing key is caught and logged, and an empty value
            // adds no row.
            try {
                String table_no = orderDetails.getString(constants.TABLE_NO);
                if (table_no.length() > 0) {
                    addLayout3("Table No", table_no);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addLayout3("Order Date & Time", order_datetime);
            addLayout3("Order Status", order_status);
            // "-" (any case) marks an absent invoice or booking number, so no row is added for it.
            if (!invoice_no.equalsIgnoreCase("-"))
                addLayout3("Invoice No.", invoice_no);
            if (!booking_no.equalsIgnoreCase("-"))
                addLayout3("Booking No.", booking_no);
            // The delivery block is optional; any exception here, such as a missing object or key,
            // stops only this block and leaves earlier rows in place.
            try {
                JSONObject delivery_boy_info = orderDetails.getJSONObject("delivery_boy_info");
                boolean assigned = delivery_boy_info.getBoolean("assigned");
                String message = delivery_boy_info.getString(constants.MESSAGE);
                if (assigned) {
                    String name = delivery_boy_info.getString("name");
                    String mobile = delivery_boy_info.getString("mobile");
                    String title = "Delivery Boy Details";
                    // Display text is the name, a line break, then "+91-" and the mobile; the
                    // dialer receives the mobile without that prefix.
                    String data = name + "\n" + "+91-" + mobile;
                    addLayoutDeliveryBoy(title, data, mobile);

                } else {
                    String title = "Delivery Boy Details";
                    addLayoutNotAssignedBoy(title, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(MyOrderDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void addLayout(Product3 product3) {
        LayoutInflater inflater = LayoutInflater.from(this);

        //get inflate file for card item
        View view = inflater.inflate(R.layout.layout_product_item3, linearLayout, false);
        //get views
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtRate = view.findViewById(R.id.txtRate);
        TextView txtQty = view.findViewById(R.id.txtQty);
        TextView txtPrice = view.findViewById(R.id.txtTitle3);
        ImageView imageView = view.findViewById(R.id.imgType);

        //set texts of that views
        txtTitle.setText(product3.getProd_name());
        // Shows the rate text as received, e.g. rate "12.5" and quantity 2 read "12.5 @ 2 Pcs"
        // after the getIndianRupees prefix.
        txtRate.setText(getIndianRupees() + " " + product3.getProd_rate() + " @ " + product3.getQuantity() + " Pcs");
        txtQty.setText("" + product3.getQuantity());

        // prod_sign must be an integer string: 1, 2 and 3 tint the icon with the veg, nvg and egg
        // colours, any other number hides it, and non-numeric text throws NumberFormatException.
        int type = Integer.parseInt(product3.getProd_sign());

        switch (type) {
            case 1:
                //VEG
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.veg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                //NON VEG
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.nvg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                //EGG
                imageView.setColorFilter(ContextCompat.getColor(this, R.color.egg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            default:
                imageView.setVisibility(View.GONE);
        }
        Double calculatedRate = Double.parseDouble(product3.getProd_rate()) * product3.getQuantity();
        // Line price formatted to three decimals using the default locale; e.g. 12.5 × 2 shows
        // "25.000".
        txtPrice.setText(getIndianRupees() + " " + String.format("%.3f", calculatedRate));
        //add to linearlayout
        linearLayout.addView(view);
    }

    /**
     * Each colour string is parsed with Color.parseColor, which throws IllegalArgumentException on
     * unparseable text.
     */
    private void addLayout2(Charge charge, boolean isBold) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_linear_textview, linearLayout, false);
        //set getviews
        CardView cardView = view.findViewById(R.id.cardView);
        TextView textViewKey = view.findViewById(R.id.txtDisplayTxt);
        TextView textViewValue = view.findViewById(R.id.txtDisplayTxt2);
        //set text to textviews
        textViewKey.setText(charge.getKey());
        Double value = Double.parseDouble(charge.getValue());
        // Same three-decimal format as product prices; e.g. value "40" shows "40.000".
        textViewValue.setText(getIndianRupees() + " " + String.format("%.3f", value));
        //set color to textviews
        cardView.setCardBackgroundColor(Color.parseColor(charge.getBgColor()));
        textViewKey.setTextColor(Color.parseColor(charge.getKeyColor()));
        textViewValue.setTextColor(Color.parseColor(charge.getValueColor()));
        if (isBold) {
            textViewKey.setTypeface(textViewKey.getTypeface(), Typeface.BOLD);
            textViewValue.setTypeface(textViewKey.getTypeface(), Typeface.BOLD);
        } else {
            textViewKey.setTypeface(textViewKey.getTypeface(), Typeface.NORMAL);
            textViewValue.setTypeface(textViewKey.getTypeface(), Typeface.NORMAL);
        }
        // add to linear layout
        linearLayout.addView(view);
    }


    private void addLayout3(String txtKey, String txtValue) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_linear_textview2, linearLayout, false);
        //set getviews
        TextView textViewKey = view.findViewById(R.id.txtDisplayTxt);
        TextView textViewValue = view.findViewById(R.id.txtDisplayTxt2);
        //set text to textviews
        textViewKey.setText(txtKey);
        textViewValue.setText(txtValue);
        linearLayout.addView(view);
    }

    /**
     * Same row as addLayout3, but the value text is red.
     */
    private void addLayoutNotAssignedBoy(String txtKey, String txtValue) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_linear_textview2, linearLayout, false);
        //set getviews
        TextView textViewKey = view.findViewById(R.id.txtDisplayTxt);
        TextView textViewValue = view.findViewById(R.id.txtDisplayTxt2);
        //set text to textviews
        textViewValue.setTextColor(getResources().getColor(R.color.red));
        textViewKey.setText(txtKey);
        textViewValue.setText(txtValue);
        linearLayout.addView(view);
    }


    private void addLayout4(String txtKey, String txtValue, String order_color) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_order_no, linearLayout, false);
        //set getviews
        CardView cardView = view.findViewById(R.id.cardViewOC);
        TextView txtOrderNo = view.findViewById(R.id.txtOrderNo);
        TextView txtOrderStatus = view.findViewById(R.id.txtOrderStatus);
        // order_color must be a string Color.parseColor accepts, or inflating the header throws.
        cardView.setCardBackgroundColor(Color.parseColor(order_color));
        txtOrderNo.setText(txtKey);
        txtOrderStatus.setText(txtValue);
        linearLayout.addView(view);
    }

    private void addLayoutDeliveryBoy(String txtKey, String txtValue, final String boyNumber) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_linear_textview2, linearLayout, false);
        //set getviews
        cardViewDelivery = view.findViewById(R.id.cardView);
        ImageView imageViewCall = view.findViewById(R.id.imageCall);
        TextView textViewKey = view.findViewById(R.id.txtDisplayTxt);
        TextView textViewValue = view.findViewById(R.id.txtDisplayTxt2);
        CardView cardViewCall = view.findViewById(R.id.txtCall);
        //set text to textviews
        textViewKey.setText(txtKey);
        textViewValue.setText(txtValue);
        // Reveals the call badge, which the shared row layout keeps hidden in plain key/value
        // rows.
        cardViewCall.setVisibility(View.VISIBLE);
        //set click event for call
        cardViewDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printLogE("outlet Numver: ", boyNumber);
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse("tel:" + boyNumber));
                startActivity(intentCall);
            }
        });
        linearLayout.addView(view);
    }


}

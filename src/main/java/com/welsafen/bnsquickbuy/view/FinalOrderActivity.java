/*
 * Shows the final order review screen, takes Razorpay payment, and for on-table orders can place a
 * KOT order without paying first. onCreate binds views, reads the order mode and outlet, and
 * requests a cart preview. handleResponse clears linear1 and rebuilds it from the preview JSON,
 * adding rows in screen order: items, charges, promo block, customer and outlet details, order
 * mode rows, and the extra note box. Cart edits, promo changes and payment are sent through
 * PostController; their public handleResponse* methods call finalApiCall on success so the list is
 * rebuilt. A successful payment id is posted to payUrl, and handleResponseSuccess ends the screen
 * with a result Intent.
 */
package com.welsafen.bnsquickbuy.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.razorpay.Checkout;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultListener;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Charge;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.PromoInfo;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.PaymentDialog;
import com.welsafen.bnsquickbuy.util.PaymentRateDialog;
import com.welsafen.bnsquickbuy.util.UIControl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalOrderActivity extends CommonActivity implements UIControl, View.OnClickListener, PaymentResultListener, ExternalWalletListener {
    private LinearLayout linear1;
    private TextView txtTotal, txtPayNo, txtTotalItems, txtBottomView;
    private CardView bottomView, cardViewOutlet;
    /**
     * Never read here: handleResponse sums into a local of the same name instead.
     */
    private double ptotal = 0;
    private int qtytotal = 0;
    /**
     * Set from the preview's customer_email on every rebuild; the editable email row appears only
     * when this comes back empty.
     */
    public String customer_email = "";
    public EditText extraNoteEdt, customerEmailEdt;
    private View discountView = null;
    private String payUrl = "";
    private String[] PAYTITLE = {"Pay Now", "Retry Payment"};
    /**
     * Zero sends pay taps to finalizedorder for a new order; any other value sends them to
     * waitPayment, which reopens checkout from paymentResponse.
     */
    private long lastTimeStamp = 0;
    /**
     * The last successful finalize response, kept so checkout can be opened again without another
     * request.
     */
    private String paymentResponse = "";
    private LinearLayout llOTOnly;
    private Button otPayNow, otKOTPlace;
    private RelativeLayout relotKOTPlace;

    /**
     * Compared with OTID in handleResponse to choose the on-table button bar over the single
     * bottom button.
     */
    public int orderModeId = 0;
    public String outletId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_order);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Final Order");
        // Warms up the Razorpay Checkout library so it opens faster when handleResponseFO later
        // calls co.open.
        Checkout.preload(getApplicationContext());
        // Views must be bound before initData, whose preview request leads to handleResponse
        // writing into linear1 and the buttons.
        initUI();
        initData();
        initControl();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The single bottom button and the on-table Pay Now button run the same finalize-or-retry
     * logic; only the KOT button places an unpaid order.
     */
    @Override
    public void onClick(View view) {
        if (view == bottomView) {
            if (lastTimeStamp == 0) {
                if (isInternetAvailable()) {
                    new PostController(this).finalizedorder(FinalOrderActivity.this);
                } else {
                    Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_LONG).show();
                }
            } else {
                waitPayment();
            }
        } else if (view == otPayNow) {
            if (lastTimeStamp == 0) {
                if (isInternetAvailable()) {
                    new PostController(this).finalizedorder(FinalOrderActivity.this);
                } else {
                    Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_LONG).show();
                }
            } else {
                waitPayment();
            }
        } else if (view == otKOTPlace) {
            placeOrderKOT();
        }
    }

    @Override
    public void initUI() {
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtPayNo = (TextView) findViewById(R.id.txtPayNo);
        txtTotalItems = (TextView) findViewById(R.id.txtTotalItems);
        bottomView = (CardView) findViewById(R.id.bottomView);
        txtBottomView = (TextView) findViewById(R.id.txtBottomView);
        llOTOnly = (LinearLayout) findViewById(R.id.llOTOnly);
        otPayNow = (Button) findViewById(R.id.otPayNow);
        otKOTPlace = (Button) findViewById(R.id.otKOTPlace);
        relotKOTPlace = (RelativeLayout) findViewById(R.id.relotKOTPlace);
    }

    @Override
    public void initControl() {
        bottomView.setOnClickListener(this);
        otPayNow.setOnClickListener(this);
        otKOTPlace.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Both values must be read before the preview request, since handleResponse compares
        // orderModeId against OTID.
        orderModeId = gettingOrderModeId();
        outletId = getOutlet().getOutlet_id();
        printLogE("OrderModeId: ", "" + orderModeId);
        finalApiCall();
    }

    /**
     * Reused after every successful cart, promo or quantity change so the whole screen is rebuilt
     * from the server's figures.
     */
    private void finalApiCall() {
        if (isInternetAvailable()) {
            new PostController(this).previewCustomerCartApi(FinalOrderActivity.this);
        } else {
            Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_LONG).show();
        }
    }

    private void placeOrderKOT() {
        if (isInternetAvailable()) {
            new PostController(this).placeOrderKOT(FinalOrderActivity.this);
        } else {
            Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The reply must carry a boolean response flag and a message; on false the message is toasted
     * and the screen closes. On true each section is added in turn, and most sections after the
     * charge list sit in their own try block, so a missing key drops only that row. Item lines and
     * the charge list are parsed outside those blocks, so a JSON or number error there stops the
     * rebuild partway.
     */
    public final void handleResponse(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            // Clearing first keeps repeated rebuilds from stacking duplicate rows; qtytotal is
            // reset for the same reason.
            linear1.removeAllViews();
            qtytotal = 0;
            JSONObject orderJson = jsonObject.getJSONObject(constants.order_details);
            JSONArray jsonArray = jsonObject.getJSONArray(constants.all_record);
            Parse parse = new Parse(FinalOrderActivity.this);
            double ptotal = 0.0;
            for (int n = 0; n < jsonArray.length(); n++) {
                Product3 product = parse.getCartProduct(jsonArray.getJSONObject(n));
                // The running sum is only logged; the figure the user sees comes from the last
                // entry of the charge list. Example: rate "50" × 2 plus "30" × 1 gives 130.0.
                ptotal = ptotal + (Double.parseDouble(product.getProd_rate()) * product.getQuantity());
                qtytotal = qtytotal + product.getQuantity();
                addLayout(product);
            }
            printLogE("Total ", ptotal + "");
            // This Charge is filled but never added to the layout.
            Charge charge = new Charge();
            charge.setBgColor("#ffffff");
            charge.setKey("Total");
            charge.setKeyColor("#000000");
            charge.setValue("" + ptotal);
            charge.setValueColor("#000000");
            charge.setBgColor("#ffffff");
            JSONArray jsonArrayCharges = orderJson.getJSONArray(constants.charges);
            for (int chargeIndex = 0; chargeIndex < jsonArrayCharges.length(); chargeIndex++) {
                Charge chargesitem = parse.getCharge(jsonArrayCharges.getJSONObject(chargeIndex));
                // Zero-valued charges get no row, but the last entry still sets txtTotal below
                // even when it is zero.
                if (Double.parseDouble(chargesitem.getValue()) != 0) {
                    // The last charge is the grand total and is shown in bold
                    if (chargeIndex == jsonArrayCharges.length() - 1) {
                        addLayout2(chargesitem, true);
                    } else {
                        addLayout2(chargesitem, false);
                    }
                }
                if (chargeIndex == jsonArrayCharges.length() - 1) {
                    try {
                        Double totatlAmount = Double.parseDouble(chargesitem.getValue());
                        // Three decimals are always shown, so 245.5 appears as 245.500 after the
                        // rupee sign.
                        txtTotal.setText(getIndianRupees() + " " + String.format("%.3f", totatlAmount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Pluralised only above one: quantities 2 and 1 give "3 Items", while 1 or 0 give "1
            // Item" or "0 Item".
            String message = qtytotal > 1 ? qtytotal + " Items" : qtytotal + " Item";
            txtTotalItems.setText(message);

            try {
                JSONObject promoJsonCode = orderJson.getJSONObject(constants.promocode);
                boolean isPromoApplied = promoJsonCode.getBoolean(constants.applied);
                PromoInfo promoInfo = new PromoInfo();
                // When no promo is applied, an empty PromoInfo is still passed so the remove
                // action has an object to send.
                if (isPromoApplied) {
                    promoInfo = parse.getPromoInfo(promoJsonCode.getJSONObject(constants.info));
                }
                addLayoutApplyDiscount(isPromoApplied, promoInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addLayout3("Person Name", orderJson.getString(constants.customer_name));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                addLayout3("Contact No", orderJson.getString(constants.customer_mobile));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                customer_email = orderJson.getString(constants.customer_email);
                // An email row is added only when the server has none, letting the user type one
                // into customerEmailEdt.
                if (customer_email.isEmpty()) {
                    addCustomEmail(customer_email);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Declared outside the try so the delivery address row can name the outlet even if the
            // outlet row fails.
            String outletName = "";
            try {
                outletName = orderJson.getString(constants.outlet_name);
                String outletNumber = orderJson.getString(constants.outlet_contact_no);
                addLayoutOutlet("BNS Outlet", outletName, outletNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String orderModeName = orderJson.getString(constants.order_mode_name);
                addLayout3("Order Mode", orderModeName);
                String delivery_date = orderJson.getString(constants.delivery_date);
                String delivery_time = orderJson.getString(constants.delivery_time);
                String delivery_address = orderJson.getString(constants.delivery_address);
                // HOMEMENU index 1 gets a pickup time row and index 2 a delivery time plus address
                // row; any other mode name shows only the mode row.
                if (orderModeName.equalsIgnoreCase(HOMEMENU[1])) {
                    addLayout3("Pickup DateTime", delivery_date + " " + delivery_time);
                } else if (orderModeName.equalsIgnoreCase(HOMEMENU[2])) {
                    addLayout3("Delivery DateTime", delivery_date + " " + delivery_time);
                    addLayoutDeliveryAddress("Delivery Address", delivery_address, outletName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String tableNo = orderJson.getString(constants.table_no);
                // An empty table number is left off the screen.
                if (tableNo.length() > 0) {
                    addLayout3("Table No", tableNo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                addLayout3("Order Date & Time", orderJson.getString(constants.order_datetime));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The note box is added near the end so it sits below every detail row.
            addLayoutEN();

            try {
                String place_order_message = orderJson.getString("place_order_message");
                if (place_order_message.length() > 0) {
                    // An empty message leaves the button's existing text unchanged.
                    txtBottomView.setText(place_order_message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Read before the mode check, so a missing place_order_btn_status key skips the
                // button setup for on-table orders as well.
                boolean place_order_btn_status = orderJson.getBoolean("place_order_btn_status");
                // On Table hides the single bottom button and uses the separate Pay Now / KOT bar.
                if (orderModeId == OTID) {
                    bottomView.setVisibility(View.GONE);
                    txtBottomView.setVisibility(View.GONE);
                    llOTOnly.setVisibility(View.VISIBLE);
                    // Sets Pay Now visibility first because the divider logic below depends on it.
                    // If the stored mode list can't be parsed, its exception reaches the outer
                    // catch and the KOT button setup is skipped.
                    checkOTPayNowBtn();
                    try {
                        boolean ontable_postpay_btn_status = orderJson.getBoolean("ontable_postpay_btn_status");
                        if (ontable_postpay_btn_status) {
                            otKOTPlace.setVisibility(View.VISIBLE);
                        } else {
                            otKOTPlace.setVisibility(View.GONE);
                        }
                        // The divider row is shown only when both KOT and Pay Now are visible; for
                        // example, pending KOTs hide Pay Now, and the divider hides with it.
                        if (ontable_postpay_btn_status) {
                            if (otPayNow.getVisibility() == View.VISIBLE) {
                                relotKOTPlace.setVisibility(View.VISIBLE);
                            } else {
                                relotKOTPlace.setVisibility(View.GONE);
                            }
                        } else {
                            relotKOTPlace.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    changeVisibilityforPayment(place_order_btn_status);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(FinalOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Reads the cached order mode list rather than the preview. When it reports pending KOTs, Pay
     * Now is hidden; a false response flag leaves visibility unchanged.
     */
    private void checkOTPayNowBtn() throws JSONException {
        String responseGet = getSetting(constants.BNSOrderModeList, "");
        JSONObject jsonObject = new JSONObject(responseGet);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            JSONObject pending_KOTsObj = jsonObject.getJSONObject(constants.pending_KOTs);
            if (pending_KOTsObj.getBoolean(constants.status)) {
                otPayNow.setVisibility(View.GONE);
            } else {
                otPayNow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds one item row; each listener captures this product, so later quantity edits start from
     * the values of this rebuild.
     */
    private void addLayout(Product3 product) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_product_item2, linear1, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        TextView txtRate = view.findViewById(R.id.txtRate);
        TextView txtQty = view.findViewById(R.id.txtQty);
        TextView txtTitle3 = view.findViewById(R.id.txtTitle3);
        ImageView imgType = view.findViewById(R.id.imgType);
        TextView qtyBtnMin = view.findViewById(R.id.qtyBtnMin);
        TextView qtyBtnPlus = view.findViewById(R.id.qtyBtnPlus);
        ImageView closeImg = (ImageView) view.findViewById(R.id.closeImg);
        ImageView qtyBtnMinImg = view.findViewById(R.id.qtyBtnMinImg);

        txtTitle.setText(product.getProd_name());
        txtRate.setText(getIndianRupees() + " " + product.getProd_rate());
        txtQty.setText("" + product.getQuantity());

        // Values 1, 2 and 3 tint the type icon with the veg, nvg and egg colours; any other number
        // hides the icon, and non-numeric text throws NumberFormatException.
        int type = Integer.parseInt(product.getProd_sign());
        switch (type) {
            case 1:
                imgType.setColorFilter(ContextCompat.getColor(FinalOrderActivity.this, R.color.veg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                imgType.setColorFilter(ContextCompat.getColor(FinalOrderActivity.this, R.color.nvg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                imgType.setColorFilter(ContextCompat.getColor(FinalOrderActivity.this, R.color.egg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            default:
                imgType.setVisibility(View.GONE);
                break;
        }

        double total = Double.parseDouble(product.getSales_prod_rate()) * product.getQuantity();
        // Shows the server's line total rather than a figure computed here.
        txtTitle3.setText(getIndianRupees() + " " + product.getProd_total());

        qtyBtnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qtyhandler(false, product);
            }
        });
        qtyBtnMinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qtyhandler(false, product);
            }
        });
        qtyBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qtyhandler(true, product);
            }
        });

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(product);
            }
        });
        // With quantity above one the text minus button decreases by one; at one the image button
        // shows instead, and it also calls qtyhandler with false, so quantity goes from 1 to 0.
        if (product.getQuantity() > 1) {
            qtyBtnMin.setVisibility(View.VISIBLE);
            qtyBtnMinImg.setVisibility(View.GONE);
        } else {
            qtyBtnMin.setVisibility(View.GONE);
            qtyBtnMinImg.setVisibility(View.VISIBLE);
        }
        linear1.addView(view);

    }

    /**
     * Sends a copy holding only id and quantity, so the product bound to the row is not changed.
     * Plus is capped at 10: 9 becomes 10, but at 10 nothing is sent. Minus has no floor here. When
     * offline nothing happens and no message is shown.
     */
    private void qtyhandler(boolean isPlus, Product3 product) {
        Product3 modifiedProduct = new Product3();
        modifiedProduct.setProd_id(product.getProd_id());
        modifiedProduct.setQuantity(product.getQuantity());
        int currQty = modifiedProduct.getQuantity();
        boolean withinLimit = true;
        if (isPlus) {
            if (currQty < 10) {
                modifiedProduct.setQuantity(currQty + 1);
            } else {
                withinLimit = false;
            }
        } else {
            modifiedProduct.setQuantity(currQty - 1);
        }
        if (withinLimit) {
            if (isInternetAvailable()) {
                addToCart(modifiedProduct);
            }
        }
    }

    /**
     * Sends quantity 0 through the same cart call; this changes the captured product object
     * itself.
     */
    public final void removeItem(Product3 product) {
        product.setQuantity(0);
        if (isInternetAvailable()) {
            addToCart(product);
        } else {
            Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    public final void addToCart(Product3 product3) {
        new PostController(this).addtoCart2(this, product3);
    }

    /**
     * Only success triggers a rebuild; on a false flag the screen keeps its old figures and shows
     * nothing.
     */
    public final void handleResponseATC(String response) throws JSONException {
        printLogE("ATC2 respo: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        if (res) {
            finalApiCall();
        }
    }

    /**
     * Colours come from the charge entry, so an unparseable colour string makes Color.parseColor
     * throw IllegalArgumentException.
     */
    private void addLayout2(Charge chargesitem, boolean isTotalAmount) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_linear_textview, linear1, false);
        CardView cardView = view.findViewById(R.id.cardView);
        TextView txtDisplayTxt = view.findViewById(R.id.txtDisplayTxt);
        TextView txtDisplayTxt2 = view.findViewById(R.id.txtDisplayTxt2);
        txtDisplayTxt.setText(chargesitem.getKey());
        txtDisplayTxt2.setText(getIndianRupees() + " " + String.format("%.3f", Double.parseDouble(chargesitem.getValue())));
        cardView.setCardBackgroundColor(Color.parseColor(chargesitem.getBgColor()));
        txtDisplayTxt.setTextColor(Color.parseColor(chargesitem.getKeyColor()));
        txtDisplayTxt2.setTextColor(Color.parseColor(chargesitem.getValueColor()));
        if (isTotalAmount) {
            txtDisplayTxt.setTypeface(txtDisplayTxt.getTypeface(), Typeface.BOLD);
            txtDisplayTxt2.setTypeface(txtDisplayTxt.getTypeface(), Typeface.BOLD);

        } else {
            txtDisplayTxt.setTypeface(txtDisplayTxt.getTypeface(), Typeface.NORMAL);
            txtDisplayTxt2.setTypeface(txtDisplayTxt.getTypeface(), Typeface.NORMAL);
        }
        linear1.addView(view);
    }

    private void addLayout3(String txt, String txt2) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_linear_textview2, linear1, false);
        TextView txtDisplayTxt = view.findViewById(R.id.txtDisplayTxt);
        TextView txtDisplayTxt2 = view.findViewById(R.id.txtDisplayTxt2);
        txtDisplayTxt.setText(txt);
        txtDisplayTxt2.setText(txt2);
        linear1.addView(view);
    }

    private void addLayoutDeliveryAddress(String txt, String deliveryAddress, String outletName) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_linear_textview3, linear1, false);
        TextView txtDisplayTxt = view.findViewById(R.id.txtDisplayTxt);
        TextView txtDisplayTxt2 = view.findViewById(R.id.txtDisplayTxt2);
        TextView txtDisplayTxt3 = view.findViewById(R.id.txtDisplayTxt3);
        txtDisplayTxt.setText(txt);
        txtDisplayTxt2.setText(deliveryAddress);
        // Distance comes from getAdditionalInfo, not from this response, followed by the outlet
        // name from the preview.
        txtDisplayTxt3.setText(getAdditionalInfo().getDelivery_distance() + " kms from Bake-N-Shake " + outletName);
        linear1.addView(view);
    }

    private void addLayoutOutlet(String txt, String txt2, final String outletNum) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_linear_textview2, linear1, false);
        // Stored in a field, so each rebuild replaces it with the newest outlet card.
        cardViewOutlet = view.findViewById(R.id.cardView);
        ImageView imageCall = (ImageView) view.findViewById(R.id.imageCall);
        TextView txtDisplayTxt = view.findViewById(R.id.txtDisplayTxt);
        TextView txtDisplayTxt2 = view.findViewById(R.id.txtDisplayTxt2);
        CardView txtCall = (CardView) view.findViewById(R.id.txtCall);
        txtDisplayTxt.setText(txt);
        txtDisplayTxt2.setText(txt2);
        txtCall.setVisibility(View.VISIBLE);
        cardViewOutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printLogE("outlet Numver: ", outletNum);
                // ACTION_DIAL only fills the dialer with the number; the user still has to start
                // the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + outletNum));
                startActivity(dialIntent);
            }
        });
        linear1.addView(view);
    }

    private void addLayoutEN() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_extra_notes, linear1, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
        // Keep any note already typed when the list is rebuilt
        String value = "";
        if (extraNoteEdt != null) {
            value = extraNoteEdt.getText().toString();
        }
        extraNoteEdt = (EditText) view.findViewById(R.id.extraNoteEdt);
        extraNoteEdt.setText(value);
        linear1.addView(view);
    }

    /**
     * Reuses the extra notes layout, limited to one line, and points customerEmailEdt at it; the
     * field stays null if this row is never added.
     */
    private void addCustomEmail(String txt2) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_extra_notes, linear1, false);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        txtTitle.setText("Email");
        txtTitle.setTypeface(txtTitle.getTypeface(), Typeface.BOLD);
        customerEmailEdt = (EditText) view.findViewById(R.id.extraNoteEdt);
        customerEmailEdt.setLines(1);
        customerEmailEdt.setText(txt2);
        customerEmailEdt.setHint("Enter Email Address");
        linear1.addView(view);
    }

    private void addLayoutApplyDiscount(boolean applied, PromoInfo promoInfo) {
        discountView = LayoutInflater.from(this).inflate(R.layout.layout_discount, linear1, false);
        TextView txtDiscountEdt = discountView.findViewById(R.id.txtDiscountEdt);
        Button btnApplyDis = (Button) discountView.findViewById(R.id.btnApplyDis);
        LinearLayout applyView = (LinearLayout) discountView.findViewById(R.id.applyView);
        RelativeLayout appliedView = (RelativeLayout) discountView.findViewById(R.id.appliedView);
        TextView txtDiscount = (TextView) discountView.findViewById(R.id.txtDiscount);
        ImageView imgRemoveDis = (ImageView) discountView.findViewById(R.id.imgRemoveDis);
        RelativeLayout relAppView = (RelativeLayout) discountView.findViewById(R.id.relAppView);
        Button btnClickHere = (Button) discountView.findViewById(R.id.btnClickHere);
        TextView txtPromoText = (TextView) discountView.findViewById(R.id.txtPromoText);
        relAppView.setVisibility(View.GONE);
        btnClickHere.setVisibility(View.GONE);
        txtPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the promo text toggles the entry area between shown and gone; an
                // INVISIBLE state is left as it is.
                switch (relAppView.getVisibility()) {
                    case View.VISIBLE:
                        relAppView.setVisibility(View.GONE);
                        break;
                    case View.GONE:
                        relAppView.setVisibility(View.VISIBLE);
                        break;
                    case View.INVISIBLE:
                        break;
                }
            }
        });
        btnApplyDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promocode = txtDiscountEdt.getText().toString().trim();
                printLogE("Promocode :: ", promocode);
                // The code is trimmed first, so input of only spaces is treated as empty and never
                // sent.
                if (!promocode.isEmpty()) {
                    applyDiscountAPI(promocode, true, promoInfo);
                } else {
                    Toast.makeText(FinalOrderActivity.this, "Kindly enter code", Toast.LENGTH_SHORT).show();
                }
            }
        });
        imgRemoveDis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal sends the PromoInfo parsed for this rebuild, not any text typed into the
                // field.
                applyDiscountAPI("", false, promoInfo);
            }
        });
        if (applied) {
            appliedView.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);
            // The percent line is set only when there is a non-empty percent; otherwise the
            // layout's default text stays.
            if (promoInfo != null && promoInfo.getDiscountPercent().length() > 0) {
                txtDiscount.setText("Applied " + promoInfo.getDiscountPercent() + "% discount");
            }
        } else {
            appliedView.setVisibility(View.GONE);
            applyView.setVisibility(View.VISIBLE);
        }
        linear1.addView(discountView);
    }

    /**
     * One entry point for both promo actions: isApply chooses between applyDiscount with the code
     * and removeDiscount with the info; offline only toasts.
     */
    private void applyDiscountAPI(String promocode, boolean isApply, PromoInfo promoInfo) {
        if (isInternetAvailable()) {
            PostController controller = new PostController(FinalOrderActivity.this);
            if (isApply) {
                controller.applyDiscount(FinalOrderActivity.this, promocode);
            } else {
                controller.removeDiscount(FinalOrderActivity.this, promoInfo);
            }
        } else {
            Toast.makeText(FinalOrderActivity.this, constants.no_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On success the whole reply is stored for waitPayment, and rp_linkVerify becomes the URL
     * success() posts to. The rp_data fields are copied into Checkout options, with the amount
     * passed on as the server sent it, and checkout opens on this activity. The message is toasted
     * either way, and a missing rp_data key throws to the caller.
     */
    public final void handleResponseFO(String response) throws JSONException {
        printLogE("Ca respo: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            this.paymentResponse = response;
            payUrl = jsonObject.getString(constants.rp_linkVerify);
            JSONObject rp_data = jsonObject.getJSONObject("rp_data");
            int amt = rp_data.getInt("amount");
            String order_id = rp_data.getString("order_id");
            String app_name = rp_data.getString("name");
            JSONObject prefill = rp_data.getJSONObject("prefill");
            String name = prefill.getString("name");
            String email = prefill.getString("email");
            String contact = prefill.getString("contact");

            final Activity activity = this;

            Checkout co = new Checkout();
            co.setImage(R.drawable.logo2);
            try {
                JSONObject options = new JSONObject();
                options.put("description", app_name);
                options.put("order_id", order_id);
                options.put("currency", "INR");

                options.put("prefill.name", name);
                options.put("prefill.email", email);
                options.put("prefill.contact", contact);
                options.put("amount", amt);
                options.put("method", "All");
                options.put("payment_capture", 1);
                co.open(activity, options);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Toast.makeText(FinalOrderActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A successful KOT order returns RESULT_OK with result false and an empty coo_id, so the
     * caller gets no order id from this path.
     */
    public final void handleResponseKOT(String response) throws JSONException {
        printLogE("Ca respo: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            Intent intent = new Intent();
            intent.putExtra("result", false);
            intent.putExtra(constants.coo_id, "");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        Toast.makeText(FinalOrderActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("RESULTCODE--->" + resultCode);
        System.out.println("REQUESTCODE--->" + requestCode);
        System.out.println("RESULT_OK--->" + Activity.RESULT_OK);
        String status = "failure";
        String[] resArray = null, respValArray = null;
        // Only request code 1 is handled: it logs the returned key and value arrays pair by pair
        // and toasts the status string.
        if (requestCode == 1) {
            System.out.println("---------INSIDE-------");
            if (data != null) {
                status = data.getStringExtra("status");
                resArray = data.getStringArrayExtra("responseKeyArray");
                respValArray = data.getStringArrayExtra("responseValueArray");
                if (resArray != null && respValArray != null) {
                    for (int index = 0; index < resArray.length; index++) {
                        System.out.println("  " + index + " resKey : " + resArray[index] + " resValue : " + respValArray[index]);
                    }
                }
                Toast.makeText(FinalOrderActivity.this, status, Toast.LENGTH_LONG).show();
                System.out.println("RECEIVED BACK--->" + status);
            }
        }
    }

    /**
     * True shows the tappable bottom button and hides the message text; false shows only the
     * message, such as place_order_message set earlier.
     */
    private void changeVisibilityforPayment(boolean place_order_btn_status) {
        if (place_order_btn_status) {
            bottomView.setVisibility(View.VISIBLE);
            txtBottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.GONE);
            txtBottomView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens checkout from the cached user's email and mobile with fixed description and amount
     * values, without an order id.
     */
    public void startPayment() {
        User user = getUserObjectFromMemory();
        final Checkout co = new Checkout();
        co.setImage(R.drawable.logo);
        try {
            JSONObject options = new JSONObject();
            options.put("description", "Reference No. #123456");
            options.put("currency", "INR");
            options.put("prefill.email", user.getEmail());
            options.put("prefill.contact", user.getMobile());
            options.put("amount", "65239");
            options.put("method", "All");
            options.put("payment_capture", 1);
            co.open(this, options);
        } catch (Exception e) {
            printLogE("Error in starting Razorpay Checkout", e.getMessage());
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        printLogE("RazorPay Response: ", paymentId);
        // Hidden so the user cannot pay again while verification runs. If offline, the payment id
        // is kept until Retry sends it, and the buttons stay hidden.
        bottomView.setVisibility(View.GONE);
        otPayNow.setVisibility(View.GONE);
        success(paymentId);
    }

    /**
     * When offline, the retry callback calls this method again, so the connection is checked anew
     * before the id is posted.
     */
    private void success(final String paymentId) {
        if (isInternetAvailable()) {
            new PostController(this).sendRazorPayId(payUrl, paymentId, FinalOrderActivity.this);
        } else {
            retryWhenOnline(() -> success(paymentId));
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        printLogE("RazorPay Response: ", "Failed: " + s);
        new PaymentDialog(this)
                .setCommonActivity(FinalOrderActivity.this)
                .setTitleTxt(getResources().getString(R.string.app_name))
                .setMessageTxt(s)
                .setSuccessBtn(false)
                .setButtonTxt("OK")
                .setConfirmListener(new PaymentDialog.OnPaymentListener() {
                    @Override
                    public void onClick(PaymentDialog successDialog) {
                        successDialog.dismiss();
                    }
                })
                .show();
        // Only the title changes to the retry text; lastTimeStamp stays 0, so the next tap still
        // runs finalizedorder.
        if (lastTimeStamp == 0) {
            lastTimeStamp = 0;
            txtPayNo.setText(PAYTITLE[1]);
        }
    }

    /**
     * Nothing is shown when the flag is false. On success, View Order returns RESULT_OK with the
     * new coo_id and response true. Rate instead opens the rating flow and returns an empty
     * coo_id.
     */
    public void handleResponseSuccess(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            final String coo_id = jsonObject.getString(constants.coo_id);
            new PaymentRateDialog(FinalOrderActivity.this)
                    .setCommonActivity(FinalOrderActivity.this)
                    .setTitleTxt(getResources().getString(R.string.app_name))
                    .setMessageTxt(msg)
                    .setSuccessBtn(true)
                    .setButtonTxt("View Order")
                    .setMessageTxt2("Rate your experience")
                    .setConfirmListener(new PaymentRateDialog.OnPaymentListener() {
                        @Override
                        public void onClick(PaymentRateDialog successDialog) {
                            successDialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("result", false);
                            intent.putExtra(constants.coo_id, coo_id);
                            intent.putExtra(constants.response, true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setRateUsListener(new PaymentRateDialog.OnPaymentListener() {
                        @Override
                        public void onClick(PaymentRateDialog successDialog) {
                            successDialog.dismiss();
                            rateApp();

                            Intent intent = new Intent();
                            intent.putExtra(constants.coo_id, "");
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    })
                    .show();
        }
    }


    private void rateApp() {
        Toast.makeText(this, "Rate this app", Toast.LENGTH_SHORT).show();
        RateApp(this);
    }

    /**
     * mins is the minutes part of the elapsed time, kept under 60 by the modulo: 125 minutes since
     * lastTimeStamp logs 5. It is only logged and does not affect the retry.
     */
    private void waitPayment() {
        long mins = 0;
        mins = (System.currentTimeMillis() - lastTimeStamp) / 60000 % 60;
        printLogE("Mins: ", mins + "");
        // Reopen checkout with the last order response
        try {
            handleResponseFO(paymentResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reply to applying or removing a promo: success rebuilds the screen, and the server message
     * is toasted in both cases.
     */
    public void handleResponseAdis(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(constants.response);
        String msg = jsonObject.getString(constants.message);
        if (res) {
            finalApiCall();
        }
        Toast.makeText(FinalOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExternalWalletSelected(String s, PaymentData paymentData) {

    }
}

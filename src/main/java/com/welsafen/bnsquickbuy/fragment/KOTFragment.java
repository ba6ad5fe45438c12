/*
 * Shows the pending KOT entries cached under the BNSOrderModeList setting as a list with a footer
 * of charges, and drives two actions from it: adding more items and paying. On view creation,
 * initData parses the cached JSON into kots, sets the two buttons' visibility from its add_more
 * and pay_now flags, and fills the list and footer. Then getValues makes sure an outlet and a
 * CategoryData record are saved on the activity, reading the cached outlet list or requesting it.
 * Pay Now joins every KOT's dkotid into a comma list for payNowKOT, and handleResponseFO turns a
 * successful reply into a Razorpay Checkout. While the fragment is resumed, checkpaymentStatus
 * re-reads the cached setting every 25 seconds.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.razorpay.Checkout;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.KOTAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.CategoryData;
import com.welsafen.bnsquickbuy.model.Charge;
import com.welsafen.bnsquickbuy.model.KOT;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.ProductKOT;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UFControl, whose initUI, initControl and initData hooks onViewCreated calls in that
 * order.
 */
public class KOTFragment  extends Fragment implements UFControl, View.OnClickListener {

    private ListView listView;
    /**
     * Filled by getResponse and read by handleResponseOT and the Pay Now click; it is cleared
     * before each parse so a re-parse does not duplicate entries.
     */
    private ArrayList<KOT> kots = new ArrayList<>();
    /**
     * Last successful payment reply kept by handleResponseFO; waitPayment replays it instead of
     * sending a new request.
     */
    private String paymentResponse = "";
    public MainActivity mAct;
    /**
     * Static, so every instance shares the buttons most recently found by initUI; onClick tells
     * the two buttons apart by comparing the clicked view with these fields.
     */
    public static Button btnAddMore;
    public static Button otPayNow;
    public static final String[] PAYTITLE = new String[]{"Pay Now", "Retry Payment"};
    /**
     * Zero makes finalPayment send a fresh payNowKOT request; any other value makes it replay the
     * stored reply through waitPayment.
     */
    public static long lastTimeStamp = 0;
    /**
     * True only between onResume and the next onPause, onStop or onDestroy; the polling runnable
     * checks it before doing any work.
     */
    private boolean visible = false;
    /**
     * Carries the delayed status poll; onPause clears all its callbacks so no poll fires while
     * paused.
     */
    private final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_kot, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initControl needs the buttons from initUI, and initData fills the
        // listView and sets the buttons' visibility.
        initUI(view);
        initControl();
        initData();
    }

    public void setCommonActivity(MainActivity mAct) {
        this.mAct = mAct;
    }

    @Override
    public void initUI(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        btnAddMore = (Button) view.findViewById(R.id.btnAddMore);
        otPayNow = (Button) view.findViewById(R.id.otPayNow);
    }


    @Override
    public void initControl() {
        btnAddMore.setOnClickListener(this);
        otPayNow.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Overwrites any activity set through setCommonActivity with the hosting activity, which
        // the rest of the fragment relies on.
        mAct = ((MainActivity) getActivity());
        mAct.navPos = 0;
        mAct.setTitle("Ongoing KOT");
            // A malformed cached response only logs the exception, so the list stays empty.
            try {
                getResponse();
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mAct!=null) {
            mAct.navPos = 0;
        }
        visible = true;
        // The bottom view is hidden each time the fragment resumes, not only when it is created.
        if(mAct.bottomView!=null) {
            mAct.bottomView.setVisibility(View.GONE);
        }
        try {
            // Restarts the 25-second poll chain after a pause has cancelled it.
            checkpaymentStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        // Passing null removes every pending runnable and message, which stops the poll chain.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visible = false;
    }

    /**
     * Reads the cached order-mode response. Only when both its response flag and
     * pending_KOTs.status are true does it rebuild kots, toggle the buttons, set the adapter, save
     * the first KOT's table number and add the charges footer. A missing key makes getJSONObject,
     * getBoolean or getString throw JSONException, which ends the parse at that point.
     */
    private void getResponse() throws JSONException {
        String response = mAct.getSetting("BNSOrderModeList", "");
        JSONObject mainObj = new JSONObject(response);
        boolean resp = mainObj.getBoolean("response");
        mainObj.getString("message");
        if (resp) {
            JSONObject pendingObj = mainObj.getJSONObject("pending_KOTs");

            boolean status = pendingObj.getBoolean("status");
            // Cleared before the status check, so a false status leaves kots empty for the Pay Now
            // click and handleResponseOT.
            kots.clear();
            if (status) {
                boolean add_more = pendingObj.getBoolean("add_more");
                if (add_more) {
                    btnAddMore.setVisibility(View.VISIBLE);
                } else {
                    btnAddMore.setVisibility(View.GONE);
                }
                boolean pay_now = pendingObj.getBoolean("pay_now");
                if (pay_now) {
                    otPayNow.setVisibility(View.VISIBLE);
                } else {
                    otPayNow.setVisibility(View.GONE);
                }
                JSONArray listArray = pendingObj.getJSONArray("list");
                // Running sum of rate times quantity; for example, rate "120.5" with quantity "2"
                // adds 241.0.
                double bill = 0;
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject listObj = listArray.getJSONObject(i);
                    String dkotid = listObj.getString("dkotid");
                    String dkot_no = listObj.getString("dkot_no");
                    String table_no = listObj.getString("table_no");
                    String eat = listObj.getString("eat");
                    String outlet_id = listObj.getString("outlet_id");
                    String outlet_name = listObj.getString("outlet_name");
                    String kot_color = listObj.getString("kot_color");
                    String kot_status = listObj.getString("kot_status");

                    KOT kot = new KOT();
                    kot.setDkotid(dkotid);
                    kot.setDkot_no(dkot_no);
                    kot.setTable_no(table_no);
                    kot.setEat(eat);
                    kot.setOutlet_id(outlet_id);
                    kot.setOutlet_name(outlet_name);
                    kot.setKot_color(kot_color);
                    kot.setKot_status(kot_status);
                    ArrayList<ProductKOT> productKOTS = new ArrayList<>();
                    JSONArray productsArray = listObj.getJSONArray("kot_products");
                    for (int j = 0; j < productsArray.length(); j++) {
                        JSONObject productObj = productsArray.getJSONObject(j);
                        String prod_name = productObj.getString("prod_name");
                        String prod_rate = productObj.getString("prod_rate");
                        String prod_qty = productObj.getString("prod_qty");
                        String prod_sign = productObj.getString("prod_sign");
                        ProductKOT productKOT = new ProductKOT();
                        productKOT.setProd_name(prod_name);
                        productKOT.setProd_rate(prod_rate);
                        productKOT.setProd_qty(prod_qty);
                        productKOT.setProd_sign(prod_sign);
                        // A non-numeric rate or quantity, or a decimal quantity such as "1.5",
                        // skips that product's amount but still adds the product to the KOT.
                        try {
                            bill = bill + (Double.parseDouble(prod_rate) * Integer.parseInt(prod_qty));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        productKOTS.add(productKOT);
                    }
                    kot.setProducts(productKOTS);
                    kots.add(kot);
                }
                mAct.printLogE("Bill Count: ", bill + "");

                // Seeds the table number from the first KOT only when no info is saved yet or the
                // saved table number is empty, so a table chosen earlier is kept.
                if(mAct.getAdditionalInfo()==null) {
                    AdditionalInfo additionalInfo = new AdditionalInfo();
                    if(kots.size()>0) {
                        additionalInfo.setTable_no(kots.get(0).getTable_no());
                    }
                    mAct.saveAddtionalInfo(additionalInfo);
                }else{
                    AdditionalInfo additionalInfo = mAct.getAdditionalInfo();
                    if(additionalInfo.getTable_no().isEmpty()) {
                        if(kots.size()>0) {
                            additionalInfo.setTable_no(kots.get(0).getTable_no());
                        }
                        mAct.saveAddtionalInfo(additionalInfo);
                    }
                }
                // A new adapter is set on every parse, replacing the previous one.
                KOTAdapter kotAdapter = new KOTAdapter(mAct, kots);
                this.listView.setAdapter(kotAdapter);
                // Runs after kots is filled because handleResponseOT takes the outlet id and table
                // number from it.
                getValues();
                JSONArray chargeArray = pendingObj.getJSONArray("charges");
                ArrayList<Charge> chargeList = new ArrayList<>();
                Parse parse = new Parse(mAct);
                for(int i=0; i< chargeArray.length(); i++) {
                    Charge charge = parse.getCharge(chargeArray.getJSONObject(i));
                    chargeList.add(charge);
                }
                addFooter(chargeList);
            }
        }
    }


    /**
     * Makes sure an outlet is available. With no saved outlet it requests the outlet list; with
     * one saved it re-parses the cached BNSKEYoutlets copy if there is one, and otherwise requests
     * the list. The Add More click also calls this when no outlet is saved.
     */
    private void getValues() {
        // no order mode selected yet: fall back to mode 2
        if(mAct.gettingOrderModeId()==0) {
            mAct.setSettingOrderMode(mAct.OTID);
        }
        int orderModeId = mAct.gettingOrderModeId();
        mAct.printLogE("orderModeId2: ", orderModeId + "");
        try {
            if (mAct.getOutlet() == null) {
                outletAPIOT();
            } else {
                String allOutlets = mAct.getSetting("BNSKEYoutlets", "");
                if (allOutlets.length() > 0) {
                    try {
                        handleResponseOT(allOutlets);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    outletAPIOT();
                }
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sends the outlet-list request only when the activity reports a connection; otherwise nothing
     * happens and no message is shown.
     */
    private void outletAPIOT(){
        if(mAct.isInternetAvailable()) {
            PostController controller = new PostController(mAct);
            controller.getOutletListOTKOT(this);
        }
    }

    /**
     * On a true response flag, caches the raw response and saves on the activity the outlet whose
     * id matches the pending KOTs' outlet id. It then saves a CategoryData with that outlet id,
     * the table number and mAct.OTID as the mode.
     */
    public final void handleResponseOT(String response) throws JSONException {
        JSONObject mainObj = new JSONObject(response);
        boolean resp = mainObj.getBoolean("response");
        mainObj.getString("message");
        if (resp) {
            mAct.setSetting("BNSKEYoutlets", response);
            String outlet_id = "";
            String tableNo = "";
            // Each pass overwrites both values, so the last KOT's outlet id and table number are
            // the ones used.
            for(int i=0; i<kots.size(); i++) {
                KOT kot = kots.get(i);
                 outlet_id = kot.getOutlet_id();
                  tableNo = kot.getTable_no();
                mAct.printLogE("KKK Ooutlet: ", outlet_id);
            }
            JSONArray allRecordArray = mainObj.getJSONArray("all_record");
            Parse parse = new Parse(mAct);
            for (int i = 0; i < allRecordArray.length(); i++) {
                JSONObject allRecObj = allRecordArray.getJSONObject(i);

                Outlet outlet = parse.getOutlet(allRecObj);
                // Matching ignores case and stops at the first hit; if no record matches,
                // saveOutlet is not called and the previously saved outlet stays as it was.
                if(outlet_id.equalsIgnoreCase(outlet.getOutlet_id())){
                    mAct.saveOutlet(outlet);
                    break;
                }
            }
            // Saved whether or not an outlet matched.
            CategoryData categoryData = new CategoryData();
            categoryData.setOutletId(outlet_id);
                categoryData.setOrderModeId(mAct.OTID);
            categoryData.setTableNo(tableNo);
            mAct.saveCategoryData(categoryData);

        }
    }


    private void addFooter(double bill) {
        View footerLayout = getLayoutInflater().inflate(R.layout.view_footer_kot, null);
        LinearLayout linearLayout = (LinearLayout) footerLayout.findViewById(R.id.linearLayout);

        Charge charge1 = new Charge("Total", bill+"", "#ffffff", "#999999", "#000000");
        addLayout2(charge1, false, linearLayout);
        double gst = (bill * 5)/100;
        String gstLabel = "GST";
        Charge charge2 = new Charge(gstLabel, gst+"", "#ffffff", "#999999", "#000000");
        addLayout2(charge2, false, linearLayout);

        double payable = bill + gst;
        String payableLabel = "Payable amount";
        Charge charge3 = new Charge(payableLabel, payable+"", "#ffffff", "#000000", "#000000");
        addLayout2(charge3, true, linearLayout);

        this.listView.addFooterView(footerLayout);
    }
    /**
     * Adds one row for each charge whose parsed value is not zero, bolding only the charge at the
     * last index. For values "100", "0" and "105", the second is skipped and the third is bold. A
     * zero last charge is skipped, so in that case no row is bold. A value that Double.parseDouble
     * cannot read throws NumberFormatException out of this method.
     */
    private void addFooter(ArrayList<Charge> chargeList) {
        View footerLayout = getLayoutInflater().inflate(R.layout.view_footer_kot, null);
        LinearLayout linearLayout = (LinearLayout) footerLayout.findViewById(R.id.linearLayout);

        for(int i=0; i< chargeList.size(); i++) {
            Charge charge = chargeList.get(i);
            double value = Double.parseDouble(charge.getValue());
            if(value!=0) {
                if(i==chargeList.size()-1) {
                    addLayout2(charge, true, linearLayout);
                }else{
                    addLayout2(charge, false, linearLayout);
                }
            }
        }
        this.listView.addFooterView(footerLayout);
    }


    /**
     * Inflates one key/value row into linearLayout, showing the value after the activity's rupee
     * symbol with three decimals, so "241.5" appears as 241.500. It colours the card, key and
     * value from the charge's colour strings; Color.parseColor throws IllegalArgumentException for
     * a string it cannot read.
     */
    private void addLayout2(Charge charge, boolean bold, LinearLayout linearLayout) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params; addView at the end attaches it.
        View view = LayoutInflater.from(mAct).inflate(R.layout.layout_linear_textview, linearLayout, false);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);
        TextView txtDisplayTxt = (TextView) view.findViewById(R.id.txtDisplayTxt);
        TextView txtDisplayTxt2 = (TextView) view.findViewById(R.id.txtDisplayTxt2);

        txtDisplayTxt.setText(charge.getKey());
        txtDisplayTxt2.setText(mAct.getIndianRupees() + " " + String.format("%.3f",
                Double.parseDouble(charge.getValue())));
        cardView.setCardBackgroundColor(Color.parseColor(charge.getBgColor()));
        txtDisplayTxt.setTextColor(Color.parseColor(charge.getKeyColor()));
        txtDisplayTxt2.setTextColor(Color.parseColor(charge.getValueColor()));

        if (bold) {
            txtDisplayTxt.setTypeface(txtDisplayTxt.getTypeface(), Typeface.BOLD);
            txtDisplayTxt2.setTypeface(txtDisplayTxt.getTypeface(), Typeface.BOLD);
        } else {
            txtDisplayTxt.setTypeface(txtDisplayTxt.getTypeface(), Typeface.NORMAL);
            txtDisplayTxt2.setTypeface(txtDisplayTxt.getTypeface(), Typeface.NORMAL);
        }
        linearLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Always switches to order mode 2 before opening the category screen. The outlet id comes
        // from the saved outlet; until the outlet list has saved it, the list is asked for again.
        if(v == btnAddMore) {


            Outlet outlet = mAct.getOutlet();
            if (outlet == null) {
                getValues();
                return;
            }


            mAct.setSettingOrderMode(mAct.OTID);

            int orderModeId = mAct.gettingOrderModeId();
            Fragment fragment = new CategoryFragmentEx();
            Bundle bundle = new Bundle();
                bundle.putInt("order_mode_id", orderModeId);

                bundle.putString("outlet_id", outlet.getOutlet_id());
            fragment.setArguments(bundle);

            mAct.addFragIntoStack(mAct.currentFrag);
            mAct.currentFrag = mAct.createScreen( 4, mAct.SCREENTITLE[1], fragment);
            mAct.setTitle(mAct.SCREENTITLE[2]);
            mAct.setFrag(fragment);
        }else if(v == otPayNow) {
            // Joins every KOT id with commas, so ids 11, 12 and 13 become "11,12,13"; with no KOTs
            // the string stays empty and is still passed on.
            String dkotids = "";
            for(int i=0; i< kots.size(); i++) {
                KOT kot = kots.get(i);
                if (i == 0) {
                    dkotids = kot.getDkotid();
                } else {
                    dkotids = dkotids + "," + kot.getDkotid();
                }
            }
            mAct.printLogE("Kids:", dkotids);
            finalPayment(dkotids);
        }
    }

    /**
     * With lastTimeStamp at zero and a connection, asks the server for a payment order for the
     * given ids; without a connection only a toast is shown.
     */
    private void finalPayment(String dkotids) {
        if(lastTimeStamp==0) {
            if (mAct.isInternetAvailable()) {
                PostController controller = new PostController(mAct);
                controller.payNowKOT(this, dkotids);
            } else {
                Toast.makeText(mAct, "No Internet Connection.", Toast.LENGTH_LONG).show();
            }
        }else{
            waitPayment();
        }
    }
    /**
     * diffMins is the minutes part of the time since lastTimeStamp: for example, 3,900,000 ms
     * gives 65 minutes, and 65 % 60 = 5. It is only logged, and the stored reply is then opened in
     * Checkout again.
     */
    private void waitPayment() {
        long currentTimeStamp = System.currentTimeMillis();
        long diff = currentTimeStamp - lastTimeStamp;
        long diffMins = (diff / (60 * 1000)) % 60;
        mAct.printLogE("Mins: ", diffMins+"");
        try {
            handleResponseFO(paymentResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a true response flag, stores the reply for waitPayment, sets mAct.payUrl from
     * rp_linkVerify, and opens Razorpay Checkout with the order id, amount and prefill details
     * from rp_data.
     */
    public final void handleResponseFO(String response) throws JSONException {
        mAct.printLogE("Ca respo: ", response);
        JSONObject mainObj = new JSONObject(response);
        boolean resp = mainObj.getBoolean("response");
        String message = mainObj.getString("message");
        if (resp) {
            paymentResponse = response;
            mAct.payUrl = mainObj.getString("rp_linkVerify");
            JSONObject rpData = mainObj.getJSONObject("rp_data");
            int amount = rpData.getInt("amount");
            String orderId = rpData.getString("order_id");
            String name = rpData.getString("name");
            JSONObject preFillObj = rpData.getJSONObject("prefill");
            String prefillName = preFillObj.getString("name");
            String prefillEmail = preFillObj.getString("email");
            String prefillPhone = preFillObj.getString("contact");

            final Checkout co = new Checkout();
            co.setImage(R.drawable.logo2);
            final Activity activity = mAct;
            try {
                JSONObject options = new JSONObject();
                options.put("description", name);
                options.put("order_id", orderId);
                options.put("currency", "INR");
                options.put("prefill.name", prefillName);
                options.put("prefill.email", prefillEmail);
                options.put("prefill.contact", prefillPhone);

                // The amount is passed on as the integer the server sent, with no conversion.
                options.put("amount", amount);

                options.put("method", "All");

                int payment_capture = 1;
                // payment_capture is set to 1 on every request.
                options.put("payment_capture", payment_capture);

                co.open(activity, options);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Shown after Checkout opens on success, and on its own when the response flag is false.
        Toast.makeText(mAct, message, Toast.LENGTH_LONG).show();
    }
    /**
     * Reads the same cached setting as getResponse but only checks the pending status. While
     * pending_KOTs.status is true, it schedules itself again 25000 ms later; a false status or a
     * false response flag ends the chain.
     */
    private void checkpaymentStatus() throws JSONException {
        String response = mAct.getSetting("BNSOrderModeList", "");
        JSONObject mainObj = new JSONObject(response);
        boolean resp = mainObj.getBoolean("response");
        mainObj.getString("message");
        if (resp) {
            JSONObject pendingObj = mainObj.getJSONObject("pending_KOTs");
            boolean status = pendingObj.getBoolean("status");
            if(status) {
                // poll again while the fragment is visible; onPause drops the pending poll and
                // onResume starts a new one
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (visible) {
                            try {
                                checkpaymentStatus();
                                // Runs after checkpaymentStatus has already queued the next poll,
                                // so a status that stays true keeps both running every 25 seconds.
                                mAct.firstTimeOpen(true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 25000);
                mAct.printLogE("KKK Visibility: ", status + "");
            }else{
                mAct.printLogE("KKK Visibility: ", status + "");
            }
        }
    }
}

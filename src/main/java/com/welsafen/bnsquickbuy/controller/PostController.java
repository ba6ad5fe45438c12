/*
 * Turns each app action into one network request and routes the answer back to the screen that
 * asked. Parameters are built by nesting helpers: user() gives the saved customer_id and token_id;
 * mode, shop and cart each add to the map from the step before; order and orderNote add delivery
 * and note fields on top of shop. post and get log the request, then start it on one shared
 * AQuery. Each call returns at once, and the answer arrives later through a callback that passes a
 * non-null body to the screen method given as a lambda.
 */
package com.welsafen.bnsquickbuy.controller;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.welsafen.bnsquickbuy.adapter.CategoryExAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateExAdapter;
import com.welsafen.bnsquickbuy.fragment.CartFragment;
import com.welsafen.bnsquickbuy.fragment.CategoryFragment;
import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.fragment.HomeDeliveryFragment;
import com.welsafen.bnsquickbuy.fragment.KOTFragment;
import com.welsafen.bnsquickbuy.fragment.NewHomeDeliveryFragment;
import com.welsafen.bnsquickbuy.fragment.OutletFragment;
import com.welsafen.bnsquickbuy.fragment.PickupFragment;
import com.welsafen.bnsquickbuy.fragment.ProductFragment;
import com.welsafen.bnsquickbuy.model.AdditionalInfo;
import com.welsafen.bnsquickbuy.model.CategoryData;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.PromoInfo;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.view.AccountActivity;
import com.welsafen.bnsquickbuy.view.AddAddressActivity;
import com.welsafen.bnsquickbuy.view.CommonActivity;
import com.welsafen.bnsquickbuy.view.CustomDetailActivity;
import com.welsafen.bnsquickbuy.view.FinalOrderActivity;
import com.welsafen.bnsquickbuy.view.LoginActivity;
import com.welsafen.bnsquickbuy.view.MainActivity;
import com.welsafen.bnsquickbuy.view.MyOrderActivity;
import com.welsafen.bnsquickbuy.view.MyOrderDetailActivity;
import com.welsafen.bnsquickbuy.view.NewAddressActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * The app's HTTP layer. Each method posts its form fields to one Api URL (or GETs a Google URL)
 * and hands the answer's text to the caller's handler. A failed request (null body) is dropped,
 * as in CheckVersion.
 */
public class PostController {

    /**
     * Supplies the Api URLs, the saved user, outlet and order mode, the logging methods and the
     * context for aQuery.
     */
    private CommonActivity act;
    /**
     * One AQuery, created in the constructor and shared by every request this controller sends.
     */
    AQuery aQuery ;

    public PostController(CommonActivity act) {
        this.act = act;
        aQuery = new AQuery(act);
    }

    /* ======================= Login / register ======================= */

    public void postCheckMobile(final LoginActivity la) {
        Map<String, String> params = new HashMap<>();
        // Only the trimmed mobile number is sent, with no customer_id or token_id.
        params.put("customer_mobile", la.mobilEdt.getText().toString().trim());
        post(act.api.LOGINAPI, params, body -> la.handleResponse2(body));
    }

    /** Signs in as guest; the server answers with a user whose customer_id is "0". */
    public void skipLogin(final LoginActivity la) {
        Map<String, String> params = new HashMap<>();
        // This posts to the same login URL as postCheckMobile, but with guest_login "1" instead of
        // a number.
        params.put("guest_login", "1");
        post(act.api.LOGINAPI, params, body -> la.getAccess(body));
    }

    public void postRegisterUser(final CustomDetailActivity cd) {
        Map<String, String> params = new HashMap<>();
        // Registration sends just these four trimmed fields, without the saved user's id or token.
        params.put("customer_mobile", cd.mobileTxt.getText().toString().trim());
        params.put("customer_name", cd.nameEdt.getText().toString().trim());
        params.put("customer_email", cd.emailEdt.getText().toString().trim());
        params.put("customer_gstin", cd.gstinEdt.getText().toString().trim());
        post(act.api.REGISTERAPI, params, body -> cd.handleResponse(body));
    }

    public void postLogout(final MainActivity ma) {
        // Sends only the saved customer_id and token_id.
        post(act.api.LOGOUTAPI, user(), body -> ma.handleResponse(body));
    }

    /* ======================= Configuration / order modes ======================= */

    /** Stores the answer under "BNSKeyDefualtConfigation", which CommonActivity.setDefaultVal reads. */
    public void getDefaultConfiguration() {
        post(act.api.DEFAULTCONFIGURATIONAPI, user(), body -> act.setSetting("BNSKeyDefualtConfigation", body));
    }

    /** false: first open (handleResponseOM); true: the KOT screen's refresh (handleResponseOMKOT). */
    public void getOrderModelist(final MainActivity ma, final boolean isWithProgress) {
        // Both branches post the same fields; the flag chooses only which handler gets the answer.
        post(act.api.ORDERMODELISTAPI, user(), body -> {
            if (isWithProgress) {
                ma.handleResponseOMKOT(body);
            } else {
                ma.handleResponseOM(body);
            }
        });
    }

    public void verifyQrCode(final MainActivity ma, final String qrCode) {
        // user() returns a new map on each call, so adding qr_code here affects no other request.
        Map<String, String> params = user();
        params.put("qr_code", qrCode);
        // The code goes back to the handler together with the answer.
        post(act.api.VERIFYQRCODEONTABLEAPI, params, body -> ma.handleResponseVQRC(body, qrCode));
    }

    /* ======================= Outlet lists ======================= */

    public void getOutletListOT(final MainActivity ma) {
        // All outlet lists use one URL. They differ only in which of the act's OTID, HDID or PUID
        // fields is sent as order_mode_id, and in which screen handles the answer.
        post(act.api.OUTLETLISTAPI, mode(act.OTID), body -> ma.handleResponseOT(body));
    }

    public void getOutletListOT2(final MainActivity ma, final CategoryData cd) {
        // The same request as getOutletListOT; cd is handed to handleResponseOT2 with the answer.
        post(act.api.OUTLETLISTAPI, mode(act.OTID), body -> ma.handleResponseOT2(body, cd));
    }

    public void getOutletListHD(final MainActivity ma) {
        // Uses the HDID order mode.
        post(act.api.OUTLETLISTAPI, mode(act.HDID), body -> ma.handleResponseHD(body));
    }

    public void getOutletListPU(final OutletFragment of) {
        // Uses the PUID order mode, and the answer goes to the outlet fragment.
        post(act.api.OUTLETLISTAPI, mode(act.PUID), body -> of.handleResponse(body));
    }

    public void getOutletListOTKOT(final KOTFragment kf) {
        // Uses the OTID order mode, and the answer goes to the KOT fragment.
        post(act.api.OUTLETLISTAPI, mode(act.OTID), body -> kf.handleResponseOT(body));
    }

    /* ======================= Menus / schedules ======================= */

    public void getMenus(final CategoryFragment cf) {
        // Sends the fragment's own outlet and order mode, not the saved ones.
        post(act.api.MENULISTAPI, shop(cf.outletId, cf.orderModeId), body -> cf.handleResponse(body));
    }

    public void getMenus(final CategoryFragmentEx cf) {
        // The same menu request for the other category fragment.
        post(act.api.MENULISTAPI, shop(cf.outletId, cf.orderModeId), body -> cf.handleResponse(body));
    }

    public void getSchedules(final PickupFragment pf) {
        // Unlike the other builders, schedule() sends no customer_id or token_id. The date is the
        // text shown in txtDateTxt, sent unchanged.
        post(act.api.DELIVERYSCHEDULELISTAPI, schedule(pf.outletId, pf.orderModeId, pf.txtDateTxt.getText().toString()),
                body -> pf.handleResponse(body));
    }

    public void getSchedules(final NewHomeDeliveryFragment hf) {
        // The same schedule request for the new home-delivery fragment.
        post(act.api.DELIVERYSCHEDULELISTAPI, schedule(hf.outletId, hf.orderModeId, hf.txtDateTxt.getText().toString()),
                body -> hf.handleResponse(body));
    }

    public void getSchedules(final HomeDeliveryFragment hf) {
        // The same schedule request for the home-delivery fragment.
        post(act.api.DELIVERYSCHEDULELISTAPI, schedule(hf.outletId, hf.orderModeId, hf.txtDateTxt.getText().toString()),
                body -> hf.handleResponse(body));
    }

    /* ======================= Cart ======================= */

    public void getCartDetailMA(final MainActivity ma) {
        // shop() with no arguments sends the saved outlet and order mode.
        post(act.api.GETCUSTOMERCARTPRODUCTSAPI, shop(), body -> ma.handleResponseCD(body));
    }

    public void getCartDetailCF(final MainActivity ma, final CategoryFragment cf) {
        // Uses the category fragment's outlet and mode, and hands the fragment to
        // handleResponseCFD.
        post(act.api.GETCUSTOMERCARTPRODUCTSAPI, shop(cf.outletId, cf.orderModeId), body -> ma.handleResponseCFD(body, cf));
    }

    public void getCartDetailCF(final MainActivity ma, final CartFragment cf) {
        // Sends the saved outlet and mode like getCartDetailMA, but passes the cart fragment along
        // with the answer.
        post(act.api.GETCUSTOMERCARTPRODUCTSAPI, shop(), body -> ma.handleResponseCD(body, cf));
    }

    public void getCartDetailPF(final MainActivity ma, final ProductFragment pf) {
        // Uses the product fragment's outlet and mode.
        post(act.api.GETCUSTOMERCARTPRODUCTSAPI, shop(pf.outletId, pf.orderModeId), body -> ma.handleResponseCD(body, pf));
    }

    public void getCartDetailCFEX(final MainActivity ma, final CategoryFragmentEx cf) {
        // Uses the second category fragment's outlet and mode.
        post(act.api.GETCUSTOMERCARTPRODUCTSAPI, shop(cf.outletId, cf.orderModeId), body -> ma.handleResponseCFEX(body, cf));
    }

    /** The product already holds the new quantity; 0 removes it from the cart. */
    public void addtoCart(final ProductAdapter pa, Product2 product, final boolean isAdd, final int pos) {
        // Quantity is sent as decimal text; for example, a product at 3 sends "3". isAdd and pos
        // are not sent; they only travel back to the adapter's handler.
        post(act.api.ADDPRODUCTINCARTAPI, cart(pa.prodFrag.outletId, pa.prodFrag.orderModeId, product.getProd_id(), product.getQty()),
                body -> pa.handleResponse(body, isAdd, pos));
    }

    public void addtoCart(final ProductCateAdapter pa, Product2 product, final boolean isAdd, final int pos) {
        // Same request, with outlet and mode taken from the adapter's cateFrag.
        post(act.api.ADDPRODUCTINCARTAPI, cart(pa.cateFrag.outletId, pa.cateFrag.orderModeId, product.getProd_id(), product.getQty()),
                body -> pa.handleResponse(body, isAdd, pos));
    }

    public void addtoCart(final ProductCateExAdapter pa, Product2 product, final boolean isAdd, final int pos) {
        // Same again, with outlet and mode taken from this adapter's cateFrag.
        post(act.api.ADDPRODUCTINCARTAPI, cart(pa.cateFrag.outletId, pa.cateFrag.orderModeId, product.getProd_id(), product.getQty()),
                body -> pa.handleResponse(body, isAdd, pos));
    }

    public void addtoCart(final CategoryExAdapter ca, Product2 product, final boolean isAdd, final int gPos, final int cPos) {
        // Outlet and mode come from cExFrag. Both gPos and cPos return unchanged with the answer.
        post(act.api.ADDPRODUCTINCARTAPI, cart(ca.cExFrag.outletId, ca.cExFrag.orderModeId, product.getProd_id(), product.getQty()),
                body -> ca.handleResponse(body, isAdd, gPos, cPos));
    }

    public void addtoCart2(final FinalOrderActivity fo, Product3 product) {
        // Product3 gives its quantity through getQuantity. Outlet and mode come from the order
        // screen.
        post(act.api.ADDPRODUCTINCARTAPI, cart(fo.outletId, fo.orderModeId, product.getProd_id(), product.getQuantity()),
                body -> fo.handleResponseATC(body));
    }

    public void addtoCart2(final CartFragment cf, Product3 product) {
        // CartFragment has no outlet of its own, so the saved outlet and order mode are sent.
        post(act.api.ADDPRODUCTINCARTAPI, cart(act.getOutlet().getOutlet_id(), act.gettingOrderModeId(), product.getProd_id(), product.getQuantity()),
                body -> cf.handleResponseATC(body));
    }

    /* ======================= Order ======================= */

    public void previewCustomerCartApi(final FinalOrderActivity fo) {
        // The preview sends the shop and delivery fields of order(), without the note and email
        // that orderNote adds.
        post(act.api.PREVIEWCUSTOMERCARTAPI, order(fo), body -> fo.handleResponse(body));
    }

    public void finalizedorder(final FinalOrderActivity fo) {
        // Finalizing with payment and placing a KOT send the same orderNote fields to different
        // URLs.
        post(act.api.FINALIZEORDERNPAYAPI, orderNote(fo), body -> fo.handleResponseFO(body));
    }

    public void placeOrderKOT(final FinalOrderActivity fo) {
        // The answer goes to the KOT handler rather than the payment one.
        post(act.api.FINALIZEORDERNPROCESSKOTAPI, orderNote(fo), body -> fo.handleResponseKOT(body));
    }

    public void applyDiscount(final FinalOrderActivity fo, String promocode) {
        // promocode is added to the order screen's shop fields.
        Map<String, String> params = shop(fo.outletId, fo.orderModeId);
        params.put("promocode", promocode);
        post(act.api.APPLYPROMOCODEAPI, params, body -> fo.handleResponseAdis(body));
    }

    public void removeDiscount(final FinalOrderActivity fo, PromoInfo promoInfo) {
        // Removal sends the user fields with the promo's cp_id and code, and no outlet or mode.
        // Its answer goes to the same handler as applying a code.
        Map<String, String> params = user();
        params.put("cp_id", promoInfo.getCp_id());
        params.put("promocode", promoInfo.getPromocode());
        post(act.api.REMOVEPROMOCODEAPI, params, body -> fo.handleResponseAdis(body));
    }

    public void payNowKOT(final KOTFragment kf, String dkotids) {
        Map<String, String> params = user();
        // dkotids is sent exactly as the caller gives it.
        params.put("dkotids", dkotids);
        post(act.api.FINALIZEKOTSNPAYAPI, params, body -> kf.handleResponseFO(body));
    }

    /** url is the verify link the server sent with the order (rp_linkVerify). */
    public void sendRazorPayId(String url, String paymentId, final MainActivity ma) {
        // The URL comes from the caller, not from act.api; only the user fields and the payment id
        // are built here.
        post(url, payment(paymentId), body -> ma.handleResponseSuccess(body));
    }

    public void sendRazorPayId(String url, String paymentId, final FinalOrderActivity fo) {
        // The same request, with the answer going to the order screen.
        post(url, payment(paymentId), body -> fo.handleResponseSuccess(body));
    }

    public void getOrder(final MyOrderActivity mo) {
        // Sends only the saved user fields.
        post(act.api.GETMYONLINEORDERLISTAPI, user(), body -> mo.handleResponse(body));
    }

    public void getOrderDetails(final MyOrderDetailActivity mod) {
        Map<String, String> params = user();
        // coo_id from the detail screen picks the order.
        params.put("coo_id", mod.coo_id);
        post(act.api.GETCOMPLETEORDERDETAILSAPI, params, body -> mod.handleResponse(body));
    }

    public void getAccounts(final AccountActivity ac) {
        // Sends only the saved user fields.
        post(act.api.CUSTOMERWALLETLISTAPI, user(), body -> ac.handleResponse(body));
    }

    /* ======================= Addresses ======================= */

    public void getAddressList(final AddAddressActivity aa) {
        // The same address-list request serves both screens.
        post(act.api.GETCUSTOMERADDRESSLISTAPI, user(), body -> aa.handleResponseAddressList(body));
    }

    public void getAddressList(final NewHomeDeliveryFragment hf) {
        // The answer goes to the fragment's address-list handler.
        post(act.api.GETCUSTOMERADDRESSLISTAPI, user(), body -> hf.handleResponseAddressList(body));
    }

    public void removeAddress(final AddAddressActivity aa, final String ooCllId) {
        // ooCllId is returned with the answer so that the handler knows which address was removed.
        post(act.api.REMOVECUSTOMERADDRESSAPI, address(ooCllId), body -> aa.handleResponseRemoved(body, ooCllId));
    }

    public void removeAddress(final NewHomeDeliveryFragment hf, final String ooCllId) {
        // The same removal, handled by the fragment.
        post(act.api.REMOVECUSTOMERADDRESSAPI, address(ooCllId), body -> hf.handleResponseRemoved(body, ooCllId));
    }

    /** ooCllId "0" adds a new address. */
    public void manageAddress(final NewAddressActivity na, String ooCllId) {
        // address() supplies oo_cll_id, which also decides between adding and editing.
        Map<String, String> params = address(ooCllId);
        // Coordinates go as Java double text; for example, 12.5 becomes "12.5".
        params.put("latitude", String.valueOf(na.latitude));
        params.put("longitude", String.valueOf(na.longitude));
        // The address texts are sent untrimmed, unlike the login and register fields.
        params.put("address", na.edtAddress.getText().toString());
        params.put("address_location", na.edtLocality.getText().toString());
        params.put("address_ffrno", na.edtFFR.getText().toString());
        // The tag is the title of the address type at the spinner's selected position, so
        // addressTypes and the spinner must list the same items in the same order.
        params.put("address_tag", na.addressTypes.get(na.spinner.getSelectedItemPosition()).getTitle());
        post(act.api.MANAGECUSTOMERADDRESSAPI, params, body -> na.handleResponseManaged(body));
    }

    /* ======================= Google ======================= */

    public void getLLAddress(final NewAddressActivity na, LatLng latLng) {
        get(act.getLatLngAddress(latLng), body -> na.handleResponseLL(body));
    }

    /**
     * Route requests are GETs to a URL built by act.getRouteUrl. origin and dest go back with the
     * answer.
     */
    public void getRouteCall(final NewAddressActivity na, final LatLng origin, final LatLng dest) {
        get(act.getRouteUrl(origin, dest), body -> na.handleResponseRoutes(body, origin, dest));
    }

    /**
     * The same route request for the new home-delivery fragment.
     */
    public void getRouteCall(final NewHomeDeliveryFragment hf, final LatLng origin, final LatLng dest) {
        get(act.getRouteUrl(origin, dest), body -> hf.handleResponseRoutes(body, origin, dest));
    }

    /**
     * The same route request for the home-delivery fragment.
     */
    public void getRouteCall(final HomeDeliveryFragment hf, final LatLng origin, final LatLng dest) {
        get(act.getRouteUrl(origin, dest), body -> hf.handleResponseRoutes(body, origin, dest));
    }

    /** Geocodes an address text. */
    public void postJSON(String addressText, final HomeDeliveryFragment hf) {
        // The raw text stays as the fallback if encoding fails. UTF-8 is a charset every Java
        // platform must support, so the encoded form is what is used.
        String address = addressText;
        try {
            // Form encoding turns spaces into "+"; for example, "12 Main St" becomes "12+Main+St".
            address = URLEncoder.encode(addressText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = act.mapsHost() + "maps/api/geocode/json?address=" + address + "&key=" + act.DIRECTIONKEY;
        get(url, body -> hf.handleResponseAddress(body));
    }

    /* ======================= Parameters ======================= */

    /** customer_id and token_id of the saved user. */
    private Map<String, String> user() {
        // Every builder except schedule() starts from this map.
        User user = act.getUserObjectFromMemory();
        Map<String, String> params = new HashMap<>();
        params.put("customer_id", user.getId());
        params.put("token_id", user.getToken_id());
        return params;
    }

    private Map<String, String> mode(int orderModeId) {
        Map<String, String> params = user();
        // The mode id is sent as decimal text; for example, 2 becomes "2".
        params.put("order_mode_id", String.valueOf(orderModeId));
        return params;
    }

    private Map<String, String> shop(String outletId, int orderModeId) {
        Map<String, String> params = mode(orderModeId);
        params.put("outlet_id", outletId);
        return params;
    }

    /** The saved outlet and order mode. */
    private Map<String, String> shop() {
        // Reads the saved outlet's id and the mode from act.gettingOrderModeId.
        return shop(act.getOutlet().getOutlet_id(), act.gettingOrderModeId());
    }

    private Map<String, String> schedule(String outletId, int orderModeId, String date) {
        // A fresh map rather than user(), so no customer_id or token_id is sent.
        Map<String, String> params = new HashMap<>();
        params.put("outlet_id", outletId);
        params.put("order_mode_id", String.valueOf(orderModeId));
        params.put("delivery_date", date);
        return params;
    }

    private Map<String, String> cart(String outletId, int orderModeId, String prodId, int quantity) {
        // Because this builds on shop, a cart request carries six fields: customer_id, token_id,
        // order_mode_id, outlet_id, prod_id and quantity.
        Map<String, String> params = shop(outletId, orderModeId);
        params.put("prod_id", prodId);
        params.put("quantity", String.valueOf(quantity));
        return params;
    }

    /** The shop plus the saved AdditionalInfo; unset values go as "". */
    private Map<String, String> order(FinalOrderActivity fo) {
        // The saved details are read once for each request.
        AdditionalInfo info = act.getAdditionalInfo();
        Map<String, String> params = shop(fo.outletId, fo.orderModeId);
        params.put("table_no", text(info.getTable_no()));
        params.put("delivery_date", text(info.getDelivery_date()));
        params.put("delivery_time", text(info.getDelivery_time()));
        params.put("delivery_address", text(info.getDelivery_address()));
        // A coordinate of exactly 0.0 is sent as "" to mean no point was chosen. Any other value
        // goes as its text; for example, 19.07 becomes "19.07".
        params.put("delivery_latitude", info.getDelivery_latitude() == 0.0 ? "" : String.valueOf(info.getDelivery_latitude()));
        params.put("delivery_longitude", info.getDelivery_longitude() == 0.0 ? "" : String.valueOf(info.getDelivery_longitude()));
        params.put("delivery_distance", text(info.getDelivery_distance()));
        params.put("delivery_charges", text(info.getDelivery_charges()));
        return params;
    }

    /** As order, plus the note and the email (the typed one when the screen asked for it). */
    private Map<String, String> orderNote(FinalOrderActivity fo) {
        Map<String, String> params = order(fo);
        // When the screen has no note field, the note is sent as "".
        params.put("extra_note", fo.extraNoteEdt != null ? fo.extraNoteEdt.getText().toString() : "");
        // When no email field exists, the email already held by the screen is sent instead.
        params.put("customer_email", fo.customerEmailEdt != null ? fo.customerEmailEdt.getText().toString().trim() : fo.customer_email);
        return params;
    }

    private Map<String, String> payment(String paymentId) {
        Map<String, String> params = user();
        // Adds the payment id to the user fields.
        params.put("razorpay_payment_id", paymentId);
        return params;
    }

    private Map<String, String> address(String ooCllId) {
        Map<String, String> params = user();
        // Adds the address id to the user fields.
        params.put("oo_cll_id", ooCllId);
        return params;
    }

    private static String text(String value) {
        // Turns null into "" and returns every other value unchanged.
        return value == null ? "" : value;
    }

    /* ======================= Requests ======================= */

    /** Receives the answer's text; a JSONException it throws is caught and logged. */
    private interface Handler {
        void handle(String body) throws JSONException;
    }

    private void post(String url, Map<String, String> params, Handler handler) {
        // Every post logs its URL and parameters through the activity first.
        act.printLogI("Post Url", url);
        act.printLogI("Post Param", params.toString());
        // AQuery sends the map as form fields and asks for the body as a String. The call returns
        // without waiting for the answer.
        aQuery.ajax(url, params, String.class, callback(handler));
    }

    private void get(String url, Handler handler) {
        act.printLogI("Get Url", url);
        // With no parameter map, AQuery sends a GET, so the URL must already hold the whole query.
        aQuery.ajax(url, String.class, callback(handler));
    }

    private AjaxCallback<String> callback(final Handler handler) {
        // Each request gets its own callback, wrapping just the one handler.
        return new AjaxCallback<String>() {
            @Override
            public void callback(String url, String body, AjaxStatus status) {
                // String.valueOf logs "null" for a failed request instead of throwing.
                act.printLogI("Response", String.valueOf(body));
                // A null body (failed request) ends the callback without calling the handler.
                if (body != null) {
                    try {
                        handler.handle(body);
                    } catch (JSONException e) {
                        // A malformed answer stops only that handler; the request is not retried.
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}

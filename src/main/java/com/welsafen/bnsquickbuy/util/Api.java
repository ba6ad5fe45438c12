/*
 * Builds every server endpoint URL as a string when an Api instance is created: a base taken from
 * the system property "bns.server" (or a built-in default) is joined with fixed path segments and
 * an endpoint name. Most endpoints share COMMONURL, made of the base, HOSTNAME, "web_orders_api/"
 * and "app_apiV2/"; VERSIONCONTROLAPI alone uses "version_control/" in place of "app_apiV2/".
 * Callers read the public final fields, as CheckVersion does through the activity's api field.
 */
package com.welsafen.bnsquickbuy.util;

/*
* Holds the API URLs.
* 
* */
public class Api {
	/**
	 * Read once per Api instance while it is constructed; the segments below start without a
	 * slash, so a value supplied through bns.server must end with "/" like the default, or the
	 * host and the first segment run together.
	 */
	private final String HOST = System.getProperty("bns.server", "https://pos.shop-backend.example/");//scheme and host; system property "bns.server" points the app at another server
	private final String HOSTNAME = "";//already part of HOST
	/**
	 * Path segments end with "/" and endpoint names do not, so each endpoint name can be appended
	 * directly after them.
	 */
	private final String WEBORDERSAPI = "web_orders_api/";
	private final String APPAPI = "app_apiV2/";
	private final String CUSTOMERLOGIN="customer_login/";
	private final String VERSIONCONTROL="version_control/";

	/**
	 * Endpoint names are always placed last and carry no trailing slash.
	 */
	private final String VALIDATECUSTOMERLOGIN="validate_customer_login";
	private final String CUSTOMERLOGOUT="customer_logout";
	private final String VERIFYCUSTOMERANDREGISTER="verify_customer_and_register";
	private final String OUTLETLIST="outlet_list";
	private final String CUSTOMERORDERHISTORY="customer_order_history";
	private final String SCANNER="scanner";
	private final String CUSTOMERWALLET="customer_wallet";
	private final String REQUESTCUSTOMCAKES="request_custom_cakes";
	/**
	 * Used only under the "version_control/" path by VERSIONCONTROLAPI, never with COMMONURL.
	 */
	private final String VERIFYCONTROL="verify_control";

	private final String DELIVERYLIST="delivery_list";
	private final String ORDERMODELIST="order_mode_list";
	private final String MENULIST="menu_list";
	private final String DELIVERYSCHEDULELIST="delivery_schedule_list";
	private final String GETCUSTOMERCARTPRODUCTS="get_customer_cart_products";
	private final String ADDPRODUCTINCART="add_product_in_cart";
	private final String DELETEPRODUCTFROMCART="delete_product_from_cart";
	private final String GETCUSTOMERDETAILS="get_customer_details";
	private final String UPDATECUSTOMERDETAILS="update_customer_details";
	private final String GETMYONLINEORDERLIST="get_my_online_order_list";
	private final String GETCOMPLETEORDERDETAILS="get_complete_order_details";
	private final String FINALIZEORDERNPAY="finalize_order_n_pay";
	private final String DEFAULTCONFIGURATION="default_configuration";
	private final String PREVIEWCUSTOMERCART="preview_customer_cart";
	private final String CUSTOMERWALLETLIST="customer_wallet_list";
	private final String FINALIZEKOTSNPAY="finalize_kots_n_pay";
	private final String FINALIZEORDERNPROCESSKOT="finalize_order_n_process_KOT";
		private final String GETCUSTOMERADDRESSLIST="get_customer_address_list";

	private final String MANAGECUSTOMERADDRESS="manage_customer_address";
	private final String REMOVECUSTOMERADDRESS="remove_customer_address";
	private final String APPLYPROMOCODE="apply_promocode";
	private final String REMOVEPROMOCODE="remove_promocode";
	private final String VERIFYQRCODEONTABLE="verify_QRcode_onTable";




	/**
	 * Must stay declared below HOST: instance fields initialize top to bottom and HOST is not a
	 * compile-time constant, so COMMONURL placed above it would join the text "null". The other
	 * segment fields are constant literals and are inlined wherever they sit.
	 */
	private final String COMMONURL = HOST+HOSTNAME+WEBORDERSAPI+ APPAPI;

	/**
	 * Each endpoint field is COMMONURL followed by one name, for example LOGINAPI is COMMONURL
	 * plus "validate_customer_login".
	 */
	public final String LOGINAPI = COMMONURL+VALIDATECUSTOMERLOGIN;
	public final String LOGOUTAPI = COMMONURL + CUSTOMERLOGOUT;

	public final String ORDERMODELISTAPI = COMMONURL + ORDERMODELIST;
	public final String MENULISTAPI = COMMONURL + MENULIST;
	public final String REGISTERAPI = COMMONURL+VERIFYCUSTOMERANDREGISTER;
	public final String OUTLETLISTAPI = COMMONURL+OUTLETLIST;//outlet_list
	public final String CUSTOMERORDERHISTORYAPI = COMMONURL+CUSTOMERORDERHISTORY;//customer_order_history
	public final String SCANNERAPI = COMMONURL+SCANNER;//scanner
	public final String CUSTOMERWALLETAPI = COMMONURL+CUSTOMERWALLET;
	public final String REQUESTCUSTOMCAKESAPI = COMMONURL+REQUESTCUSTOMCAKES;
	/**
	 * Built from HOST directly rather than COMMONURL: HOST, HOSTNAME, "web_orders_api/",
	 * "version_control/" and "verify_control" in that order, skipping "app_apiV2/".
	 */
	public final String VERSIONCONTROLAPI = HOST+HOSTNAME+WEBORDERSAPI+VERSIONCONTROL+VERIFYCONTROL;
	public final String DELIVERYLISTAPI = COMMONURL+DELIVERYLIST;
	public final String DELIVERYSCHEDULELISTAPI = COMMONURL+DELIVERYSCHEDULELIST;
	public final String GETCUSTOMERCARTPRODUCTSAPI = COMMONURL+GETCUSTOMERCARTPRODUCTS;
	public final String ADDPRODUCTINCARTAPI = COMMONURL+ADDPRODUCTINCART;
	public final String DELETEPRODUCTFROMCARTAPI = COMMONURL+DELETEPRODUCTFROMCART;
	public final String GETCUSTOMERDETAILSAPI = COMMONURL+GETCUSTOMERDETAILS;
	public final String UPDATECUSTOMERDETAILSAPI = COMMONURL+UPDATECUSTOMERDETAILS;
	public final String GETMYONLINEORDERLISTAPI = COMMONURL+GETMYONLINEORDERLIST;
	public final String GETCOMPLETEORDERDETAILSAPI = COMMONURL+GETCOMPLETEORDERDETAILS;
	public final String FINALIZEORDERNPAYAPI = COMMONURL+FINALIZEORDERNPAY;
	public final String PREVIEWCUSTOMERCARTAPI = COMMONURL+PREVIEWCUSTOMERCART;
	public final String DEFAULTCONFIGURATIONAPI = COMMONURL+DEFAULTCONFIGURATION;
	public final String CUSTOMERWALLETLISTAPI = COMMONURL+CUSTOMERWALLETLIST;
	public final String FINALIZEORDERNPROCESSKOTAPI = COMMONURL+FINALIZEORDERNPROCESSKOT;
	public final String FINALIZEKOTSNPAYAPI = COMMONURL+FINALIZEKOTSNPAY;
	public final String GETCUSTOMERADDRESSLISTAPI = COMMONURL+GETCUSTOMERADDRESSLIST;
	public final String MANAGECUSTOMERADDRESSAPI = COMMONURL+MANAGECUSTOMERADDRESS;
	public final String REMOVECUSTOMERADDRESSAPI = COMMONURL+REMOVECUSTOMERADDRESS;
	public final String APPLYPROMOCODEAPI = COMMONURL+APPLYPROMOCODE;
	public final String REMOVEPROMOCODEAPI = COMMONURL+REMOVEPROMOCODE;
	public final String VERIFYQRCODEONTABLEAPI = COMMONURL+VERIFYQRCODEONTABLE;
	
}

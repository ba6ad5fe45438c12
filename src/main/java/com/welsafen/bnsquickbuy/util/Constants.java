package com.welsafen.bnsquickbuy.util;

/**
 * Shared key names: JSON fields of the server replies, Intent extras and a prefs key. Each field
 * holds the key of its own name, in both the upper-case and the lower-case spelling the screens
 * use. no_connection is the toast text shown when there is no network.
 */
public class Constants {

    public final String no_connection = "No Internet Connection.";

    public final String RESPONSE = "response";
    public final String MESSAGE = "message";
    public final String ALL_RECORD = "all_record";
    public final String ORDER_DETAILS = "order_details";
    public final String OUTLET_NAME = "outlet_name";
    public final String ORDER_MODE_NAME = "order_mode_name";
    public final String PAY_ORDER_ID = "pay_order_id";
    public final String ORDER_STATUS = "order_status";
    public final String ORDER_COLOR = "order_color";
    public final String ORDER_DATETIME = "order_datetime";
    public final String INVOICE_NO = "invoice_no";
    public final String BOOKING_NO = "booking_no";
    public final String CHARGES = "charges";
    public final String DELIVERY_DATE = "delivery_date";
    public final String DELIVERY_TIME = "delivery_time";
    public final String DELIVERY_ADDRESS = "delivery_address";
    public final String TABLE_NO = "table_no";

    public final String response = "response";
    public final String message = "message";
    public final String all_record = "all_record";
    public final String order_details = "order_details";
    public final String charges = "charges";
    public final String promocode = "promocode";
    public final String applied = "applied";
    public final String info = "info";
    public final String customer_name = "customer_name";
    public final String customer_mobile = "customer_mobile";
    public final String customer_email = "customer_email";
    public final String outlet_name = "outlet_name";
    public final String outlet_contact_no = "outlet_contact_no";
    public final String order_mode_name = "order_mode_name";
    public final String delivery_date = "delivery_date";
    public final String delivery_time = "delivery_time";
    public final String delivery_address = "delivery_address";
    public final String table_no = "table_no";
    public final String order_datetime = "order_datetime";
    public final String pending_KOTs = "pending_KOTs";
    public final String status = "status";
    public final String rp_linkVerify = "rp_linkVerify";
    public final String coo_id = "coo_id";

    /** Prefs key of the cached order-mode list. */
    public final String BNSOrderModeList = "BNSOrderModeList";

    public Constants() {
    }
}

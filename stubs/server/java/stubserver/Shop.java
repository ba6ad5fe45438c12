/*
 * Serves each web_orders_api endpoint from memory: the data JSON, which the endpoints also change,
 * plus maps and lists of OTPs, sign-in tokens, carts, applied promo codes, orders and KOTs.
 * Customer and address ids count up from the data's largest, and the other kinds count up from
 * zero. forCustomer resolves the posted customer_id and token_id to the customer before calling an
 * endpoint that needs one.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in of the shop's server, part of ShopServer: the state (loaded from shop-data.json, then
 * changed by what is posted) and one method per endpoint of web_orders_api. Every answer carries
 * "response" and "message" as the app reads them.
 */
final class Shop {
	/**
	 * draft, finalize_kots_n_pay and the delivery checks compare order_mode_id with these fixed
	 * ids, so the data's order_modes must use 2, 3 and 4 for table, pick-up and home-delivery
	 * orders.
	 */
	private static final int ON_TABLE = 2, PICK_UP = 3, HOME_DELIVERY = 4;
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	private static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

	/** One product in a cart. */
	private static final class Line {
		final String cartId;
		final JSONObject product;
		int quantity;

		Line(String cartId, JSONObject product, int quantity) {
			this.cartId = cartId;
			this.product = product;
			this.quantity = quantity;
		}
	}

	final JSONObject data;
	private final String base;
	/**
	 * Every seeded address and every listed outlet shows this server start time as its eat.
	 */
	private final String started = LocalDateTime.now().format(DAY_TIME);
	private final SecureRandom random = new SecureRandom();
	/** Last OTP sent, by mobile number. */
	final Map<String, String> otps = new HashMap<>();
	/** Signed-in token_ids, by customer_id. */
	private final Map<String, Set<String>> tokens = new HashMap<>();
	/** Carts and their applied promo codes, by customer|outlet|order mode. */
	private final Map<String, List<Line>> carts = new HashMap<>();
	private final Map<String, JSONObject> promos = new HashMap<>();
	/** Orders (status "0" awaiting payment, "1" paid) and KOTs, each with its customer_id. */
	private final List<JSONObject> orders = new ArrayList<>();
	private int assigned;
	private final List<JSONObject> kots = new ArrayList<>();
	private final Map<String, Integer> lastIds = new HashMap<>();

	Shop(JSONObject data, String base) throws JSONException {
		this.data = data;
		this.base = base;
		lastIds.put("customer", maxId(data.getJSONArray("customers"), "customer_id"));
		lastIds.put("address", maxId(data.getJSONArray("addresses"), "oo_cll_id"));
		// Seeded addresses all start active, with status "1", whatever shop-data.json says.
		for (int i = 0; i < data.getJSONArray("addresses").length(); i++) {
			data.getJSONArray("addresses").getJSONObject(i).put("status", "1").put("eat", started);
		}
	}

	/* ============================== version control and sign-in ============================== */

	/** version_control/verify_control: the posted versionCode (a version name) against the data's versions. */
	JSONObject verifyControl(Map<String, String> p) throws JSONException {
		JSONObject vc = data.getJSONObject("version_control");
		String version = p.getOrDefault("versionCode", "");
		boolean outdated = compareVersions(version, vc.getString("latest_version")) < 0;
		return new JSONObject()
				.put("Response", outdated)
				.put("updateForcefully", compareVersions(version, vc.getString("minimum_version")) < 0)
				.put("Message", vc.getString(outdated ? "update_message" : "current_message"))
				.put("playStoreUrl", vc.getString("playStoreUrl"))
				.put("logoutStatus", vc.getBoolean("logoutStatus"))
				.put("skipLogin", vc.getBoolean("skipLogin"))
				.put("appNotice", vc.getBoolean("appNotice"))
				.put("appNotice_Message", vc.getString("appNotice_Message"));
	}

	/** validate_customer_login: a fresh OTP for customer_mobile, or the guest user for guest_login=1. */
	JSONObject validateCustomerLogin(Map<String, String> p) throws JSONException {
		if ("1".equals(p.get("guest_login"))) {
			JSONObject guest = new JSONObject().put("customer_id", "0").put("customer_name", "Guest")
					.put("customer_mobile", "").put("customer_email", "").put("customer_sha1", "").put("token_id", "");
			return answer(true, "Welcome, guest").put("register", false).put("user_details", guest);
		}
		String mobile = p.getOrDefault("customer_mobile", "").trim();
		if (!mobile.matches("\\d{10}")) {
			return answer(false, "Kindly enter 10 digit mobile phone").put("register", false);
		}
		// No SMS is sent here. The OTP is only stored in otps and handed back in the answer: at
		// top level for a new mobile, or inside user_details for a known customer.
		String otp = String.format("%04d", random.nextInt(10000));
		otps.put(mobile, otp);
		JSONObject customer = find(data.getJSONArray("customers"), "customer_mobile", mobile);
		if (customer == null) {
			return answer(false, "OTP sent to +91-" + mobile).put("register", true).put("customer_OTP", otp);
		}
		return answer(true, "OTP sent to +91-" + mobile).put("register", false)
				.put("user_details", signIn(customer).put("customer_OTP", otp));
	}

	/** verify_customer_and_register: creates (or updates) the customer of a mobile that was sent an OTP. */
	JSONObject verifyCustomerAndRegister(Map<String, String> p) throws JSONException {
		String mobile = p.getOrDefault("customer_mobile", "").trim();
		String name = p.getOrDefault("customer_name", "").trim();
		if (!otps.containsKey(mobile)) {
			return answer(false, "Kindly verify your mobile number first");
		}
		if (name.isEmpty()) {
			return answer(false, "Kindly enter your name");
		}
		JSONArray customers = data.getJSONArray("customers");
		JSONObject customer = find(customers, "customer_mobile", mobile);
		if (customer == null) {
			customer = new JSONObject().put("customer_id", nextId("customer")).put("customer_mobile", mobile);
			customers.put(customer);
		}
		customer.put("customer_name", name)
				.put("customer_email", p.getOrDefault("customer_email", "").trim())
				.put("customer_gstin", p.getOrDefault("customer_gstin", "").trim());
		return answer(true, "Welcome, " + name).put("user_details", signIn(customer));
	}

	/** customer_logout: the posted token stops working. */
	JSONObject customerLogout(Map<String, String> p) throws JSONException {
		Set<String> signedIn = tokens.get(p.getOrDefault("customer_id", ""));
		if (signedIn != null) {
			signedIn.remove(p.getOrDefault("token_id", ""));
		}
		return answer(true, "Logged out successfully");
	}

	/* ============================== shop lists ============================== */

	/** default_configuration: delivery range, charges, tax, flat charge and address tags. */
	JSONObject defaultConfiguration(Map<String, String> p) throws JSONException {
		JSONObject answer = answer(true, "Default configuration");
		JSONObject config = data.getJSONObject("configuration");
		for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
			String key = keys.next();
			answer.put(key, config.get(key));
		}
		return answer;
	}

	/** order_mode_list: the modes, the customer's pending KOTs and last delivery position. */
	JSONObject orderModeList(Map<String, String> p) throws JSONException {
		JSONObject customer = signedIn(p);
		JSONObject answer = answer(true, "Order modes")
				.put("all_record", data.getJSONArray("order_modes"))
				.put("pending_KOTs", pendingKots(customer == null ? "" : customer.getString("customer_id")));
		String[] latLng = customer == null ? null : lastLatLng(customer.getString("customer_id"));
		if (latLng != null) {
			answer.put("last_customer_latlng", new JSONObject().put("latitude", latLng[0]).put("longitude", latLng[1]));
		}
		return answer;
	}

	/** outlet_list: every outlet with its working status, for an active order mode. */
	JSONObject outletList(Map<String, String> p) throws JSONException {
		JSONObject mode = find(data.getJSONArray("order_modes"), "order_mode_id", p.getOrDefault("order_mode_id", ""));
		if (mode == null || mode.getInt("active_status") != 1) {
			return answer(false, "This order mode is not available now");
		}
		JSONArray outlets = data.getJSONArray("outlets");
		JSONArray all = new JSONArray();
		for (int i = 0; i < outlets.length(); i++) {
			JSONObject o = outlets.getJSONObject(i);
			// outlet_hsn, status, eby, outlet_up_status and outlet_up_id are fixed values here,
			// and outlet_delivery_charges is the configuration's flat charge for every outlet.
			all.put(new JSONObject()
					.put("outlet_id", o.getString("outlet_id")).put("outlet_name", o.getString("outlet_name"))
					.put("outlet_address", o.getString("outlet_address")).put("outlet_city", o.getString("outlet_city"))
					.put("outlet_zip", o.getString("outlet_zip")).put("outlet_contact_no", o.getString("outlet_contact_no"))
					.put("outlet_gstn", o.getString("outlet_gstn")).put("outlet_hsn", "996331")
					.put("outlet_business_name", data.getString("shop_name")).put("outlet_weburl", base)
					.put("outlet_delivery_charges", data.getJSONObject("configuration").getString("delivery_charges_flat"))
					.put("outlet_working_status", o.getString("outlet_working_status"))
					.put("outlet_Latitude", o.getString("outlet_Latitude")).put("outlet_Longitude", o.getString("outlet_Longitude"))
					.put("outlet_DisplaySequence", o.getString("outlet_DisplaySequence"))
					.put("status", "1").put("eby", "1").put("eat", started)
					.put("outlet_up_status", "0").put("outlet_up_id", ""));
		}
		return answer(true, "Outlet list").put("all_record", all);
	}

	/** menu_list: the categories and products of an outlet. */
	JSONObject menuList(Map<String, String> p) throws JSONException {
		if (outlet(p.get("outlet_id")) == null) {
			return answer(false, "Outlet not found");
		}
		JSONArray categories = new JSONArray();
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			categories.put(new JSONObject().put("category_id", c.getInt("category_id"))
					.put("category_name", c.getString("category_name"))
					.put("category_image_path", base + c.getString("category_image_path")));
		}
		JSONArray products = new JSONArray();
		JSONArray prods = data.getJSONArray("products");
		for (int i = 0; i < prods.length(); i++) {
			JSONObject pr = prods.getJSONObject(i);
			// prod_image_path is always empty, prod_code is "P" plus prod_id, and
			// zomato_sales_prod_rate equals sales_prod_rate, the rate including the product's tax.
			products.put(new JSONObject()
					.put("category_id", pr.getString("category_id")).put("category_name", categoryName(pr))
					.put("prod_id", pr.getString("prod_id")).put("prod_name", pr.getString("prod_name"))
					.put("prod_code", "P" + pr.getString("prod_id")).put("prod_sign", pr.getString("prod_sign"))
					.put("prod_rate", money(pr.getDouble("prod_rate"))).put("sales_prod_rate", money(salesRate(pr)))
					.put("zomato_sales_prod_rate", money(salesRate(pr))).put("prod_image_path", "")
					.put("prod_description", pr.getString("prod_description")).put("take_note", pr.getBoolean("take_note")));
		}
		return answer(true, "Menu list").put("category_list", categories).put("product_list", products);
	}

	/** delivery_schedule_list: the slots of delivery_date (dd-MM-yyyy); today's slots that have ended are left out. */
	JSONObject deliveryScheduleList(Map<String, String> p) throws JSONException {
		JSONObject schedule = data.getJSONObject("delivery_slots");
		LocalDate day;
		try {
			day = LocalDate.parse(p.getOrDefault("delivery_date", ""), DAY);
		} catch (RuntimeException e) {
			return answer(false, "Kindly select a date");
		}
		LocalDateTime now = LocalDateTime.now();
		if (day.isBefore(now.toLocalDate())) {
			return answer(false, "Kindly select today or a later date");
		}
		int minuteNow = day.equals(now.toLocalDate()) ? now.getHour() * 60 + now.getMinute() : -1;
		JSONArray list = new JSONArray();
		JSONArray slots = schedule.getJSONArray("slots");
		for (int i = 0; i < slots.length(); i++) {
			JSONObject s = slots.getJSONObject(i);
			if (minutes(s.getString("to")) > minuteNow) {
				list.put(new JSONObject().put("del_sch_id", s.getString("del_sch_id"))
						.put("schedule_name", clock(s.getString("from")) + " - " + clock(s.getString("to")))
						.put("schedule_timing", s.getString("from") + "-" + s.getString("to")));
			}
		}
		JSONObject answer = list.length() > 0 ? answer(true, "Delivery schedule list")
				: answer(false, "No schedule left on " + p.get("delivery_date"));
		return answer.put("instruction", schedule.getString("instruction")).put("delivery_schedule_list", list);
	}

	/** verify_QRcode_onTable: qr_code is Base64 of "BNS-O<outletId>-T<tableNo>" for a table of the outlet. */
	JSONObject verifyQrCodeOnTable(Map<String, String> p) throws JSONException {
		String text;
		try {
			text = new String(Base64.getMimeDecoder().decode(p.getOrDefault("qr_code", "").trim()), StandardCharsets.UTF_8).trim();
		} catch (IllegalArgumentException e) {
			return answer(false, "Invalid QR code");
		}
		String[] parts = text.split("-");
		if (parts.length == 3 && parts[0].equals("BNS") && parts[1].startsWith("O") && parts[2].startsWith("T")) {
			JSONObject outlet = outlet(parts[1].substring(1));
			String table = parts[2].substring(1);
			if (outlet != null && contains(outlet.getJSONArray("tables"), table)) {
				return answer(true, "Welcome to " + outlet.getString("outlet_name") + ", table " + table);
			}
		}
		return answer(false, "Invalid QR code");
	}

	/* ============================== cart ============================== */

	/** get_customer_cart_products: the cart of customer, outlet and order mode; response false when empty. */
	JSONObject getCustomerCartProducts(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONArray rows = cartRows(cartKey(customer, p));
		return answer(rows.length() > 0, rows.length() > 0 ? "Cart products" : "Your cart is empty").put("all_record", rows);
	}

	/** add_product_in_cart: sets prod_id's quantity in the cart; quantity 0 removes it. */
	JSONObject addProductInCart(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject product = find(data.getJSONArray("products"), "prod_id", p.getOrDefault("prod_id", ""));
		int quantity;
		try {
			quantity = Integer.parseInt(p.getOrDefault("quantity", "").trim());
		} catch (NumberFormatException e) {
			quantity = -1;
		}
		if (product == null || quantity < 0 || outlet(p.get("outlet_id")) == null) {
			return answer(false, "Product not available");
		}
		String key = cartKey(customer, p);
		List<Line> cart = carts.computeIfAbsent(key, k -> new ArrayList<>());
		Line line = null;
		for (Line l : cart) {
			if (l.product == product) {
				line = l;
			}
		}
		if (quantity == 0) {
			cart.remove(line);
		} else if (line == null) {
			cart.add(new Line(nextId("cart"), product, quantity));
		} else {
			line.quantity = quantity;
		}
		if (cart.isEmpty()) {
			promos.remove(key);
		}
		return answer(true, quantity == 0 ? product.getString("prod_name") + " removed from cart"
				: product.getString("prod_name") + " x " + quantity + " in cart");
	}

	/** preview_customer_cart: the cart's rows and the order_details FinalOrderActivity shows. */
	JSONObject previewCustomerCart(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject draft = draft(customer, p);
		if (draft.getJSONArray("rows").length() == 0) {
			return answer(false, "Your cart is empty");
		}
		return answer(true, "Cart preview").put("all_record", draft.getJSONArray("rows"))
				.put("order_details", draft.getJSONObject("order_details"));
	}

	/** apply_promocode: a code of the data (percent or amount) on the customer's cart. */
	JSONObject applyPromocode(JSONObject customer, Map<String, String> p) throws JSONException {
		String code = p.getOrDefault("promocode", "").trim();
		JSONObject promo = null;
		JSONArray codes = data.getJSONArray("promo_codes");
		for (int i = 0; i < codes.length(); i++) {
			if (codes.getJSONObject(i).getString("promocode").equalsIgnoreCase(code)) {
				promo = codes.getJSONObject(i);
			}
		}
		String key = cartKey(customer, p);
		if (promo == null) {
			return answer(false, "Invalid promocode");
		}
		if (cartRows(key).length() == 0) {
			return answer(false, "Your cart is empty");
		}
		boolean percent = promo.getString("discountType").equals("Percent");
		promos.put(key, new JSONObject().put("cp_id", nextId("promo")).put("cust_id", customer.getString("customer_id"))
				.put("promocode", promo.getString("promocode")).put("discountType", promo.getString("discountType"))
				.put("discountPercent", percent ? promo.getString("value") : "")
				.put("discountAmount", percent ? "" : promo.getString("value")).put("status", "1"));
		return answer(true, "Promocode " + promo.getString("promocode") + " applied");
	}

	/** remove_promocode: takes off the applied code cp_id. */
	JSONObject removePromocode(JSONObject customer, Map<String, String> p) throws JSONException {
		for (Map.Entry<String, JSONObject> e : promos.entrySet()) {
			if (e.getValue().getString("cp_id").equals(p.get("cp_id"))
					&& e.getValue().getString("cust_id").equals(customer.getString("customer_id"))) {
				promos.remove(e.getKey());
				return answer(true, "Promocode " + e.getValue().getString("promocode") + " removed");
			}
		}
		return answer(false, "Promocode is not applied");
	}

	/* ============================== orders ============================== */

	/** finalize_order_n_pay: the cart becomes an order awaiting payment; rp_linkVerify takes the payment id. */
	JSONObject finalizeOrderNPay(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject draft = draft(customer, p);
		JSONObject details = draft.getJSONObject("order_details");
		if (draft.getJSONArray("rows").length() == 0) {
			return answer(false, "Your cart is empty");
		}
		if (!details.getBoolean("place_order_btn_status")) {
			return answer(false, details.getString("place_order_message"));
		}
		String email = p.getOrDefault("customer_email", "").trim();
		if (!email.isEmpty() && customer.getString("customer_email").isEmpty()) {
			customer.put("customer_email", email);
			details.put("customer_email", email);
		}
		dropUnpaidOrder("cart_key", draft.getString("cart_key"));
		JSONObject order = newOrder(customer, draft.getJSONArray("rows"), details, draft.getDouble("grand"))
				.put("cart_key", draft.getString("cart_key")).put("extra_note", p.getOrDefault("extra_note", ""));
		return payment(order, customer);
	}

	/** The verify URL of an order (rp_linkVerify): razorpay_payment_id marks it paid and empties its cart. */
	JSONObject verifyPayment(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject order = customerOrder(customer, p.get("coo_id"));
		String paymentId = p.getOrDefault("razorpay_payment_id", "").trim();
		if (order == null || paymentId.isEmpty()) {
			return answer(false, "Payment could not be verified");
		}
		if (order.getString("status").equals("1")) {
			return answer(false, "Order #" + order.getString("pay_order_id") + " is already paid");
		}
		// Any non-empty razorpay_payment_id marks the order paid; the id is not checked with
		// Razorpay here.
		order.put("status", "1").put("payment_id", paymentId).put("paid_at", LocalDateTime.now().format(DAY_TIME));
		JSONObject details = order.getJSONObject("order_details");
		details.put("order_status", "Order Placed").put("order_color", "#2e7d32").put("invoice_no", "INV-" + order.getString("coo_id"));
		if (order.has("cart_key")) {
			carts.remove(order.getString("cart_key"));
			promos.remove(order.getString("cart_key"));
		}
		for (String dkotid : order.optString("dkotids").split(",")) {
			JSONObject kot = find(kots, "dkotid", dkotid);
			if (kot != null) {
				kot.put("paid", true);
			}
		}
		return answer(true, "Payment received. Order #" + order.getString("pay_order_id") + " is placed.")
				.put("coo_id", order.getString("coo_id"));
	}

	/** finalize_order_n_process_KOT: an On Table cart for the posted table becomes a KOT; the cart is emptied. */
	JSONObject finalizeOrderNProcessKot(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject draft = draft(customer, p);
		JSONObject details = draft.getJSONObject("order_details");
		if (draft.getJSONArray("rows").length() == 0) {
			return answer(false, "Your cart is empty");
		}
		if (!details.getBoolean("ontable_postpay_btn_status")) {
			return answer(false, details.getString("place_order_message").isEmpty()
					? "KOT is taken for On Table orders only" : details.getString("place_order_message"));
		}
		JSONObject outlet = outlet(p.get("outlet_id"));
		String id = nextId("kot");
		kots.add(new JSONObject().put("dkotid", id).put("dkot_no", "KOT-" + id).put("customer_id", customer.getString("customer_id"))
				.put("table_no", details.getString("table_no")).put("eat", LocalDateTime.now().format(DAY_TIME))
				.put("outlet_id", outlet.getString("outlet_id")).put("outlet_name", outlet.getString("outlet_name"))
				.put("kot_color", "#f0ad4e").put("kot_status", "Preparing").put("paid", false)
				.put("rows", draft.getJSONArray("rows")));
		carts.remove(draft.getString("cart_key"));
		promos.remove(draft.getString("cart_key"));
		return answer(true, "KOT-" + id + " sent to the kitchen for table " + details.getString("table_no"));
	}

	/** finalize_kots_n_pay: the customer's unpaid KOTs dkotids (comma-separated) become one order awaiting payment. */
	JSONObject finalizeKotsNPay(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONObject first = null;
		for (String dkotid : p.getOrDefault("dkotids", "").split(",")) {
			JSONObject kot = find(kots, "dkotid", dkotid.trim());
			if (kot == null || kot.getBoolean("paid") || !kot.getString("customer_id").equals(customer.getString("customer_id"))) {
				return answer(false, "No pending KOT to pay");
			}
			first = first == null ? kot : first;
			for (int i = 0; i < kot.getJSONArray("rows").length(); i++) {
				rows.put(kot.getJSONArray("rows").getJSONObject(i));
			}
		}
		double[] totals = totals(rows);
		JSONObject outlet = outlet(first.getString("outlet_id"));
		JSONObject details = new JSONObject()
				.put("customer_name", customer.getString("customer_name")).put("customer_mobile", customer.getString("customer_mobile"))
				.put("customer_email", customer.getString("customer_email"))
				.put("outlet_name", outlet.getString("outlet_name")).put("outlet_contact_no", outlet.getString("outlet_contact_no"))
				.put("order_mode_name", modeName(ON_TABLE)).put("table_no", first.getString("table_no"))
				.put("delivery_date", "").put("delivery_time", "").put("delivery_address", "")
				.put("charges", charges(totals[0], totals[1], 0, 0));
		dropUnpaidOrder("dkotids", p.get("dkotids"));
		JSONObject order = newOrder(customer, rows, details, totals[0] + totals[1]).put("dkotids", p.get("dkotids"));
		return payment(order, customer);
	}

	/** get_my_online_order_list: the customer's paid orders, newest first. */
	JSONObject getMyOnlineOrderList(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getString("customer_id").equals(customer.getString("customer_id")) && order.getString("status").equals("1")) {
				JSONObject d = order.getJSONObject("order_details");
				list.put(new JSONObject().put("coo_id", order.getString("coo_id")).put("pay_order_id", order.getString("pay_order_id"))
						.put("status", order.getString("status")).put("order_status", d.getString("order_status"))
						.put("outlet_name", d.getString("outlet_name")).put("order_mode_name", d.getString("order_mode_name"))
						.put("delivery_date", d.getString("delivery_date")).put("delivery_time", d.getString("delivery_time"))
						.put("order_color", d.getString("order_color")).put("table_no", d.getString("table_no")));
			}
		}
		return answer(list.length() > 0, list.length() > 0 ? "My orders" : "No order found").put("all_record", list);
	}

	/** get_complete_order_details: one of the customer's orders by coo_id. */
	JSONObject getCompleteOrderDetails(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject order = customerOrder(customer, p.get("coo_id"));
		if (order == null) {
			return answer(false, "Order not found");
		}
		JSONObject details = new JSONObject(order.getJSONObject("order_details").toString())
				.put("product_details", order.getJSONArray("rows"));
		if (details.getString("order_mode_name").equals(modeName(HOME_DELIVERY))) {
			JSONObject boy = order.optJSONObject("delivery_boy");
			details.put("delivery_boy_info", new JSONObject().put("assigned", boy != null)
					.put("message", boy != null ? "Your order is on the way" : "A delivery partner will be assigned soon")
					.put("name", boy != null ? boy.getString("name") : "").put("mobile", boy != null ? boy.getString("mobile") : ""));
		}
		return answer(true, "Order details").put("order_details", details);
	}

	/** customer_wallet_list: ledger rows of the paid orders, newest first (the payment in, the order out). */
	JSONObject customerWalletList(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getString("customer_id").equals(customer.getString("customer_id")) && order.getString("status").equals("1")) {
				String amount = money(order.getDouble("grand"));
				list.put(new JSONObject().put("narration", "Order #" + order.getString("pay_order_id"))
						.put("credit", "0").put("debit", amount).put("mode", order.getJSONObject("order_details").getString("order_mode_name"))
						.put("datetime", order.getString("paid_at")));
				list.put(new JSONObject().put("narration", "Payment " + order.getString("payment_id"))
						.put("credit", amount).put("debit", "0").put("mode", "Online")
						.put("datetime", order.getString("paid_at")));
			}
		}
		return answer(list.length() > 0, list.length() > 0 ? "Account statement" : "No transaction yet").put("custAccList", list);
	}

	/* ============================== addresses ============================== */

	/** get_customer_address_list: the customer's addresses, newest first; response false when there is none. */
	JSONObject getCustomerAddressList(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray addresses = data.getJSONArray("addresses");
		for (int i = addresses.length() - 1; i >= 0; i--) {
			JSONObject a = addresses.getJSONObject(i);
			if (a.getString("cust_id").equals(customer.getString("customer_id")) && a.getString("status").equals("1")) {
				// t_id is computed here as the tag's position in delivery_address_tags plus 1, or
				// 0 for a tag no longer listed.
				list.put(new JSONObject(a.toString()).put("t_id", "" + (tagIndex(a.getString("address_tag")) + 1)));
			}
		}
		return answer(list.length() > 0, list.length() > 0 ? "Address list" : "No address found").put("address_list", list);
	}

	/** manage_customer_address: oo_cll_id "0" adds an address, another id updates that address of the customer. */
	JSONObject manageCustomerAddress(JSONObject customer, Map<String, String> p) throws JSONException {
		String id = p.getOrDefault("oo_cll_id", "0");
		JSONObject address;
		if (id.equals("0")) {
			address = new JSONObject().put("oo_cll_id", nextId("address")).put("cust_id", customer.getString("customer_id"))
					.put("status", "1").put("eat", LocalDateTime.now().format(DAY_TIME));
		} else {
			address = customerAddress(customer, id);
			if (address == null) {
				return answer(false, "Address not found");
			}
		}
		try {
			Double.parseDouble(p.get("latitude"));
			Double.parseDouble(p.get("longitude"));
		} catch (RuntimeException e) {
			return answer(false, "Kindly choose the location on the map");
		}
		if (p.getOrDefault("address", "").trim().isEmpty() || tagIndex(p.getOrDefault("address_tag", "")) < 0) {
			return answer(false, "Kindly enter the address and its tag");
		}
		address.put("latitude", p.get("latitude")).put("longitude", p.get("longitude"))
				.put("address", p.get("address").trim()).put("address_location", p.getOrDefault("address_location", ""))
				.put("address_ffrno", p.getOrDefault("address_ffrno", "")).put("address_tag", p.get("address_tag"));
		if (id.equals("0")) {
			data.getJSONArray("addresses").put(address);
			return answer(true, "Address added");
		}
		return answer(true, "Address updated");
	}

	/** remove_customer_address: the customer's address oo_cll_id is removed. */
	JSONObject removeCustomerAddress(JSONObject customer, Map<String, String> p) throws JSONException {
		JSONObject address = customerAddress(customer, p.getOrDefault("oo_cll_id", ""));
		if (address == null) {
			return answer(false, "Address not found");
		}
		address.put("status", "0");
		return answer(true, "Address removed");
	}

	/* ============================== shared parts ============================== */

	private static JSONObject answer(boolean response, String message) throws JSONException {
		return new JSONObject().put("response", response).put("message", message);
	}

	/** An endpoint for the signed-in customer. */
	interface CustomerEndpoint {
		JSONObject answer(JSONObject customer, Map<String, String> p) throws JSONException;
	}

	/** endpoint's answer for the customer whose customer_id and token_id were posted, else "Kindly login again". */
	JSONObject forCustomer(Map<String, String> p, CustomerEndpoint endpoint) throws JSONException {
		JSONObject customer = signedIn(p);
		return customer == null ? answer(false, "Kindly login again") : endpoint.answer(customer, p);
	}

	/** The customer whose customer_id and token_id were posted, or null. */
	private JSONObject signedIn(Map<String, String> p) throws JSONException {
		String id = p.getOrDefault("customer_id", "");
		Set<String> signedIn = tokens.get(id);
		if (signedIn == null || !signedIn.contains(p.getOrDefault("token_id", ""))) {
			return null;
		}
		return find(data.getJSONArray("customers"), "customer_id", id);
	}

	/** A fresh token for the customer; answers the user_details the app keeps. */
	private JSONObject signIn(JSONObject customer) throws JSONException {
		String id = customer.getString("customer_id");
		// Each sign-in adds a token and keeps the customer's earlier ones, so each token stays
		// valid until its own customer_logout; customer_sha1 is the SHA-1 hex of customer_id, a
		// colon and the mobile.
		String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		tokens.computeIfAbsent(id, k -> new HashSet<>()).add(token);
		return new JSONObject().put("customer_id", id).put("customer_name", customer.getString("customer_name"))
				.put("customer_mobile", customer.getString("customer_mobile")).put("customer_email", customer.getString("customer_email"))
				.put("customer_sha1", sha1(id + ":" + customer.getString("customer_mobile"))).put("token_id", token);
	}

	private static String cartKey(JSONObject customer, Map<String, String> p) throws JSONException {
		return customer.getString("customer_id") + "|" + p.getOrDefault("outlet_id", "") + "|" + p.getOrDefault("order_mode_id", "");
	}

	/** The cart's rows as get_customer_cart_products and preview_customer_cart answer them. */
	private JSONArray cartRows(String key) throws JSONException {
		JSONArray rows = new JSONArray();
		for (Line l : carts.getOrDefault(key, new ArrayList<>())) {
			JSONObject pr = l.product;
			// Rows always carry discountPercent "0" and prod_discount "0.00"; a promo code only
			// lowers the order's totals in draft.
			rows.put(new JSONObject().put("cart_id", l.cartId)
					.put("category_id", pr.getString("category_id")).put("category_name", categoryName(pr))
					.put("prod_id", pr.getString("prod_id")).put("prod_name", pr.getString("prod_name"))
					.put("prod_sign", pr.getString("prod_sign")).put("quantity", "" + l.quantity)
					.put("prod_rate", money(pr.getDouble("prod_rate"))).put("prod_tax", pr.getInt("prod_tax"))
					.put("sales_prod_rate", money(salesRate(pr))).put("discountPercent", "0").put("prod_discount", "0.00")
					.put("prod_total", round(pr.getDouble("prod_rate") * l.quantity)));
		}
		return rows;
	}

	/**
	 * The cart as an order would be made of it: rows, order_details (charges, promo code, customer,
	 * outlet, mode, delivery, table and whether it may be placed now), grand total and cart key.
	 */
	private JSONObject draft(JSONObject customer, Map<String, String> p) throws JSONException {
		String key = cartKey(customer, p);
		JSONArray rows = cartRows(key);
		JSONObject outlet = outlet(p.get("outlet_id"));
		int mode = parseInt(p.get("order_mode_id"));
		double[] totals = totals(rows);
		JSONObject promo = promos.get(key);
		double discount = 0;
		if (promo != null) {
			discount = promo.getString("discountType").equals("Percent")
					? totals[0] * Double.parseDouble(promo.getString("discountPercent")) / 100
					: Math.min(totals[0], Double.parseDouble(promo.getString("discountAmount")));
		}
		double distance = parseDouble(p.get("delivery_distance"));
		// Without a usable delivery_distance, the posted delivery_charges is taken as it stands
		// (below 0 gives 0), but such a home delivery is then refused in the checks below.
		double delivery = mode != HOME_DELIVERY ? 0 : distance >= 0 ? deliveryCharges(distance) : Math.max(0, parseDouble(p.get("delivery_charges")));
		String table = mode == ON_TABLE ? p.getOrDefault("table_no", "") : "";
		String address = mode == HOME_DELIVERY ? p.getOrDefault("delivery_address", "") : "";

		String refusal = "";
		if (outlet == null || !outlet.getString("outlet_working_status").equals("1")) {
			refusal = "The outlet is closed now";
		} else if (mode == ON_TABLE && table.isEmpty()) {
			refusal = "Kindly scan the QR code on your table";
		} else if ((mode == PICK_UP || mode == HOME_DELIVERY)
				&& (p.getOrDefault("delivery_date", "").isEmpty() || p.getOrDefault("delivery_time", "").isEmpty())) {
			refusal = "Kindly choose a date and time";
		} else if (mode == HOME_DELIVERY && (address.isEmpty() || distance < 0
				|| distance > data.getJSONObject("configuration").getDouble("delivery_max_range_KM"))) {
			refusal = "The delivery address is out of range";
		}
		JSONObject details = new JSONObject()
				.put("charges", charges(totals[0], totals[1], delivery, discount))
				.put("promocode", new JSONObject().put("applied", promo != null).put("info", promo == null ? new JSONObject() : promo))
				.put("customer_name", customer.getString("customer_name")).put("customer_mobile", customer.getString("customer_mobile"))
				.put("customer_email", customer.getString("customer_email"))
				.put("outlet_name", outlet == null ? "" : outlet.getString("outlet_name"))
				.put("outlet_contact_no", outlet == null ? "" : outlet.getString("outlet_contact_no"))
				.put("order_mode_name", modeName(mode))
				.put("delivery_date", mode == ON_TABLE ? "" : p.getOrDefault("delivery_date", ""))
				.put("delivery_time", mode == ON_TABLE ? "" : p.getOrDefault("delivery_time", ""))
				.put("delivery_address", address).put("delivery_latitude", p.getOrDefault("delivery_latitude", ""))
				.put("delivery_longitude", p.getOrDefault("delivery_longitude", "")).put("table_no", table)
				.put("order_datetime", LocalDateTime.now().format(DAY_TIME))
				.put("place_order_message", refusal).put("place_order_btn_status", refusal.isEmpty())
				.put("ontable_postpay_btn_status", mode == ON_TABLE && refusal.isEmpty());
		return new JSONObject().put("rows", rows).put("order_details", details)
				.put("grand", round(totals[0] + totals[1] + delivery - discount)).put("cart_key", key);
	}

	/** Item total (rate x quantity) and tax (prod_tax % of it) of rows. */
	private static double[] totals(JSONArray rows) throws JSONException {
		double items = 0, tax = 0;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			double line = Double.parseDouble(r.getString("prod_rate")) * Integer.parseInt(r.getString("quantity"));
			items += line;
			tax += line * r.getInt("prod_tax") / 100;
		}
		return new double[]{round(items), round(tax)};
	}

	/** Charges rows; the grand total comes last. */
	private static JSONArray charges(double items, double tax, double delivery, double discount) throws JSONException {
		return new JSONArray()
				.put(charge("Item Total", items, "#ffffff", "#555555", "#000000"))
				.put(charge("Tax", tax, "#ffffff", "#555555", "#000000"))
				.put(charge("Delivery Charges", delivery, "#ffffff", "#555555", "#000000"))
				.put(charge("Discount", 0 - discount, "#ffffff", "#555555", "#2e7d32"))
				.put(charge("Grand Total", items + tax + delivery - discount, "#fff3e0", "#000000", "#000000"));
	}

	private static JSONObject charge(String key, double value, String bg, String keyColor, String valueColor) throws JSONException {
		return new JSONObject().put("key", key).put("value", money(value)).put("bgColor", bg)
				.put("keyColor", keyColor).put("valueColor", valueColor);
	}

	/** The delivery charge for a distance in km, as the configuration prices it (flat part, per-km part, then tax). */
	private double deliveryCharges(double km) throws JSONException {
		JSONObject c = data.getJSONObject("configuration");
		double charge = c.getDouble("delivery_charges_flat");
		if (charge == 0) {
			charge = km * c.getDouble("delivery_charges_per_KM");
		} else if (km > c.getDouble("delivery_charges_flat_upto_KM")) {
			charge += (km - c.getDouble("delivery_charges_flat_upto_KM")) * c.getDouble("delivery_charges_per_KM");
		}
		return round(charge + charge * c.getDouble("delivery_charges_tax_percent") / 100);
	}

	/** A new order awaiting payment. */
	private JSONObject newOrder(JSONObject customer, JSONArray rows, JSONObject details, double grand) throws JSONException {
		String id = nextId("order");
		details.put("pay_order_id", "ORD" + (1000 + Integer.parseInt(id))).put("order_status", "Payment Pending")
				.put("order_color", "#f0ad4e").put("order_datetime", LocalDateTime.now().format(DAY_TIME))
				.put("invoice_no", "-").put("booking_no", "BK-" + id);
		JSONObject order = new JSONObject().put("coo_id", id).put("pay_order_id", details.getString("pay_order_id"))
				.put("customer_id", customer.getString("customer_id")).put("status", "0").put("grand", grand)
				.put("rows", rows).put("order_details", details)
				.put("rp_order_id", "order_" + Long.toHexString(random.nextLong()).toUpperCase(Locale.ROOT));
		orders.add(order);
		return order;
	}

	/** The answer that opens payment of an order: rp_linkVerify and rp_data (amount in paise). */
	private JSONObject payment(JSONObject order, JSONObject customer) throws JSONException {
		JSONObject prefill = new JSONObject().put("name", customer.getString("customer_name"))
				.put("email", customer.getString("customer_email")).put("contact", customer.getString("customer_mobile"));
		JSONObject rpData = new JSONObject().put("amount", (int) Math.round(order.getDouble("grand") * 100))
				.put("currency", "INR").put("order_id", order.getString("rp_order_id"))
				.put("name", data.getString("shop_name")).put("prefill", prefill);
		return answer(true, "Kindly pay " + money(order.getDouble("grand")) + " for order #" + order.getString("pay_order_id"))
				.put("coo_id", order.getString("coo_id"))
				.put("rp_linkVerify", base + ShopServer.VERIFY_PAYMENT.substring(1) + order.getString("coo_id"))
				.put("rp_data", rpData);
	}

	/** Forgets an unpaid order made earlier from the same cart (or the same KOTs): a new finalize replaces it. */
	private void dropUnpaidOrder(String key, String value) throws JSONException {
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).getString("status").equals("0") && value.equals(orders.get(i).optString(key))) {
				orders.remove(i);
			}
		}
	}

	/** The shop hands a home-delivery order to the next free delivery partner of the data's delivery_staff. */
	void assignDelivery(String cooId) throws JSONException {
		JSONArray staff = data.getJSONArray("delivery_staff");
		// Partners are handed out in turn, wrapping round delivery_staff; the order's status and
		// order_status stay as they were.
		find(orders, "coo_id", cooId).put("delivery_boy", staff.getJSONObject(assigned++ % staff.length()));
	}

	/** The customer's address oo_cll_id, unless it was removed; else null. */
	private JSONObject customerAddress(JSONObject customer, String ooCllId) throws JSONException {
		JSONObject address = find(data.getJSONArray("addresses"), "oo_cll_id", ooCllId);
		return address != null && address.getString("cust_id").equals(customer.getString("customer_id"))
				&& address.getString("status").equals("1") ? address : null;
	}

	private JSONObject customerOrder(JSONObject customer, String cooId) throws JSONException {
		JSONObject order = find(orders, "coo_id", cooId == null ? "" : cooId);
		return order != null && order.getString("customer_id").equals(customer.getString("customer_id")) ? order : null;
	}

	/** pending_KOTs of order_mode_list: the customer's unpaid KOTs and their charges. */
	private JSONObject pendingKots(String customerId) throws JSONException {
		JSONArray list = new JSONArray();
		JSONArray rows = new JSONArray();
		for (JSONObject kot : kots) {
			if (kot.getString("customer_id").equals(customerId) && !kot.getBoolean("paid")) {
				JSONArray products = new JSONArray();
				for (int i = 0; i < kot.getJSONArray("rows").length(); i++) {
					JSONObject r = kot.getJSONArray("rows").getJSONObject(i);
					rows.put(r);
					products.put(new JSONObject().put("prod_name", r.getString("prod_name")).put("prod_rate", r.getString("prod_rate"))
							.put("prod_qty", r.getString("quantity")).put("prod_sign", r.getString("prod_sign")));
				}
				JSONObject item = new JSONObject();
				for (String key : new String[]{"dkotid", "dkot_no", "table_no", "eat", "outlet_id", "outlet_name", "kot_color", "kot_status"}) {
					item.put(key, kot.getString(key));
				}
				list.put(item.put("kot_products", products));
			}
		}
		if (list.length() == 0) {
			return new JSONObject().put("status", false);
		}
		double[] totals = totals(rows);
		return new JSONObject().put("status", true).put("add_more", true).put("pay_now", true)
				.put("list", list).put("charges", charges(totals[0], totals[1], 0, 0));
	}

	/** Latitude and longitude of the customer's last home delivery, else of the newest address, else null. */
	private String[] lastLatLng(String customerId) throws JSONException {
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject d = orders.get(i).getJSONObject("order_details");
			if (orders.get(i).getString("customer_id").equals(customerId) && !d.optString("delivery_latitude").isEmpty()
					&& d.getString("order_mode_name").equals(modeName(HOME_DELIVERY))) {
				return new String[]{d.getString("delivery_latitude"), d.getString("delivery_longitude")};
			}
		}
		JSONArray addresses = data.getJSONArray("addresses");
		for (int i = addresses.length() - 1; i >= 0; i--) {
			JSONObject a = addresses.getJSONObject(i);
			if (a.getString("cust_id").equals(customerId) && a.getString("status").equals("1")) {
				return new String[]{a.getString("latitude"), a.getString("longitude")};
			}
		}
		return null;
	}

	private JSONObject outlet(String id) throws JSONException {
		return find(data.getJSONArray("outlets"), "outlet_id", id == null ? "" : id);
	}

	private String modeName(int mode) throws JSONException {
		JSONObject m = find(data.getJSONArray("order_modes"), "order_mode_id", "" + mode);
		return m == null ? "" : m.getString("order_mode_name");
	}

	private String categoryName(JSONObject product) throws JSONException {
		return find(data.getJSONArray("categories"), "category_id", product.getString("category_id")).getString("category_name");
	}

	/** The address tag's position in the configuration's delivery_address_tags, or -1. */
	private int tagIndex(String tag) throws JSONException {
		JSONArray tags = data.getJSONObject("configuration").getJSONArray("delivery_address_tags");
		for (int i = 0; i < tags.length(); i++) {
			if (tags.getString(i).equalsIgnoreCase(tag)) {
				return i;
			}
		}
		return -1;
	}

	/** Rate including the product's tax. */
	private static double salesRate(JSONObject product) throws JSONException {
		return round(product.getDouble("prod_rate") * (100 + product.getInt("prod_tax")) / 100);
	}

	private String nextId(String kind) {
		int id = lastIds.getOrDefault(kind, 0) + 1;
		lastIds.put(kind, id);
		return "" + id;
	}

	private static int maxId(JSONArray items, String key) throws JSONException {
		int max = 0;
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, Integer.parseInt(items.getJSONObject(i).getString(key)));
		}
		return max;
	}

	/** The first object of items whose key (as text) equals value, or null. */
	static JSONObject find(JSONArray items, String key, String value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject find(List<JSONObject> items, String key, String value) throws JSONException {
		for (JSONObject item : items) {
			if (item.getString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray items, String value) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** -1 for a missing or non-numeric value. */
	private static double parseDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static int parseInt(String text) {
		return (int) parseDouble(text);
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	private static String money(double amount) {
		return String.format(Locale.ROOT, "%.2f", amount);
	}

	/** "HH:mm" (up to "24:00") as minutes of the day. */
	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	private static String clock(String hhmm) {
		int m = minutes(hhmm);
		return LocalTime.of(m / 60 % 24, m % 60).format(CLOCK);
	}

	/** Compares version names part by part, e.g. "1.2" < "1.10"; a non-numeric part counts as 0. */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? (int) Math.max(0, parseDouble(x[i])) : 0, i < y.length ? (int) Math.max(0, parseDouble(y[i])) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in of the shop's server (web_orders_api/app_apiV2/..., web_orders_api/version_control/...)
 * and of Google's Directions and Geocoding web services (maps/api/directions/json,
 * maps/api/geocode/json), on the loopback address, for running the app where neither can be had.
 * Point the app at it with the system properties "bns.server" and "bns.maps" set to base().
 * Its data comes from stubs/server/shop-data.json (read relative to the working directory, the
 * project root) and lives in memory: answers are computed from that data and from what was posted
 * before (see Shop and Maps).
 */
public class ShopServer {
	static final String DATA_FILE = "stubs/server/shop-data.json";
	static final String APP_API = "/web_orders_api/app_apiV2/";
	static final String VERIFY_PAYMENT = APP_API + "verify_payment/";

	/** One endpoint: form/query parameters in, JSON answer out. */
	interface Endpoint {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	private final HttpServer http;
	private final Shop shop;
	private final Map<String, Endpoint> routes = new HashMap<>();
	private volatile String googleToken;

	private ShopServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		shop = new Shop(data, base());
		Maps maps = new Maps(data.getJSONArray("places"));

		routes.put("/web_orders_api/version_control/verify_control", p -> {
			googleToken = p.get("googleToken");
			return shop.verifyControl(p);
		});
		app("validate_customer_login", shop::validateCustomerLogin);
		app("verify_customer_and_register", shop::verifyCustomerAndRegister);
		app("customer_logout", shop::customerLogout);
		app("default_configuration", shop::defaultConfiguration);
		app("order_mode_list", shop::orderModeList);
		app("outlet_list", shop::outletList);
		app("menu_list", shop::menuList);
		app("delivery_schedule_list", shop::deliveryScheduleList);
		app("verify_QRcode_onTable", shop::verifyQrCodeOnTable);
		app("get_customer_cart_products", forCustomer(shop::getCustomerCartProducts));
		app("add_product_in_cart", forCustomer(shop::addProductInCart));
		app("preview_customer_cart", forCustomer(shop::previewCustomerCart));
		app("apply_promocode", forCustomer(shop::applyPromocode));
		app("remove_promocode", forCustomer(shop::removePromocode));
		app("finalize_order_n_pay", forCustomer(shop::finalizeOrderNPay));
		app("finalize_order_n_process_KOT", forCustomer(shop::finalizeOrderNProcessKot));
		app("finalize_kots_n_pay", forCustomer(shop::finalizeKotsNPay));
		app("get_my_online_order_list", forCustomer(shop::getMyOnlineOrderList));
		app("get_complete_order_details", forCustomer(shop::getCompleteOrderDetails));
		app("customer_wallet_list", forCustomer(shop::customerWalletList));
		app("get_customer_address_list", forCustomer(shop::getCustomerAddressList));
		app("manage_customer_address", forCustomer(shop::manageCustomerAddress));
		app("remove_customer_address", forCustomer(shop::removeCustomerAddress));
		routes.put("/maps/api/directions/json", maps::directions);
		routes.put("/maps/api/geocode/json", maps::geocode);

		http.createContext("/", this::handle);
	}

	private void app(String endpoint, Endpoint e) {
		routes.put(APP_API + endpoint, e);
	}

	/** An endpoint that answers only a signed-in customer. */
	private Endpoint forCustomer(Shop.CustomerEndpoint e) {
		return p -> shop.forCustomer(p, e);
	}

	/** Starts the server on the loopback address; port 0 takes any free port. */
	public static ShopServer start(int port) throws Exception {
		ShopServer server = new ShopServer(port);
		server.http.start();
		return server;
	}

	/** The address the app's "bns.server" and "bns.maps" settings take, e.g. http://127.0.0.1:8765/ */
	public String base() {
		InetSocketAddress a = http.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last OTP this server sent for the mobile number, or null. */
	public String lastOtp(String mobile) {
		synchronized (shop) {
			return shop.otps.get(mobile);
		}
	}

	/** Changes a field of the data's version_control (e.g. "logoutStatus", "appNotice_Message"), as the shop would. */
	public void setVersionControl(String field, Object value) throws Exception {
		synchronized (shop) {
			shop.data.getJSONObject("version_control").put(field, value);
		}
	}

	/** The googleToken (the device's push token) of the last version check, or null. */
	public String lastGoogleToken() {
		return googleToken;
	}

	/** Opens or closes an order mode (its active_status in the data's order_modes), as the shop would. */
	public void setOrderModeActive(int orderModeId, boolean active) throws Exception {
		synchronized (shop) {
			Shop.find(shop.data.getJSONArray("order_modes"), "order_mode_id", "" + orderModeId).put("active_status", active ? 1 : 0);
		}
	}

	/** Opens or closes an outlet (its outlet_working_status "1" or "0" in the data's outlets), as the shop would. */
	public void setOutletWorking(String outletId, boolean working) throws Exception {
		synchronized (shop) {
			Shop.find(shop.data.getJSONArray("outlets"), "outlet_id", outletId).put("outlet_working_status", working ? "1" : "0");
		}
	}

	/** Sets the outlet's coordinates, as the shop's records give them. */
	public void setOutletLocation(String outletId, String latitude, String longitude) throws Exception {
		synchronized (shop) {
			Shop.find(shop.data.getJSONArray("outlets"), "outlet_id", outletId).put("outlet_Latitude", latitude).put("outlet_Longitude", longitude);
		}
	}

	/** Assigns a delivery partner to the order, as the shop would. */
	public void assignDelivery(String cooId) throws Exception {
		synchronized (shop) {
			shop.assignDelivery(cooId);
		}
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println(server.base());
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = HttpURLConnection.HTTP_OK;
		String body;
		try {
			Map<String, String> params = new HashMap<>();
			readParams(ex.getRequestURI().getRawQuery(), params);
			readParams(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			String path = ex.getRequestURI().getPath();
			Endpoint e = routes.get(path);
			if (e == null && path.startsWith(VERIFY_PAYMENT)) {
				params.put("coo_id", path.substring(VERIFY_PAYMENT.length()));
				e = forCustomer(shop::verifyPayment);
			}
			if (e == null) {
				code = HttpURLConnection.HTTP_NOT_FOUND;
				body = "{\"response\":false,\"message\":\"Not found\"}";
			} else {
				synchronized (shop) {
					body = e.answer(params).toString();
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
			code = HttpURLConnection.HTTP_INTERNAL_ERROR;
			body = "{\"response\":false,\"message\":" + JSONObject.quote(String.valueOf(x)) + "}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Adds the pairs of a form-urlencoded text (a query string or a POST body). */
	private static void readParams(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}

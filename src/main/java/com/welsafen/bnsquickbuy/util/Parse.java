/*
 * Turns JSON objects from server responses into the app's model objects, with one method per model
 * type, plus two helpers that build a model from a code string or from another model. Each JSON
 * method reads fixed keys with org.json getters, so a missing required key throws a JSONException
 * to the caller. Only fields wrapped in their own try blocks are optional; when they are absent,
 * the model keeps its default. The activity given to the constructor is read only by getCateData,
 * and no other state is kept, so one instance can parse any number of objects.
 */
package com.welsafen.bnsquickbuy.util;

import com.welsafen.bnsquickbuy.model.Accounts;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.model.Category;
import com.welsafen.bnsquickbuy.model.CategoryData;
import com.welsafen.bnsquickbuy.model.CategoryEx;
import com.welsafen.bnsquickbuy.model.Charge;
import com.welsafen.bnsquickbuy.model.MyOrder;
import com.welsafen.bnsquickbuy.model.OrderMode;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.PromoInfo;
import com.welsafen.bnsquickbuy.model.Schedule;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class Parse {

    /**
     * Read only in getCateData; the other methods never touch it.
     */
    CommonActivity act;

    public Parse(CommonActivity act) {
        this.act = act;
    }

    public User getUser(JSONObject obj) throws JSONException {
        // All six keys are required, and getString also turns a numeric value into its text, so an
        // id sent as 42 arrives as "42".
        return new User(obj.getString("customer_id"),
                obj.getString("customer_name"),
                obj.getString("customer_mobile"),
                obj.getString("customer_email"),
                obj.getString("customer_sha1"),
                obj.getString("token_id"));

    }


    public OrderMode getOrderMode(JSONObject obj) throws JSONException {
        // getInt accepts a JSON number or a numeric string, so "1" gives 1; text that is not a
        // number throws JSONException.
        return new OrderMode(obj.getInt("order_mode_id"),
                obj.getString("order_mode_name"),
                obj.getInt("active_status"));
    }

    public Outlet getOutlet(JSONObject obj) throws JSONException {
        // All twenty keys are required and are read before the Outlet is created, so a
        // JSONException on any key means no Outlet is built. Key case matters: note the capitals
        // in outlet_Latitude, outlet_Longitude and outlet_DisplaySequence.
        String outletId = obj.getString("outlet_id");
        String outletName = obj.getString("outlet_name");

        String outletAddress = obj.getString("outlet_address");
        String outletCity = obj.getString("outlet_city");
        String outletZip = obj.getString("outlet_zip");

        String outletContactNo = obj.getString("outlet_contact_no");
        String outletGstn = obj.getString("outlet_gstn");
        String outletHsn = obj.getString("outlet_hsn");


        String outletBusinessName = obj.getString("outlet_business_name");
        String outletWeburl = obj.getString("outlet_weburl");
        String outletDeliveryCharges = obj.getString("outlet_delivery_charges");


        String outletWorkingStatus = obj.getString("outlet_working_status");
        String outletLatitude = obj.getString("outlet_Latitude");
        String outletLongitude = obj.getString("outlet_Longitude");

        String outletDisplaySequence = obj.getString("outlet_DisplaySequence");
        String status = obj.getString("status");
        String eby = obj.getString("eby");


        String eat = obj.getString("eat");
        String outletUpStatus = obj.getString("outlet_up_status");
        String outletUpId = obj.getString("outlet_up_id");

        Outlet outlet = new Outlet();
        outlet.setOutlet_id(outletId);
        outlet.setOutlet_name(outletName);
        outlet.setOutlet_address(outletAddress);
        outlet.setOutlet_city(outletCity);
        outlet.setOutlet_zip(outletZip);
        outlet.setOutlet_contact_no(outletContactNo);
        outlet.setOutlet_gstn(outletGstn);
        outlet.setOutlet_hsn(outletHsn);
        outlet.setOutlet_business_name(outletBusinessName);
        outlet.setOutlet_weburl(outletWeburl);
        outlet.setOutlet_delivery_charges(outletDeliveryCharges);
        outlet.setOutlet_working_status(outletWorkingStatus);
        outlet.setOutlet_Latitude(outletLatitude);
        outlet.setOutlet_Longitude(outletLongitude);
        outlet.setOutlet_DisplaySequence(outletDisplaySequence);
        outlet.setStatus(status);
        outlet.setEby(eby);
        outlet.setEat(eat);
        outlet.setOutlet_up_status(outletUpStatus);
        outlet.setOutlet_up_id(outletUpId);
        return outlet;
    }

    public final Category getCategory(JSONObject obj) throws JSONException {
        // The id must be numeric (a number or numeric string), while the name and image path are
        // read as text.
        return new Category(obj.getInt("category_id"),
                obj.getString("category_name"),
                obj.getString("category_image_path")
        );
    }

    public final Product2 getProduct(JSONObject obj) throws JSONException {
        // The nine constructor keys are required; a missing one throws before any optional field
        // is read.
        Product2 p = new Product2(obj.getString("category_id"),
                obj.getString("prod_id"),
                obj.getString("prod_name"),
                obj.getString("prod_code"),
                obj.getString("prod_sign"),
                obj.getString("prod_rate"),
                obj.getString("sales_prod_rate"),
                obj.getString("zomato_sales_prod_rate"),
                obj.getString("prod_image_path")
        );


        // Description, category name and the note flag are optional: each read has its own try, so
        // one missing key is logged, its default is kept, and the remaining reads still run.
        try {
            p.setProd_description(obj.getString("prod_description"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            p.setCategory_name(obj.getString("category_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter
            // case; any other value is logged and skipped.
            p.setTake_note(obj.getBoolean("take_note"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }


    public final Schedule getSchedule(JSONObject obj) throws JSONException {
        return new Schedule(obj.getString("del_sch_id"),
                obj.getString("schedule_name"),
                obj.getString("schedule_timing")
        );
    }


    // Expected format: <prefix>-O<outletId>-T<tableNo>
    public final CategoryData getCateData(String cate) {
        // An empty CategoryData is returned when the string does not split into exactly three
        // parts, and also when cate is null, because the NullPointerException from split is caught
        // below.
        CategoryData  cateObj = new CategoryData();
        try{
            String[] arr = cate.split("-");
            if(arr.length == 3){
                // replace removes every letter O and T, not just the leading one, so "X-O12-T5"
                // gives outlet id "12" and table number "5".
                String outletId = arr[1].replace("O","");
                String table_no = arr[2].replace("T","");
                // The order mode id is not part of the string, so it is copied from the activity.
                cateObj.setOutletId(outletId); cateObj.setOrderModeId(act.OTID);
                cateObj.setTableNo(table_no);
            }
        }catch (Exception e){e.printStackTrace();}
        return cateObj;
    }

    public final Product3 convertProduct2To3(Product2 p) {
        Product3 p3 = new Product3();
        // Product2 has no cart id, so the literal "0" is stored. Rates, tax and discounts are not
        // copied and keep Product3's defaults.
        p3.setCart_id("0");
        p3.setProd_id(p.getProd_id());
        p3.setProd_name(p.getProd_name());
        p3.setCategory_id(p.getCategory_id());
        p3.setQuantity(p.getQty());

        p3.setProd_sign(p.getProd_sign());
        return p3;
    }


    public final Product3 getCartProduct(JSONObject obj) throws JSONException {
        // Quantity is read as text and parsed, so "3" and 3 both give 3. A value such as "2.5"
        // throws NumberFormatException, which callers that catch only JSONException will not
        // catch.
        Product3 product = new Product3(obj.getString("cart_id"),
                obj.getString("category_id"),
                obj.getString("category_name"),
                obj.getString("prod_id"),
                obj.getString("prod_name"),
                obj.getString("prod_sign"),
                Integer.parseInt(obj.getString("quantity")),
                obj.getString("prod_rate"),
                obj.getInt("prod_tax"),
                obj.getString("sales_prod_rate"),
                obj.getString("discountPercent"),
                obj.getString("prod_discount"));

        try {
            // The total is read as a double and turned into text, so 150 becomes "150.0"; a
            // missing or non-numeric total is logged and left unset.
            product.setProd_total("" + obj.getDouble("prod_total"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }

    public final MyOrder getOrder(JSONObject obj) throws JSONException {
        // All ten keys are required and passed through as strings.
        return new MyOrder(obj.getString("coo_id"),
                obj.getString("pay_order_id"),
                obj.getString("status"),
                obj.getString("order_status"),
                obj.getString("outlet_name"),
                obj.getString("order_mode_name"),
                obj.getString("delivery_date"),
                obj.getString("delivery_time"),
                obj.getString("order_color"),
                obj.getString("table_no")
        );
    }


    public final Product3 getCartProduct2(JSONObject obj) throws JSONException {
        // Uses a shorter Product3 constructor that reads no cart or category keys; the literal "0"
        // fills its third argument. Quantity is parsed the same way as in getCartProduct.
        return new Product3(
                obj.getString("prod_id"),
                obj.getString("prod_name"),
                "0",
                Integer.parseInt(obj.getString("quantity")),
                obj.getString("prod_rate"),
                obj.getInt("prod_tax"),
                obj.getString("sales_prod_rate"),
                obj.getString("discountPercent"),
                obj.getString("prod_discount"));

    }

    public final Charge getCharge(JSONObject obj) throws JSONException {
        // All five keys are required and read as strings.
        return new Charge(obj.getString("key"),
                obj.getString("value"),
                obj.getString("bgColor"),
                obj.getString("keyColor"),
                obj.getString("valueColor")

        );
    }

    public final Accounts getAccounts(JSONObject obj) throws JSONException {
        return new Accounts(obj.getString("narration"),
                obj.getString("credit"),
                obj.getString("debit"),
                obj.getString("mode"),
                obj.getString("datetime")
                );
    }

    public final Address getAddress(JSONObject obj) throws JSONException {
        // All eleven keys are required and set one by one. A JSONException partway through
        // discards the half-filled Address, because nothing is returned.
        Address  address =  new Address();
       address.setOo_cll_id(obj.getString("oo_cll_id"));
       address.setCust_id(obj.getString("cust_id"));
        address.setLatitude(obj.getString("latitude"));
        address.setLongitude(obj.getString("longitude"));
        address.setAddress(obj.getString("address"));
        address.setAddress_location(obj.getString("address_location"));
        address.setAddress_ffrno(obj.getString("address_ffrno"));
        address.setAddress_tag(obj.getString("address_tag"));
        address.setStatus(obj.getString("status"));
        address.setEat(obj.getString("eat"));
        address.setT_id(obj.getString("t_id"));
        return address;

    }

    public final CategoryEx getCategoryEx(JSONObject obj) throws JSONException {
        // Reads the same three keys as getCategory, but builds a CategoryEx.
        CategoryEx cate =  new CategoryEx(obj.getInt("category_id"),
                obj.getString("category_name"),
                obj.getString("category_image_path")
        );

        return cate;

    }


    public final PromoInfo getPromoInfo(JSONObject obj) throws JSONException {
        // All seven keys are required. The discount values stay strings and are not checked
        // against the discount type here.
        PromoInfo info =  new PromoInfo();
        info.setCp_id(obj.getString("cp_id"));
        info.setCust_id(obj.getString("cust_id"));
        info.setPromocode(obj.getString("promocode"));
        info.setDiscountType(obj.getString("discountType"));
        info.setDiscountPercent(obj.getString("discountPercent"));
        info.setDiscountAmount(obj.getString("discountAmount"));
        info.setStatus(obj.getString("status"));

        return info;

    }

}

/*
 * Collects catalogue attributes of a product together with per-order values such as quantity,
 * discounts, total and the three fields KOT_pick, KOT_ready and KOT_dispatch in one mutable
 * object. Every field is a String initialised to an empty string, including values that look
 * numeric or boolean, so nothing is parsed, validated or computed here. No constructor is
 * declared, so Java supplies the no-argument one and callers fill the object field by field
 * through the setters. Unlike Product3, the class does not implement Serializable.
 */
package com.welsafen.bnsquickbuy.model;

public class ProductKOT {
    private String prod_id = "";
    private String prod_code = "";
    private String prod_sign = "";
    private String prod_name = "";
    private String prod_description = "";
    private String prod_rate = "";
    private String category_id = "";
    /**
     * These status fields are plain strings; the class attaches no meaning to their values and
     * accepts any text.
     */
    private String prod_KOT_status = "";
    private String prod_Parcel_status = "";
    private String prod_Discount_status = "";
    private String prod_Complementary_status = "";
    private String prod_Toppings_status = "";
    private String prod_Customized_status = "";
    /**
     * prod_Delivery_heads, like category_heads below, is stored exactly as given, with no
     * splitting or format check.
     */
    private String prod_Delivery_heads = "";
    /**
     * prod_image holds whatever string the caller supplies; it is not loaded or checked here.
     */
    private String prod_image = "";
    private String prod_hsn_code = "";
    private String prod_Recommended = "";
    private String prod_OnlineListing = "";
    private String prod_DeActive = "";
    /**
     * status, eby and eat are opaque strings here; no method in the class reads or derives them.
     */
    private String status = "";
    private String eby = "";
    private String eat = "";
    /**
     * Category name and heads sit beside category_id, but nothing keeps them consistent with it
     * when one of them changes.
     */
    private String category_name = "";
    private String category_heads = "";
    /**
     * The is_ fields are strings rather than booleans, so a caller must compare text to decide yes
     * or no.
     */
    private String is_parcel = "";
    private String is_complementary = "";
    private String is_complementary_note = "";
    private String is_note = "";
    private String is_prod_note = "";
    /**
     * Quantity is text here, while Product3 keeps an int, so moving a line between the two models
     * needs a parse and a decision about the empty default.
     */
    private String prod_qty = "";
    private String prod_discount = "";
    /**
     * prod_discount and prod_discount_offered are two separate values; no rule here relates them
     * to each other or to prod_rate.
     */
    private String prod_discount_offered = "";
    /**
     * Not calculated from prod_qty, prod_rate or the discounts; it holds whatever setTotal_amount
     * last received.
     */
    private String total_amount = "";
    /**
     * KOT_pick, KOT_ready and KOT_dispatch are independent fields, so the setters let them be
     * filled in any order or left empty.
     */
    private String KOT_pick = "";
    private String KOT_ready = "";
    private String KOT_dispatch = "";
    private String urno = "";
    /**
     * Stored as plain text; nothing checks that it matches the urno of any other ProductKOT.
     */
    private String associated_prod_urno = "";


    /**
     * Getters return the stored reference directly; they yield an empty string until set, or null
     * if a setter was given null.
     */
    public String getProd_id() {
        return prod_id;
    }

    public String getProd_code() {
        return prod_code;
    }

    public String getProd_sign() {
        return prod_sign;
    }

    public String getProd_name() {
        return prod_name;
    }

    public String getProd_description() {
        return prod_description;
    }

    public String getProd_rate() {
        return prod_rate;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getProd_KOT_status() {
        return prod_KOT_status;
    }

    public String getProd_Parcel_status() {
        return prod_Parcel_status;
    }

    public String getProd_Discount_status() {
        return prod_Discount_status;
    }

    public String getProd_Complementary_status() {
        return prod_Complementary_status;
    }

    public String getProd_Toppings_status() {
        return prod_Toppings_status;
    }

    public String getProd_Customized_status() {
        return prod_Customized_status;
    }

    public String getProd_Delivery_heads() {
        return prod_Delivery_heads;
    }

    public String getProd_image() {
        return prod_image;
    }

    public String getProd_hsn_code() {
        return prod_hsn_code;
    }

    public String getProd_Recommended() {
        return prod_Recommended;
    }

    public String getProd_OnlineListing() {
        return prod_OnlineListing;
    }

    public String getProd_DeActive() {
        return prod_DeActive;
    }

    public String getStatus() {
        return status;
    }

    public String getEby() {
        return eby;
    }

    public String getEat() {
        return eat;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_heads() {
        return category_heads;
    }

    public String getIs_parcel() {
        return is_parcel;
    }

    public String getIs_complementary() {
        return is_complementary;
    }

    public String getIs_complementary_note() {
        return is_complementary_note;
    }

    public String getIs_note() {
        return is_note;
    }

    public String getIs_prod_note() {
        return is_prod_note;
    }

    public String getProd_qty() {
        return prod_qty;
    }

    public String getProd_discount() {
        return prod_discount;
    }

    public String getProd_discount_offered() {
        return prod_discount_offered;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public String getKOT_pick() {
        return KOT_pick;
    }

    public String getKOT_ready() {
        return KOT_ready;
    }

    public String getKOT_dispatch() {
        return KOT_dispatch;
    }

    public String getUrno() {
        return urno;
    }

    public String getAssociated_prod_urno() {
        return associated_prod_urno;
    }

    /**
     * Setters assign without checks, so empty, null or non-numeric text is stored as given.
     */
    public void setProd_id(String prod_id) {
        this.prod_id = prod_id;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public void setProd_sign(String prod_sign) {
        this.prod_sign = prod_sign;
    }

    public void setProd_name(String prod_name) {
        this.prod_name = prod_name;
    }

    public void setProd_description(String prod_description) {
        this.prod_description = prod_description;
    }

    public void setProd_rate(String prod_rate) {
        this.prod_rate = prod_rate;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setProd_KOT_status(String prod_KOT_status) {
        this.prod_KOT_status = prod_KOT_status;
    }

    public void setProd_Parcel_status(String prod_Parcel_status) {
        this.prod_Parcel_status = prod_Parcel_status;
    }

    public void setProd_Discount_status(String prod_Discount_status) {
        this.prod_Discount_status = prod_Discount_status;
    }

    public void setProd_Complementary_status(String prod_Complementary_status) {
        this.prod_Complementary_status = prod_Complementary_status;
    }

    public void setProd_Toppings_status(String prod_Toppings_status) {
        this.prod_Toppings_status = prod_Toppings_status;
    }

    public void setProd_Customized_status(String prod_Customized_status) {
        this.prod_Customized_status = prod_Customized_status;
    }

    public void setProd_Delivery_heads(String prod_Delivery_heads) {
        this.prod_Delivery_heads = prod_Delivery_heads;
    }

    public void setProd_image(String prod_image) {
        this.prod_image = prod_image;
    }

    public void setProd_hsn_code(String prod_hsn_code) {
        this.prod_hsn_code = prod_hsn_code;
    }

    public void setProd_Recommended(String prod_Recommended) {
        this.prod_Recommended = prod_Recommended;
    }

    public void setProd_OnlineListing(String prod_OnlineListing) {
        this.prod_OnlineListing = prod_OnlineListing;
    }

    public void setProd_DeActive(String prod_DeActive) {
        this.prod_DeActive = prod_DeActive;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEby(String eby) {
        this.eby = eby;
    }

    public void setEat(String eat) {
        this.eat = eat;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_heads(String category_heads) {
        this.category_heads = category_heads;
    }

    public void setIs_parcel(String is_parcel) {
        this.is_parcel = is_parcel;
    }

    public void setIs_complementary(String is_complementary) {
        this.is_complementary = is_complementary;
    }

    public void setIs_complementary_note(String is_complementary_note) {
        this.is_complementary_note = is_complementary_note;
    }

    public void setIs_note(String is_note) {
        this.is_note = is_note;
    }

    public void setIs_prod_note(String is_prod_note) {
        this.is_prod_note = is_prod_note;
    }

    /**
     * A non-numeric quantity is accepted here; any failure shows up only where a caller later
     * parses it.
     */
    public void setProd_qty(String prod_qty) {
        this.prod_qty = prod_qty;
    }

    public void setProd_discount(String prod_discount) {
        this.prod_discount = prod_discount;
    }

    public void setProd_discount_offered(String prod_discount_offered) {
        this.prod_discount_offered = prod_discount_offered;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    /**
     * Changing one of the three KOT fields leaves the other two untouched.
     */
    public void setKOT_pick(String KOT_pick) {
        this.KOT_pick = KOT_pick;
    }

    public void setKOT_ready(String KOT_ready) {
        this.KOT_ready = KOT_ready;
    }

    public void setKOT_dispatch(String KOT_dispatch) {
        this.KOT_dispatch = KOT_dispatch;
    }

    public void setUrno(String urno) {
        this.urno = urno;
    }

    public void setAssociated_prod_urno(String associated_prod_urno) {
        this.associated_prod_urno = associated_prod_urno;
    }

}

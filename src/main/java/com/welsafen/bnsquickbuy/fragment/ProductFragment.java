/*
 * Shows the products of one category from a cached menu and keeps their quantities in step with
 * the shared cart. The order mode, outlet, category id, name and image path come from the fragment
 * arguments. The menu JSON stored in settings is filtered down to that category, and each product
 * takes its quantity from any matching cart entry. The list is then shown in a ListView with a
 * category header. Callers change the cart one product at a time through cartProductFunc, which
 * saves the whole cart back through the activity.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.ProductAdapter;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.model.Screen;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFragment extends Fragment implements UFControl, View.OnClickListener {


    /**
     * Host activity, assigned in initData rather than initUI, so it stays null until the view has
     * been created.
     */
    private MainActivity mAct;

    private ListView listView;
    private CardView cardViewSubmit;

    /**
     * Filled from the arguments in initData; these values are only logged here.
     */
    public int orderModeId = 0;
    public String outletId = "";

    /**
     * Products whose parsed category_id equals this value are kept in products; a missing argument
     * yields 0.
     */
    private int categoryId = 0;

    public String categoryName = "";
    private TextView txtTitle;
    public String categoryImagePath = "";

    /**
     * The filtered product list for this category; each entry's quantity is overwritten from the
     * cart by checkProduct.
     */
    public ArrayList<Product2> products = new ArrayList<>();
    public ProductAdapter adapter = null;

    public ProductFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout_listview2 must contain txtTitle, listView and cardViewSubmit, because initUI
        // looks all three up by id.
        View rootView = inflater.inflate(R.layout.layout_listview2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initControl needs cardViewSubmit from initUI, and initData ends in
        // getData, which touches listView and txtTitle.
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View view) {
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        listView = (ListView) view.findViewById(R.id.listView);
        cardViewSubmit = (CardView) view.findViewById(R.id.cardViewSubmit);
    }

    @Override
    public void initControl() {
        cardViewSubmit.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mAct = (MainActivity) getActivity();

        Bundle bundle = getArguments();
        // getArguments() must not be null here; a missing int key reads as 0 and a missing string
        // key as null.
        orderModeId = bundle.getInt("order_mode_id");
        outletId = bundle.getString("outlet_id");
        categoryId = bundle.getInt("category_id");
        categoryName = bundle.getString("category_name");
        categoryImagePath = bundle.getString("category_image_path");
        mAct.printLogE("Prod orderModeId: ", ""+orderModeId);
        mAct.printLogE("Prod outletId: ", outletId);
        mAct.printLogE("Prod categoryId: ", ""+categoryId);
        mAct.printLogE("Prod categoryName: ", categoryName);
        mAct.printLogE("Prod categoryIP: ", categoryImagePath);

        try {
            getData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded because mAct is set only in initData.
        if (mAct!=null) mAct.getBottomView();
    }

    private void setData() {
        mAct.setTitle(mAct.SCREENTITLE[3]);
        // Quantities are synced from the cart before the adapter is built, so the rows start with
        // current cart counts.
        checkProduct();
        checkQty();

        adapter = new ProductAdapter(mAct, this);
        listView.setAdapter(adapter);

        // The header is attached after setAdapter, using the category name and image path from the
        // arguments.
        mAct.addHaderProductView(listView, categoryName, categoryImagePath);
        changeVisibitiy(true);
    }

    private void getData() throws JSONException {
        // Reads the cached menu JSON. The default "" makes new JSONObject throw JSONException,
        // which initData catches, so the screen keeps its layout defaults.
        String res = mAct.getSetting("BNSKEYMenus", "");
        mAct.printLogE("Prod RES: ", res);

        JSONObject object = new JSONObject(res);
        if (object.getBoolean("response")){
            Parse parse = new Parse(mAct);
            products.clear();
            JSONArray array = object.getJSONArray("product_list");
            for (int i = 0; i < array.length(); i++) {
                Product2 product = parse.getProduct(array.getJSONObject(i));

                // category_id must be a numeric string: for example with categoryId 5, a product
                // with "5" is kept and one with "7" is skipped, while "abc" throws
                // NumberFormatException.
                int c = Integer.parseInt(product.getCategory_id());
                mAct.printLogE("prod.cate: "+i+" ", ""+c+" "+categoryId);
                if (c==categoryId) products.add(product);
            }
            // setData runs even when nothing matched; the size check below then swaps the list for
            // the "No Product Found" message.
            setData();
            changeVisibitiy(true);
            if (products.size()<1){
                changeVisibitiy(false);
                txtTitle.setText("No Product Found");}
        }else{
            changeVisibitiy(false);
            txtTitle.setText("No Product Found");
        }
    }

    /**
     * Keeps the list and txtTitle mutually exclusive; txtTitle serves as the empty-state message.
     */
    private void changeVisibitiy(boolean tf){
        if (tf) {
            listView.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v==cardViewSubmit){
            CartFragment frag = new CartFragment();
            // The current screen is pushed onto the back stack before currentFrag is replaced with
            // screen 7, the cart screen.
            mAct.addFragIntoStack(mAct.currentFrag);
            mAct.currentFrag = mAct.createScreen(7, mAct.TITLESTRING[1], frag);
            mAct.setTitle(mAct.TITLESTRING[1]);
            mAct.setFrag(frag);}
    }


    public void checkQty(){
        // Sums the quantity of every listed product, e.g. quantities 2, 0 and 3 give 5; an empty
        // list gives 0.
        int total = 0;
        for (int i = 0; i < products.size(); i++) {
            Product2 p = products.get(i);
            int qty = p.getQty();
            total = total + qty;
        }

        // The submit button stays hidden either way.
        if (total<=0) changeBtnVisibility(false);
        else changeBtnVisibility(false);

        // Refreshes the activity's bottom view after quantities change; skipped while mAct is
        // null.
        if (mAct!=null) mAct.getBottomView();
    }

    private void changeBtnVisibility(boolean tf){
        if (tf) cardViewSubmit.setVisibility(View.VISIBLE);
        else cardViewSubmit.setVisibility(View.GONE);
    }

    /**
     * Mirrors one product's quantity into the cart. If a cart entry with the same prod_id
     * (case-insensitive) exists, it takes the product's quantity, and it is removed when that
     * quantity is 0 or less. If no entry exists, the product is converted and added with quantity
     * 1, whatever its own quantity is. Only an upper bound is checked, so a negative position
     * throws.
     */
    public final void cartProductFunc(int position){
        if (position<products.size()){
            int i = -1;
            Product2 p = products.get(position);

            CartProduct cartProduct = mAct.getCartProduct();
            ArrayList<Product3> cartProducts = cartProduct.getProducts();

            Product3 px = null;
            for (int j = 0; j < cartProducts.size(); j++) {
                Product3 p2 = cartProducts.get(j);
                if (p.getProd_id().equalsIgnoreCase(p2.getProd_id())) {
                    p2.setQuantity(p.getQty());
                    px = p2;
                    i = j;
                    break;
                }
            }


            if (px!=null){
                if (p.getQty()>0) cartProducts.set(i, px);
                else cartProducts.remove(i);
            }else{
                Product3 p2 = new Parse(mAct).convertProduct2To3(p);
                p2.setQuantity(1);
                cartProducts.add(p2);
            }

            cartProduct.setProducts(cartProducts);
            // The whole cart object is saved back, not just the changed entry.
            mAct.saveCartProduct(cartProduct);}
    }


    /**
     * Resets each product's quantity to 0, then copies the quantity of its matching cart entry. If
     * several cart entries match, the last one wins.
     */
    public void checkProduct(){
        CartProduct cartProduct = mAct.getCartProduct();
        for (int i = 0; i < products.size(); i++) {
            Product2 p = products.get(i);
            p.setQty(0);

            for (int j = 0; j < cartProduct.getProducts().size(); j++) {
                Product3 p2 = cartProduct.getProducts().get(j);
                if (p.getProd_id().equalsIgnoreCase(p2.getProd_id())){
                    p.setQty(p2.getQuantity());
                    products.set(i, p);
                }
            }
        }
    }


}

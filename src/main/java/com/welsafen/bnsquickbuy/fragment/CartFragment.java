package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.ProductCartAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart screen (screen id 7). Shows the stored cart with ProductCartAdapter and its total. Each
 * quantity change or removal is sent to the server, and a true answer reloads the cart through
 * MainActivity.getCartProductsCF, whose handler calls getProducts, setListViewData and
 * getTotalBill. The submit card opens the order preview, like the bottom bar's button.
 */
public class CartFragment extends Fragment implements UFControl, View.OnClickListener {

    private MainActivity mAct;
    private TextView txtTitle;
    private ListView listView;
    private TextView txtTotal;
    private CardView cardViewSubmit;

    /**
     * The adapter keeps this same list object, so it is refilled in place, never replaced.
     */
    public ArrayList<Product3> products = new ArrayList<>();
    private ProductCartAdapter adapter = null;

    public CartFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        listView = (ListView) v.findViewById(R.id.listView);
        txtTotal = (TextView) v.findViewById(R.id.txtTotal);
        cardViewSubmit = (CardView) v.findViewById(R.id.cardViewSubmit);
    }

    @Override
    public void initControl() {
        cardViewSubmit.setOnClickListener(this);
    }

    /**
     * Shows the cart as stored; onResume then asks the server for the current one.
     */
    @Override
    public void initData() {
        mAct = (MainActivity) getActivity();
        mAct.setTitle(mAct.TITLESTRING[1]);
        getProducts();
        setListViewData();
        getTotalBill();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAct != null) {
            mAct.getCartProductsCF(this);
        }
    }

    /**
     * Refills products from the stored cart.
     */
    public void getProducts() {
        products.clear();
        products.addAll(mAct.getCartProduct().getProducts());
    }

    public void setListViewData() {
        if (adapter == null) {
            adapter = new ProductCartAdapter(mAct, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (products.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
            cardViewSubmit.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText("Your cart is empty");
            cardViewSubmit.setVisibility(View.GONE);
        }
    }

    /**
     * The total is the sum of sale rate times quantity, as on each row; for example 2 × 45.5 and
     * 1 × 10 give "101.000 | 3 items".
     */
    public void getTotalBill() {
        double total = 0;
        int totalQty = 0;
        for (int i = 0; i < products.size(); i++) {
            Product3 p = products.get(i);
            total = total + (Double.parseDouble(p.getSales_prod_rate()) * p.getQuantity());
            totalQty = totalQty + p.getQuantity();
        }
        String txt = "Total: " + mAct.getIndianRupees() + " " + String.format("%.3f", total);
        if (totalQty > 1) {
            txt = txt + " | " + totalQty + " items";
        } else {
            txt = txt + " | " + totalQty + " item";
        }
        txtTotal.setText(txt);
        txtTotal.setVisibility(products.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Name of the category with this id, taken from the cart items; "" when none matches.
     */
    public String getCategoryName(String categoryId) {
        for (int i = 0; i < products.size(); i++) {
            Product3 p = products.get(i);
            if (p.getCategory_id().equalsIgnoreCase(categoryId)) {
                return p.getCategory_name();
            }
        }
        return "";
    }

    /**
     * Sends quantity 0 for the product at this position, which removes it from the cart.
     */
    public void removeItem(int position) {
        if (position < products.size()) {
            Product3 sendProduct = new Product3();
            sendProduct.setProd_id(products.get(position).getProd_id());
            sendProduct.setQuantity(0);
            if (mAct.isInternetAvailable()) {
                addToCart(sendProduct);
            } else {
                Toast.makeText(mAct, mAct.constants.no_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * product holds the id and the new quantity; the answer comes to handleResponseATC.
     */
    public void addToCart(Product3 product) {
        new PostController(mAct).addtoCart2(this, product);
    }

    /**
     * Only a true response reloads the cart; a false one leaves the list as it was.
     */
    public void handleResponseATC(String response) throws JSONException {
        mAct.printLogE("Cart ATC respo: ", response);
        JSONObject jsonObject = new JSONObject(response);
        boolean res = jsonObject.getBoolean(mAct.constants.response);
        if (res) {
            mAct.getCartProductsCF(this);
        }
    }

    /**
     * Opens the order preview for the result MainActivity handles under REQUESTCODEFO.
     */
    @Override
    public void onClick(View v) {
        if (v == cardViewSubmit) {
            mAct.gotoFinalPreview();
        }
    }
}

/*
 * Shows the menu categories for one outlet and order mode, and lets the user search that menu's
 * products by name or category. Once the view is created, the fragment reads its arguments and
 * asks PostController for the menus, passing itself along. handleResponse then fills the category
 * list and a separate product list that is kept only for searching. Tapping a category pushes a
 * ProductFragment onto MainActivity's screen stack. Typing three or more characters filters
 * products into products2, merges in cart quantities and swaps to the second list view.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.CategoryAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.Category;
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

public class CategoryFragment extends Fragment implements UFControl {
    private MainActivity mAct;
    private ListView listView;
    public ListView listView2;

    private RelativeLayout rel;
    private TextView txtTitle;
    private TextView txtTitleNoRecord;
    /**
     * Both are replaced from the arguments in initData and forwarded unchanged to every
     * ProductFragment opened from this screen.
     */
    public int orderModeId = 0;
    public String outletId = "";

    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Full product list from the latest successful response, used only as the search source;
     * products2 holds the current matches and is public because ProductCateAdapter receives this
     * fragment rather than a list.
     */
    private ArrayList<Product2> products = new ArrayList<>();
    public ArrayList<Product2> products2 = new ArrayList<>();
    public ProductCateAdapter adapter = null;
    private EditText searchProdEdt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_listview, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Order matters: initControl attaches listeners to views that initUI looks up. initData
        // sets mAct, which both listeners dereference, before the user can interact.
        super.onViewCreated(v, savedInstanceState);
        initUI(v);
        initControl();
        initData();
    }

    @Override
    public void initUI(View v) {
        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        listView = (ListView) v.findViewById(R.id.listView);
        listView2 = (ListView) v.findViewById(R.id.listView2);
        txtTitleNoRecord = (TextView) v.findViewById(R.id.txtTitleNoRecord);

        rel = (RelativeLayout) v.findViewById(R.id.rel);
        searchProdEdt = (EditText) v.findViewById(R.id.searchProdEdt);

        rel.setVisibility(View.VISIBLE);
    }

    @Override
    public void initControl() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (mAct != null) {
                    if ((pos - 1) < categories.size()) {
                        // The tapped row position is used directly as the index into categories.
                        Category category = categories.get(pos);
                        Fragment fragment = new ProductFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("order_mode_id", orderModeId);
                        bundle.putString("outlet_id", outletId);
                        bundle.putInt("category_id", category.getCategory_id());
                        bundle.putString("category_name", "" + category.getCategory_name());
                        bundle.putString("category_image_path", "" + category.getCategory_image_path());
                        fragment.setArguments(bundle);

                        // The current screen record is pushed onto the activity's stack before
                        // currentFrag is replaced by the new one.
                        mAct.addFragIntoStack(mAct.currentFrag);
                        Screen s = mAct.createScreen(5, mAct.SCREENTITLE[1], fragment);
                        mAct.currentFrag = s;
                        mAct.setTitle(mAct.SCREENTITLE[3]);
                        mAct.setFrag(fragment);
                    }
                }
            }
        });

        searchProdEdt.setText("");
        searchProdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                mAct.printLogE("text :", text);
                // Only three or more characters trigger a search. One or two characters leave
                // whatever is showing untouched, so "ch" after "chi" still shows the "chi"
                // results. An empty field restores the category list and drops the matches.
                if (text.length() > 2) {
                    searchProduct(text);
                } else if (text.isEmpty()) {
                    listView.setVisibility(View.VISIBLE);
                    listView2.setVisibility(View.GONE);
                    txtTitleNoRecord.setVisibility(View.GONE);
                    products2.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        // mAct is first assigned here, which is why onResume and the item click listener check it
        // for null.
        mAct = (MainActivity) getActivity();
        mAct.setTitle(mAct.SCREENTITLE[2]);

        Bundle bundle = getArguments();
        // getArguments is dereferenced without a check, so this fragment must be created with
        // arguments. A missing outlet_id key leaves outletId null.
        orderModeId = bundle.getInt("order_mode_id");
        outletId = bundle.getString("outlet_id");

        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAct != null) {
            // Skipped until initData has set mAct.
            mAct.getBottomView();
        }

    }

    private void getData() {
        PostController controller = new PostController(mAct);
        controller.getMenus(this);
    }

    private void setData() {
        CategoryAdapter adapter = new CategoryAdapter(mAct, categories);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }

    /**
     * Parses the menus reply. Any missing key or wrong type throws JSONException out of this
     * method before later steps run. On failure the server message replaces the category list; on
     * success categories and the search products are both rebuilt.
     */
    public final void handleResponse(String json_string) throws JSONException {
        mAct.printLogE("Category Res :", json_string);
        JSONObject jsonObject = new JSONObject(json_string);
        boolean success = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");
        if (success) {
            // The raw response is stored as a setting before any parsing, so it is saved even if a
            // later getJSONArray throws.
            mAct.setSetting("BNSKEYMenus", json_string);

            // Category
            JSONArray categoryListArr = jsonObject.getJSONArray("category_list");
            categories.clear();

            Parse p = new Parse(mAct);
            for (int i = 0; i < categoryListArr.length(); i++) {
                JSONObject item = categoryListArr.getJSONObject(i);
                Category category = p.getCategory(item);
                mAct.printLogE("Category Id: ", category.getCategory_id() + "");
                mAct.printLogE("Category Na: ", category.getCategory_name() + "");
                categories.add(category);
            }
            // The adapter is attached even when the list is empty; the check below then hides the
            // list and shows a text instead.
            setData();
            if (categories.size() < 1) {
                changeVisibitiy(false);
                txtTitle.setText("No Category found");
            }

            // Search Purpose
            products.clear();
            JSONArray productListArr = jsonObject.getJSONArray("product_list");
            for (int j = 0; j < productListArr.length(); j++) {
                JSONObject item2 = productListArr.getJSONObject(j);
                Product2 product2 = p.getProduct(item2);
                products.add(product2);
            }
            mAct.printLogE("Prod2 Size: ", products.size() + "");
            for (int k = 0; k < products.size(); k++) {
                Product2 product = products.get(k);
                mAct.printLogE("Prod2 N: ", product.getProd_id() + " || " + product.getProd_name());
            }
        } else {
            txtTitle.setText(message);
            changeVisibitiy(false);
        }
    }

    /**
     * true shows the category list and hides the title; false hides the list and shows the title,
     * which serves as the message line.
     */
    private void changeVisibitiy(boolean b) {
        if (b) {
            listView.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Case-insensitive substring match against both the product name and its category name. For
     * example "tea" matches a "Green Tea" product and any product in a "Teas" category. A match
     * whose id equals, ignoring case, one already collected is skipped, so "P1" and "p1" produce a
     * single row.
     */
    private void searchProduct(String text) {
        products2.clear();
        for (int l = 0; l < products.size(); l++) {
            boolean avail = false;
            Product2 product2 = products.get(l);
            if (product2.getProd_name().toUpperCase().contains(text.toUpperCase()) || product2.getCategory_name().toUpperCase().contains(text.toUpperCase())) {
                for (int m = 0; m < products2.size(); m++) {
                    Product2 item = products2.get(m);
                    if (product2.getProd_id().equalsIgnoreCase(item.getProd_id())) {
                        avail = true;
                    }
                }
                if (!avail) {
                    products2.add(product2);
                }

            }
        }

        // checkProduct must run before the adapter is built so matches carry cart quantities. A
        // fresh ProductCateAdapter is made on every search.
        if (products2.size() > 0) {
            checkProduct();
            adapter = new ProductCateAdapter(mAct, this);
            listView2.setAdapter(adapter);

            listView.setVisibility(View.GONE);
            listView2.setVisibility(View.VISIBLE);
            txtTitleNoRecord.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            listView2.setVisibility(View.GONE);
            txtTitleNoRecord.setVisibility(View.VISIBLE);
            products2.clear();
        }
    }

    /**
     * Resets each match's quantity to 0, then copies the quantity of any cart entry whose id
     * matches ignoring case. If the cart holds P1 with quantity 2, P1's qty becomes 2. If several
     * cart entries match, the last one wins.
     */
    public void checkProduct() {
        CartProduct cartProduct = mAct.getCartProduct();
        for (int i = 0; i < products2.size(); i++) {
            Product2 product = products2.get(i);
            product.setQty(0);
            for (int j = 0; j < cartProduct.getProducts().size(); j++) {
                Product3 cartProd = cartProduct.getProducts().get(j);
                if (product.getProd_id().equalsIgnoreCase(cartProd.getProd_id())) {
                    product.setQty(cartProd.getQuantity());
                    products2.set(i, product);
                }
            }
        }
    }
}

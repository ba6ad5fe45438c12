/*
 * Shows a menu screen that groups the products of one menu response into expandable categories and
 * lets the user search them or filter them by diet type. Views are bound in initUI, listeners in
 * initControl and arguments in initData; each onResume asks PostController for the menus.
 * handleResponse parses the reply, caches the raw JSON and attaches the products to their
 * categories. The diet check boxes rebuild the category list from that cached JSON. The search box
 * fills products2 for a second list. The public lists are mutated here and the adapters are
 * notified or rebuilt afterwards.
 */
package com.welsafen.bnsquickbuy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.CategoryExAdapter;
import com.welsafen.bnsquickbuy.adapter.ProductCateExAdapter;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.model.CartProduct;
import com.welsafen.bnsquickbuy.model.CategoryEx;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.util.Parse;
import com.welsafen.bnsquickbuy.util.UFControl;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragmentEx extends Fragment implements UFControl, View
        .OnClickListener{

    /**
     * Assigned only in initData. Until then it is null, so anything that logs or reaches the
     * activity needs initData to have run.
     */
    private MainActivity mAct;

    private TextView txtTitle;
    private ExpandableListView cateExList;
    private TextView txtTitleNoRecord;

    private RelativeLayout rel;
    private LinearLayout llView;
    private EditText searchProdEdt;
    private ImageView imgSearch;
    private ImageView imgCancel;
    private ImageView img2;
    private LinearLayout llNoRecord;

    /**
     * Public so the adapters, which receive this fragment instead of a list, can reach the views
     * and data they show.
     */
    public ListView listView2;
    private CheckBox chbVeg;
    private CheckBox chbNVeg;
    private CheckBox chbEgg;

    /**
     * Both are read from the fragment arguments in initData. A missing outlet_id leaves outletId
     * null.
     */
    public int orderModeId = 0;
    public String outletId = "";

    public  CategoryExAdapter adapter = null;
    public ProductCateExAdapter pAdapter = null;

    // Variable Declarations
    public ArrayList<CategoryEx> categories = new ArrayList<>();
    /**
     * Every product from the last successful response. It is the source for grouping, search and
     * filtering, and it carries the cart quantities set by checkProduct.
     */
    private ArrayList<Product2> products = new ArrayList<>();
    /**
     * Search results. Each product appears at most once, and products2 is emptied when the query
     * is cleared.
     */
    public ArrayList<Product2> products2 = new ArrayList<>();

    /**
     * Diet filter flags mirroring the three check boxes. checkSearch reads them.
     */
    private boolean vegSearch = false;
    private boolean nonVegSearch = false;
    private boolean eggSearch = false;
    private boolean displaySearch = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_categoryex,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle
            savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: initControl attaches listeners to views found by initUI, and initData
        // supplies mAct, which the text watcher and the check box listeners use.
        initUI(view);
        initControl();
        initData();
    }

    /**
     * Initialize UI Elements
     */
    @Override
    public void initUI(View view) {

        txtTitle = view.findViewById(R.id.txtTitle);
        cateExList = view.findViewById(R.id.cateExList);
        txtTitleNoRecord = view.findViewById(R.id.txtTitleNoRecord);

        img2 = view.findViewById(R.id.img2);
        listView2 = view.findViewById(R.id.listView2);
        rel = view.findViewById(R.id.rel);
        llView = view.findViewById(R.id.llView);
        searchProdEdt = view.findViewById(R.id.searchProdEdt);
        imgSearch = view.findViewById(R.id.imgSearch);
        imgCancel = view.findViewById(R.id.imgCancel);
        llNoRecord = view.findViewById(R.id.llNoRecord);

        chbVeg = view.findViewById(R.id.chbVeg);
        chbNVeg = view.findViewById(R.id.chbNVeg);
        chbEgg = view.findViewById(R.id.chbEgg);

        // The search bar starts hidden. The imgSearch click swaps it in for llView.
        rel.setVisibility(View.GONE);
        llView.setVisibility(View.VISIBLE);
    }

    /**
     * Implement Listeners
     */
    @Override
    public void initControl() {

        // The text is cleared before the watcher is added, so this reset does not run a search.
        searchProdEdt.setText("");
        searchProdEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String searchTxt = s.toString().trim();
                mAct.printLogE("text :",searchTxt);
                // One or two characters only show the clear icon and leave the current list in
                // place. From three characters on, a search runs: "pa" changes nothing, "pan"
                // searches.
                if (searchTxt.length() > 0) {
                    img2.setVisibility(View.VISIBLE);
                }
                if (searchTxt.length() > 2) {

                    searchProduct(searchTxt);
                    cateExList.setVisibility(View.GONE);
                    listView2.setVisibility(View.VISIBLE);

                } else {
                    // Only fully empty text restores the category list. Going back from three
                    // characters to two keeps the last results on screen.
                    if (searchTxt.isEmpty()) {
                        cateExList.setVisibility(View.VISIBLE);
                        listView2.setVisibility(View.GONE);
                        txtTitleNoRecord.setVisibility(View.GONE);
                        llNoRecord.setVisibility(View.GONE);
                        products2.clear();
                        img2.setVisibility(View.GONE);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        img2.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        imgCancel.setOnClickListener(this);

        chbVeg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Each box stores its flag and then rebuilds the category list from the cached
                // response. A JSONException there is only printed, and the list stays as it was.
                vegSearch = isChecked;

                try{
                    filterExList();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        chbNVeg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nonVegSearch = isChecked;
                try {

                    filterExList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        chbEgg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                eggSearch = isChecked;
                try {

                    filterExList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Initialize Data variables Defaults Intents etc
     */
    @Override
    public void initData() {

        mAct = (MainActivity) getActivity();
        mAct.navPos = 21;
        mAct.setTitle(mAct.SCREENTITLE[2]);

        // Get the arguments
        Bundle arg = getArguments();
        // getArguments() must be non-null here, or this line throws.
        orderModeId = arg.getInt("order_mode_id");
        outletId = arg.getString("outlet_id");

        try {

            // Passing null removes the expand/collapse indicator drawn next to each group.
            cateExList.setGroupIndicator(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is fetched again on every resume, so returning to this screen reparses
        // everything.
        getData();
    }

    private void getData() {

        PostController controller = new PostController(mAct);
        controller.getMenus(this);
    }

    /**
     * Handle response from API and give the data
     * @param response
     */
    public final void handleResponse(String response) throws JSONException{

        mAct.printLogE("Category Res :",response);

        JSONObject parentObj = new JSONObject(response);
        boolean valid = parentObj.getBoolean("response");
        String message = parentObj.getString("message");

        if (valid) {
            // The raw reply is stored under this key so filterExList can rebuild categories later
            // without a new request.
            mAct.setSetting("BNSKEYMenus",response);
            JSONArray jCategories = parentObj.getJSONArray("category_list");
            categories.clear();
            Parse parse = new Parse(mAct);
            for (int i = 0; i < jCategories.length(); i++) {
                CategoryEx category = parse.getCategoryEx(jCategories.getJSONObject(i));
                categories.add(category);
            }

            // Get Product List
            products.clear();
            JSONArray jProducts = parentObj.getJSONArray("product_list");
            for (int i = 0; i < jProducts.length(); i++) {

                JSONObject jProduct = jProducts.getJSONObject(i);
                Product2 product = parse.getProduct(jProduct);
                // The category name is read straight from the JSON so searchProduct can match on
                // it.
                product.setCategory_name(jProduct.getString("category_name"));
                products.add(product);
            }

            // Add Products to Categories
            for (int i = 0; i < categories.size(); i++) {
                CategoryEx category = categories.get(i);
                ArrayList<Product2> prods = new ArrayList<>();
                for (int j = 0; j < products.size(); j++) {
                    Product2 pd = products.get(j);
                    if (pd.getCategory_id().equalsIgnoreCase(""+category.getCategory_id())) {
                        prods.add(pd);
                    }
                }
                category.setProducts(prods);
            }

            // Set Data to Adapter
            if (categories.size() < 1) {
                changeVisibitiy(false);
                String ctitle = "No Category found";
                txtTitle.setText(ctitle);
            } else {
                changeVisibitiy(true);
                // get Cart item to match with current screen products for updation

                mAct.getCartProductsCFEX(this);
                setData();
                // The diet boxes stay checked across a refetch, so their filter applies again.
                if (vegSearch || nonVegSearch || eggSearch) {
                    filterExList();
                }

                if (mAct != null) {
                    mAct.getBottomView();
                }
            }
        }
    }

    /**
     * Bind Data to adapter and set to list view
     */
    private void setData() {

        // The first response creates the adapter. Later responses only notify it, because the
        // lists were changed in place.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CategoryExAdapter(mAct,this);
            cateExList.setAdapter(adapter);
            cateExList.setDividerHeight(0);
        }
    }

    /**
     * Based on the availabity of data toggle the visibility of Ui Elements
     * @param valid
     */
    private void changeVisibitiy(boolean valid) {

        if (valid) {
            cateExList.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.GONE);
        } else {
            cateExList.setVisibility(View.GONE);
            txtTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update the qty details to product item list
     */
    public void checkProduct() {

        CartProduct c = mAct.getCartProduct();
        for (int i = 0; i < products.size(); i++) {

            Product2 prod = products.get(i);
            for (int j = 0; j < c.getProducts().size(); j++) {

                Product3 p = c.getProducts().get(j);
                if (prod.getProd_id().equalsIgnoreCase(p.getProd_id())) {

                    // Product Matching get and set quantity
                    prod.setQty(p.getQuantity());
                    products.set(i, prod);
                }
            }
        }
    }

    /**
     * Matches the query as a case-insensitive substring of the product name or category name,
     * applying the diet filter first. For example, "ice" matches a product named "Rice Bowl" and
     * any product in a category named "Juice". Duplicate product ids are kept once.
     */
    private void searchProduct(String query) {

        products2.clear();
        for (int i = 0; i < products.size(); i++) {

            Product2 product = products.get(i);
            if (checkSearch(product)) {
                if (product.getProd_name().toUpperCase().contains(query.toUpperCase()) || product.getCategory_name().toUpperCase().contains(query.toUpperCase())) {
                    boolean alreadyListed = false;
                    for (int j = 0; j < products2.size(); j++) {
                        Product2 prod = products2.get(j);
                        if (product.getProd_id().equalsIgnoreCase(prod.getProd_id())) {

                            alreadyListed = true;
                        }
                    }
                    if (!alreadyListed) {
                        products2.add(product);
                    }
                }
            }

        }

        for (int i = 0; i < products2.size(); i++) {

            Product2 p2 = products2.get(i);
        }

        // A fresh adapter is created for each search that finds results, after cart quantities are
        // refreshed.
        if (products2.size() > 0) {

            checkProduct();
            //Call Adapter and set data to list
            pAdapter = new ProductCateExAdapter(mAct,this);
            listView2.setAdapter(pAdapter);
            listView2.setDividerHeight(0);
            listView2.setVisibility(View.VISIBLE);
            txtTitleNoRecord.setVisibility(View.GONE);
            llNoRecord.setVisibility(View.GONE);
        } else {

            // With no match, both lists are hidden and the no-record view is shown.
            cateExList.setVisibility(View.GONE);
            listView2.setVisibility(View.GONE);
            txtTitleNoRecord.setVisibility(View.VISIBLE);
            llNoRecord.setVisibility(View.VISIBLE);

            products2.clear();
        }
    }

    /**
     * Handle Filter seaarch based on Veg, Non Veg, Egg
     * @param product
     */
    private boolean checkSearch(Product2 product) {

        // The sign must be numeric text. Any other value throws NumberFormatException out of the
        // search or filter.
        int tag = Integer.parseInt(product.getProd_sign());

        // All three boxes checked, or none checked, means no filtering. Otherwise only signs 1, 2
        // and 3 are tested against their box. For example, with veg and egg checked, sign 2 is
        // rejected while signs 1, 3 and 5 pass.
        if (vegSearch && nonVegSearch && eggSearch){
            return true;
        } else {
            if (!vegSearch && !nonVegSearch && !eggSearch) {
                return true;
            } else {

                switch (tag) {
                    case 1:
                        if (vegSearch) {

                            return true;
                        } else {

                            return false;
                        }
                    case 2:
                        if (nonVegSearch) {
                            return true;
                        } else {
                            return false;
                        }

                    case 3:
                        if (eggSearch) {
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return true;
                }
            }
        }
    }

    /**
     * Swaps the title area and the search bar. When showing the bar, it focuses the field and
     * requests the soft keyboard.
     */
    private void displaySearchView(boolean show) {
        if (show) {
            // show search view (on action bar icon click)
            rel.setVisibility(View.VISIBLE);
            llView.setVisibility(View.GONE);
            searchProdEdt.requestFocus();
            InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchProdEdt, InputMethodManager.SHOW_IMPLICIT);

        } else {
            // hide searchbox
            rel.setVisibility(View.GONE);
            llView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // Clearing the text fires the watcher's empty branch, which restores the category list and
        // hides this icon.
        if (v == img2) {
            searchProdEdt.setText("");
        } else if (v == imgSearch) {

            mAct.printLogE(" CH VEG VAL::",""+vegSearch);
            mAct.printLogE(" CH NVG VAL::",""+nonVegSearch);
            mAct.printLogE(" CH Egg VAL::",""+eggSearch);
            displaySearchView(true);

        } else if (v == imgCancel) {
            // The text is cleared before hiding, so the watcher restores the category view first.
            searchProdEdt.setText("");
            displaySearchView(false);
            mAct.hideSoftKeyboard();
            searchProdEdt.clearFocus();
        }
    }

    /**
     * Gives every category an empty product list and refreshes the adapter, creating it if needed.
     */
    private void clearCategoriesProduct() {

        for (int i = 0; i < categories.size(); i++) {

            CategoryEx categoryEx = categories.get(i);
            categoryEx.setProducts(new ArrayList<Product2>());
            categories.set(i,categoryEx);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CategoryExAdapter(mAct, this);
            cateExList.setAdapter(adapter);
        }


    }

    /**
     * Rebuilds categories from the cached response but reuses the in-memory products, so
     * quantities set by checkProduct survive. Products are assigned by the same id rule as
     * handleResponse, skipping those that fail checkSearch. Categories left empty are then
     * dropped.
     */
    private void filterExList() throws JSONException {


        String data = mAct.getSetting("BNSKEYMenus", "");

        JSONObject parentObj = new JSONObject(data);
        boolean valid = parentObj.getBoolean("response");
        String message = parentObj.getString("message");

        if (valid) {
            categories.clear();
            JSONArray jCategories = parentObj.getJSONArray("category_list");
            Parse parse = new Parse(mAct);
            for (int i = 0; i < jCategories.length(); i++) {
                CategoryEx category = parse.getCategoryEx(jCategories.getJSONObject(i));
                mAct.printLogE("-=-=--=-=-=-==-===-=-=-","-=-=-=-=-=-=-=-=-=-=-=-");
                mAct.printLogE("Category Id: ",""+category.getCategory_id());
                mAct.printLogE("Category Na: ",""+category.getCategory_name());
                categories.add(category);
            }

            for (int i = 0; i < categories.size(); i++) {
                CategoryEx category = categories.get(i);
                ArrayList<Product2> prods = new ArrayList<>();
                for (int j = 0; j < products.size(); j++) {
                    Product2 pd = products.get(j);
                    if (checkSearch(pd)) {
                        if (pd.getCategory_id().equalsIgnoreCase(""+category.getCategory_id())) {
                            prods.add(pd);
                        }
                    }
                }
                category.setProducts(prods);
                categories.set(i,category);
            }

            // Ids are collected first: removing by position inside the scan would shift later
            // entries and skip some.
            ArrayList<Integer> emptyCategoryIds = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                CategoryEx ex = categories.get(i);
                if (ex.getProducts().isEmpty()) {
                    emptyCategoryIds.add(ex.getCategory_id());
                }
            }

            // Each id removes the first category carrying it. For example, with ids [3, 7] and
            // categories [3, 5, 7], the list becomes [5].
            for (int i = 0; i < emptyCategoryIds.size(); i++) {
                int val = emptyCategoryIds.get(i);
                for (int j = 0; j < categories.size(); j++) {
                    CategoryEx cex = categories.get(j);
                    if (cex.getCategory_id() == val) {
                        categories.remove(j);
                        break;
                    }
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new CategoryExAdapter(mAct, this);
                cateExList.setAdapter(adapter);
            }

            // If no category keeps a product after filtering, the no-record view replaces the
            // list.
            if (categories.size() > 0) {
                cateExList.setVisibility(View.VISIBLE);
                llNoRecord.setVisibility(View.GONE);
            } else {
                cateExList.setVisibility(View.GONE);
                llNoRecord.setVisibility(View.VISIBLE);
            }

        }

    }
}

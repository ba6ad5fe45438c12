/*
 * Shows a category's products as list rows with a quantity stepper, and keeps each product's
 * quantity in step with a server cart. A tap on plus, minus or the zero-quantity area calls
 * addToCart. addToCart changes the quantity locally first, within 0 to 10, and then sends the
 * change through PostController. handleResponse reads the server's JSON reply. On success it
 * redraws the rows and has the activity reload the cart. On failure it undoes the local change and
 * then either asks the user to log in or shows the server's message. The product list is the same
 * object as the fragment's products2, so both see every quantity change.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.fragment.CategoryFragmentEx;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.util.MessageAlertDialog;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCateExAdapter extends BaseAdapter {
    private MainActivity mAct;
    
    private ArrayList<Product2> products;

    public CategoryFragmentEx cateFrag;

    public ProductCateExAdapter(MainActivity mAct, CategoryFragmentEx cateFrag) {
        this.mAct = mAct;
        this.cateFrag = cateFrag;
        // This keeps a reference to the fragment's list, not a copy. If the fragment later assigns
        // a new list to products2, this adapter keeps showing the old one.
        this.products = this.cateFrag.products2;


    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so row ids cannot be used to tell products apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Views are inflated only when no recycled row is given. The holder is stored in the
        // view's tag, so the findViewById lookups run once per row view, not once per bind.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.layout_product_item_cat, null);

            holder = new ViewHolder();
            holder.txtTitle = convertView.findViewById(R.id.txtTitle);
            holder.txtTitle2 = convertView.findViewById(R.id.txtTitle2);
            holder.txtTitleC = convertView.findViewById(R.id.txtTitleC);
            holder.txtTitle3 = convertView.findViewById(R.id.txtTitle3);
            holder.txtQty = convertView.findViewById(R.id.txtQty);
            holder.qtyBtnMin = convertView.findViewById(R.id.qtyBtnMin);
            holder.qtyBtnPlus = convertView.findViewById(R.id.qtyBtnPlus);

            holder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            holder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);

           

            holder.cardViewImage = (CardView) convertView.findViewById(R.id.cardViewImage);

            holder.llItem = (LinearLayout) convertView.findViewById(R.id.llItem);

            holder.llItemZero = (LinearLayout) convertView.findViewById(R.id.llItemZero);


            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Product2 product2 = products.get(position);


        holder.txtTitle.setText(product2.getProd_name());
        holder.txtTitle3.setText(mAct.getIndianRupees() + " " + product2.getSales_prod_rate());
        // The int is turned into a String because setText with an int would be read as a string
        // resource id.
        holder.txtQty.setText(product2.getQty()+"");

        // Visibility is set on every bind so that a recycled row does not keep the state of the
        // last product it showed. The description must not be null, because its length is read
        // below.
        holder.txtTitle2.setVisibility(View.GONE);
        holder.txtTitle2.setText(product2.getProd_description());

        if (product2.getProd_description().length() > 0) {
            holder.txtTitle2.setVisibility(View.VISIBLE);
        } else {
            holder.txtTitle2.setVisibility(View.GONE);
        }


        holder.txtTitleC.setVisibility(View.VISIBLE);
        holder.txtTitleC.setText(product2.getCategory_name());


        // prod_sign must be numeric or this throws. Values other than 1 to 3 clear the tint a
        // recycled row had.
        int sign = Integer.parseInt(product2.getProd_sign());

        switch (sign) {
            case 1:
                holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.veg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.nvg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                holder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.egg), android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            default:
                holder.imgType.clearColorFilter();
                break;
        }


        // Listeners are attached again on each bind so that a recycled row acts on its current
        // position and not on an earlier one.
        holder.qtyBtnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(false, position);


            }
        });

        holder.qtyBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(true, position);
            }
        });

        // At quantity 0 the stepper is hidden and a single add area is shown. Tapping that area
        // has the same effect as plus, so 0 becomes 1.
        if (product2.getQty() == 0) {
            holder.llItem.setVisibility(View.GONE);
            holder.llItemZero.setVisibility(View.VISIBLE);

            holder.llItemZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(true, position);
                }
            });
        } else {
            holder.llItem.setVisibility(View.VISIBLE);
            holder.llItemZero.setVisibility(View.GONE);
        }

        // An empty image path hides the whole image card. Otherwise Picasso loads the image into
        // the row's ImageView.
        if (product2.getProd_image_path().length() > 0) {
            holder.cardViewImage.setVisibility(View.VISIBLE);
            Picasso.with(mAct).load(product2.getProd_image_path()).into(holder.prodImg);
        } else {
            holder.cardViewImage.setVisibility(View.GONE);
        }

        return convertView;
    }


    private class ViewHolder {
        private TextView txtTitle, txtTitle2, txtTitle3, txtTitleC, txtQty, qtyBtnMin, qtyBtnPlus;
        private ImageView imgType, prodImg;
        private LinearLayout llItem,llItemZero;
        private CardView cardViewImage;
    }


    /**
     * Runs only after the server has accepted a change. The quantity was already changed in
     * addToCart, so this step only redraws the rows, asks the activity to reload the cart for the
     * fragment, and logs ids. For products that require a note, it also opens an input dialog.
     */
    private void qtyhandler(boolean isAdd, int position) {


        // The position comes from an earlier request, so it is checked against the list's current
        // size before use.
        if (position < products.size()) {

            Product2 product2 = products.get(position);


            notifyDataSetChanged();

            if (mAct != null)
                mAct.getCartProductsCFDEX(cateFrag);


            mAct.printLogE("QtyHanderS ProdID::: ", product2.getProd_id());

            mAct.printLogE("QtyHanderS ProdNA::: ", product2.getProd_name());

            mAct.printLogE("QtyHanderS OrMoID::: ", cateFrag.orderModeId + "");

            mAct.printLogE("QtyHanderS OutlID::: ", cateFrag.outletId + "");

            mAct.printLogE("QtyHanderS TakeNo::: ", product2.isTake_note() + "");

            // For products flagged take_note, a MessageAlertDialog with a text field is shown. Its
            // save button reads the typed text and closes the dialog.
            if (product2.isTake_note()) {
                new MessageAlertDialog(mAct)
                        .setCommonActivity(mAct)
                        .setTitle(mAct.getResources().getString(R.string.app_name2))
                        .setSaveListener(new MessageAlertDialog.OnReturnListener() {
                            @Override
                            public void onClick(MessageAlertDialog messageAlertDialog) {


                                String message = messageAlertDialog.mEditTextView.getText().toString();

                                messageAlertDialog.dismiss();

                            }
                        })
                        .show();

            }

        }

    }


    /**
     * Updates the quantity optimistically before any request is sent. For example, plus at 3 sets
     * 4 and sends a request with isAdd true. Plus at 10 stays at 10, and minus at 0 stays at 0. In
     * both of those cases isHit stays false.
     */
    public final void addToCart(boolean isAdd, final int position) {
        boolean isHit = false;


        if (position < products.size()) {
            Product2 product2 = products.get(position);


            int qty = product2.getQty();

            if (isAdd) {
                if (qty < 10) {
                    product2.setQty(qty + 1);
                    isHit = true;
                }

            } else {

                if (qty > 0) {
                    product2.setQty(qty - 1);
                    isHit = true;
                }
            }


            mAct.printLogE("Prod Id: ", product2.getProd_id());
            mAct.printLogE("Prod Qt: ", product2.getQty() + "");


            if (mAct != null) {
                // Offline, no request is sent and the quantity goes back to what it was.
                if (mAct.isInternetAvailable()) {
                    // When isHit is false the quantity hit its limit, so no request is sent and
                    // nothing changes.
                    if (isHit) {


                        // The adapter, product, direction and position are passed on, which gives
                        // handleResponse the values it needs to undo the change.
                        new PostController(mAct).addtoCart(
                                ProductCateExAdapter.this, product2, isAdd, position);


                    }
                } else {
                    product2.setQty(qty);
                    Toast.makeText(mAct, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * The reply must be JSON with a boolean "response" and a string "message". Both keys are read
     * before the status is checked, so a reply missing either key, or text that is not JSON,
     * throws JSONException to the caller even when the request succeeded.
     */
    public void handleResponse(String response, final boolean isAdd, final int position) throws JSONException {
        mAct.printLogE("Prod respo: ", response);


        JSONObject jsonObject = new JSONObject(response);
        boolean status = jsonObject.getBoolean("response");
        String message = jsonObject.getString("message");


        if (status) {
            qtyhandler(isAdd, position);

        } else {
            // The server kept the cart as it was, so the quantity changed before the request goes back.
            if (position < products.size()) {
                Product2 product2 = products.get(position);
                // The undo runs in the opposite direction. For example, plus took 3 to 4, and a
                // failed reply adds -1, giving 3 again.
                product2.setQty(product2.getQty() + (isAdd ? -1 : 1));
            }

            // if not in login then show dialog.
            if ((mAct.getUserObjectFromMemory().getId()).equalsIgnoreCase("0")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle(mAct.getResources().getString(R.string.app_name));
                builder.setMessage("Please login to add product in cart");
                // A non-cancelable dialog can be closed only with its buttons. Yes passes index 3
                // to the activity's navigation drawer handler, and No closes the dialog.
                builder.setCancelable(false)

                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mAct.onNavigationDrawerItemSelected(3);
                            }
                        })

                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                // A logged-in user whose change was refused sees the server's own message.
                Toast.makeText(mAct, message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

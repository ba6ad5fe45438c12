/*
 * Shows a fragment's products as list rows with name, description, price, a type marker, an
 * optional image and a quantity with plus and minus controls. getView binds each row from the
 * Product2 list that the adapter shares with its ProductFragment, and wires both controls to
 * addToCart. addToCart changes the row's quantity in place, then posts the item through
 * PostController when online. handleResponse takes the reply body with the same direction and
 * position. On success it redraws the list and asks the activity to reload the cart for prodFrag;
 * on failure it steps the quantity back and shows the server message.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.controller.PostController;
import com.welsafen.bnsquickbuy.fragment.ProductFragment;
import com.welsafen.bnsquickbuy.model.Product2;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends BaseAdapter {

    private MainActivity mAct;
    public ProductFragment prodFrag;
    /**
     * The same list object as prodFrag.products, not a copy, so changes the fragment makes to that
     * list show here once the adapter is redrawn. If the fragment later assigns a new list to its
     * field, this adapter keeps the old one.
     */
    private ArrayList<Product2> products;

    public ProductAdapter(MainActivity mainAct,ProductFragment prodFrag) {
        mAct=mainAct;
        this.prodFrag=prodFrag;
        this.products=prodFrag.products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row reuses the ViewHolder kept in its tag, so every view below must be set on
        // each bind, or the row keeps values from the product it showed before.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_product_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);
            viewHolder.txtTitle3 = (TextView) convertView.findViewById(R.id.txtTitle3);
            viewHolder.txtQty = (TextView) convertView.findViewById(R.id.txtQty);
            viewHolder.qtyBtnMin = (TextView) convertView.findViewById(R.id.qtyBtnMin);
            viewHolder.qtyBtnPlus = (TextView) convertView.findViewById(R.id.qtyBtnPlus);
            viewHolder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            viewHolder.prodImg = (ImageView) convertView.findViewById(R.id.prodImg);
            viewHolder.cardViewImage = (CardView) convertView.findViewById(R.id.cardViewImage);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Product2 product = products.get(position);

        viewHolder.txtTitle.setText(product.getProd_name());
        // The rate string is shown as stored, after the activity's rupee prefix and a space, with
        // no number formatting.
        viewHolder.txtTitle3.setText(mAct.getIndianRupees()+" "+product.getSales_prod_rate());
        viewHolder.txtQty.setText(product.getQty()+"");
        viewHolder.txtTitle2.setVisibility(View.VISIBLE);
        viewHolder.txtTitle2.setText(product.getProd_description());
        // An empty description hides the line. Both branches are needed because a recycled row
        // keeps its last visibility.
        if(product.getProd_description().length()>0) {
            viewHolder.txtTitle2.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.txtTitle2.setVisibility(View.GONE);
        }
        // Tint the type marker by product sign: 1 veg, 2 non-veg, 3 egg
        switch (Integer.parseInt(product.getProd_sign())) {
            // A sign that is not a number throws here. A number outside 1 to 3 clears the tint the
            // row had before.
            case 1:
                viewHolder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.veg),
                        PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                viewHolder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.nvg),
                        PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                viewHolder.imgType.setColorFilter(ContextCompat.getColor(mAct, R.color.egg),
                        PorterDuff.Mode.SRC_IN);
                break;
            default:
                viewHolder.imgType.clearColorFilter();
                break;
        }

        // Listeners are replaced on every bind, so a recycled row's buttons act on the position it
        // shows now, not the one it was first bound to.
        viewHolder.qtyBtnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(false,position);
            }
        });

        viewHolder.qtyBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(true,position);
            }
        });

        // An empty image path hides the whole card; otherwise Picasso loads the image into prodImg
        // asynchronously.
        if(product.getProd_image_path().length()>0) {
            viewHolder.cardViewImage.setVisibility(View.VISIBLE);
            Picasso.with(mAct).load(product.getProd_image_path()).into(viewHolder.prodImg);
        }
        else {
            viewHolder.cardViewImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Runs after the server accepts a change. It redraws all rows so txtQty shows the new
     * quantity, then asks the activity to reload the cart for prodFrag. The size check guards
     * against a list that has shrunk since the click.
     */
    private void qtyhandler(boolean isAddClick,int pos) {
        if(pos<products.size())
        {
            Product2 item = products.get(pos);
            notifyDataSetChanged();
            if (mAct!=null) {
                mAct.getCartProductsPF(prodFrag);
            }
        }
    }

    /**
     * The quantity changes locally first, within 0 to 10, and is then posted. A plus click at 10
     * or a minus click at 0 changes nothing and sends nothing. When offline, the local change
     * goes back and a toast is shown.
     */
    public final void addToCart(boolean isAddClick,int pos) {
        if(pos<products.size())
        {
            Product2 item = products.get(pos);
            // The old quantity is kept so the offline branch can restore it. For example, at 4 a
            // plus click sets 5 locally, and offline it goes back to 4.
            int count = item.getQty();
            boolean isCallReqd=true;
            if(isAddClick) {
                if (count < 10) {
                    item.setQty(count + 1);
                } else {
                    isCallReqd = false;
                }
            }else {
                if (count > 0) {
                    item.setQty(count-1);
                } else {
                    isCallReqd = false;
                }
            }


            mAct.printLogE("Prod Id: ",item.getProd_id());
            mAct.printLogE("Prod Qt: ",item.getQty()+"");
            if (mAct!=null) {
                if (mAct.isInternetAvailable()) {
                    if (isCallReqd) {
                        // This adapter and the row's direction and position go with the request;
                        // handleResponse needs the same direction and position to undo the change
                        // for this row.
                        new PostController(mAct).addtoCart(this,item, isAddClick,pos);
                    }
                }
                else {
                    item.setQty(count);
                    Toast.makeText(mAct, "No Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }




    /**
     * The body must be JSON with a boolean "response" and a string "message", and a missing key
     * throws JSONException. On false the message is shown, and the quantity set in addToCart goes
     * back.
     */
    public void handleResponse(String response,boolean isAddClick,int pos) throws JSONException {
        mAct.printLogE("Prod respo: ",response);

        JSONObject json = new JSONObject(response);
        boolean resp = json.getBoolean("response");
        String msg = json.getString("message");
        if (resp) {
            qtyhandler(isAddClick,pos);
        }
        else {
            // The server kept the cart as it was, so the quantity changed before the request goes back.
            if (pos < products.size()) {
                Product2 item = products.get(pos);
                // Steps one unit against the click. A plus click that took 3 to 4 is set back to
                // 3, and a minus click that took 3 to 2 goes back to 3.
                item.setQty(item.getQty() + (isAddClick ? -1 : 1));
            }
            Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Child views are found once when a row is inflated and kept in its tag, so later binds skip
     * findViewById.
     */
    private class ViewHolder {

        private TextView txtTitle;
        private TextView txtTitle2;
        private TextView txtTitle3;
        private TextView txtQty;
        private TextView qtyBtnMin;
        private TextView qtyBtnPlus;
        private ImageView imgType;
        private ImageView prodImg;
        private CardView cardViewImage;

    }
}

/*
 * Shows the cart as rows with name, unit rate, line total, quantity controls, a type marker and a
 * remove button, bound from the Product3 list shared with its CartFragment. It never changes a
 * row's quantity itself. qtyhandler builds a fresh Product3 holding the product id and the
 * requested quantity and hands it to cartFrag.addToCart. The remove button calls
 * cartFrag.removeItem with the row's position. A row shows a new quantity only after the Product3
 * objects in the list change and the row is bound again.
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

import androidx.core.content.ContextCompat;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.fragment.CartFragment;
import com.welsafen.bnsquickbuy.model.Product3;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

public class ProductCartAdapter extends BaseAdapter {

    private MainActivity mAct;
    private CartFragment cartFrag;
    /**
     * The same object as cartFrag.products, not a copy. A new list assigned to that field later is
     * not seen here.
     */
    private ArrayList<Product3> products;

    public ProductCartAdapter(MainActivity mainAct,CartFragment cartFrag) {
        mAct=mainAct;
        this.cartFrag=cartFrag;
        this.products=cartFrag.products;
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

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.layout_product_item2, null);
            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            viewHolder.txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);
            viewHolder.txtTitle3 = (TextView) convertView.findViewById(R.id.txtTitle3);
            viewHolder.txtQty = (TextView) convertView.findViewById(R.id.txtQty);
            viewHolder.qtyBtnMin = (TextView) convertView.findViewById(R.id.qtyBtnMin);
            viewHolder.qtyBtnPlus = (TextView) convertView.findViewById(R.id.qtyBtnPlus);
            viewHolder.closeImg = (ImageView) convertView.findViewById(R.id.closeImg);
            viewHolder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
            viewHolder.imgType = (ImageView) convertView.findViewById(R.id.imgType);
            viewHolder.qtyBtnMinImg = (ImageView) convertView.findViewById(R.id.qtyBtnMinImg);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Product3 product = products.get(position);

        // Both branches hide txtTitle2, so the category name looked up here is set as text below
        // but not shown.
        String categoryName=cartFrag.getCategoryName(product.getCategory_id());
        if(categoryName.length()>0) {
            viewHolder.txtTitle2.setVisibility(View.GONE);
        }
        else {
            viewHolder.txtTitle2.setVisibility(View.GONE);
        }

        viewHolder.txtTitle.setText(product.getProd_name());
        viewHolder.txtTitle2.setText(categoryName);
        viewHolder.txtQty.setText(product.getQuantity()+"");
        viewHolder.txtRate.setText(mAct.getIndianRupees()+" "+product.getSales_prod_rate());
        // The line total is the parsed rate times the quantity: rate "45.5" and quantity 2 give
        // 91.0, shown as 91.000. A rate that is not a number makes Double.parseDouble throw.
        // String.format uses the default locale, so the decimal separator can be a comma.
        double finalPrice = Double.parseDouble(product.getSales_prod_rate()) * product.getQuantity();
        viewHolder.txtTitle3.setText(mAct.getIndianRupees()+" "+String.format("%.3f",finalPrice));

        // Tint the type marker by product sign: 1 veg, 2 non-veg, 3 egg
        switch (Integer.parseInt(product.getProd_sign())) {
            // Integer.parseInt throws on a sign that is not a number. A number outside 1 to 3
            // clears any tint left from the row's previous product.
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
        // Above 1 the text minus is shown; at 1 or below the image minus replaces it. Both call
        // the same decrease, so only the look differs.
        if(product.getQuantity()>1) {
            viewHolder.qtyBtnMin.setVisibility(View.VISIBLE);
            viewHolder.qtyBtnMinImg.setVisibility(View.GONE);
        }
        else {
            viewHolder.qtyBtnMin.setVisibility(View.GONE);
            viewHolder.qtyBtnMinImg.setVisibility(View.VISIBLE);
        }

        viewHolder.qtyBtnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyhandler(false,position);
            }
        });

        viewHolder.qtyBtnMinImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyhandler(false,position);
            }
        });

        viewHolder.qtyBtnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qtyhandler(true,position);
            }
        });

        viewHolder.closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are reset on each bind, so the position removed matches the product
                // this row shows.
                cartFrag.removeItem(position);
            }
        });

        return convertView;
    }

    /**
     * Computes the requested quantity without touching the list item. Plus gives count + 1 only
     * below 10, and minus always gives count - 1, so quantity 1 gives 0. The request goes out only
     * when online; offline nothing is sent and no message is shown.
     */
    private void qtyhandler(boolean isAddClick,int pos) {
        if(pos<products.size())
        {
            Product3 item = products.get(pos);
            int count = item.getQuantity();
            boolean isCallReqd=false;
            // Only the id and the quantity to send are copied into this object, so the shown item
            // keeps its quantity until the fragment's list changes.
            Product3 sendProduct=new Product3();
            sendProduct.setProd_id(item.getProd_id());
            sendProduct.setQuantity(item.getQuantity());
            if(isAddClick) {
                if (count < 10) {
                    sendProduct.setQuantity(count + 1);
                    isCallReqd = true;
                }
            }else {
                    sendProduct.setQuantity(count-1);
                    isCallReqd = true;
            }

            if (mAct!=null) {
                if(isCallReqd) {
                    if (mAct.isInternetAvailable()) {
                        cartFrag.addToCart(sendProduct);
                    }
                }
            }

        }
    }

    /**
     * Child views are found once per inflated row and kept in its tag; qtyBtnMin and qtyBtnMinImg
     * are shown one at a time.
     */
    private class ViewHolder {

        private TextView txtTitle;
        private TextView txtTitle2;
        private TextView txtTitle3;
        private TextView txtQty;
        private TextView qtyBtnMin;
        private TextView qtyBtnPlus;
        private ImageView closeImg;
        private ImageView imgType;
        private ImageView qtyBtnMinImg;
        private TextView txtRate;

    }
}

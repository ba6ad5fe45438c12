/*
 * Lists KOT entries, drawing each one's products as nested rows inside its row. getView binds the
 * number, eat and status fields and shows the outlet and table line only on the first entry. It
 * then clears and rebuilds the nested product rows with addLayout2 and colours the status card
 * from the entry's colour string.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.KOT;
import com.welsafen.bnsquickbuy.model.ProductKOT;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class KOTAdapter extends BaseAdapter {
    private CommonActivity act;
    private ArrayList<KOT> kots;

    public KOTAdapter(CommonActivity act, ArrayList<KOT> kots) {
        this.act = act;
        this.kots = kots;
    }

    @Override
    public int getCount() {
        return kots.size();
    }

    @Override
    public Object getItem(int position) {
        return kots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        private TextView txtTitle;
        private TextView txtTitle2;
        private TextView txtTitleOut;
        private LinearLayout linearLayout;
        private CardView cardViewOrderStatus;
        private TextView payOrderStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_kot_view, null);

            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtTitle2 = (TextView) convertView.findViewById(R.id.txtTitle2);
            holder.txtTitleOut = (TextView) convertView.findViewById(R.id.txtTitleOut);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
            holder.cardViewOrderStatus = (CardView) convertView.findViewById(R.id.cardViewOrderStatus);
            holder.payOrderStatus = (TextView) convertView.findViewById(R.id.payOrderStatus);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        KOT kot = kots.get(position);
        String html = "Outlet : " + kot.getOutlet_name() + " | Table : " + kot.getTable_no();
        holder.txtTitleOut.setText(Html.fromHtml(html));
        holder.txtTitle.setText(kot.getDkot_no());
        holder.txtTitle2.setText(kot.getEat());
        // Only the top row shows the outlet and table line, so it acts as a header taken from the
        // first entry.
        if (position == 0) {
            holder.txtTitleOut.setVisibility(View.VISIBLE);
        } else {
            holder.txtTitleOut.setVisibility(View.GONE);
        }

        try {
            // A recycled row still holds the product views of the entry it showed before; clearing
            // first keeps them from piling up.
            holder.linearLayout.removeAllViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        for (int a = 0; a < kot.getProducts().size(); a++) {
            ProductKOT prod = kot.getProducts().get(a);
            addLayout2(prod, holder.linearLayout);
        }

        holder.payOrderStatus.setText(kot.getKot_status());
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as a hex
        // code of the wrong length, so kot_color must be a valid colour string.
        holder.cardViewOrderStatus.setCardBackgroundColor(Color.parseColor(kot.getKot_color()));

        return convertView;
    }

    /**
     * Builds a product row with name, rate and quantity, a line total, and a type icon coloured
     * from prod_sign; a sign outside 1 to 3 hides the icon.
     */
    private void addLayout(ProductKOT prod, LinearLayout linearLayout) {
        View child = LayoutInflater.from(act).inflate(R.layout.layout_product_item3, linearLayout, false);
        TextView txtTitle = (TextView) child.findViewById(R.id.txtTitle);
        TextView txtRate = (TextView) child.findViewById(R.id.txtRate);
        TextView txtQty = (TextView) child.findViewById(R.id.txtQty);
        TextView txtTotal = (TextView) child.findViewById(R.id.txtTitle3);
        ImageView imgType = (ImageView) child.findViewById(R.id.imgType);
        txtTitle.setText(prod.getProd_name());
        txtRate.setText(act.getIndianRupees() + " " + prod.getProd_rate() + " @ " + prod.getProd_qty() + " Qty");
        try {
            // The total is rate times quantity with three decimals, e.g. rate "12.5" and quantity
            // "2" give 25.000. If either value fails to parse, the total text is left as the
            // layout had it.
            double total = Double.parseDouble(prod.getProd_rate()) * Integer.parseInt(prod.getProd_qty());
            txtTotal.setText(act.getIndianRupees() + " " + String.format("%.3f", total));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unlike the total, a non-numeric prod_sign is not caught here and throws.
        int img_sign = Integer.parseInt(prod.getProd_sign());
        switch (img_sign) {
            case 1:
                imgType.setColorFilter(ContextCompat.getColor(act, R.color.veg), PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                imgType.setColorFilter(ContextCompat.getColor(act, R.color.nvg), PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                imgType.setColorFilter(ContextCompat.getColor(act, R.color.egg), PorterDuff.Mode.SRC_IN);
                break;
            default:
                imgType.setVisibility(View.GONE);
                break;
        }
        linearLayout.addView(child);
    }

    /**
     * Builds the compact product row that getView uses: name, quantity, and a rate line that the
     * total then replaces.
     */
    private void addLayout2(ProductKOT prod, LinearLayout linearLayout) {
        View child = LayoutInflater.from(act).inflate(R.layout.layout_view_kot_new, linearLayout, false);
        TextView txtTitle = (TextView) child.findViewById(R.id.txtTitle);
        TextView txtTitleRate = (TextView) child.findViewById(R.id.txtTitleRate);
        TextView txtTitleQty = (TextView) child.findViewById(R.id.txtTitleQty);
        txtTitle.setText(prod.getProd_name());
        // This text is the fallback. If the parse below fails, the row keeps "prefix rate @ qty
        // Qty"; otherwise it becomes the prefix plus the total, e.g. rate 40 and quantity 3 give
        // 120.000.
        txtTitleRate.setText(act.getIndianRupees() + " " + prod.getProd_rate() + " @ " + prod.getProd_qty() + " Qty");
        txtTitleQty.setText(prod.getProd_qty());
        try {
            // Integer.parseInt rejects a quantity such as "2.0", which also lands in the catch and
            // keeps the fallback text.
            double total = Double.parseDouble(prod.getProd_rate()) * Integer.parseInt(prod.getProd_qty());
            txtTitleRate.setText(act.getIndianRupees() + " " + String.format("%.3f", total));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        linearLayout.addView(child);
    }
}

/*
 * Shows one row per order, with its id, a status badge coloured from the order's colour string,
 * and an HTML details line. The details line depends on the order mode. A mode matching the first
 * home menu entry shows the table number; any other mode shows delivery date and time.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.MyOrder;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {

    private CommonActivity act;
    private ArrayList<MyOrder> myOrders;

    public MyOrderAdapter(CommonActivity act, ArrayList<MyOrder> myOrders) {
        this.act = act;
        this.myOrders = myOrders;
    }

    @Override
    public int getCount() {
        return myOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return myOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are always 0, so rows are identified by position only.
        return 0;
    }

    private class ViewHolder {
        private TextView txtPayOrderId;
        private TextView txtpayOrderStatus;
        private CardView cardViewOrderStatus;
        private TextView txtDetails;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_myorder_view, null);
            holder = new ViewHolder();
            holder.txtPayOrderId = (TextView) convertView.findViewById(R.id.payOrderId);
            holder.txtpayOrderStatus = (TextView) convertView.findViewById(R.id.payOrderStatus);
            holder.cardViewOrderStatus = (CardView) convertView.findViewById(R.id.cardViewOrderStatus);
            holder.txtDetails = (TextView) convertView.findViewById(R.id.txtDetails);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyOrder order = myOrders.get(position);
        holder.txtPayOrderId.setText(order.getPay_order_id());
        holder.txtpayOrderStatus.setText(order.getOrder_status());
        // order_color must be a string Color.parseColor accepts, or binding this row throws.
        holder.cardViewOrderStatus.setCardBackgroundColor(Color.parseColor(order.getOrder_color()));
        String html = new String();
        // The mode name is compared with act.HOMEMENU[0] ignoring case; a null mode name throws
        // here.
        if (order.getOrder_mode_name().equalsIgnoreCase(act.HOMEMENU[0])) {
            html = "<font color=#818080>" + order.getOutlet_name() + "<font color=#e0892> | </font><font color=#818080>"
                    + order.getOrder_mode_name() + "<font color=#818080> # " + order.getTable_no();
        } else {
            html = "<font color=#818080>" + order.getOutlet_name() + "<font color=#e0892> | </font><font color=#818080>"
                    + order.getOrder_mode_name() + "<font color=#e0892> | </font><font color=#818080>"
                    + order.getDelivery_date() + " <font color=#818080>" + order.getDelivery_time();
        }
        // Html.fromHtml turns the font tags into coloured spans, and any markup inside outlet or
        // mode names is interpreted as well.
        holder.txtDetails.setText(Html.fromHtml(html));
        return convertView;
    }
}

/*
 * Shows store outlets as list rows, each with a name, an address line, a contact number and a
 * closed label. An outlet whose working status is not "1" is drawn with grey text and shows the
 * closed label. Rows reuse recycled views through a view holder kept in each view's tag.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.Outlet;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class StoreAdapter extends BaseAdapter {

    private ArrayList<Outlet> outlets;
    private CommonActivity act;

    public StoreAdapter(CommonActivity act, ArrayList<Outlet> outlets) {
        this.act = act;
        // The caller's list is kept by reference, not copied. Changes made to it appear after
        // notifyDataSetChanged.
        this.outlets = outlets;
    }

    @Override
    public int getCount() {
        return outlets.size();
    }

    @Override
    public Object getItem(int position) {
        return outlets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater vi = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Row views are inflated and their children looked up only when no recycled view is given.
        // Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.layout_storeview, null);

            holder = new ViewHolder();
            holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
            holder.txtCurrentClosed = (TextView) convertView.findViewById(R.id.txtCurrentClosed);
            holder.txtContact = (TextView) convertView.findViewById(R.id.txtContact);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Outlet outlet = outlets.get(position);

        // Only "1", compared without case, counts as open. Any other value, including an empty
        // string, is treated as closed, and a null status throws. Both branches set every colour
        // and the label's visibility so that a recycled row does not keep the previous outlet's
        // look.
        if (outlet.getOutlet_working_status().equalsIgnoreCase("1")) {

            holder.txtTitle.setTextColor(act.getResources().getColor(R.color.black));
            holder.txtAddress.setTextColor(act.getResources().getColor(R.color.black));
            holder.txtContact.setTextColor(act.getResources().getColor(R.color.black));
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.white));

            holder.txtCurrentClosed.setVisibility(View.GONE);

        } else {
            holder.txtTitle.setTextColor(act.getResources().getColor(R.color.gray5));
            holder.txtAddress.setTextColor(act.getResources().getColor(R.color.gray5));
            holder.txtContact.setTextColor(act.getResources().getColor(R.color.gray5));
            // The card background is white in both branches. Only the text colour and the closed
            // label differ.
            holder.cardView.setCardBackgroundColor(act.getResources().getColor(R.color.white));
            holder.txtCurrentClosed.setVisibility(View.VISIBLE);
        }

        holder.txtTitle.setText(outlet.getOutlet_name());
        // The parts are joined with single spaces. For example, "Road 5", "City" and "100" give
        // "Road 5 City 100". A null part appears as the text "null".
        holder.txtAddress.setText(outlet.getOutlet_address() + " " + outlet.getOutlet_city() + " " + outlet.getOutlet_zip());
        holder.txtContact.setText(outlet.getOutlet_contact_no());


        return convertView;
    }

    private class ViewHolder {

        private TextView txtTitle, txtAddress, txtCurrentClosed, txtContact;
        private CardView cardView;
    }
}

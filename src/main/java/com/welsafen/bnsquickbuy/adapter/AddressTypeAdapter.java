/*
 * Shows the address-type choices as rows of R.layout.layout_home_type, each with its title and an
 * icon chosen from the type's numeric id. Rows are built or reused through a ViewHolder kept in
 * the view tag, and getItem returns the AddressType at a given position.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.AddressType;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class AddressTypeAdapter extends BaseAdapter {

    private CommonActivity act;
    private ArrayList<AddressType> addressTypes;

    public AddressTypeAdapter(CommonActivity act, ArrayList<AddressType> addressTypes) {

        this.act=act;
        this.addressTypes=addressTypes;
    }


    @Override
    public int getCount() {
        return addressTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return addressTypes.get(position);
    }

    /**
     * Every row reports id 0, so a selection has to be read by position through getItem.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Lookups run only when a row is first inflated; a reused convertView supplies its cached
     * ViewHolder through getTag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_home_type, null);
            holder = new ViewHolder();

            holder.textView = convertView.findViewById(R.id.textView);
            holder.imageView=convertView.findViewById(R.id.imageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AddressType addressType=addressTypes.get(position);

        holder.textView.setText(addressType.getTitle());

        // Ids map to icons as follows: 2 gives addresstype1, 1 gives addresstype2, 3 gives
        // addresstype3 and 0 gives atpin. Any other id sets no drawable, so the ImageView keeps
        // its previous image, which on a recycled row is the icon of the row it last showed.
        if(addressType.getId()==2)
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.addresstype1));
        else if(addressType.getId()==1)
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.addresstype2));
        else if(addressType.getId()==3)
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.addresstype3));
        else if(addressType.getId()==0)
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.atpin));

        return convertView;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView textView;
    }
}

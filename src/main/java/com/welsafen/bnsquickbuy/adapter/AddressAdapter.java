/*
 * Lists saved Address entries inside a SelectAddressDialog, one layout_existing_address2 row each,
 * with the tag text, the address and an icon chosen from the tag. Tapping a row's llView calls
 * dialog.selectAdd with that position. The menu icon opens popup_menu, whose Remove and Update
 * items call dialog.removeAdd and dialog.updateAdd. The activity serves only as the source of the
 * inflater and drawables and as the popup context; every row action goes to the dialog.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.util.SelectAddressDialog;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter {

    private CommonActivity act;
    private ArrayList<Address> ads;
    private SelectAddressDialog dialog;

    public AddressAdapter(CommonActivity act, SelectAddressDialog dialog, ArrayList<Address> ads) {
        this.act=act;
        this.ads=ads;
this.dialog=dialog;
    }


    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return ads.get(position);
    }

    /**
     * Every row reports id 0, so the dialog callbacks identify rows by position alone.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A recycled convertView already holds its ViewHolder as its tag, so only newly inflated rows
     * run the findViewById lookups.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_existing_address2, null);
            holder = new ViewHolder();

            holder.txtDeliveryTag=convertView.findViewById(R.id.txtDeliveryTag);
            holder.txtAddress=convertView.findViewById(R.id.txtAddress);
            holder.imageView=convertView.findViewById(R.id.imageView);
            holder.menuContext=convertView.findViewById(R.id.menuContext);
            holder.llView=convertView.findViewById(R.id.llView);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Address address=this.ads.get(position);


        holder.txtDeliveryTag.setText(address.getAddress_tag());
        holder.txtAddress.setText(address.getAddress());

        // Case-insensitive tag match: "Home" gives athouse, "office" gives atoffice, and any other
        // tag gives atpin. A null tag would throw here.
        if(address.getAddress_tag().equalsIgnoreCase("Home"))
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.athouse));
        else if(address.getAddress_tag().equalsIgnoreCase("Office"))
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.atoffice));
        else
            holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.atpin));

        // Setting the listener on every bind replaces the one left by the row's earlier position,
        // so a recycled row reports its current position.
        holder.menuContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(act, holder.menuContext);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {

                        // Matching is by title text, so a title in popup_menu other than Remove or
                        // Update falls through with no call but still returns true.
                        if(item.getTitle().toString().equalsIgnoreCase("Remove"))
                            dialog.removeAdd(position);
                        else  if(item.getTitle().toString().equalsIgnoreCase("Update"))
                            dialog.updateAdd(position);

                        return true;
                    }
                });

                popup.show();//showing popup menu

            }
        });

        // The row tap and the menu icon are separate targets. Both read the same final position,
        // so each stays tied to the row being bound.
        holder.llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.selectAdd(position);
            }
        });


        return convertView;


    }

    private class ViewHolder {

        TextView txtDeliveryTag,txtAddress;
        ImageView imageView,menuContext;
        LinearLayout llView;

    }
}

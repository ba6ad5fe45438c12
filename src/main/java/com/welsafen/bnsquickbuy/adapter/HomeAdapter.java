/*
 * Supplies one image row per HomeMenu entry, choosing a fixed drawable by position rather than
 * from the entry's data.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.HomeMenu;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class HomeAdapter extends BaseAdapter{

    private CommonActivity act;
    private ArrayList<HomeMenu> menus;

    public HomeAdapter(CommonActivity act,ArrayList<HomeMenu> menus) {
        this.act=act;
        this.menus=menus;
    }
    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All ids are 0, so rows are told apart only by position.
        return 0;
    }

    private class ViewHolder {
        private ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A row is inflated on first use and then reused, with its holder kept in the view tag.
        if (convertView == null) {
            convertView= infalInflater.inflate(R.layout.view_home, null);
            holder = new ViewHolder();
            holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HomeMenu menu=menus.get(position);
        // The image depends on position alone: 0 shows ordermodeid2, 1 shows ordermodeid3 and 2
        // shows ordermodeid1. Any later position sets nothing, so its view keeps whatever drawable
        // it already had.
        switch (position){
            case 0:
                holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.ordermodeid2));
                break;
            case 1:
                holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.ordermodeid3));
                break;
            case 2:
                holder.imageView.setImageDrawable(act.getResources().getDrawable(R.drawable.ordermodeid1));
                break;
            default:
                break;
        }
        return  convertView;
    }
}

/*
 * Supplies a list view with one category row per entry of the caller's list. A row view is
 * inflated only when none is offered for reuse, and its title and image views are found once and
 * kept in a holder stored as the view's tag. Every getView call then refills those cached views
 * from the category at that position. A reused row therefore shows the new category's name and
 * starts a new image load into the same ImageView.
 */
package com.welsafen.bnsquickbuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.Category;
import com.welsafen.bnsquickbuy.view.MainActivity;

import java.util.ArrayList;

/**
 * One row per category: its name and its image, loaded by Picasso. Row positions equal list
 * indexes, since there is no header.
 */
public class CategoryAdapter extends BaseAdapter {

    /**
     * Context for the inflater service and for Picasso.
     */
    private MainActivity mAct;
    /**
     * The caller's list itself is kept, so getCount and getItem read it afresh on each call.
     */
    private ArrayList<Category> categories;

    public CategoryAdapter(MainActivity act, ArrayList<Category> categories) {
        this.mAct = act;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) mAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A null convertView means there is no row to recycle. In that case the layout is inflated
        // and both child views are looked up once, and later calls read them back from the tag.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_item, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category cat = categories.get(position);
        holder.txtTitle.setText(cat.getCategory_name());
        // Picasso loads the path asynchronously. A new load into the same reused ImageView
        // replaces any request still pending for it.
        Picasso.with(mAct).load(cat.getCategory_image_path()).into(holder.imgView);

        return convertView;
    }

    /**
     * Kept as the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView txtTitle;
        private ImageView imgView;
    }
}

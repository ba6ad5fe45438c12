/*
 * Shows the drawer's rows in a RecyclerView and passes each tap on to a NavigationDrawerCallbacks
 * as the row index. The list given to the constructor is read on every bind, so its order is the
 * row order. selectPosition keeps one index highlighted by rebinding only the old and the new row.
 * onBindViewHolder paints that row in the primary colour with white text, and every other row
 * white with black text.
 */
package com.welsafen.bnsquickbuy.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.welsafen.bnsquickbuy.R;

import java.util.List;

/**
 * Drawer list: one row per NavigationItem, icon and label. A tap reports the row position to the
 * callbacks; the row last passed to selectPosition is drawn highlighted.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    /**
     * Kept as passed in, not copied, so later changes to the list show after a rebind; null counts
     * as zero rows.
     */
    private List<NavigationItem> mData;
    /**
     * May stay null, and taps are then dropped.
     */
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;
    /**
     * -1 means no row is highlighted yet.
     */
    private int mSelectedPosition = -1;

    public NavigationDrawerAdapter(List<NavigationItem> data) {
        mData = data;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drawer_row, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        NavigationItem item = mData.get(position);
        viewHolder.textView.setText(item.getText());
        viewHolder.imageView.setImageDrawable(item.getDrawable());

        // A new listener is set on each bind, so a recycled row reports the position it was last
        // bound to.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNavigationDrawerCallbacks != null) {
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });

        // Both branches set both colours, because a recycled row may still carry the highlight of
        // the row it showed before.
        if (position == mSelectedPosition) {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.colorPrimary));
            viewHolder.textView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white));
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.white));
            viewHolder.textView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.black));
        }
    }

    /**
     * Highlights the given row and clears the previous one.
     */
    public void selectPosition(int position) {
        int lastPosition = mSelectedPosition;
        mSelectedPosition = position;
        // Skipped while nothing was highlighted (-1); e.g. going from 2 to 5 rebinds rows 2 and 5,
        // and a first call with 5 rebinds only row 5.
        if (lastPosition >= 0) {
            notifyItemChanged(lastPosition);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives 0, so the drawer shows empty instead of failing.
        return mData != null ? mData.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_name);
            imageView = (ImageView) itemView.findViewById(R.id.item_icon);
        }
    }
}

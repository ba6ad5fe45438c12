/*
 * Shows a non-cancelable list of addresses that the user picks from or asks to update or remove.
 * setListView stores the list and, once the ListView exists and an activity is set, binds it
 * through an AddressAdapter that also receives this dialog. onCreate replays the stored list and
 * activity. A row tap, or a call to selectAdd, removeAdd or updateAdd, maps a position into the
 * list and reports that Address to the OnListSelect listener. A selection leaves the dialog open,
 * while remove and update dismiss it, and the close icon dismisses it too.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.adapter.AddressAdapter;
import com.welsafen.bnsquickbuy.model.Address;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class SelectAddressDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be set before a row is tapped or before selectAdd, removeAdd or updateAdd is called,
     * since each of them logs through it.
     */
    private CommonActivity act;
    private ImageView imgClose;
    private ListView listView;
    /**
     * Starts empty, so before setListView every position is out of range and no callback fires.
     */
    private ArrayList<Address> ads = new ArrayList<Address>();

    public SelectAddressDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialogat);
        this.setCancelable(false);

        imgClose = findViewById(R.id.imgClose);
        listView = findViewById(R.id.listView);

        setCommonActivity(act);
        setListView(ads);
        imgClose.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                act.printLogE("Postion: ", "" + position);
                reflectAddress(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == imgClose) {
            dismiss();
        }

    }

    //interface to handle address selection, update and removal
    public interface OnListSelect {
        /**
         * Receives the dialog, so the handler decides whether to dismiss it after a selection.
         */
        void onListSelect(final SelectAddressDialog dialog, Address address);
        void onUpdateSelect(Address address);
        void onRemoveSelect(Address address);
    }

    private OnListSelect onListSelect;

    public final SelectAddressDialog setCommonActivity(final CommonActivity act) {
        this.act = act;
        return this;
    }
    public final SelectAddressDialog setListView(final ArrayList<Address> ads) {
        this.ads = ads;
        // An empty or null list binds no adapter and leaves any earlier adapter in place; before
        // onCreate the list is only stored, and it is bound when onCreate replays it.
        if (ads != null && ads.size() > 0 && listView != null && act != null) {
            AddressAdapter adapter = new AddressAdapter(act, this, ads);
            listView.setAdapter(adapter);
        }
        return this;
    }
    public final SelectAddressDialog setListSelect(final OnListSelect listener) {
        onListSelect = listener;
        return this;
    }
    /**
     * Takes the same path as a row tap, and the dialog stays open unless the listener closes it.
     */
    public void selectAdd(int position) {
        act.printLogE("Postion: ", "" + position);
        reflectAddress(position);

    }

    /**
     * Positions at or beyond the list size are ignored, and nothing is reported when no listener
     * is set.
     */
    private void reflectAddress(int position) {
        if (position < ads.size()) {
            Address selected = ads.get(position);
            if (onListSelect != null) {
                onListSelect.onListSelect(this, selected);
            }
        }

    }

    public void removeAdd(int position) {
        act.printLogE("Postion: ", "" + position);
        removeAddress(position);
        // Dismisses even when the position was out of range or no listener is set.
        dismiss();
    }

    private void removeAddress(int position) {
        if (position < ads.size()) {
            Address selected = ads.get(position);
            if (onListSelect != null) {
                onListSelect.onRemoveSelect(selected);
            }
        }

    }


    public void updateAdd(int position) {
        act.printLogE("Postion: ", "" + position);
        updateAddress(position);
        // As with removeAdd, the dialog closes after the callback whatever its outcome.
        dismiss();
    }

    private void updateAddress(int position) {
        if (position < ads.size()) {
            Address selected = ads.get(position);
            if (onListSelect != null) {
                onListSelect.onUpdateSelect(selected);
            }
        }

    }
}

/*
 * Binds each Accounts entry to a row of R.layout.layout_accounts, showing narration, date-time,
 * mode and one signed rupee amount. The constructor stores the list reference it is given, so
 * getCount and getView see later changes to that list. getView builds or reuses a row through the
 * ViewHolder kept in the view tag, then picks the amount text and colour from the credit and debit
 * strings.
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
import com.welsafen.bnsquickbuy.model.Accounts;
import com.welsafen.bnsquickbuy.view.CommonActivity;

import java.util.ArrayList;

public class AccountsAdapter extends BaseAdapter {

    private CommonActivity act;
    private ArrayList<Accounts> accounts;

    public AccountsAdapter(CommonActivity act, ArrayList<Accounts> accounts) {

        this.act=act;
        this.accounts=accounts;

    }


    @Override
    public int getCount() {
   return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    /**
     * Every row reports id 0, so callers must tell rows apart by position, not by id.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A row that comes back as convertView was made here and carries a ViewHolder tag, so its
     * findViewById lookups run only once.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        LayoutInflater infalInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.layout_accounts, null);
            holder = new ViewHolder();

            holder.txtNarration=convertView.findViewById(R.id.txtNarration);
            holder.txtInr=convertView.findViewById(R.id.txtInr);
            holder.txtDetails=convertView.findViewById(R.id.txtDetails);
            holder.txtMode=convertView.findViewById(R.id.txtMode);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Accounts accounts=this.accounts.get(position);

        holder.txtNarration.setText(accounts.getNarration());
        holder.txtDetails.setText(accounts.getDatetime());

// Both strings must parse as numbers; a null or non-numeric value makes parseDouble throw.
double cr=Double.parseDouble(accounts.getCredit());
double deb=Double.parseDouble(accounts.getDebit());




        // With neither amount positive, the credit (0.0) shows in black, so a reused row is reset.
        if(cr>0 || deb<=0){
            holder.txtInr.setText(act.getIndianRupees()+" "+cr);
            holder.txtInr.setTextColor(act.getResources().getColor(R.color.black));
        }
        // This runs after the credit branch, so when both amounts are positive the debit text
        // wins. Credit "150" with debit "0" gives the prefix and "150.0" in black, while debit
        // "20" gives "-20.0" in colorPrimaryDark.
        if(deb>0){
            holder.txtInr.setText(act.getIndianRupees()+" "+"-"+deb);
            holder.txtInr.setTextColor(act.getResources().getColor(R.color.colorPrimaryDark));

        }
        holder.txtMode.setText(accounts.getMode());




        return convertView;
    }

    private class ViewHolder {
        private CardView cardViewOrderStatus;
        private TextView txtNarration,txtInr,txtDetails,txtMode;

    }
}

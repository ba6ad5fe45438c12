/*
 * Displays the User from getUserObjectFromMemory as four title/value rows (name, email, mobile,
 * GST number) appended to a LinearLayout. onCreate runs initUI before initData because setData
 * needs the container, and initControl does nothing.
 */
package com.welsafen.bnsquickbuy.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.model.User;
import com.welsafen.bnsquickbuy.util.UIControl;

public class MyProfileActivity2 extends CommonActivity implements UIControl {
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        initUI();
        initData();
        initControl();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void initUI() {
        linearLayout = findViewById(R.id.linearLayout);
    }

    @Override
    public void initControl() {

    }

    @Override
    public void initData() {
        setData();
    }

    private void setData() {
        // Any exception, such as a null user or a null GST value, is caught and printed; rows
        // added before the failure stay and later ones are skipped.
        try {
            User user = getUserObjectFromMemory();
            String name = user.getName();
            String email = user.getEmail();
            String mobile = user.getMobile();
            String gst = user.getGst();
            // An empty GST number is shown as "NA".
            if (gst.length() <= 0) {
                gst = "NA";
            }
            addLayout2("Name", name);
            addLayout2("Email", email);
            addLayout2("Mobile", mobile);
            addLayout2("GST Number", gst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates without attaching, then adds, so rows appear in call order.
     */
    private void addLayout2(String keyData, String valueData) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.layout_customer_view, linearLayout, false);
        //set getviews
        TextView textViewKey = view.findViewById(R.id.txtTitle);
        TextView textViewValue = view.findViewById(R.id.txtValue);
        //set text to textviews
        textViewKey.setText(keyData);
        textViewValue.setText(valueData);
        linearLayout.addView(view);
    }


}

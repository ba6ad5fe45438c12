/*
 * Each setter saves its value in a field and writes it to its view only once onCreate has found
 * the views, so a setter can run before or after the dialog appears. The confirm button either
 * hands the dialog to the registered listener or, when none is set, closes the dialog itself. The
 * address field is public, so the listener can read what the user typed and then dismiss the
 * dialog when it is done.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;

/**
 * Home-delivery details: title, distance to the outlet, delivery charge and an editable delivery
 * address, with one confirm button. Setters chain, and values set before show() are stored and
 * applied in onCreate. The edited address is read from hTextDeliveryAddress.
 */
public class HomeDeliveryDialog extends Dialog implements View.OnClickListener {
    /**
     * The last value passed to each setter. onCreate re-applies these, and a null leaves the
     * layout's own text in place.
     */
    private String hTitleStr, hDistanceStr, hDeliveryChargeStr, hDeliveryAddressStr;

    private TextView hTitletxt;
    private TextView hDistancetxt;
    private TextView hDeliveryChargetxt;
    /**
     * Public so that a confirm listener can read the address after the user has edited it.
     */
    public EditText hTextDeliveryAddress;
    private Button hConfirmButton;

    /**
     * When this is null, pressing confirm only dismisses the dialog.
     */
    private OnHDClickListener confirmListener;

    public interface OnHDClickListener {
        void onClick(HomeDeliveryDialog dialog);
    }

    public HomeDeliveryDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialog_hd);

        hTitletxt = findViewById(R.id.title);
        hDistancetxt = findViewById(R.id.txtDistance);
        hDeliveryChargetxt = findViewById(R.id.txtDeliveryCharge);
        hTextDeliveryAddress = findViewById(R.id.edtDeliveryAddress);
        hConfirmButton = findViewById(R.id.btnConfirm);
        hConfirmButton.setOnClickListener(this);

        // The views exist only from here, so the stored values are applied now.
        this.setTitleText(hTitleStr);
        this.setDistanceText(hDistanceStr);
        this.setDeliveryChargeText(hDeliveryChargeStr);
        this.setDeliveryAddressText(hDeliveryAddressStr);
    }

    /**
     * The null checks on the view mean a call made before onCreate only stores the value, and a
     * null value never clears text that is already shown.
     */
    public HomeDeliveryDialog setTitleText(String hTitleStr) {
        this.hTitleStr = hTitleStr;
        if (hTitleStr != null && hTitletxt != null) {
            hTitletxt.setText(hTitleStr);
        }
        return this;
    }

    public HomeDeliveryDialog setDistanceText(String hDistanceStr) {
        this.hDistanceStr = hDistanceStr;
        if (hDistanceStr != null && hDistancetxt != null) {
            hDistancetxt.setText(hDistanceStr);
        }
        return this;
    }

    /**
     * Shows the text exactly as given, so any currency sign or number format must already be in
     * the string.
     */
    public HomeDeliveryDialog setDeliveryChargeText(String hDeliveryChargeStr) {
        this.hDeliveryChargeStr = hDeliveryChargeStr;
        if (hDeliveryChargeStr != null && hDeliveryChargetxt != null) {
            hDeliveryChargetxt.setText(hDeliveryChargeStr);
        }
        return this;
    }

    public HomeDeliveryDialog setDeliveryAddressText(String hDeliveryAddressStr) {
        this.hDeliveryAddressStr = hDeliveryAddressStr;
        if (hDeliveryAddressStr != null && hTextDeliveryAddress != null) {
            hTextDeliveryAddress.setText(hDeliveryAddressStr);
        }
        return this;
    }

    public HomeDeliveryDialog setConfirmListener(OnHDClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With a listener set, the dialog stays open after the click until the listener calls
        // dismiss itself.
        if (v == hConfirmButton) {
            if (confirmListener != null) {
                this.confirmListener.onClick(this);
            } else {
                this.dismiss();
            }
        }
    }
}

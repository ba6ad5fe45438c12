/*
 * Shows a non-cancelable dialog with a title, an HTML-formatted message, a rating bar, and submit
 * and view-order buttons. The setters store the title and message and write them to the views only
 * once onCreate has found those views. onCreate then replays the stored values, so they can be set
 * before show. Each button calls its own OnRatingSubmit listener or, if none is set, dismisses the
 * dialog. The rating bar is a public field, so a listener can read the chosen rating from the
 * dialog it receives.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.view.CommonActivity;

/**
 * Dialog to collect a rating
 * with a submit and a view-order button
 *
 **/
public class RatingDialog extends Dialog implements View.OnClickListener{
    private Button btnSubmit,btnViewOrder;
    private TextView mTitileText,mMessText;
    private String mTitleStr,mMessStr;
    /**
     * Public so callbacks can read the rating through their dialog argument; null until onCreate
     * runs.
     */
    public RatingBar ratingBar;
    private CommonActivity aAct;
    /**
     *  Callback for the dialog's buttons
     */
    public interface OnRatingSubmit {
        void onSubmit(RatingDialog dialog);
    }
    /**
     * Both buttons share the OnRatingSubmit type, so the view-order handler is also invoked
     * through onSubmit; setting either one replaces the default dismiss for that button.
     */
    private OnRatingSubmit onRatingSubmit,onViewOrder;
    public RatingDialog(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertrating);
        this.setCancelable(false);

        // initialize the view
        btnSubmit=(Button)findViewById(R.id.btnSubmit);
        btnViewOrder=(Button)findViewById(R.id.btnViewOrder);
        mTitileText=(TextView)findViewById(R.id.title);
        mMessText=(TextView)findViewById(R.id.message);
        ratingBar =(RatingBar)findViewById(R.id.ratingBar);

        btnSubmit.setOnClickListener(this);
        btnViewOrder.setOnClickListener(this);
        // Replays values stored before show; a null title or message leaves the layout's own text.
        setCommonActivity(aAct);
        setTitleText(mTitleStr);
        setMessText(mMessStr);
    }
    @Override
    public void onClick(View v) {
        if(v == btnSubmit){
            if(onRatingSubmit != null){
                onRatingSubmit.onSubmit(this);
            }else{
                dismiss();
            }
        }else if(v == btnViewOrder){
            if(onViewOrder != null){
                onViewOrder.onSubmit(this);
            }else{
                dismiss();
            }
        }
    }
    /**
     * To set the title of the AlertDialog
     * @param titleStr
     */
    public RatingDialog setTitleText(final String titleStr) {
        this.mTitleStr = titleStr;
        if(mTitileText != null && mTitleStr != null) {
            mTitileText.setText(mTitleStr);
        }
        return this;
    }
    public RatingDialog setMessText(final String messStr) {
        this.mMessStr = messStr;
        if(mMessText != null && mMessStr!= null) {
            // The message is parsed as HTML, so simple tags render as styling rather than as
            // literal text.
            mMessText.setText(Html.fromHtml(messStr));
        }
        return this;
    }
    /**
     * To add a Listener to track the onClick event
     */
    public RatingDialog setSubmitListener(final OnRatingSubmit listener) {
        onRatingSubmit =listener;
        return this;
    }
    public RatingDialog setViewOrderListener(final OnRatingSubmit listener) {
        onViewOrder =listener;
        return this;
    }

    // To set the Common Activity to utilise the Properties
    public RatingDialog setCommonActivity(CommonActivity activity) {
        aAct=activity;
        return this;
    }
}

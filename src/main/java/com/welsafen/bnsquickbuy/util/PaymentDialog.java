/*
 * Shows a non-cancellable result dialog with a title, message, icon and one confirm button, styled
 * as success, failure or alert. The setters can be chained before or after show: each stores its
 * value and updates the view only once onCreate has found the views, and onCreate replays the
 * stored values. Icons and button backgrounds are loaded through the stored activity, so
 * setCommonActivity must be called before show or the layout's default look stays. The confirm
 * button runs the confirm callback when one is set and otherwise dismisses the dialog.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.view.CommonActivity;

public class PaymentDialog extends Dialog implements View.OnClickListener {
    /**
     * Title and message start empty and the button text starts null, so unless setButtonTxt is
     * called the layout's own button text stays.
     */
    private String pTitleStr = "", pMessageStr = "", pButtonStr;
    private CommonActivity pAct;
    /**
     * With these defaults the dialog opens in the success look, with no alert styling.
     */
    private boolean pSuccessBool = true, pAlertBool = false;


    private TextView pTitletxt;
    private TextView pMessagetxt;
    private ImageView pImageView;
    private Button tConfirmButton;

    private OnPaymentListener confirmListener;

    public interface OnPaymentListener {
        void onClick(PaymentDialog dialog);
    }


    public PaymentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the window's default dialog background so that only what the layout draws is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialogg);

        // The back key and outside taps do not close the dialog; only the confirm button does,
        // through the callback or the default dismiss.
        setCancelable(false);
        pTitletxt = findViewById(R.id.title);
        pMessagetxt = findViewById(R.id.message);
        pImageView = findViewById(R.id.imageView);
        tConfirmButton = findViewById(R.id.read_btn);
        tConfirmButton.setOnClickListener(this);

        // Views exist only from here, so stored values are applied now. The alert look, when set,
        // is applied last over the success or failure look.
        this.setCommonActivity(pAct);
        this.setTitleTxt(pTitleStr);
        this.setMessageTxt(pMessageStr);
        this.setButtonTxt(pButtonStr);
        this.setSuccessBtn(pSuccessBool);
        this.setAlertBtn(pAlertBool);
    }

    public PaymentDialog setCommonActivity(CommonActivity pAct) {
        this.pAct = pAct;
        return this;
    }


    public PaymentDialog setSuccessBtn(boolean pSuccessBool) {
        this.pSuccessBool = pSuccessBool;

        // All three are needed, the views from onCreate and the activity for loading drawables;
        // otherwise the flag is only stored for onCreate to apply.
        if (tConfirmButton != null && pAct != null && pImageView != null) {
            if (pSuccessBool) {
                pImageView.setImageDrawable(pAct.getResources().getDrawable(R.drawable.tick));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button));
            } else {
                pImageView.setImageDrawable(pAct.getResources().getDrawable(R.drawable.close128));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button_red));
            }
        }
        return this;
    }

    public PaymentDialog setAlertBtn(boolean pAlertBool) {
        this.pAlertBool = pAlertBool;

        if (tConfirmButton != null && pAct != null && pImageView != null) {
            // Passing false changes nothing here, so clearing the alert flag after show does not
            // restore the earlier look; call setSuccessBtn again for that.
            if (pAlertBool) {
                pImageView.setImageDrawable(pAct.getResources().getDrawable(R.drawable.trialert));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button_red));
            }
        }
        return this;
    }

    public PaymentDialog setButtonTxt(String pButtonStr) {
        this.pButtonStr = pButtonStr;
        // A null text leaves the current button text unchanged.
        if (pButtonStr != null && tConfirmButton != null) {
            tConfirmButton.setText(pButtonStr);
        }
        return this;
    }

    public PaymentDialog setTitleTxt(String pTitleStr) {
        this.pTitleStr = pTitleStr;
        if (pTitleStr != null && pTitletxt != null) {
            pTitletxt.setText(pTitleStr);
        }
        return this;
    }

    public PaymentDialog setMessageTxt(String pMessageStr) {
        this.pMessageStr = pMessageStr;
        if (pMessageStr != null && pMessagetxt != null) {
            pMessagetxt.setText(pMessageStr);
        }
        return this;
    }

    public PaymentDialog setConfirmListener(OnPaymentListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == tConfirmButton) {
            // A set callback replaces the default dismiss, so it must close the dialog itself when
            // that is wanted.
            if (confirmListener != null) {
                this.confirmListener.onClick(this);
            } else {
                this.dismiss();
            }
        }
    }
}

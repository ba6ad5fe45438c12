/*
 * Shows a non-cancelable result dialog with an icon, a title, two message lines and confirm and
 * rate-us buttons. Callers configure it through chained setters. Each setter stores its value and
 * updates its view only if that view already exists. onCreate inflates the layout and replays
 * every stored value, so the setters work before or after show. The success and alert flags swap
 * the icon and the confirm-button background, but only once a CommonActivity is set, since its
 * resources supply the drawables. Button clicks go to the matching OnPaymentListener, or dismiss
 * the dialog when none is set.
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

/**
 * Dialog showing a success or failure result
 * with a confirm and a rate-us button
 *
 **/
public class PaymentRateDialog extends Dialog implements View.OnClickListener {
    /**
     * Supplies the resources for the icon and button drawables; while it is null, the success and
     * alert setters store their flag but change no view.
     */
    private CommonActivity pAct;
    private TextView pTitletxt, pMessagetxt, pMessagetxt2;
    private Button tConfirmButton, tRateUsButton;
    /**
     * pMessageStr2 and pButtonStr start as null, so unless they are set, onCreate leaves the
     * layout's own text for the second message and the confirm button; the title and first message
     * start empty and do overwrite the layout text.
     */
    private String pTitleStr = "", pMessageStr = "", pMessageStr2, pButtonStr;
    /**
     * Success starts true and alert false, so a dialog with an activity set shows the tick icon
     * and primary button by default.
     */
    private boolean pSuccessBool=true, pAlertBool=false;
    private ImageView pImageView;

    public PaymentRateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background keeps the default dialog frame from showing around the
        // layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, because Android rejects them
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialogg2);
        // The back key and taps outside do not close it, so only the buttons or code calling
        // dismiss do.
        this.setCancelable(false);

        pTitletxt = (TextView) findViewById(R.id.title);
        pMessagetxt = (TextView) findViewById(R.id.message);
        pMessagetxt2 = (TextView) findViewById(R.id.message2);
        pImageView = (ImageView) findViewById(R.id.imageView);
        tConfirmButton = (Button) findViewById(R.id.read_btn);
        tRateUsButton = (Button) findViewById(R.id.btnRateUs);

        tConfirmButton.setOnClickListener(this);
        tRateUsButton.setOnClickListener(this);
        // Replays every value the setters stored before the views existed; setCommonActivity here
        // only reassigns the same field.
        setCommonActivity(pAct);
        setTitleTxt(pTitleStr);
        setMessageTxt(pMessageStr);
        setMessageTxt2(pMessageStr2);
        setButtonTxt(pButtonStr);
        setSuccessBtn(pSuccessBool);
        setAlertBtn(pAlertBool);

    }

    public PaymentRateDialog setCommonActivity(final CommonActivity act) {
        pAct = act;
        return this;
    }

    public PaymentRateDialog setSuccessBtn(boolean successBtn) {
        this.pSuccessBool=successBtn;
        // All three must be non-null: the views exist only after onCreate, and the drawables come
        // from the activity's resources.
        if (tConfirmButton != null && pAct != null && pImageView!= null) {
            // true picks the tick icon and primary background, false the close icon and red
            // background.
            if(pSuccessBool) {
                pImageView.setImageDrawable( pAct.getResources().getDrawable(R.drawable.tick));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button));
            }else {

                pImageView.setImageDrawable( pAct.getResources().getDrawable(R.drawable.close128));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button_red));
            }
        }
        return this;
    }

    /**
     * Changes the visuals only when the flag is true. If this is called before show, onCreate
     * applies the stored flag after setSuccessBtn, so the alert icon stays.
     */
    public PaymentRateDialog setAlertBtn(boolean alertBtn) {
        this.pAlertBool=alertBtn;
        if (tConfirmButton != null && pAct != null && pImageView!= null) {
            if(pAlertBool) {
                pImageView.setImageDrawable( pAct.getResources().getDrawable(R.drawable.trialert));
                tConfirmButton.setBackground(pAct.getResources().getDrawable(R.drawable.primary_button_red));
            }
        }
        return this;
    }

    public PaymentRateDialog setButtonTxt(final String buttonTxt) {
        this.pButtonStr = buttonTxt;
        // A null string is stored but leaves the button's current text in place rather than
        // clearing it.
        if (pButtonStr != null && tConfirmButton != null) {
            tConfirmButton.setText(pButtonStr);
        }
        return this;
    }

    public PaymentRateDialog setTitleTxt(final String titleTxt) {
        this.pTitleStr = titleTxt;
        // As with the button, null keeps the current title while an empty string clears it.
        if (pTitleStr != null && pTitletxt != null) {
            pTitletxt.setText(pTitleStr);
        }
        return this;
    }



    public PaymentRateDialog setMessageTxt(final String messageTxt) {
        this.pMessageStr = messageTxt;
        if (pMessageStr != null && pMessagetxt != null) {
            pMessagetxt.setText(pMessageStr);
        }
        return this;
    }

    public PaymentRateDialog setMessageTxt2(final String messageTxt2) {
        this.pMessageStr2 = messageTxt2;
        if (pMessageStr2 != null && pMessagetxt2 != null) {
            pMessagetxt2.setText(pMessageStr2);
        }
        return this;
    }


    //interface to handle onClick
    public interface OnPaymentListener {
        /**
         * One callback type serves both buttons, and the dialog is passed in so the handler can
         * dismiss it.
         */
        void onClick(PaymentRateDialog dialog);
    }

    /**
     * Both listeners are optional; a listener replaces the default dismiss, so it must call
     * dismiss itself to close the dialog.
     */
    private OnPaymentListener confirmListener;
    private OnPaymentListener rateUsListener;

    public PaymentRateDialog setConfirmListener(final OnPaymentListener listener) {
        confirmListener = listener;
        return this;
    }
    public PaymentRateDialog setRateUsListener(final OnPaymentListener listener) {
        rateUsListener = listener;
        return this;
    }



    @Override
    public void onClick(View v) {
        // Views are compared by identity with the two buttons found in onCreate, so clicks from
        // any other view do nothing.
        if (v == tConfirmButton) {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v == tRateUsButton) {
            if (rateUsListener != null) {
                rateUsListener.onClick(this);
            } else {
                dismiss();
            }
        }

    }

}

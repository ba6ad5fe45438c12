/*
 * Shows a title-less dialog with a title, one editable text field and two text buttons, and passes
 * a tap on either button to a callback the caller sets, which receives the dialog itself. Callers
 * chain the setters before the dialog is shown. The title is kept in a field and written to its
 * view in onCreate, because the views do not exist before then. A button with no callback simply
 * dismisses the dialog.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welsafen.bnsquickbuy.R;
import com.welsafen.bnsquickbuy.view.CommonActivity;

public class MessageAlertDialog extends Dialog implements View.OnClickListener {
    private String mTitleStr;
    private CommonActivity cAct;

    private TextView mTitleTextView;
    /**
     * Public so a callback can read what the user typed; it stays null until onCreate has run.
     */
    public EditText mEditTextView;
    private TextView mCancelTextView;
    private TextView mSendTextView;

    private OnReturnListener mCancelListener;
    private OnReturnListener mSaveListener;

    public interface OnReturnListener{
        void onClick(MessageAlertDialog dialog);
    }

    public MessageAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is why this step
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialog8);

        mTitleTextView = findViewById(R.id.title_text);
        mEditTextView = findViewById(R.id.editText);
        mCancelTextView = findViewById(R.id.cancelTxt);
        mSendTextView = findViewById(R.id.sendTxt);

        this.setCommonActivity(cAct);
        this.setTitle(mTitleStr);

        mCancelTextView.setOnClickListener(this);
        mSendTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelTextView) {
            // Once a callback is set it replaces the default dismiss, so the callback must close
            // the dialog itself when that is wanted.
            if (mCancelListener != null) {
                this.mCancelListener.onClick(this);
            } else {
                this.dismiss();
            }
        } else if (v == mSendTextView) {
            if (mSaveListener != null) {
                this.mSaveListener.onClick(this);
            } else {
                this.dismiss();
            }
        }
    }

    public MessageAlertDialog setCommonActivity(CommonActivity cAct) {
        this.cAct = cAct;
        return this;
    }


    public MessageAlertDialog setTitle(String mTitleStr) {
        this.mTitleStr = mTitleStr;

        // A null or empty title leaves the layout's own title text in place, and before onCreate
        // the value is only stored and applied later.
        if (mTitleStr != null && !mTitleStr.isEmpty()) {
            if(mTitleTextView != null){
                mTitleTextView.setText(this.mTitleStr);
            }
        }
        return this;
    }

    public MessageAlertDialog setCancelListener(OnReturnListener cancelListener) {
        this.mCancelListener = cancelListener;
        return this;
    }

    public MessageAlertDialog setSaveListener(OnReturnListener saveListener) {
        this.mSaveListener = saveListener;
        return this;
    }
}

/*
 * AlertDialog subclass that adds no behavior: its constructor is protected and onCreate only
 * defers to the superclass.
 */
package com.welsafen.bnsquickbuy.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class ProgressDialog2 extends AlertDialog {

    protected ProgressDialog2(Context context) {

        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

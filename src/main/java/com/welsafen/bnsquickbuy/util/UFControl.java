package com.welsafen.bnsquickbuy.util;

import android.view.View;

/**
 * The UFControl interface force classes to use common code,
 * since all the classes implementing this interface has a similar structure.
 Using this interface classes can simply have reference to the parent class
 and call most commonly used methods.
 */

public interface UFControl {

    /**Initialize all UI related to View*/
    public void initUI(View v);
    /**Any Data streams that have to go in the specific class*/
    public void initData();
    /**Event Listeners that control the UI*/
    public void initControl();
}

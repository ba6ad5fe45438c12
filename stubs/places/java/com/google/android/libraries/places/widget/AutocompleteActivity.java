/*
 * Stand-in for Google's Places SDK search screen. Google's place search can't be had here, so the screen
 * itself is not rebuilt; it holds the result code the app checks.
 */
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}

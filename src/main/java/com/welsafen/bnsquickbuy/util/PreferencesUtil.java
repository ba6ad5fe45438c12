/*
 * Keeps, per permission name, whether that permission is still being asked for the first time, in
 * a private SharedPreferences file; a name never stored reads as true.
 */
package com.welsafen.bnsquickbuy.util;

import android.content.Context;

public class PreferencesUtil {

    public static void firstTimeAskingPermission(Context context, String permission, boolean isFirstTime) {
        context.getSharedPreferences("PREFS_FILE_NAME", Context.MODE_PRIVATE).edit().putBoolean(permission, isFirstTime).apply();
    }

    public static boolean isFirstTimeAskingPermission(Context context, String permission) {
        return context.getSharedPreferences("PREFS_FILE_NAME", Context.MODE_PRIVATE).getBoolean(permission, true);
    }
}

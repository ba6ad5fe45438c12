package com.welsafen.bnsquickbuy.util;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Permission related Utility
 *
 */
public class PermissionUtil {

    /**
     * Check permission and automatically calls the respective
     * listener methods
     */
    public static void checkPermission(final AppCompatActivity act, final String permission, final PermissionAskListener listener) {
        // The rationale check comes before the first-time flag. A true rationale means the
        // permission was denied before without "never ask again".
        if (shouldAskPermission(act, permission)) {
            if (act.shouldShowRequestPermissionRationale(permission)) {
                listener.onPermissionPreviouslyDenied();
            } else {
                // The flag is cleared before onNeedPermission. A later call with no rationale is
                // then reported as disabled.
                if (PreferencesUtil.isFirstTimeAskingPermission(act, permission)) {
                    PreferencesUtil.firstTimeAskingPermission(act, permission, false);
                    listener.onNeedPermission();
                } else {
                    listener.onPermissionDisabled();
                }
            }
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     *
     * Return true if Android version is marshmallow or greater
     */
    public static boolean shouldAskPermission() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * return true if required version is available and permission is not granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldAskPermission(AppCompatActivity context, String permission){
        // Below Android M the permission is always treated as granted.
        if (shouldAskPermission()) {
            int permissionResult = ActivityCompat.checkSelfPermission(context,permission);
            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listener to implement different action based on the
     * permission seeking result
     */
    public interface PermissionAskListener {
        /**Callback to ask permission*/
        void onNeedPermission();
        /**Callback on permission denied*/
        void onPermissionPreviouslyDenied();
        /**Callback on permission "Never show again" checked and denied*/
        void onPermissionDisabled();
        /**Callback on permission granted*/
        void onPermissionGranted();
    }
}

/*
 * Runtime permission requests tied to one request code. requestPermissions asks the activity only
 * for the permissions not yet granted, and it reports onAllGranted immediately if none are missing
 * or the platform is below API 23. Otherwise the system answer arrives in the activity, which must
 * pass it to onRequestPermissionsResult here. That method splits the results into denied
 * permissions or all-granted for the callback.
 */
package me.belnovo.zhibo.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    int requestCode;
    Activity activity;
    PermissionCallback callback;

    public PermissionHelper(int requestCode) {
        this.requestCode = requestCode;
    }


    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public static interface PermissionCallback {
        void onAllGranted();

        void onDenied(List<String> permission);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored and reported back as false, so the
        // activity can pass every result here.
        boolean fSuccess = this.requestCode == requestCode;
        if (fSuccess) {
            List<String> deniedPermission = new ArrayList<>();
            // Denied permissions are matched by position between the two arrays. An empty
            // grantResults array produces no denials, so onAllGranted is reported.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermission.add(permissions[i]);
                }
            }

            if (deniedPermission.size() > 0) {
                if (null != callback) {
                    callback.onDenied(deniedPermission);
                }
            } else {
                if (null != callback) {
                    callback.onAllGranted();
                }
            }
        }
        return fSuccess;
    }

    public boolean requestPermissions(Activity activity, String... permissions) {
        this.activity = activity;
        boolean permissionGranted = true;
        // From API 23 permissions are granted at runtime. Below that they are granted at install
        // time, so the callback is told all are granted without asking.
        if (Build.VERSION.SDK_INT >= 23) {


            List<String> permissionArr = new ArrayList<>();

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionArr.add(permission);
                }
            }

            if (permissionArr.size() > 0) {
                permissionGranted = false;
                // Only the missing permissions are requested. For example, asking for camera and
                // storage when storage is already granted shows a prompt for camera alone.
                ActivityCompat.requestPermissions(activity, permissionArr.toArray(new String[permissionArr.size()]), requestCode);
            } else if (null != callback) {
                callback.onAllGranted();
            }
        } else {
            if (null != callback) {
                callback.onAllGranted();
            }
        }
        // True means everything was already granted and the callback has already been told. False
        // means a system prompt is pending.
        return permissionGranted;
    }


}

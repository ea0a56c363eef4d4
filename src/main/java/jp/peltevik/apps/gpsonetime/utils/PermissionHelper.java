package jp.peltevik.apps.gpsonetime.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import jp.peltevik.apps.gpsonetime.fragments.PermissionRationaleDialogFragment;

public class PermissionHelper {

    /**
     * Shows the rationale dialog when the platform asks for one; otherwise it requests at once.
     * Either way the outcome arrives later under requestId.
     */
    public static void requestPermissionOrShowRationale(AppCompatActivity activity, int requestId,
                                                        String permission, boolean isTakePhoto) {

        // Provide an additional rationale to the user if the permission was not granted
        // and the user would benefit from additional context for the use of the permission.
        // For example, if the request has been denied previously.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

            // Display a dialog with rationale.
            PermissionRationaleDialogFragment.newInstance(requestId, isTakePhoto)
                    .show(activity.getSupportFragmentManager(), "dialog");

        } else {
            // Permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        }
    }

    /**
     * Id 6 maps to fine location and 7 to external storage write; any other id returns false
     * without a request. Below M, permissions are granted at install, so the result is true. When
     * permission is not granted, a request is started and false is returned, so callers must
     * resume in the permission result callback.
     */
    public static boolean ensurePermission(AppCompatActivity activity, int requestId) {

        final String permission;
        if (requestId == 6) {
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        } else if (requestId == 7) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check the SDK version and whether the permission is already granted or not.
            int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // The rationale dialog here is always created with isTakePhoto false.
                requestPermissionOrShowRationale(activity, requestId, permission, false);
                return false;
            }
        }

        return true;
    }

    /**
     * The two arrays are parallel, and the first matching entry decides. The result is false when
     * the permission is absent, for example when the arrays are empty.
     */
    public static boolean isPermissionGranted(String permissions[], int[] grantResults, String permission) {
        boolean result = false;
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                break;
            }
        }
        return result;
    }
}

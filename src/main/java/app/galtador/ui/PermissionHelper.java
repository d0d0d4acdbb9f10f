/*
 * Decides whether writing to shared storage may go ahead. From Android 10 on it passes without a
 * check. On older versions it checks the write permission and, if it is missing, requests it
 * through the fragment.
 */
package app.galtador.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Checks runtime permissions and asks for missing ones; the answer arrives in the fragment's
 * onRequestPermissionsResult.
 */
public final class PermissionHelper {

    /** The request code of the storage permission request. */
    public static final int REQUEST_STORAGE = 2222;

    private PermissionHelper() {
    }

    /**
     * @return true if the app may write to shared storage; else the permission is requested and
     *         false is returned
     */
    public static boolean hasStoragePermission(Fragment fragment) {
        // From Android 10 on, the app's own files need no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // requireContext throws when the fragment is not attached, so call this only while it is
        // attached.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: false tells the caller to stop now and retry from
        // onRequestPermissionsResult when the request code is REQUEST_STORAGE.
        fragment.requestPermissions(new String[]{permission}, REQUEST_STORAGE);
        return false;
    }
}

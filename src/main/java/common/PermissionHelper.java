package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

/**
 * Storage permission checks. requestIfNeeded answers true when the permissions are held, so the
 * caller goes on at once; otherwise it asks, and onGranted runs once the user grants them all.
 */
public class PermissionHelper {

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for reading storage, and for writing it too when write is set.
     */
    public static boolean requestIfNeeded(ComponentActivity activity, Consumer<Boolean> onGranted, int requestCode, boolean write) {
        String[] permissions = write
                ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        launcher[0] = activity.getActivityResultRegistry().register("permission_" + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    if (!result.containsValue(false)) {
                        onGranted.accept(true);
                    }
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(permissions);
        return false;
    }
}

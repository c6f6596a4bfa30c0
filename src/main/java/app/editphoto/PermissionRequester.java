package app.editphoto;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks the user for a runtime permission and tells whether it is granted.
 */
public class PermissionRequester {
    private final ComponentActivity activity;

    public PermissionRequester(ComponentActivity activity) {
        this.activity = activity;
    }

    /**
     * Gives true at once when the permission is held; else asks for it on the main thread and
     * gives the user's answer.
     */
    public Observable<Boolean> permission(String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(true);
        }
        return Observable.<Boolean>create(emitter -> {
            List<ActivityResultLauncher<String>> launcher = new ArrayList<>();
            launcher.add(activity.getActivityResultRegistry().register("permission " + permission,
                    new ActivityResultContracts.RequestPermission(), granted -> {
                        launcher.get(0).unregister();
                        emitter.onNext(granted);
                        emitter.onComplete();
                    }));
            launcher.get(0).launch(permission);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}

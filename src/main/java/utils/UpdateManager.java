/*
 * Wraps the Play Core AppUpdateManager in a singleton built on first use from App.getInstance().
 * checkForUpdate registers installListener and then asks for update info: a download already
 * finished goes straight to the UpdateListener, otherwise an available flexible update starts the
 * flow, whose result reaches the activity under REQUEST_CODE. Later downloads are reported through
 * installListener and notifyDownloaded. completeUpdate installs the download and cleanup removes
 * installListener, while the UpdateListener can be set or cleared on its own.
 */
package utils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import ru.quavilio.countries_of_the_world.App;

/**
 * Flexible in-app updates from the Play Store. The update flow's result comes back to the
 * activity with request code 8; a finished download is reported to the listener.
 */
public class UpdateManager {

    public static final int REQUEST_CODE = 8;

    private static UpdateManager instance;

    private final AppUpdateManager appUpdateManager;
    private UpdateListener listener;
    /**
     * Kept in a field so register and unregister get the same object; a fresh lambda in cleanup()
     * would not match the registered one.
     */
    private final InstallStateUpdatedListener installListener = state -> {
        if (state.installStatus() == InstallStatus.DOWNLOADED) notifyDownloaded();
    };

    private UpdateManager() {
        appUpdateManager = AppUpdateManagerFactory.create(App.getInstance());
    }

    public static UpdateManager getInstance() {
        // The constructor reads App.getInstance(), so the first call must come after the
        // Application exists.
        if (instance == null) instance = new UpdateManager();
        return instance;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void unregisterListener() {
        listener = null;
    }

    /**
     * Starts the flexible flow when an update is available, or reports one already downloaded.
     */
    public void checkForUpdate(Activity activity) {
        // Registered before the info request, so a download that finishes while the request is
        // pending is still reported.
        appUpdateManager.registerListener(installListener);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            // Checked before availability, so an update downloaded earlier is offered again
            // without restarting the flow.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                notifyDownloaded();
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void notifyDownloaded() {
        // With no listener set the event is dropped, not queued.
        if (listener != null) listener.onUpdateDownloaded();
    }

    public void completeUpdate() {
        appUpdateManager.completeUpdate();
    }

    public void cleanup() {
        appUpdateManager.unregisterListener(installListener);
    }

    public interface UpdateListener {
        void onUpdateDownloaded();
    }
}

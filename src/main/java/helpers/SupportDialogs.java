package helpers;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import ru.quavilio.countries_of_the_world.R;

/**
 * Dialogs of the support page.
 */
public final class SupportDialogs {

    /**
     * The restore-purchases dialog, or null when the activity is finishing.
     */
    public static Dialog create(Activity activity) {
        if (activity.isFinishing()) return null;
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.restore_title)
                .setMessage(R.string.restore_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private SupportDialogs() {
    }
}

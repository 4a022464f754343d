package pt.ixnorel.textreplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import common.R;

/**
 * The host's part, for the start and the tests: the storage stand-in over a folder, the app's
 * main screen, and what a user does on it.
 */
class AppHost {

    /**
     * Storage and provider are set up before the activity is built, because setup() runs the whole
     * start, create to resume.
     */
    static MainActivity start(File storageRoot) {
        ShadowEnvironment.setExternalStorageDirectory(storageRoot.toPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps a folder button and answers the folder picker with the folder's tree URI. */
    static void pick(MainActivity activity, int button, File folder) {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivityForResult takes the intent off the queue, so each pick needs its
        // own tap.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ExternalStorageProvider.treeUri(folder)));
    }

    static void type(MainActivity activity, String extensions, String search, String replace, boolean regex) {
        ((EditText) activity.findViewById(R.id.fileExtensions)).setText(extensions);
        ((EditText) activity.findViewById(R.id.searchFor)).setText(search);
        ((EditText) activity.findViewById(R.id.replaceBy)).setText(replace);
        ((CheckBox) activity.findViewById(R.id.regExp)).setChecked(regex);
    }

    /** Taps Execute and waits for the dialog that ends it, result or errors; answers its message. */
    static String execute(MainActivity activity) throws InterruptedException {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.executeBtn).performClick();
        // Idles the main looper and sleeps between checks. It gives up after about 30 s (3000 × 10
        // ms).
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A progress dialog may show first. Only a new dialog that is not a progress dialog
            // counts, compared by identity with the one from before the tap.
            if (dialog != before && !(dialog instanceof ProgressDialog)) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(10);
        }
        throw new IllegalStateException("no dialog after Execute");
    }

    /**
     * This is the newest alert dialog, which may be one shown by an earlier action.
     */
    static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}

/*
 * Storage is rooted at the file-system root, so every absolute path given on the command line lies
 * under it and can be picked as a folder. The screen is printed once on start and, when both
 * folder properties are set, once more after the folders are picked and the fields are typed,
 * followed by the message of the dialog that ends the run.
 */
package pt.ixnorel.textreplace;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import common.R;

/**
 * The start (see README): opens the main screen on Robolectric and prints it. Given -Dfolder and
 * -DoutputFolder, with -DfileExtensions, -DsearchFor, -DreplaceBy and -DregExp, it then does what a
 * user does and prints the dialog that shows. Not a test: surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        // With "/" as the storage root, the pickers below can be answered with any folder on the
        // machine.
        MainActivity activity = AppHost.start(new File("/"));
        print(activity);
        String folder = System.getProperty("folder");
        String outputFolder = System.getProperty("outputFolder");
        // Both folders are needed to go on. Text properties that are absent become empty strings,
        // and regExp is true only when the property reads "true", with case ignored, as
        // Boolean.getBoolean checks.
        if (folder == null || outputFolder == null) return;
        // getAbsoluteFile resolves a relative path against the working directory, so it lands
        // under the "/" root set above.
        AppHost.pick(activity, R.id.openFolder, new File(folder).getAbsoluteFile());
        AppHost.pick(activity, R.id.outputOpenFolder, new File(outputFolder).getAbsoluteFile());
        AppHost.type(activity, System.getProperty("fileExtensions", ""), System.getProperty("searchFor", ""),
                System.getProperty("replaceBy", ""), Boolean.getBoolean("regExp"));
        print(activity);
        // execute blocks for about 30 seconds at most (3000 tries of 10 ms) and throws if no
        // result or error dialog shows in that time.
        System.out.println("--- dialog ---\n" + AppHost.execute(activity));
    }

    static void print(MainActivity activity) {
        System.out.println("=== " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle() + " ===");
        for (int id : new int[] { R.id.folder, R.id.outputFolder, R.id.fileExtensions, R.id.searchFor, R.id.replaceBy }) {
            EditText field = activity.findViewById(id);
            // The folder fields are disabled, so they print as read-only and change only through
            // the pickers.
            System.out.println(field.getHint() + ": " + field.getText() + (field.isEnabled() ? "" : "  (read-only)"));
        }
        CheckBox regExp = activity.findViewById(R.id.regExp);
        System.out.println("[" + (regExp.isChecked() ? "x" : " ") + "] " + regExp.getText());
        System.out.println("[" + ((Button) activity.findViewById(R.id.executeBtn)).getText() + "]");
        System.out.println(((TextView) activity.findViewById(R.id.premium)).getText());
        ViewGroup adContainer = activity.findViewById(R.id.adContainer);
        // This only tells whether the container has any child at all. The tests count AdView
        // children instead.
        System.out.println("banner in adContainer: " + (adContainer.getChildCount() > 0));
    }
}

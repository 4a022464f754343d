/*
 * Drives MainActivity through AppHost over a temporary folder that serves as external storage,
 * covering restored settings, folder checks, plain and regex replacement into a separate output
 * tree, the empty-input errors, the five-file limit of the free version, the about screen, the
 * purchase flow, the purchase signature check and ads under consent. Each test starts a fresh
 * activity over tmp's root. Files are written and read as UTF-8 bytes, so line endings are
 * compared exactly. BillingClient.purchases is static, which is why it is emptied after each test:
 * a purchase added by one test must not reach the next.
 */
package pt.ixnorel.textreplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation.ConsentStatus;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import common.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so no files carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void clearStore() {
        BillingClient.purchases.clear();
    }

    File file(String path, String text) throws IOException {
        File f = new File(tmp.getRoot(), path);
        // Creates the parents of nested paths such as "in/sub/a.txt". The result is ignored
        // because the folder may already exist from an earlier call.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Expected texts come from the app's own resources, so the assertions follow the strings the
     * activity shows.
     */
    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * This is the same preferences file MainActivity uses, so a test can seed values before start
     * and read back what Execute saved.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Only AdView children count, so no other view in the container can pass for a banner.
     */
    static int banners(MainActivity activity) {
        ViewGroup adContainer = activity.findViewById(R.id.adContainer);
        int count = 0;
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof AdView) count++;
        }
        return count;
    }

    /** Folders in/ and out/ picked, and the fields typed. */
    MainActivity ready(String extensions, String search, String replace, boolean regex) {
        MainActivity activity = AppHost.start(tmp.getRoot());
        // out/ is picked but not created here. Tests that need it create it, and one test runs
        // once before it exists to get a failure.
        AppHost.pick(activity, R.id.openFolder, new File(tmp.getRoot(), "in"));
        AppHost.pick(activity, R.id.outputOpenFolder, new File(tmp.getRoot(), "out"));
        AppHost.type(activity, extensions, search, replace, regex);
        return activity;
    }

    @Test
    public void startRestoresTheLastSettingsAndShowsTheBannerAfterConsent() {
        // commit writes synchronously, so the values are stored before start reads them into the
        // fields.
        prefs().edit().putString(MainActivity.extensionsKey, "txt,xml").putString(MainActivity.searchForKey, "old")
                .putString(MainActivity.replaceByKey, "new").commit();
        MainActivity activity = AppHost.start(tmp.getRoot());
        assertEquals(string(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("txt,xml", ((EditText) activity.findViewById(R.id.fileExtensions)).getText().toString());
        assertEquals("old", ((EditText) activity.findViewById(R.id.searchFor)).getText().toString());
        assertEquals("new", ((EditText) activity.findViewById(R.id.replaceBy)).getText().toString());
        // The folder fields stay disabled, so a folder can be set only through its picker.
        assertFalse(activity.findViewById(R.id.folder).isEnabled());
        assertFalse(activity.findViewById(R.id.outputFolder).isEnabled());
        assertEquals(1, banners(activity));
        assertTrue(activity.purchaseManager.isReady());
    }

    @Test
    public void folderChoiceRefusesTheSameFolderAndAnOutputInsideTheInput() throws IOException {
        file("in/sub/a.txt", "a");
        MainActivity activity = AppHost.start(tmp.getRoot());
        AppHost.pick(activity, R.id.openFolder, new File(tmp.getRoot(), "in"));
        // The field shows the tree URI, where the document id "primary:in" is percent-encoded and
        // ':' becomes %3A.
        assertTrue(((EditText) activity.findViewById(R.id.folder)).getText().toString().endsWith("primary%3Ain"));

        // Picking the input folder itself gives equalFolders, and picking its subfolder gives
        // outputInsideInputFolder. Both refusals leave outputFolder null and its field empty.
        AppHost.pick(activity, R.id.outputOpenFolder, new File(tmp.getRoot(), "in"));
        assertEquals(string(R.string.equalFolders), AppHost.lastMessage());
        AppHost.pick(activity, R.id.outputOpenFolder, new File(tmp.getRoot(), "in/sub"));
        assertEquals(string(R.string.outputInsideInputFolder), AppHost.lastMessage());
        assertNull(activity.outputFolder);
        assertEquals("", ((EditText) activity.findViewById(R.id.outputFolder)).getText().toString());

        // "in2" begins with the same letters as "in" yet is accepted, so the inside check does not
        // match on a bare string prefix.
        AppHost.pick(activity, R.id.outputOpenFolder, new File(tmp.getRoot(), "in2"));
        assertNotNull(activity.outputFolder);
        // The field still ends in "in" after this pick, so choosing the root as input, which holds
        // the chosen output in2, is refused.
        AppHost.pick(activity, R.id.openFolder, tmp.getRoot());
        assertTrue(((EditText) activity.findViewById(R.id.folder)).getText().toString().endsWith("primary%3Ain"));
    }

    @Test
    public void plainReplaceCopiesTheTreeAndRewritesListedFiles() throws Exception {
        // The CRLF must survive the rewrite, so the replacement leaves line endings alone.
        file("in/a.txt", "hello world\r\nbye");
        // b.XML is rewritten although the list says "xml" after a space, so list entries are
        // trimmed and extensions matched without case. c.md is off the list and d.txt has no
        // match, so both are copied unchanged.
        file("in/sub/b.XML", "<w>world</w>\n");
        file("in/sub/c.md", "world\n");
        file("in/d.txt", "nothing\n");
        MainActivity activity = ready("txt, xml", "world", "earth", false);

        // out/ does not exist yet, so this first run has to end with the failure message instead
        // of results.
        String failure = AppHost.execute(activity);
        assertTrue(failure, failure.startsWith(string(R.string.executionFailed).replace("#", "")));

        new File(tmp.getRoot(), "out").mkdirs();
        String result = AppHost.execute(activity);

        assertEquals("hello earth\r\nbye", read(new File(tmp.getRoot(), "out/a.txt")));
        assertEquals("<w>earth</w>\n", read(new File(tmp.getRoot(), "out/sub/b.XML")));
        assertEquals("world\n", read(new File(tmp.getRoot(), "out/sub/c.md")));
        assertEquals("nothing\n", read(new File(tmp.getRoot(), "out/d.txt")));
        // Worked counts: 4 files in total, 2 updated (a.txt, b.XML) and 2 not (c.md, d.txt). Files
        // whose extension is not listed still count in the total.
        assertTrue(result, result.contains(string(R.string.statTotFiles) + ": 4\n"));
        assertTrue(result, result.contains(string(R.string.statFilesUpdated) + ": 2\n"));
        assertTrue(result, result.contains(string(R.string.statFilesNotUpdated) + ": 2\n"));
        // Two updates stay under the free limit, so the limit notice must not appear.
        assertFalse(result.contains(string(R.string.maxUpdatedReachedNotPremium)));
        // The settings are saved exactly as typed, including the space in "txt, xml".
        assertEquals("txt, xml", prefs().getString(MainActivity.extensionsKey, null));
        assertEquals("world", prefs().getString(MainActivity.searchForKey, null));
        assertEquals("earth", prefs().getString(MainActivity.replaceByKey, null));
    }

    @Test
    public void regexReplaceUsesGroupsAndEscapesAndRefusesABadPattern() throws Exception {
        file("in/a.txt", "key=value\n");
        file("in/b.txt", "x=1\n");
        new File(tmp.getRoot(), "out").mkdirs();
        // In Java source "(\\w+" is the pattern (\w+, whose group is never closed. The
        // PatternSyntaxException message appears in the errors dialog, and nothing is written to
        // out/.
        MainActivity activity = ready("txt", "(\\w+", "", true);

        String errors = AppHost.execute(activity);
        assertTrue(errors, errors.startsWith(string(R.string.errors)));
        assertTrue(errors, errors.contains("Unclosed group"));
        assertEquals(0, new File(tmp.getRoot(), "out").list().length);

        // The replacement text is $2\n$1 with a literal backslash-n. Matcher.replaceAll alone
        // would turn \n into a plain "n", so the real newline in the output shows that the app
        // turns the escape into a newline first. Worked example: "key=value\n" becomes "value", a
        // newline, "key", then the file's own "\n".
        AppHost.type(activity, "txt", "(\\w+)=(\\w+)", "$2\\n$1", true);
        AppHost.execute(activity);
        assertEquals("value\nkey\n", read(new File(tmp.getRoot(), "out/a.txt")));
        assertEquals("1\nx\n", read(new File(tmp.getRoot(), "out/b.txt")));
    }

    @Test
    public void inputChecksNameEachEmptyInput() throws Exception {
        // Nothing is picked or typed, and the dialog lists all three problems at once, so the
        // checks do not stop at the first failure.
        MainActivity activity = AppHost.start(tmp.getRoot());
        String errors = AppHost.execute(activity);
        assertTrue(errors, errors.contains(string(R.string.invalidFileExtensions)));
        assertTrue(errors, errors.contains(string(R.string.invalidSearchString)));
        assertTrue(errors, errors.contains(string(R.string.invalidFolder)));
    }

    @Test
    public void freeVersionRewritesAtMostFiveFiles() throws Exception {
        // Seven matching files, f0.txt to f6.txt, which is two more than the free limit.
        for (int i = 0; i < 7; i++) file("in/f" + i + ".txt", "old\n");
        new File(tmp.getRoot(), "out").mkdirs();
        MainActivity activity = ready("txt", "old", "new", false);

        String result = AppHost.execute(activity);

        int rewritten = 0;
        // The test does not assume which five files are rewritten. It only counts them, and every
        // other file must be copied unchanged.
        for (File f : new File(tmp.getRoot(), "out").listFiles()) {
            if (read(f).equals("new\n")) rewritten++;
            else assertEquals("old\n", read(f));
        }
        assertEquals(5, rewritten);
        assertTrue(result, result.contains(string(R.string.statFilesUpdated) + ": 5\n"));
        // The limit notice comes last, after a newline, following the statistics.
        assertTrue(result, result.endsWith("\n" + string(R.string.maxUpdatedReachedNotPremium)));
    }

    @Test
    public void aboutOpensInfoActivity() {
        MainActivity activity = AppHost.start(tmp.getRoot());
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), started.getComponent().getClassName());
        // Starting InfoActivity with the intent that was fired also checks that its layout
        // inflates.
        Robolectric.buildActivity(InfoActivity.class, started).setup();
    }

    @Test
    public void removeAdsLaunchesThePurchaseFlowAndTheAppStaysFree() {
        MainActivity activity = AppHost.start(tmp.getRoot());
        shadowOf(activity).clickMenuItem(R.id.removeAds);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast names tr_pv, the product the flow was launched for. The flow reports the
        // purchase as cancelled, so the app stays free, keeps its banner and leaves Remove ads
        // enabled.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("tr_pv"));
        assertFalse(activity.premium);
        assertEquals(1, banners(activity));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.removeAds).isEnabled());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyMakesNothingPremium() throws Exception {
        // A tr_pv purchase whose signature must fail to verify against the app's key. It must set
        // neither premium nor the stored TR_anarchy flag, and the banner stays.
        BillingClient.purchases.add(new Purchase("{\"productId\":\"tr_pv\",\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl"));
        MainActivity activity = AppHost.start(tmp.getRoot());
        assertFalse(activity.premium);
        assertFalse(prefs().getBoolean("TR_anarchy", false));
        assertEquals(1, banners(activity));
    }

    @Test
    public void consentIsAskedOnceAndAdsFollowIt() throws Exception {
        MainActivity first = AppHost.start(tmp.getRoot());
        // An interstitial exists right after start. After Execute a different object is in place,
        // so a new one is loaded after the run.
        Object interstitial = first.adManager.interstitialAd;
        assertNotNull(interstitial);
        AppHost.execute(first);
        assertNotSame(interstitial, first.adManager.interstitialAd);

        AdView banner = (AdView) ((ViewGroup) first.findViewById(R.id.adContainer)).getChildAt(0);
        // A configuration change rebuilds the banner: there is still exactly one, but it is a
        // different AdView.
        first.onConfigurationChanged(new Configuration(first.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banners(first));
        assertNotSame(banner, ((ViewGroup) first.findViewById(R.id.adContainer)).getChildAt(0));

        // A second activity in the same test finds consent already OBTAINED and shows its banner,
        // so consent is not asked for again.
        MainActivity second = AppHost.start(tmp.getRoot());
        assertEquals(ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(second).getConsentStatus());
        assertEquals(1, banners(second));
    }
}

/*
 * Copies every file from a user-chosen input document tree into a separate output tree, rewriting
 * the text of files whose extension is listed by replacing a search string, either literally or as
 * a regular expression. Folder pickers deliver tree URIs to onActivityResult, which keeps
 * inputFolder and outputFolder distinct and non-nested. The execute button validates the inputs,
 * saves them to shared preferences, counts files to size a progress dialog, then walks both trees
 * breadth-first on a background thread, mirroring directories and updating counters that feed a
 * final summary. Without premium, rewriting stops after five changed files and the remaining files
 * are copied unchanged; premium status is kept in preferences and also removes ads and disables
 * the purchase menu item.
 */
package pt.ixnorel.textreplace;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import regex.RegexReplacer;

import common.FileUtils;
import common.R;

public class MainActivity extends AppCompatActivity {

    /**
     * Preference file name and keys; onCreate reads the three keys to refill the form, and the
     * execute handler writes them back after a valid run.
     */
    public static String prefsName = "TextReplace";
    public static String extensionsKey = "lastExts";
    public static String searchForKey = "searchFor";
    public static String replaceByKey = "replaceBy";

    public static final String [] storagePermissions =
            { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * Request codes let onActivityResult tell the two folder pickers apart, so the two values must
     * differ.
     */
    public static int inputRequestCode = 389;
    public static int outputRequestCode = 390;

    AdsManager adManager;
    BillingManager purchaseManager;
    /**
     * Tree URIs from ACTION_OPEN_DOCUMENT_TREE, null until chosen; onActivityResult only stores
     * one if it is neither the same as nor nested in the other folder.
     */
    public Uri inputFolder;
    public Uri outputFolder;

    String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Encodes as UTF-8 and closes the writer, which also closes outputStream, so nothing more can
     * be written to that stream afterwards.
     */
    private void writeString(String outStr, OutputStream outputStream) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
        writer.write(outStr);
        writer.close();
    }

    /**
     * Null-tolerant close used for cursors in finally blocks: checked exceptions from close are
     * swallowed so they cannot replace the traversal's own outcome, while runtime exceptions are
     * rethrown.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }

    /**
     * Set true only by enablePremium; read by the ad checker, the purchase listener, the options
     * menu and the update limit in the worker thread.
     */
    boolean premium = false;

    /**
     * Initialize ad and purchase manager
     */
    private void initComponents() {
        FrameLayout adContainer = findViewById(R.id.adContainer);

        // Keeps a reference to the activity and reads premium on each call, so a later
        // enablePremium is seen by the ads manager without rebuilding it.
        class PremiumCheckerImpl implements AdsManager.PremiumChecker {
            MainActivity activity;
            public PremiumCheckerImpl(MainActivity activity) {
                this.activity = activity;
            }

            @Override
            public boolean isPremium() {
                return this.activity.premium;
            }
        }

        adManager = new AdsManager(this, adContainer, new PremiumCheckerImpl(this),
                getApplicationContext().getResources().getString(R.string.interstitialAdUnitId),
                getApplicationContext().getResources().getString(R.string.bannerAdUnitId), true, true);

        // Runs after adManager is created because enablePremium calls adManager.removeBanner; a
        // stored premium flag skips the consent check entirely.
        this.premium = this.getPrefs().getBoolean("TR_anarchy", false);
        if (this.premium) this.enablePremium();
        else adManager.checkConsent();

        // Bridges billing to the activity: isPurchased reports the current flag and onPurchased
        // switches premium on through enablePremium.
        class PurchaseListenerImpl implements BillingManager.PurchaseListener {
            MainActivity activity;
            public PurchaseListenerImpl(MainActivity activity) {
                this.activity = activity;
            }
            @Override
            public boolean isPurchased() {
                return activity.premium;
            }

            @Override
            public void onPurchased() {
                activity.enablePremium();
            }
        }

        this.purchaseManager = new BillingManager("tr_pv", publicKey, this, new PurchaseListenerImpl(this));
        // Enable In App Purchase.
        this.purchaseManager.connect();

        // Buttons are wired last, once adManager exists, because the execute handler calls
        // adManager.showInterstitial.
        setupFolderButtons();
        setupExecuteButton();
    }

    /**
     * Modal alert with a single OK button and no callback; the worker thread reaches it only
     * through runOnUiThread.
     */
    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker can return no data intent; returning here skips both branches and
        // leaves the stored folders unchanged.
        if (data == null) return;
        // Arguments are passed as (input, output) because isOutputInsideInput is directional; on
        // rejection the previous inputFolder and its text field stay as they were.
        if (( requestCode == inputRequestCode ) && (resultCode == RESULT_OK) && (data.getData() != null)) {
            Uri tmp = data.getData();

            // If output folder already specified, the 2 folders must not be equal or nested
            if (this.outputFolder != null) {
                if (isSameFolder(tmp, this.outputFolder)) {
                    showMessage(getApplicationContext().getResources().getString(R.string.equalFolders));
                    return;
                }
                if (isOutputInsideInput(tmp, this.outputFolder)) {
                    showMessage(getApplicationContext().getResources().getString(R.string.outputInsideInputFolder));
                    return;
                }
            }
            // OK. Everything fine. Go ahead.
            this.inputFolder = tmp;
            ((EditText) findViewById(R.id.folder)).setText(this.inputFolder.toString());
        }

        // Same checks as the input branch, with the newly picked URI in the output position.
        if (( requestCode == outputRequestCode ) && (resultCode == RESULT_OK) && (data.getData() != null)) {
            Uri tmp = data.getData();
            // If input folder already specified, the 2 folders must not be equal or nested
            if (this.inputFolder != null) {
                if (isSameFolder(this.inputFolder, tmp)) {
                    showMessage(getApplicationContext().getResources().getString(R.string.equalFolders));
                    return;
                }
                if (isOutputInsideInput(this.inputFolder, tmp)) {
                    showMessage(getApplicationContext().getResources().getString(R.string.outputInsideInputFolder));
                    return;
                }
            }

            this.outputFolder = data.getData();
            ((EditText) findViewById(R.id.outputFolder)).setText(this.outputFolder.toString());
        }
    }

    /**
     * Reload banner when the configuration changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adManager is null until initComponents runs; the banner is reloaded because the
        // available width can change with the configuration.
        if (this.adManager != null) this.adManager.showBanner();
    }

    /**
     * Copy InputStream to OutputStream
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        // Moves data in 8 KB chunks until read returns 0 or -1; the exception is logged and
        // rethrown so the caller counts the copy as failed. Neither stream is closed here; callers
        // close them in finally blocks.
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Enable premium options
     */
    private void enablePremium() {
        // commit writes synchronously, so the next onCreate finds TR_anarchy set and goes straight
        // to premium mode.
        this.getPrefs().edit().putBoolean("TR_anarchy", true).commit();
        this.premium = true;
        // Clear the premium TextView
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView)findViewById(R.id.premium)).setText("");
            }
        });
        this.adManager.removeBanner();
        // Causes onPrepareOptionsMenu to run again, which disables the removeAds item now that
        // premium is true.
        this.invalidateOptionsMenu();
    }

    /**
     * Builds the document URI of the tree's root and asks FileUtils.getPath for a filesystem path;
     * any exception yields "", which callers treat as unknown and move on to the next comparison
     * method.
     */
    private String readRootFile(Uri uri) {
        String text = "";
        try {
            Uri inputUri = DocumentsContract.buildDocumentUriUsingTree(uri,
                    DocumentsContract.getTreeDocumentId(uri));
            text = FileUtils.getPath(this, inputUri);
        }
        catch (Exception e) {
            // For some reason we cannot get root dir
        }
        return text;
    }

    /**
     * Takes text after the last dot, lowercased: "Notes.TXT" gives "txt", "archive.tar.gz" gives
     * "gz". A dot at index 0 or at the end gives "", so ".bashrc" and "file." have no extension.
     */
    public static String getFileExtension(String filePath) {
        String extension = "";
        int lastDotIndex = filePath.lastIndexOf('.');
        if (lastDotIndex > 0 && lastDotIndex < filePath.length() - 1) {
            extension = filePath.substring(lastDotIndex + 1).toLowerCase();
        }
        return extension;
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(prefsName, MODE_PRIVATE);
    }

    // Tree document id of the URI, without trailing slashes
    private String getTreeId(Uri uri) {
        // Returns "" for a null URI or one without a tree document id (getTreeDocumentId throws
        // then), which sends the folder comparisons to their fallbacks.
        if (uri == null) return "";
        try {
            return stripTrailingSlashes(DocumentsContract.getTreeDocumentId(uri));
        }
        catch (Exception e) {
            // Could not read tree id from selected URI
            return "";
        }
    }

    /**
     * Turns typed escape sequences into real characters; each replace runs over the result of the
     * previous one, so a typed a\tb (backslash, t) becomes a, tab, b. Only the regex mode applies
     * it.
     */
    public static String unescapeString(String s) {
        return s.replace("\\\\", "\\")
                .replace("\\n", "\n")
                .replace("\\r", "\r")
                .replace("\\t", "\t")
                .replace("\\b", "\b")
                .replace("\\f", "\f");
    }

    /**
     * Per-run statistics shared between the UI thread, which resets them before the worker starts
     * and reads them in the summary, and the worker thread, which increments them.
     */
    int totalFiles = 0;
    int filesNotUpdated = 0;
    int filesUpdated = 0;
    int filesNotCopied = 0;
    int filesUpdateFailed = 0;
    /**
     * Counts only files whose text actually changed; once it reaches 5 without premium, every
     * further matching file takes the plain copy path.
     */
    int premiumUpdateCount = 0;

    /**
     * Directories are recognised only by the MIME type the provider reports for each child row.
     */
    private static boolean isDirectoryMime(String mime) {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(mime);
    }

    /**
     * Tries three representations in order, tree ids, filesystem paths, then raw URI strings, each
     * compared case-insensitively as a prefix with a separator appended. Example: "primary:Docs"
     * vs "primary:Docs/Out" matches the prefix "primary:Docs/", while "primary:Docs2" does not.
     * Equal folders return false here; callers check isSameFolder first.
     */
    private boolean isOutputInsideInput(Uri input, Uri output) {
        if (input == null || output == null) return false;

        if (isSameFolder(input, output)) return false;

        String inTree = getTreeId(input);
        String outTree = getTreeId(output);

        if (!inTree.equals("") && !outTree.equals("")) {
            // A tree id ending in ':' is a volume root, so it is used as the prefix unchanged:
            // "primary:" contains every "primary:X".
            String i = inTree.endsWith(":") ? inTree : inTree + "/";
            return outTree.toLowerCase(Locale.ROOT).startsWith(i.toLowerCase(Locale.ROOT));
        }

        // Reached only when a tree id is missing for either URI; needs both paths to be
        // resolvable.
        String inRoot = stripTrailingSlashes(readRootFile(input));
        String outRoot = stripTrailingSlashes(readRootFile(output));

        if (!inRoot.equals("") && !outRoot.equals("")) {
            String i = inRoot + "/";
            return outRoot.toLowerCase(Locale.ROOT).startsWith(i.toLowerCase(Locale.ROOT));
        }

        // Last resort when neither tree ids nor paths are available for both URIs.
        String inUri = stripTrailingSlashes(input.toString());
        String outUri = stripTrailingSlashes(output.toString());

        String i = inUri + "/";
        return outUri.toLowerCase(Locale.ROOT).startsWith(i.toLowerCase(Locale.ROOT));
    }

    /**
     * Uses the same three-tier fallback as isOutputInsideInput, but with case-insensitive
     * equality; null for either argument gives false.
     */
    private boolean isSameFolder(Uri a, Uri b) {
        if (a == null || b == null) return false;

        String aId = getTreeId(a);
        String bId = getTreeId(b);

        if (!aId.equals("") && !bId.equals("")) {
            return aId.equalsIgnoreCase(bId);
        }

        String aRoot = stripTrailingSlashes(readRootFile(a));
        String bRoot = stripTrailingSlashes(readRootFile(b));

        if (!aRoot.equals("") && !bRoot.equals("")) {
            return aRoot.equalsIgnoreCase(bRoot);
        }

        String aUri = stripTrailingSlashes(a.toString());
        String bUri = stripTrailingSlashes(b.toString());
        return aUri.equalsIgnoreCase(bUri);
    }

    /**
     * Null becomes "", whitespace is trimmed, and all trailing slashes go: "/storage/x//" becomes
     * "/storage/x", and "/" becomes "".
     */
    private String stripTrailingSlashes(String p) {
        if (p == null) return "";
        String v = p.trim();
        while (v.endsWith("/")) {
            v = v.substring(0, v.length() - 1);
        }
        return v;
    }

    /**
     * Reads the whole stream as text in 8 KB chunks with InputStreamReader's default charset and
     * closes fin; a null stream yields "".
     */
    private String readStream(InputStream fin) throws IOException {
        String text = "";

        if (fin != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
            StringBuilder builder = new StringBuilder();

            char[] buffer = new char[8192];
            int charsRead;
            while ((charsRead = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, charsRead);
            }

            fin.close();
            text = builder.toString();
        }

        return text;
    }

    /**
     * handler is created in onCreate on the main thread, so the worker posts progress updates
     * through it to touch the dialog on that thread.
     */
    ProgressDialog progressDialog;
    Handler handler;

    /**
     * Setup folder buttons
     */
    private void setupFolderButtons() {
        // Open input directory
        ImageButton openFolder = findViewById(R.id.openFolder);

        // Wraps ACTION_OPEN_DOCUMENT_TREE in a chooser; the picked tree arrives in
        // onActivityResult tagged with inputRequestCode.
        openFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent chooseDirectoryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                chooseDirectoryIntent.addCategory(Intent.CATEGORY_DEFAULT);

                startActivityForResult(Intent.createChooser(chooseDirectoryIntent, "Select folder"), inputRequestCode);
            }
        });

        // Open output directory
        ImageButton outputOpenFolder = findViewById(R.id.outputOpenFolder);

        // Same as the input picker, but tagged with outputRequestCode.
        outputOpenFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent chooseDirectoryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                chooseDirectoryIntent.addCategory(Intent.CATEGORY_DEFAULT);

                startActivityForResult(Intent.createChooser(chooseDirectoryIntent, "Select folder"), outputRequestCode);
            }
        });
    }

    /**
     * Setup execute button
     */
    private void setupExecuteButton() {
        Button executeBtn = findViewById(R.id.executeBtn);
        executeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Try to show interstitial ad
                adManager.showInterstitial();
                // Read parameters
                String ss = ((EditText)findViewById(R.id.searchFor)).getText().toString();
                // The interstitial request above runs before validation, so it happens on every
                // tap, even when errors stop the run.
                String rb = ((EditText)findViewById(R.id.replaceBy)).getText().toString();
                String fe = ((EditText)findViewById(R.id.fileExtensions)).getText().toString();
                boolean regex = ((CheckBox)findViewById(R.id.regExp)).isChecked();

                // Messages accumulate so one dialog lists every problem; an empty string means all
                // checks passed.
                String errors = "";
                // Check extensions
                if (fe.equals("")) errors = getApplicationContext().getResources().getString(R.string.invalidFileExtensions) + "\n";

                // Check ss
                if (ss.equals("")) errors += getApplicationContext().getResources().getString(R.string.invalidSearchString) + "\n";

                // Check that input and output folders are set
                    if ((inputFolder == null) || (outputFolder == null)) {
                        // The nesting check runs only when the folders differ, so at most one
                        // folder message is added.
                        errors += getApplicationContext().getResources().getString(R.string.invalidFolder) + "\n";
                    } else {
                        // Check that the two folders are distinct and not nested
                        if ((isSameFolder(inputFolder, outputFolder))) {
                            errors += getApplicationContext().getResources().getString(R.string.equalFolders) + "\n";
                        }
                        else if (isOutputInsideInput(inputFolder, outputFolder)) {
                            errors += getApplicationContext().getResources().getString(R.string.outputInsideInputFolder) + "\n";
                        }
                    }

                // If regex, check regular expression string
                if (regex) {
                    try {
                        // Compiled only to validate; a failure's message replaces '#' in the error
                        // text.
                        new RegexReplacer(ss);
                    } catch (Exception e) {
                        errors += getApplicationContext().getResources().getString(R.string.invalidRegExp).replace("#", e.getMessage()) + "\n";
                    }
                }

                // If errors...
                if (!errors.equals("")) {
                    // Show them
                    showMessage(getApplicationContext().getResources().getString(R.string.errors) + "\n" + errors);
                }
                else {
                    // Write config back
                    getPrefs().edit().putString(extensionsKey, fe).commit();
                    // Form values are saved only after validation succeeds, so onCreate never
                    // restores a rejected entry.
                    getPrefs().edit().putString(searchForKey, ss).commit();
                    getPrefs().edit().putString(replaceByKey, rb).commit();

                    String [] extensions;
                    // Create array of extensions
                    if (fe.contains(",")) {
                        // Whitespace is removed before splitting: " txt , md " becomes ["txt",
                        // "md"]. Entries are compared with getFileExtension's result, which has no
                        // dot, so they are expected without one.
                        fe = fe.replaceAll("\\s","");
                        extensions = fe.split(",");
                    } else {
                        extensions = new String[1];
                        extensions[0] = fe.replaceAll("\\s","");
                    }

                    // Reset counters
                    totalFiles = countFiles(inputFolder);
                    // totalFiles has just been computed by a full traversal on the calling thread,
                    // before the dialog exists, so its maximum is known up front.
                    filesNotUpdated = 0;
                    filesUpdated = 0;
                    filesNotCopied = 0;
                    filesUpdateFailed = 0;
                    premiumUpdateCount = 0;

                    // Create progress dialog
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
                    progressDialog.setMessage(getApplicationContext().getResources().getString(R.string.progressTitle));
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    // Not cancelable: only the worker thread dismisses it, on success or on
                    // failure.
                    progressDialog.setCancelable(false);
                    progressDialog.setMax(totalFiles);
                    // Show it
                    progressDialog.show();

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                ContentResolver resolver = getContentResolver();

                                // Input folder
                                Uri inputDocTreeUri = DocumentsContract.buildChildDocumentsUriUsingTree(inputFolder,
                                        DocumentsContract.getTreeDocumentId(inputFolder));
                                // Parallel queues: inputQueue holds child-listing URIs and
                                // outputQueue the matching output directories; adding and removing
                                // at the same ends keeps each pair aligned, giving a breadth-first
                                // walk.
                                List<Uri> inputQueue = new LinkedList<Uri>();
                                inputQueue.add(inputDocTreeUri);

                                // Output folder
                                DocumentFile outputFolderTree = DocumentFile.fromTreeUri(getApplicationContext(), outputFolder);
                                List<DocumentFile> outputQueue = new LinkedList<DocumentFile>();
                                outputQueue.add(outputFolderTree);

                                while (!inputQueue.isEmpty()) {
                                    Uri docUri = inputQueue.remove(0);
                                    DocumentFile outputNode = outputQueue.remove(0);

                                    // Lists only the direct children of the current directory;
                                    // subdirectories are queued and listed later.
                                    Cursor c = resolver.query(docUri, new String[]{
                                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                                            DocumentsContract.Document.COLUMN_MIME_TYPE
                                    }, null, null, null);

                                    try {
                                        while (c.moveToNext()) {
                                            String id = c.getString(0);
                                            String name = c.getString(1);
                                            String mime = c.getString(2);

                                            // A directory gets a same-named directory in the
                                            // output, paired in the queues with its child listing.
                                            if (isDirectoryMime(mime)) {
                                                Uri childDocs = DocumentsContract.buildChildDocumentsUriUsingTree(inputFolder, id);
                                                inputQueue.add(childDocs);
                                                outputQueue.add(outputNode.createDirectory(name));
                                            } else {
                                                // A file is allowed only when its lowercased
                                                // extension equals one of the entries, compared
                                                // case-insensitively.
                                                boolean allowed = false;
                                                String e = getFileExtension(name);
                                                if (e != null) {
                                                    for (String item : extensions) {
                                                        if (item.toLowerCase().equals(e.toLowerCase())) {
                                                            allowed = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                // Try to update, if allowed
                                                if ((allowed) &&
                                                        // Only if max # updates not reach or premium
                                                        (premium || premiumUpdateCount < 5)) {
                                                    // The output file gets the input's name and MIME
                                                    // type in the mirrored directory.
                                                    Uri inFile = DocumentsContract.buildDocumentUriUsingTree(docUri, id);
                                                    DocumentFile outFile = outputNode.createFile(getContentResolver().getType(inFile), name);
                                                    InputStream in = getContentResolver().openInputStream(inFile);
                                                    OutputStream out = getContentResolver().openOutputStream(outFile.getUri());

                                                    try {
                                                        String inTxt = readStream(in);
                                                        String outTxt = inTxt;

                                                        // Regex mode unescapes both pattern and replacement
                                                        // so typed \n or \t work; literal mode replaces
                                                        // every occurrence of the raw search string.
                                                        if (regex) {
                                                            String per = unescapeString(ss);
                                                            String to = unescapeString(rb);
                                                            outTxt = new RegexReplacer(per).replacer(to).replace(inTxt);
                                                        }
                                                        else {
                                                            outTxt = inTxt.replace(ss, rb);
                                                        }

                                                        // The text is written either way so the output tree
                                                        // is complete; only a real change counts toward the
                                                        // update limit.
                                                        if (!inTxt.equals(outTxt)) {
                                                            writeString(outTxt, out);
                                                            filesUpdated++;
                                                            // Count updates only when chars are modified
                                                            premiumUpdateCount++;
                                                        } else {
                                                            writeString(outTxt, out);
                                                            filesNotUpdated++;
                                                        }
                                                    }
                                                    catch (Exception e1) {
                                                        // A failure while reading, replacing or writing is
                                                        // counted and the walk continues with the next
                                                        // child.
                                                        filesUpdateFailed++;
                                                    }
                                                    finally {
                                                        in.close();
                                                        out.close();
                                                    }
                                                }
                                                else {
                                                    // Files with other extensions, or matching files
                                                    // past the limit, count as not updated and are
                                                    // copied byte for byte; an IOException here counts
                                                    // as not copied.
                                                    filesNotUpdated++;
                                                    try {
                                                        Uri inFile = DocumentsContract.buildDocumentUriUsingTree(docUri, id);
                                                        DocumentFile outFile = outputNode.createFile(getContentResolver().getType(inFile), name);
                                                        InputStream in = getContentResolver().openInputStream(inFile);
                                                        OutputStream out = getContentResolver().openOutputStream(outFile.getUri());

                                                        try {
                                                            copyStream(in, out);
                                                        } finally {
                                                            in.close();
                                                            out.close();
                                                        }
                                                    }
                                                    catch (IOException e1) {
                                                        filesNotCopied++;
                                                    }
                                                }
                                            }

                                            // Increment progress
                                            handler.post(new Runnable() {
                                                // Runs on the main thread through handler, once per
                                                // child row processed.
                                                public void run() {
                                                    progressDialog.incrementProgressBy(1);
                                                }
                                            });
                                        }
                                    } finally {
                                        // Closed even if processing a row throws, before the
                                        // exception reaches the outer catch.
                                        closeQuietly(c);
                                    }
                                }

                                progressDialog.dismiss();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without premium, reaching 5 changed files appends the
                                        // limit notice; with premium or fewer changes msg stays
                                        // "".
                                        String msg = premium || premiumUpdateCount < 5 ? "" : "\n" +
                                                getApplicationContext().getResources().getString(R.string.maxUpdatedReachedNotPremium);
                                        showMessage(getApplicationContext().getResources().getString(R.string.statTitle) + "\n" +
                                                getApplicationContext().getResources().getString(R.string.finalDir) + " " + outputFolder.getPath() + "\n" +
                                                getApplicationContext().getResources().getString(R.string.statTotFiles) + ": " + totalFiles + "\n" +
                                                getApplicationContext().getResources().getString(R.string.statFilesUpdated) + ": " + filesUpdated + "\n" +
                                                getApplicationContext().getResources().getString(R.string.statFilesNotUpdated) + ": " + filesNotUpdated + "\n" +
                                                getApplicationContext().getResources().getString(R.string.statFilesNotUpdatedError) + ": " + filesUpdateFailed + "\n" +
                                                getApplicationContext().getResources().getString(R.string.statFilesNotCopiedError) + ": " + filesNotCopied + msg);
                                    }
                                });
                            }
                            catch (final Exception e) {
                                // Any exception outside the per-file handlers aborts the remaining
                                // walk; String.valueOf turns a null message into "null" before it
                                // replaces '#'.
                                e.printStackTrace();
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showMessage(getApplicationContext().getResources().getString(R.string.executionFailed).replace("#", String.valueOf(e.getMessage())));
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Main activity create method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: layout first so views exist, then toolbar, restored form values, the
        // main-thread handler, and initComponents last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Configurar action bar
        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Masking uiMode leaves only the night bits, so the switch sees the night state alone.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                myToolbar.setBackgroundColor(Color.parseColor("#222222"));
                break;

            default:
                // Night mode is not active, we're using the light theme
                myToolbar.setBackgroundColor(Color.parseColor("#FF6200EE"));
                break;
        }
        myToolbar.setTitleTextColor(currentNightMode == Configuration.UI_MODE_NIGHT_YES ? Color.WHITE : Color.BLACK);
        setSupportActionBar(myToolbar);

        // Get latest extension used
        String ext = this.getPrefs().getString(extensionsKey, null);
        String ss = this.getPrefs().getString(searchForKey, null);
        String rb = this.getPrefs().getString(replaceByKey, null);

        // A null preference means no earlier valid run, so the field keeps its layout default.
        if (ext != null) ((EditText)findViewById(R.id.fileExtensions)).setText(ext);
        if (ss != null) ((EditText)findViewById(R.id.searchFor)).setText(ss);
        if (rb != null) ((EditText)findViewById(R.id.replaceBy)).setText(rb);

        ((EditText)findViewById(R.id.folder)).setEnabled(false);
        ((EditText)findViewById(R.id.outputFolder)).setEnabled(false);

        this.handler = new Handler();

        // Must follow setContentView because it looks up adContainer and the buttons.
        initComponents();
    }

    // Specify the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the about and removeAds items handled in
        // onOptionsItemSelected.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Release purchase and ad managers if initialized
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both managers are null if onCreate did not reach initComponents, hence the checks.
        if (this.purchaseManager != null) {
            this.purchaseManager.disconnect();
        }

        if (this.adManager != null) {
            this.adManager.destroyBanner();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.about) {
            // Request code 0 matches neither folder code, so onActivityResult ignores whatever
            // InfoActivity returns.
            Intent i = new Intent(this, InfoActivity.class);
            startActivityForResult(i, 0);
            return true;
        }
        else if (item.getItemId() == R.id.removeAds) {
            // When billing is not ready this tap only starts a connection; buying needs another
            // tap once it is ready.
            if (this.purchaseManager.isReady()) {
                this.purchaseManager.buy();
            } else {
                this.purchaseManager.startConnection();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called after invalidateOptionsMenu in enablePremium, so the purchase item goes grey as
        // soon as premium is granted.
        if (this.premium) {
            menu.findItem(R.id.removeAds).setEnabled(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases are refreshed on each resume; the null check covers a resume without a created
        // purchase manager.
        if (this.purchaseManager != null) this.purchaseManager.refreshPurchases();
    }

    /**
     * Same breadth-first walk as the worker, counting only non-directory rows; it runs on the
     * caller's thread, the UI thread when called from the execute handler. Example: a root holding
     * a.txt and sub/ with b.md and c.png returns 3; an empty tree returns 0.
     */
    public int countFiles(Uri inputFolder) {
        ContentResolver resolver = getContentResolver();

        Uri rootDocTree = DocumentsContract.buildChildDocumentsUriUsingTree(
                inputFolder, DocumentsContract.getTreeDocumentId(inputFolder)
        );

        List<Uri> queue = new LinkedList<Uri>();
        queue.add(rootDocTree);
        int files = 0;

        while (!queue.isEmpty()) {
            Uri docUri = queue.remove(0);
            Cursor c = resolver.query(docUri, new String[]{
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE
            }, null, null, null);

            try {
                while (c.moveToNext()) {
                    String id = c.getString(0);
                    String name = c.getString(1);
                    String mime = c.getString(2);

                    if (isDirectoryMime(mime)) {
                        Uri childDocs = DocumentsContract.buildChildDocumentsUriUsingTree(inputFolder, id);
                        queue.add(childDocs);
                    }
                    else {
                        // It is not a directory. It is a file. So, process...
                        files++;
                    }
                }
            } finally {
                // Cursor closed even if a row throws, so an aborted count does not leave it open.
                closeQuietly(c);
            }
        }
        return files;
    }
}

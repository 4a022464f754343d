/*
 * Stand-in for Android's external storage documents provider, which Robolectric lacks: serves the
 * folder Environment.getExternalStorageDirectory() of this machine's disk as documents with ids
 * "primary:path/below/it", for the folder picker's tree URIs. Registered by the start and the
 * tests (authority com.android.externalstorage.documents), never by the manifest.
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** The tree URI the folder picker answers for folder, which lies below the root. */
    public static Uri treeUri(File folder) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, documentId(folder));
    }

    static String documentId(File file) {
        return "primary:" + Environment.getExternalStorageDirectory().toPath().relativize(file.toPath());
    }

    static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    static boolean isChildren(Uri uri) {
        return "children".equals(uri.getLastPathSegment());
    }

    static String mimeType(File file) {
        if (file.isDirectory()) return Document.MIME_TYPE_DIR;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers a document, or on a .../children URI its children, with the columns asked for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(DocumentsContract.getDocumentId(uri));
        File[] files = isChildren(uri) ? file.listFiles() : new File[] { file };
        MatrixCursor cursor = new MatrixCursor(projection);
        for (File f : files == null ? new File[0] : files) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId(f));
            row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
            row.add(Document.COLUMN_MIME_TYPE, mimeType(f));
        }
        return cursor;
    }

    /** A document's type; null for a .../children URI, as Android's DocumentsProvider answers. */
    @Override
    public String getType(Uri uri) {
        return isChildren(uri) ? null : mimeType(file(DocumentsContract.getDocumentId(uri)));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    /** DocumentsContract.createDocument: a folder for the directory type, else a file. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) return null;
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        File file = new File(file(DocumentsContract.getDocumentId(parent)), extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            if (Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))) {
                // A name that already exists is reused here; Android's provider picks a new unique
                // name instead.
                file.mkdir();
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId(file)));
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's DocumentsProvider throws UnsupportedOperationException for insert, delete and
        // update; this stub answers null or 0.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

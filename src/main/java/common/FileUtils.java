package common;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;

public class FileUtils {

    /**
     * File-system path of a document of the external storage provider (document id
     * "primary:rel/path"), or null when the URI can't be mapped to one.
     */
    public static String getPath(Context context, Uri uri) {
        if (!"com.android.externalstorage.documents".equals(uri.getAuthority())) return null;
        // Limit 2 keeps later colons in the path, e.g. "primary:a:b" gives "primary" and "a:b".
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        if (split.length < 2 || !"primary".equalsIgnoreCase(split[0])) return null;
        return new File(Environment.getExternalStorageDirectory(), split[1]).getPath();
    }
}

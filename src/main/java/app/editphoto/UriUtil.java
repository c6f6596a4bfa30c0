package app.editphoto;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the file behind a uri that a file picker hands back.
 */
public class UriUtil {

    /**
     * The file for a uri's path: a storage document's "primary:dir/name" under external storage,
     * or the path itself when it is a file; "" when neither.
     */
    public static String getRealPath(String uriPath) {
        int primary = uriPath.indexOf("primary:");
        if (primary >= 0) {
            return new File(Environment.getExternalStorageDirectory(), uriPath.substring(primary + 8)).getPath();
        }
        return new File(uriPath).isFile() ? uriPath : "";
    }

    /**
     * The file that the media store records for a content or media-document uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                    Long.parseLong(id.substring(id.indexOf(':') + 1)));
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

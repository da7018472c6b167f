/*
 * Turns a file: or content: Uri into a filesystem path; any other scheme gives null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtils {

    /** The file path behind a file: or content: Uri, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // A null cursor, a missing DATA column (index -1) or an empty result all give null.
            if (cursor == null) {
                return null;
            }
            try {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0 && cursor.moveToFirst()) {
                    return cursor.getString(column);
                }
            } finally {
                // The cursor is closed in finally, so it is closed on the early return as well.
                cursor.close();
            }
        }
        return null;
    }
}

package unnamed;

import android.os.Environment;

import java.io.File;

public class MediaStorageUtils {

    /** The state of the storage holding the path, e.g. Environment.MEDIA_MOUNTED ("mounted"). */
    public static String getStorageState(File path) {
        return Environment.getExternalStorageState(path);
    }
}

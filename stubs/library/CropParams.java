// Stand-in for the photo crop library imported as `library.*` (PhotoCropper-style API): the
// crop settings. Written from the app's callers.
package library;

import android.net.Uri;

import java.io.File;

public class CropParams {
    /** Cache file the camera photo and the cropped image are written to. */
    public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

    /**
     * The crop file. By default a file in the app's cache dir (java.io.tmpdir is the cache dir
     * in an Android app process).
     */
    public Uri uri;

    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams() {
        uri = Uri.fromFile(new File(System.getProperty("java.io.tmpdir"), CROP_CACHE_FILE_NAME));
    }
}

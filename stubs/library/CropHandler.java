// Stand-in for the photo crop library imported as `library.*` (PhotoCropper-style API): the
// callback a screen implements to receive the cropped photo. Written from the app's callers.
package library;

import android.app.Activity;
import android.net.Uri;

public interface CropHandler {

    /** The cropped image is ready at uri. */
    void onPhotoCropped(Uri uri);

    /** The user backed out of the camera, the gallery or the crop screen. */
    void onCropCancel();

    void onCropFailed(String message);

    /** Where and how to crop; its uri is the file the result is written to. */
    CropParams getCropParams();

    /** The activity that starts the camera / crop screens and receives their results. */
    Activity getContext();
}

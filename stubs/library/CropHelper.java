// Stand-in for the photo crop library imported as `library.*` (PhotoCropper-style API): builds
// the standard Android camera / gallery / crop intents and turns their activity results into
// CropHandler callbacks. Written from the app's callers.
//
// Flow: camera (REQUEST_CAMERA, photo written to params.uri) -> crop screen
// "com.android.camera.action.CROP" on params.uri (REQUEST_CROP) -> onPhotoCropped(params.uri);
// gallery with crop extras (REQUEST_CROP) -> onPhotoCropped(params.uri). When the device has no
// crop screen, or the gallery app ignores the crop extras, the uncropped photo is delivered. A
// camera started without an output Uri (Android 7+ refuses file Uris to other apps) returns a
// small photo in its result, which is saved to params.uri first.
package library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropHelper {
    public static final int REQUEST_CROP = 127;
    public static final int REQUEST_CAMERA = 128;

    /**
     * Camera capture writing the full-size photo to uri; with a null uri the camera returns a
     * small photo in its result instead (extra "data"), which handleResult saves to the crop file.
     */
    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        return intent;
    }

    /** Pick an image from the gallery and crop it into params.uri. */
    public static Intent buildCropFromGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        putCropExtras(intent, params);
        return intent;
    }

    /** Crop the image at params.uri (the camera photo) in place. */
    public static Intent buildCropFromUriIntent(CropParams params) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(params.uri, "image/*");
        putCropExtras(intent, params);
        return intent;
    }

    private static void putCropExtras(Intent intent, CropParams params) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", params.aspectX);
        intent.putExtra("aspectY", params.aspectY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * Hands one activity result to the library. Results of other request codes are ignored, so a
     * screen may pass every result here.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("Crop failed, result code " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onCropFailed("No CropParams");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            Object thumbnail = data == null ? null : data.getParcelableExtra("data");
            if (!hasContent(params.uri) && thumbnail instanceof Bitmap) {
                saveJpeg((Bitmap) thumbnail, params.uri);
            }
            if (!hasContent(params.uri)) {
                handler.onCropFailed("The camera returned no photo");
                return;
            }
            Activity activity = handler.getContext();
            Intent cropIntent = buildCropFromUriIntent(params);
            if (activity != null && cropIntent.resolveActivity(activity.getPackageManager()) != null) {
                try {
                    activity.startActivityForResult(cropIntent, REQUEST_CROP);
                    return;
                } catch (RuntimeException e) {
                    // the crop screen could not be started (not found, refused, or a file Uri
                    // blocked by the system): use the photo as taken
                }
            }
            handler.onPhotoCropped(params.uri);
            return;
        }
        deliver(handler, params.uri, data == null ? null : data.getData());
    }

    /**
     * The crop file when something was written to it, else the image the picker returned.
     */
    private static void deliver(CropHandler handler, Uri cropUri, Uri pickedUri) {
        if (hasContent(cropUri)) {
            handler.onPhotoCropped(cropUri);
        } else if (pickedUri != null) {
            handler.onPhotoCropped(pickedUri);
        } else {
            handler.onCropFailed("No image was returned");
        }
    }

    private static void saveJpeg(Bitmap bitmap, Uri uri) {
        try {
            FileOutputStream out = new FileOutputStream(uri.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean hasContent(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) && new File(uri.getPath()).length() > 0;
    }

    /**
     * Deletes the crop file; true when it was deleted.
     */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }
}

package com.selterex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import library.CropHandler;
import library.CropHelper;
import library.CropParams;

public class PhotoUtil {

    /**
     * Asks "拍照" (camera) or "从相册选择" (gallery) and starts the crop library's intent for result
     * on the handler's activity. The result must come back through
     * CropHelper.handleResult(handler, requestCode, resultCode, data) in onActivityResult.
     */
    public static <T extends Activity & CropHandler> void showPicturePicker(final T activity, final CropParams params) {
        new AlertDialog.Builder(activity)
                .setTitle("设置头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // an old crop file would otherwise be taken for the new result
                        CropHelper.clearCachedCropFile(params.uri);
                        if (which == 0) {
                            try {
                                activity.startActivityForResult(CropHelper.buildCaptureIntent(params.uri),
                                        CropHelper.REQUEST_CAMERA);
                            } catch (RuntimeException e) {
                                // Android 7+ refuses to hand a file Uri to the camera app: the
                                // camera then returns a small photo in its result instead
                                start(activity, CropHelper.buildCaptureIntent(null), CropHelper.REQUEST_CAMERA);
                            }
                        } else {
                            start(activity, CropHelper.buildCropFromGalleryIntent(params), CropHelper.REQUEST_CROP);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static <T extends Activity & CropHandler> void start(T activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // no camera / gallery app, or the system refused the request
            activity.onCropFailed(e.getMessage());
        }
    }
}

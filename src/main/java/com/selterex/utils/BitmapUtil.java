package com.selterex.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * Base64 text of bitmap compressed as JPEG, for uploads. Callers always pass ("", bitmap, "");
     * the path and format arguments are not used.
     */
    public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Scales bgimage to exactly newWidth x newHeight pixels (the ratio is not kept).
     */
    public static Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bgimage, newWidth, newHeight, true);
    }
}

package com.selterex.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes content (UTF-8) to the app's private file fileName, replacing what was there.
     * Failures are only printed.
     */
    public static void writeFileData(Context context, String fileName, String content) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

package com.selterex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Package and device information.
 */
public class SystemUtil {
    private static SystemUtil instance;
    private Context context;

    private SystemUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SystemUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SystemUtil(context);
        }
        return instance;
    }

    /**
     * This app's own PackageInfo (versionName, versionCode).
     */
    public PackageInfo getSysPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Never happens for the app's own package.
            throw new RuntimeException(e);
        }
    }

    /**
     * Device model, e.g. "Pixel 7".
     */
    public String getMobileModle() {
        return Build.MODEL;
    }

    /**
     * Operating system and version, e.g. "Android 14".
     */
    public String getMobileOperatingSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * A value of the application's meta-data in the manifest, or "" when it is absent.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}

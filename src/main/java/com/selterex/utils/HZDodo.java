package com.selterex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display, read once when built.
 */
public class HZDodo {
    private int fWidth;

    /**
     * The flag is part of the callers' signature; the width does not depend on it.
     */
    public HZDodo(Activity activity, boolean flag) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        fWidth = dm.widthPixels;
    }

    /**
     * Screen width in pixels.
     */
    public int getfWidth() {
        return fWidth;
    }
}

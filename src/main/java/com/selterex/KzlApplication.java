/*
 * Sets up process-wide state when the app starts: onCreate stores the application context in a
 * static field and configures the shared image loader once. Every image the loader fetches over
 * the network goes through RedirectImageDownloader, which passes the URI through
 * NetConnection.redirect before the normal download runs. The IM kit reference is a static slot
 * that other code fills and then reads through getIMKitInstance.
 */
package com.selterex;

import android.app.Application;
import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selterex.http.NetConnection;

import java.io.IOException;
import java.io.InputStream;

public class KzlApplication extends Application {

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not pin any screen; it is null until onCreate runs.
     */
    public static Context _context;

    /** Set by IMLoginPresenter once the IM account is known; null before that. */
    public static YWIMKit mIMKit;

    public static YWIMKit getIMKitInstance() {
        return mIMKit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
        initImageLoader(this);
    }

    private static void initImageLoader(Context context) {
        // The early return keeps a second call from rebuilding the configuration for the
        // process-wide loader singleton.
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new RedirectImageDownloader(context))
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Fetches network images through the same redirect as NetConnection (system property selterex.server).
     */
    static class RedirectImageDownloader extends BaseImageDownloader {

        RedirectImageDownloader(Context context) {
            super(context);
        }

        @Override
        protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
            // Only the network path is overridden, so URIs the base downloader serves from other
            // schemes are not redirected.
            return super.getStreamFromNetwork(NetConnection.redirect(imageUri), extra);
        }
    }
}

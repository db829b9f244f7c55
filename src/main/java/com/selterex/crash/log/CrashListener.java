/*
 * Two callbacks: one receives a File, the other a Thread and Throwable.
 */
package com.selterex.crash.log;

import java.io.File;

public interface CrashListener {

    public void sendFile(File mFile);
    public void closeApp(Thread thread, Throwable ex);
}

/*
 * Rebuilds the log4j root logger in one call: it removes the existing appenders, sets the level
 * and adds a single appending file appender. configDefault only supplies a DEBUG level and a file
 * in the system temp directory.
 */
package com.selterex.logger;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Configures log4j 1.2: the root logger writes at the given level to the given file.
 */
public class Log4jConfigurator {

    /**
     * Gives lines like "2000-01-01 12:00:00 INFO  [NetConnection] text", with the level padded to
     * five characters.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%c{1}] %m%n";

    /**
     * DEBUG to selterex.log in java.io.tmpdir.
     */
    static void configDefault() {
        config(Level.DEBUG, new File(System.getProperty("java.io.tmpdir"), "selterex.log").getPath());
    }

    static void config(Level level, String logFile) {
        Logger root = Logger.getRootLogger();
        // Clearing first means repeated calls do not write each line several times.
        root.removeAllAppenders();
        root.setLevel(level);
        try {
            File parent = new File(logFile).getParentFile();
            // A bare file name has no parent, so no folder is created.
            if (parent != null) {
                parent.mkdirs();
            }
            // true opens the file for appending, so earlier runs' lines are kept.
            root.addAppender(new FileAppender(new PatternLayout(PATTERN), logFile, true));
        } catch (IOException e) {
            // On failure the level is already set but the root logger has no appender left.
            e.printStackTrace();
        }
    }
}

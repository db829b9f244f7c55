/*
 * Checks that LogUtils sets up log4j so that messages at or above a chosen level go to a chosen
 * file, and that the default setup redirects output to another file. The first half configures
 * WARN on a temporary path and logs once below and once at that level. The second half
 * re-initialises with the defaults and checks that the new output lands only in the default file.
 */
package com.selterex.records;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selterex.logger.LogUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** LogUtils: log4j writes at the configured level to the configured file. */
@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void loggersWriteAtTheConfiguredLevelToTheConfiguredFile() throws Exception {
        // The logs subdirectory does not exist yet inside the new temp directory, so the later
        // read only succeeds if the configured appender creates it.
        File file = new File(Files.createTempDirectory("selterex-log").toFile(), "logs/app.log");
        LogUtils.initConfig(Level.WARN, file.getPath());
        Logger log = LogUtils.getLogger(LogUtilsTest.class);
        log.info("订单已创建");
        log.warn("库存不足");
        String text = read(file);
        assertTrue(text, text.contains("WARN") && text.contains("[LogUtilsTest] 库存不足"));
        // The INFO line is below the configured WARN level, so it must not reach the file.
        assertFalse(text.contains("订单已创建"));

        File defaultFile = new File(System.getProperty("java.io.tmpdir"), "selterex.log");
        LogUtils.initConfigDefault();
        LogUtils.getLogger(LogUtilsTest.class).debug("默认配置 " + file.getName());
        // After initConfigDefault, DEBUG lines are written to selterex.log under java.io.tmpdir,
        // prefixed by the level and the logger class's simple name in brackets.
        assertTrue(read(defaultFile).contains("DEBUG [LogUtilsTest] 默认配置 app.log"));
        assertFalse(read(file).contains("默认配置"));
    }
}

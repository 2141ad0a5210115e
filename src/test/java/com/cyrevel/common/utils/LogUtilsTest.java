/*
 * Tests logging that is set up from log.conf. The singleton logs info but not debug to
 * target/backend.log, and ${name:default} placeholders expand from system properties. A missing
 * config falls back to a console appender with empty properties. A setter saves log.conf without
 * touching the live logger until a ConfigWatchdog's doOnChange reloads it.
 */
package com.cyrevel.common.utils;

import static org.junit.Assert.*;

import cn.com.pzhsteel.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.junit.Test;

public class LogUtilsTest {

    @Test
    public void logUtilsWritesWhereLogConfSays() throws Exception {
        // nanoTime makes the message unique, so lines left in the log file by earlier runs cannot
        // satisfy the check.
        String message = "info-" + System.nanoTime();
        LogUtils.getSingleton().info(message);
        LogUtils.getSingleton().debug(message + "-debug");
        assertEquals("target/backend.log", LogUtils.getSingleton().getRollingLogFileName());
        String log = new String(Files.readAllBytes(new File("target/backend.log").toPath()), "UTF-8");
        assertTrue(log.contains(message));
        assertFalse(log.contains(message + "-debug"));
    }

    @Test
    public void placeholdersAreReplacedFromSystemProperties() {
        // The value holds a backslash and a dollar sign, and the expected result keeps both
        // literally.
        System.setProperty("log.test.dir", "C:\\a$b");
        Properties properties = new Properties();
        // Traced: ${log.test.dir:x} gives C:\a$b because the property is set, ${log.test.none:def}
        // gives def, and ${log.test.none:} gives an empty string, so the result is C:\a$b/def-.
        properties.setProperty("set", "${log.test.dir:x}/${log.test.none:def}-${log.test.none:}");
        // An unset property with no default keeps its placeholder as written, and $x without
        // braces is not a placeholder.
        properties.setProperty("unset", "${log.test.none} $x");
        Properties replaced = StringPropertyReplacer.replacePropertyValues(properties);
        // Cleared right after replacing, so later tests do not see the property.
        System.clearProperty("log.test.dir");
        assertEquals("C:\\a$b/def-", replaced.getProperty("set"));
        assertEquals("${log.test.none} $x", replaced.getProperty("unset"));
    }

    @Test
    public void missingConfigFallsBackToTheConsole() {
        // The file name is static and shared, so the finally block restores log.conf for later
        // tests.
        AbstractLogUtils.setLogConfigFileName("missing.conf");
        try {
            AbstractLogUtils log = new AbstractLogUtils() {
            };
            assertTrue(log.logger.getAllAppenders().nextElement() instanceof ConsoleAppender);
            assertTrue(log.properties.isEmpty());
        } finally {
            AbstractLogUtils.setLogConfigFileName("log.conf");
        }
    }

    @Test
    public void setterSavesAndTheChangeIsReloaded() throws Exception {
        // The setter rewrites this real file, so its bytes are kept and written back in finally.
        File conf = AbstractLogUtils.locateConfigFile("./log.conf");
        byte[] original = Files.readAllBytes(conf.toPath());
        try {
            AbstractLogUtils log = new AbstractLogUtils() {
            };
            log.setConsoleLogThreshold("ERROR");
            Properties saved = new Properties();
            try (FileInputStream in = new FileInputStream(conf)) {
                saved.load(in);
            }
            assertEquals("ERROR", saved.getProperty("log4j.appender.CONSOLE.Threshold"));
            // Saving keeps other keys, such as the FILE appender's path.
            assertEquals("target/backend.log", saved.getProperty("log4j.appender.FILE.File"));
            // Saving alone leaves the live CONSOLE appender at its old WARN threshold.
            assertEquals(Level.WARN, ((AppenderSkeleton) log.logger.getAppender("CONSOLE")).getThreshold());

            // Reloading from the saved file applies ERROR to the live appender.
            log.new ConfigWatchdog(conf.getPath()).doOnChange();
            assertEquals(Level.ERROR, ((AppenderSkeleton) log.logger.getAppender("CONSOLE")).getThreshold());
            // A reload from a missing path leaves the current setting at ERROR.
            log.new ConfigWatchdog(conf.getPath() + ".missing").doOnChange();
            assertEquals("ERROR", log.getConsoleLogThreshold());
        } finally {
            Files.write(conf.toPath(), original);
        }
    }
}

/*
 * Passes command-line options to DefaultLogConfiguration and reads back the log file it writes.
 * With "-log exception", an info line is expected to be left out and an error line written as the
 * level, the thread name in brackets, the category name and the message. The "-logfile" option
 * overrides the default name passed as the second argument. Switching the mode to DEBUG afterwards
 * lets a debug line through.
 */
package com.zalmelin.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class DefaultLogConfigurationTest
{
    /**
     * The mode and the file are set through static Category methods, so each test ends by putting
     * back INFO mode with no file.
     */
    @After
    public void restore()
    {
        Category.setLogMode(LogMode.INFO);
        Category.setFile(null);
    }

    @Test
    public void commandLineSetsTheModeAndTheFile() throws Exception
    {
        File file = File.createTempFile("leaf-log", ".log");
        file.deleteOnExit();
        DefaultLogConfiguration.getInstance().init(
            new String[] { "-host", "h", "-log", "exception", "-logfile", file.getPath() }, "Ignored.log");
        Category log = Category.getInstance("test.Log");
        log.info("an info line");
        log.error("an error line");
        Category.setLogMode(LogMode.DEBUG);
        log.debug("a debug line");

        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertFalse(text.contains("an info line"));
        assertTrue(text.contains("ERROR [" + Thread.currentThread().getName() + "] test.Log - an error line"));
        assertTrue(text.contains("DEBUG"));
    }
}

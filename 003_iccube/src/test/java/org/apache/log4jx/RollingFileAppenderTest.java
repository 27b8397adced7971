package org.apache.log4jx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.log4jx.helpers.OptionConverter;
import org.apache.log4jx.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

class RollingFileAppenderTest {

    @Test
    void fileSizes() {
        assertEquals(2 * 1024 * 1024, OptionConverter.toFileSize("2MB", 7));
        assertEquals(10 * 1024, OptionConverter.toFileSize(" 10kb ", 7));
        assertEquals(512, OptionConverter.toFileSize("512", 7));
        assertEquals(7, OptionConverter.toFileSize("big", 7));
        assertEquals(7, OptionConverter.toFileSize(null, 7));
    }

    @Test
    void headerOnceThenRollsOverAtMaxSize(@TempDir File dir) throws IOException {
        final File file = new File(dir, "audit.csv");

        RollingFileAppender appender = open(file);
        appender.doAppend(new LoggingEvent("1234567890\n"));
        appender.close();

        // reopened in append mode: no second header, the count starts at the file length
        appender = open(file);
        assertEquals("H\n1234567890\n", read(file));
        appender.doAppend(new LoggingEvent("abcdefghij\n"));
        // 24 chars >= 20: rolled to audit.csv.1 and a new file started
        assertEquals("H\n1234567890\nabcdefghij\n", read(new File(dir, "audit.csv.1")));

        appender.doAppend(new LoggingEvent("klmnopqrstuvwxyz0123\n"));
        // second roll-over: .1 moved to .2; the new file had its header
        assertTrue(new File(dir, "audit.csv.2").isFile());
        assertEquals("H\nklmnopqrstuvwxyz0123\n", read(new File(dir, "audit.csv.1")));
        assertFalse(new File(dir, "audit.csv.3").exists());
        appender.close();
    }

    private static RollingFileAppender open(File file) throws IOException {
        final RollingFileAppender appender = new RollingFileAppender("test");
        appender.setMaxFileSize("20");
        appender.setMaxBackupIndex(2);
        appender.setEncoding("UTF-8");
        appender.setLayout(new Layout() {
            @Override
            public String getHeader() {
                return file.exists() && file.length() != 0 ? null : "H\n";
            }

            @Override
            public String format(LoggingEvent event) {
                return "" + event.getMessage();
            }

            @Override
            public boolean ignoresThrowable() {
                return true;
            }

            @Override
            public void activateOptions() {
            }
        });
        appender.setFile(file.getAbsolutePath(), true, false, 8 * 1024);
        return appender;
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }
}

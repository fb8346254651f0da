package com.fennovel.app.common;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

import java.io.File;

/**
 * log4j for MainActivity: a rolling log file under &lt;external storage&gt;/Trackare/log plus logcat.
 * Called once the storage permission is granted.
 */
public class ConfigureLog4J {

    public static void configure() {
        LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "Trackare"
                + File.separator + "log" + File.separator + "log4j.txt");
        // The root logs from DEBUG up, but org.apache loggers log only ERROR.
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.ERROR);
        // The file rolls over at 5 MB (5 * 1024 * 1024 = 5242880 bytes).
        logConfigurator.setMaxFileSize(1024 * 1024 * 5);
        try {
            logConfigurator.configure();
        } catch (RuntimeException e) {
            // storage not writable: log4j is left as it was
            Log.e("ConfigureLog4J", "log file not configured", e);
        }
    }
}

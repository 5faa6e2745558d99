/*
 * One shared helper per process starts a logcat process filtered to this app's pid and appends its
 * output to ps_camera_log.txt on a background thread. start does nothing while a process is
 * running. stop destroys the process, which ends the stream so the copy thread finishes.
 */
package com.zenratia.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies this process's log from Android's logcat program to a file in the app's files folder.
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;
    private final File logFile;
    private Process process;

    private LogcatHelper(Context context) {
        logFile = new File(context.getFilesDir(), "ps_camera_log.txt");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the instance does not hold on to an activity.
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        if (process != null) {
            return;
        }
        try {
            // redirectErrorStream merges logcat's error output into the stream that is copied.
            process = new ProcessBuilder("logcat", "--pid=" + android.os.Process.myPid()).redirectErrorStream(true).start();
        } catch (Exception e) {
            Log.e(TAG, "logcat cannot run, no log is dumped: " + e.getMessage());
            return;
        }
        InputStream in = process.getInputStream();
        new Thread(() -> {
            byte[] buffer = new byte[4096];
            try (OutputStream out = new FileOutputStream(logFile, true)) {
                // read returns -1 at the end of the stream, which ends the loop. Flushing after
                // each chunk keeps the file current.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
            } catch (Exception e) {
                Log.e(TAG, "log dump stopped: " + e.getMessage());
            }
        }, TAG).start();
    }

    public synchronized void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }
}

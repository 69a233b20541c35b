/*
 * Routes SDK logging through a replaceable LogSink held in impl; the static methods only forward
 * to it. The default FileLogger queues each message or exception to its own HandlerThread, so
 * callers do no file I/O. On the first message that thread opens a log file in the cache
 * directory, truncating earlier content, and falls back to System.err for good if that fails.
 */
package com.baidu.appx.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    /**
     * Interface to process the log messages
     */
    protected interface LogSink {
        /**
         * Log the debug info
         */
        void log(String tag, String message);

        /**
         * log the exception info
         */
        void logException(Exception exception);

        /**
         * Generate the log string for an object
         */
        String toLogString(Object object);
    }

    /**
     * Log the messages to a file in the cache dir, or to System.err
     */
    protected static class FileLogger implements LogSink {
        private HandlerThread logThread = null;
        private Handler logHandler = null;
        /**
         * Opened lazily on the log thread by getStream; null means output goes to System.err.
         */
        private PrintStream stream;

        /**
         * Set on the first open attempt, success or not, so opening is tried only once per
         * FileLogger.
         */
        private boolean opened = false;

        public FileLogger() {
            logThread = new HandlerThread("BdAppX LogThread");
            logThread.start();
            // Every write runs on this handler's thread, in the order messages were sent.
            logHandler = new Handler(logThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (String.class.isInstance(msg.obj)) {
                        String message = (String) msg.obj;
                        getStream().println(message);
                    } else if (Exception.class.isInstance(msg.obj)) {
                        Exception ex = (Exception) msg.obj;
                        ex.printStackTrace(getStream());
                    } else {
                        Log.w("BdAppX", "------not support error msg------");
                    }
                }
            };
        }

        @Override
        public void log(String tag, String message) {
            // The timestamp is taken on the caller's thread, so it records when log was called,
            // not when the line is written.
            String log = timestamp() + tag + "  " + message;

            Message msg = logHandler.obtainMessage();
            msg.obj = log;
            logHandler.sendMessage(msg);
        }

        @Override
        public void logException(Exception exception) {
            Message msg = logHandler.obtainMessage();
            msg.obj = exception;
            logHandler.sendMessage(msg);
        }

        @Override
        public String toLogString(Object object) {
            return (object != null ? object.toString() : "<null object>");
        }

        private String timestamp() {
            Context context = AppUtil.getContext();
            // Uses the device locale when a context is stored, otherwise Locale.US.
            Locale locale = context != null ? context.getApplicationContext()
                    .getResources().getConfiguration().locale : Locale.US;

            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS  ", locale);
            return formatter.format(date);
        }

        private String logFilePath() {
            // With no usable cache directory this throws, and getStream catches it and falls back
            // to System.err.
            String logDir = FileUtil.getCacheDirPath(null);
            if (!logDir.endsWith("/")) {
                logDir += "/";
            }
            logDir += "BaiduAppX_Log.txt";
            Log.d("BdAppX", "log file path : " + logDir);
            return logDir;
        }

        private File openLogFile() {

            // A second call returns null; getStream's opened check means it is reached only once
            // anyway.
            if (opened) {
                return null;
            }

            opened = true;

            File file = new File(logFilePath());
            if (!file.exists()) {
                try {
                    // file not exists, create it
                    file.createNewFile();
                } catch (IOException e) {
                    Log.d("BdAppX", "cannot create log file");
                    // This queues the exception onto the same log handler, to be written after the
                    // current message.
                    Logger.logException(e);

                    file = null;
                }
            } else {
                // file exists, clear old log
                try {
                    // A FileWriter without append truncates the file, so each new FileLogger
                    // starts an empty log.
                    FileWriter wr = new FileWriter(file);
                    wr.write("");
                    wr.flush();
                    wr.close();
                } catch (Exception e) {
                    Log.d("BdAppX", "cannot clear log content");
                    Logger.logException(e);
                }
            }
            return file;
        }

        private PrintStream getStream() {
            // Tries the file once; after a failed attempt opened stays true and every later call
            // returns System.err.
            if (stream == null && !opened) {
                try {
                    stream = new PrintStream(openLogFile());
                } catch (Exception e) {
                    Log.d("BdAppX", "cannot write log");
                    Logger.logException(e);
                    stream = null;
                }
            }

            return stream != null ? stream : System.err;
        }

    }

    /**
     * Protected and non-final, so code in this package or a subclass can assign another sink.
     */
    protected static LogSink impl = new FileLogger();

    /**
     * Log the message with given tag
     */
    public static void log(String tag, String message) {
        impl.log(tag, message);
    }

    /**
     * Log the system defined message
     */
    public static void log(String message) {
        impl.log("BdAppX", message);
    }

    /**
     * Log an exception
     */
    public static void logException(Exception exception) {
        impl.logException(exception);
    }

    /**
     * Log an object automatically
     */
    public static void logObject(Object object) {
        // Converts through the sink's toLogString, then logs under the default BdAppX tag.
        log(toLogString(object));
    }

    /**
     * Generate the log string for an object
     */
    public static String toLogString(Object object) {
        return impl.toLogString(object);
    }

}

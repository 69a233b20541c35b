/*
 * Downloads images into a cache directory one at a time and serves already cached files at once.
 * Requests go into a FIFO list whose head is the active task; its url, name prefix and callback
 * are copied into fields that the worker steps read. Each task runs as two background threads in
 * turn, one opening the HTTP stream and one writing it to disk, each handing its result back
 * through a Handler; finish then reports, resets the fields, removes the head and starts the next.
 * The cache directory is computed once, when the class loads, from the context stored in AppUtil.
 */
package com.baidu.appx.util;

import android.os.Handler;
import android.os.Message;

import com.baidu.appx.codec.Digest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageDownloader {

    /**
     * Empty constructor, the instance lives in the holder class
     */
    private ImageDownloader() {
    }

    private static class Holder {

        /**
         * Created on first access to Holder, that is the first getInstance call, under the class
         * loader's initialisation guarantee.
         */
        private static ImageDownloader INSTANCE = new ImageDownloader();
    }

    /**
     * get the only one instance, thread safe
     */
    public static ImageDownloader getInstance() {
        return Holder.INSTANCE;
    }

    // image cache dir
    private static final String CACHE_DIR = FileUtil.getCacheDirPath(AppUtil.getContext()) + "/com.baidu.appx.images.downloads/";

    /**
     * Copies of the head task's fields; they stay set until finish clears them.
     */
    private String currentUrl = null;

    private String currentSpecialName = null;

    private DownloadCallback callback;

    /**
     * True from the moment startNext launches a task until finish; while set, new requests only
     * queue.
     */
    private boolean busy = false;

    // pending tasks
    private ArrayList<HashMap<String, Object>> pendingTasks;

    // download
    public void download(String url, DownloadCallback callback) {
        download(url, null, callback);
    }

    public void download(String url, String specialName, DownloadCallback callback) {

        if (url == null) {
            if (callback != null) {
                callback.onResult(new Error("DownloadImageMng: url cannot be empty!"), null, null);
            }

            return;
        }

        // A cached file skips the network entirely; the callback fires synchronously on the
        // calling thread.
        if (new File(buildFilePath(url, specialName)).exists()) {
            // file exists
            if (callback != null) {
                callback.onResult(null, url, buildFilePath(url, specialName));
            }
        } else {
            // file not exists
            HashMap<String, Object> params = new HashMap<String, Object>();
            // url
            params.put("KEY_URL", url);
            // callback
            params.put("KEY_CALLBACK", callback);
            // specialName
            params.put("KEY_SPECIAL_NAME", specialName);

            // Appended even while busy; startNext then returns at once and finish picks the
            // request up later.
            getPendingQueue().add(params);
            startNext();
        }
    }

    /**
     * remove files in cache whose name contains parameter @code special
     */
    public void removeFilesContaining(String special) {
        File root = new File(CACHE_DIR);
        File[] files = root.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            // Matches anywhere in the file name, so the special-name prefix given to download
            // selects the files saved with it.
            if (file.getName().contains(special)) {
                file.delete();
            }
        }
    }

    private ArrayList<HashMap<String, Object>> getPendingQueue() {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<HashMap<String, Object>>();
        }

        return pendingTasks;
    }

    private String buildFilePath(String url, String specialName) {

        String prefix = "";
        if (specialName != null && specialName.length() > 0) {
            prefix = specialName;
        }

        String fileName = Digest.md5(url.getBytes());
        String ext = "";
        String[] list = url.substring(url.lastIndexOf('/') + 1).split("\\.");
        if (list.length >= 2) {
            ext = "." + list[list.length - 1];
        }

        return CACHE_DIR + prefix + fileName + ext;
    }

    private void startNext() {

        if (busy) {
            return;
        }

        if (getPendingQueue().size() > 0) {
            // Peeks at the head without removing it; finish removes it after the callback, so the
            // queue's first entry is the running task.
            HashMap<String, Object> params = getPendingQueue().get(0);
            currentUrl = (String) params.get("KEY_URL");
            currentSpecialName = (String) params.get("KEY_SPECIAL_NAME");
            callback = (DownloadCallback) params.get("KEY_CALLBACK");
            busy = true;
            // Opening the stream runs on a new thread; its outcome comes back through
            // resultHandler.
            new Thread(streamRunnable).start();
        }
    }

    private ImageStream currentStream = null;

    private Runnable streamRunnable = new Runnable() {
        // get inputstream of the image by url "currentUrl"
        @Override
        public void run() {
            try {
                InputStream inputStream = openStream(currentUrl);
                // A url that cannot be parsed or a non-200 response gives a null stream, reported
                // as an error.
                currentStream = inputStream == null ? null : new ImageStream(inputStream);
                if (currentStream == null) {
                    throw new IOException("no image stream for " + currentUrl);
                }
                resultHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                Message error = new Message();
                error.obj = new Error("DownloadImageMng: getImageStream exception");
                resultHandler.sendMessage(error);
            }
        }
    };

    /**
     * Both handlers use the no-argument constructor, so they bind to the looper of the thread that
     * first calls getInstance; finish and the user callbacks run there.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // callback with error
            if (msg.obj instanceof Error) {
                finish((Error) msg.obj, null);
            } else {
                // Success starts the second stage, saving to disk, on another new thread.
                new Thread(downloadRunnable).start();
            }
        }
    };

    private Runnable downloadRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                saveImage(currentStream, currentUrl);
                // Reaching here means the copy finished; an empty message tells handler to report
                // the file path.
                handler.sendMessage(handler.obtainMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Message error = new Message();
                error.obj = new Error("DownloadImageMng: IOException");
                resultHandler.sendMessage(error);
            }
        }
    };

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof Error) {
                finish((Error) msg.obj, null);
            } else {
                finish(null, buildFilePath(currentUrl, currentSpecialName));
            }
        }
    };

    // get the bitmap stream by url
    private InputStream openStream(String url) throws Exception {

        InputStream stream = null;

        URL urlObj = null;

        try {
            urlObj = new URL(url);
        } catch (Exception e) {
            // ignore this exception, execute null return below
        }

        if (urlObj == null) {
            return stream;
        }

        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();

        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");

        System.out.println("!!!!!!!!!!!!!!! url =" + urlObj + " resonseCode = "
                + conn.getResponseCode());

        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            stream = conn.getInputStream();
        } else {
            System.out.println("!!!!!!!!!!!!!!! connection fail");
        }

        return stream;
    }

    // save image to the cache dir
    private void saveImage(InputStream stream, String url) throws IOException {

        File cacheDir = new File(CACHE_DIR);
        // mkdir creates only the last level, so the parent cache directory must already exist.
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }

        String path = buildFilePath(url, currentSpecialName);

        System.out.println("!!!!!!!!!!!!! path = " + path);
        FileUtil.writeStream(path, stream);

    }

    private void finish(Error err, String filePath) {
        if (callback != null) {
            // The callback fires before the fields reset, so it receives the finished task's url.
            callback.onResult(err, currentUrl, filePath);
        }
        currentUrl = null;
        currentSpecialName = null;
        callback = null;
        busy = false;
        // The head is removed only now; a download requested inside the callback is appended
        // behind it and started by the startNext below, since busy was still set when it was
        // queued.
        if (getPendingQueue().size() > 0) {
            getPendingQueue().remove(0);
        }
        startNext();
    }

    public interface DownloadCallback {
        public void onResult(Error error, String url, String filePath);
    }

}

/*
 * Provides filesystem helpers used by the image downloader and the logger: path resolution, stream
 * copying and storage lookups. Cache directory choice prefers the external app cache and falls
 * back to the internal one, and a null Context is replaced by the one stored in AppUtil, so
 * callers without a Context can still get a path. Most failures surface as null or false;
 * writeStream instead lets IOException propagate.
 */
package com.baidu.appx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 判断sd卡是否插入
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * from uri to file path
     */
    public static String getPathFromUri(Context context, Uri uri) {

        String filePath = null;

        // A content Uri is resolved by querying the MediaStore DATA column; schemes other than
        // content and file give null.
        if ("content".equals(uri.getScheme())) {
            // content://media/external/images/media/16
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(uri, filePathColumn, null, null, null);

            try {
                // Reads the first row only; the cursor is closed even if reading the column
                // throws.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
            } finally {
                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            // file:///mnt/sdcard/1415.jpg
            filePath = new File(uri.getPath()).getAbsolutePath();
        }

        System.out.println("filePath=" + filePath);

        return filePath;
    }

    public static void writeStream(String destPath, InputStream input)
            throws IOException {

        // A missing path or stream is a silent no-op, not an error.
        if (destPath == null
                || destPath.length() == 0
                || input == null) {
            return;
        }

        byte[] buf = new byte[1024];
        BufferedInputStream bis = new BufferedInputStream(input);
        // Opening the output creates the file or truncates an existing one.
        FileOutputStream fos = new FileOutputStream(destPath);

        try {
            while (true) {
                int len = bis.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
            }
        } finally {
            // After the copy, whether it succeeded or failed, the output is closed and then the
            // wrapped caller's input.
            fos.close();
            bis.close();
        }
    }

    // 文件是否存在
    public static boolean fileExists(String filePath) {

        boolean exists = false;
        // Null or empty paths report false, and any exception from the check counts as not
        // existing.
        if (filePath != null && filePath.length() > 0) {
            try {
                File file = new File(filePath);
                exists = file.exists();
            } catch (Exception e) {
                // ignore exceptions
            }

        }

        return exists;
    }

    /**
     * get the stroage dir of sd card
     */
    public static String getSdCardDir() {
        // Storage counts as present when mounted, or when it is built in rather than removable,
        // whatever its state.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable();

        return sdCardExist ? Environment.getExternalStorageDirectory()
                .toString() : null;
    }

    public static String getCacheDirPath(Context context) {

        // getExternalCacheDir gives null when external storage is unavailable, which triggers the
        // internal cache fallback.
        String path = getCacheDir(context, true);
        if (path == null) {
            path = getCacheDir(context, false);
        }

        return path;
    }

    public static String getCacheDir(Context context, boolean onSdCard) {
        // With neither a passed nor a stored context there is nowhere to look, so null is
        // returned.
        if (context == null) {
            context = AppUtil.getContext();
            if (context == null) {
                return null;
            }
        }
        File dir;
        if (onSdCard) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        return dir != null ? dir.getAbsolutePath() : null;
    }

    /**
     * close the inputstream quietly
     */
    public static boolean closeQuietly(InputStream is) {
        boolean success = false;
        if (is != null) {
            try {
                is.close();
                success = true;
            } catch (Exception e) {
                // ingore exception
            }
        }
        return success;
    }
}

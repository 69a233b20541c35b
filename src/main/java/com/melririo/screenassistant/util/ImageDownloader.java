/*
 * Loads a URL-backed logo using a file cache keyed by the path's hash. execute calls
 * decodeDrawable, which first decodes the cached file. If that is missing or fails, downloadBitmap
 * streams the URL into the cache file and decodes it. The bitmap is wrapped as a BitmapDrawable,
 * or null comes back when the download fails or the load is cancelled.
 */
package com.melririo.screenassistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader
        implements DataLoader {
    private LogoImageView source;
    private Context context;
    private int decodeType;

    public ImageDownloader(Context context, LogoImageView source, int decodeType) {
        this.context = context;
        this.source = source;
        this.decodeType = decodeType;
    }

    public ImageDownloader(Context context, LogoImageView source, int decodeType, boolean isStaticRequest) {
        this(context, source, decodeType);
    }

    /**
     * The file name is the path's String hashCode plus ".jpg" under the app's "logos" directory.
     * For example, a hash of 12345 maps to logos/12345.jpg. Negative hashes keep their minus sign,
     * and different paths with equal hashes share one file.
     */
    public static String getCachePath(Context context, String path) {
        String hashName = path == null ? "" : path.hashCode() + "";
        String copyPath = ScreenAssistantUtils.getAppDirectory("logos").getAbsolutePath() + "/" + hashName + ".jpg";
        File dirCache = new File(copyPath).getParentFile();
        // mkdir creates only the last directory level, not missing parents.
        if (!dirCache.exists()) {
            dirCache.mkdir();
        }
        return copyPath;
    }

    /**
     * Sets the property only when the SDK level is below Froyo; on later levels it has no effect.
     */
    public static void disableKeepAlive() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private Bitmap downloadBitmap(LoadCancelSignal sign)
            throws FileNotFoundException {
        // A cancelled load stops before the cache file is opened, so nothing is created or
        // truncated.
        if ((sign != null) && (sign.isCancelled())) {
            return null;
        }

        String copyPath = getCachePath(this.context, this.source.getPath());
        // Opening the stream creates or truncates the cache file, and download closes it. After a
        // failed download, any partial bytes stay on disk and decoding may yield null.
        FileOutputStream fos = new FileOutputStream(copyPath);
        download(this.source.getPath(), fos);
        return BitmapFactory.decodeFile(copyPath);
    }

    @Override
    public Object execute(LoadCancelSignal sign) {
        return decodeDrawable(sign);
    }

    /**
     * Copies the response body byte by byte through 8 KB buffers into outputStream. It returns
     * true after a full copy and false on any IOException, which is only logged. The finally block
     * closes the caller's stream, through the buffered wrapper or directly if the wrapper was
     * never made, so that stream cannot be reused.
     */
    public boolean download(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            disableKeepAlive();
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8192);
            out = new BufferedOutputStream(outputStream, 8192);

            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (IOException e) {
            Log.e("ImageCacheRequest", "Error in downloadBitmap - " + e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                } else {
                    outputStream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    public Drawable decodeDrawable(LoadCancelSignal sign) {
        Bitmap bitmap = null;
        Log.i("ImageCacheRequest", " decode Type:" + this.decodeType);
        String copyPath = getCachePath(this.context, this.source.getPath());

        File cache = new File(copyPath);
        // A cache hit skips the network. A file that exists but cannot be decoded falls through to
        // a fresh download that overwrites it.
        if (cache.exists()) {
            bitmap = BitmapFactory.decodeFile(copyPath);
        }

        if (bitmap == null) {
            try {
                bitmap = downloadBitmap(sign);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cancellation is checked again after downloading, so a cancelled load returns null
            // even though the file is now cached for next time.
            if ((bitmap == null) || sign.isCancelled()) {
                return null;
            }
        }


        return new BitmapDrawable(this.context.getResources(), bitmap);
    }
}

/*
 * Asynchronous drawable for one LogoImageView, sized w by h. It picks its loader by source type:
 * type 0 uses ImageDownloader for a URL with file cache, and any other type uses LocalBitmapLoader
 * for a local file. It can notify an ImageCallback when loading ends and adjusts the progress it
 * reports.
 */
package com.melririo.screenassistant.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melririo.common.drawable.AsyncDrawable;
import com.melririo.common.listener.LoadListener;
import com.melririo.common.listener.ResultRecycleListener;
import com.melririo.common.utils.DataLoader;

public class LogoImageTask
        extends AsyncDrawable {
    private final LogoImageView source;
    private final Context context;
    private int mode;
    private ImageCallback listener;
    private final int loadFlags;
    private boolean useForced = true;
    private int forcedValue = -1;

    public LogoImageTask(Context context, LogoImageView source, int w, int h, ResultRecycleListener<Drawable> resultRecycleListener, Drawable def, int loadFlags, LoadListener loadListener) {
        super(w, h, 1, 1, resultRecycleListener, def, loadFlags, loadListener);
        // Bounds match the requested size, so the drawable draws at w by h.
        setBounds(0, 0, w, h);
        this.context = context;
        this.source = source;
        this.loadFlags = loadFlags;
        this.mode = 2;
    }

    @Override
    protected void onResult(Drawable result) {
    }

    @Override
    protected DataLoader<Drawable> createLoader() {
        // requestType and staticRequestType come from AsyncDrawable; mode 2 is passed to either
        // loader as its decode type.
        return source.getType() == 0
                ? new ImageDownloader(
                context,
                source,
                mode, requestType == staticRequestType)
                : new LocalBitmapLoader(context, source, mode);
    }

    @Override
    public void setProgress(int percent) {
        // With useForced true and forcedValue -1, as initialised, the incoming percent passes
        // through unchanged. A positive forcedValue would replace it, and useForced false would
        // report 0.
        if (useForced) {
            if (forcedValue > 0) {
                percent = forcedValue;
            }
        } else {
            percent = 0;
        }

        super.setProgress(percent);
    }

    @Override
    protected void onLoaded(Drawable result) {
        // The callback fires before the superclass processes the result.
        if (listener != null) {
            listener.onComplete();
        }

        super.onLoaded(result);
    }

    public String getSourceUrl() {
        return source.getPath();
    }
}

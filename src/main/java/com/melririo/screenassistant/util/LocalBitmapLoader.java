/*
 * Loads a logo from the local file path held by a LogoImageView; LogoImageTask uses it for any
 * source type other than 0.
 */
package com.melririo.screenassistant.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;

import java.io.File;

public class LocalBitmapLoader
        implements DataLoader {
    private Context context;
    private LogoImageView source;

    public LocalBitmapLoader(Context context, LogoImageView source, int decodeType) {
        this.context = context;
        this.source = source;
    }

    @Override
    public Object execute(LoadCancelSignal sign) {
        return loadDrawable(sign);
    }

    public Drawable loadDrawable(LoadCancelSignal sign) {
        String path = this.source.getPath();
        Bitmap bitmap = null;

        File file = new File(path);
        // No fallback here: if the file is missing or cannot be decoded, the bitmap is null and a
        // BitmapDrawable is still returned, not null.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(path);
        }


        return new BitmapDrawable(this.context.getResources(), bitmap);
    }
}

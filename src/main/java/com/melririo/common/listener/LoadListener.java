/*
 * Called once per finished AsyncDrawable load, with null when the loader returned nothing.
 */
package com.melririo.common.listener;

import android.graphics.drawable.Drawable;

public interface LoadListener {
	void onLoadFinished(Drawable result);
}

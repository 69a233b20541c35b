package com.melririo.screenassistant.util;

/**
 * Notified once a logo image has finished loading.
 */
public abstract interface ImageCallback {
    public abstract void onComplete();
}

/*
 * Callback that LogoImageTask invokes when a logo finishes loading, before the result is handed to
 * its superclass.
 */
package com.melririo.screenassistant.util;

public interface ImageCallback {
    void onComplete();
}

/*
 * Keeps strong references to recently recycled logo drawables in one process-wide instance.
 */
package com.melririo.screenassistant.util;

import android.graphics.drawable.Drawable;

import com.melririo.common.listener.ResultRecycleListener;

import java.util.LinkedList;

/**
 * Keeps the most recently loaded logos, at most 128 (the size of RecommendPager's logo ring).
 */
public class DataCache implements ResultRecycleListener<Drawable> {
    private static final int MAX_SIZE = 128;
    private static DataCache instance;
    private final LinkedList<Drawable> logos = new LinkedList<Drawable>();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    @Override
    public synchronized void onRecycle(Drawable result) {
        // Removing first moves a repeated drawable to the newest end instead of storing it twice.
        // Once the list passes MAX_SIZE the oldest is dropped, so the 129th distinct logo evicts
        // the first.
        logos.remove(result);
        logos.addLast(result);
        if (logos.size() > MAX_SIZE) {
            logos.removeFirst();
        }
    }
}

/*
 * A volatile flag, so a cancel set on one thread is seen by loader threads.
 */
package com.melririo.common.utils;

public class LoadCancelSignal {
	private volatile boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}

/*
 * Runs one load on the caller's thread, given a signal that can be checked for cancellation.
 */
package com.melririo.common.utils;

public interface DataLoader<T> {
	T execute(LoadCancelSignal signal);
}

/*
 * Holds one value of any type, possibly null, fixed at construction.
 */
package com.melririo.common.utils;

public class AsyncResult<T> {
	private final T data;

	public AsyncResult(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}
}

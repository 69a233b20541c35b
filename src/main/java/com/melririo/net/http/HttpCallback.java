/*
 * HttpHelper posts every callback to the main looper; onStart and onLoading do nothing unless
 * overridden.
 */
package com.melririo.net.http;

public abstract class HttpCallback<T> {
	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onFailure(com.b.a.b.b error, String msg);

	public abstract void onSuccess(com.b.a.c.h<T> response);
}

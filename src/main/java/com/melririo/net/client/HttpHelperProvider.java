/*
 * Gives out one shared HttpHelper, created on the first call; the Context argument plays no part.
 */
package com.melririo.net.client;

import android.content.Context;

import com.melririo.net.http.HttpHelper;

public class HttpHelperProvider {
	private static HttpHelper helper;

	public static synchronized HttpHelper get(Context c) {
		if (helper == null) {
			helper = new HttpHelper();
		}
		return helper;
	}
}

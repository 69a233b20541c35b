/*
 * Collects form fields in the order they are added and encodes them as a UTF-8 query string for
 * HttpHelper.
 */
package com.melririo.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RequestParams {
	private final ArrayList<String[]> params = new ArrayList<String[]>();

	public void addParam(String k, String v) {
		// Duplicate keys are kept; each pair is encoded separately in order.
		params.add(new String[] { k, v });
	}

	// 表单编码 (UTF-8), null 值按空串
	String encode() throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (String[] p : params) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Example: ("a b", "x&y") encodes as "a+b=x%26y", and ("k", null) as "k=".
			builder.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
			builder.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
		}
		return builder.toString();
	}
}

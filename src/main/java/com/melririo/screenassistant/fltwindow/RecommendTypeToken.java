/*
 * Gson TypeToken for ArrayList<RecommendEntry>, passed to EntryJsonParser.fromJson to give the
 * generic type of the parsed list.
 */
package com.melririo.screenassistant.fltwindow;

import com.google.gson.reflect.TypeToken;
import com.melririo.screenassistant.entry.RecommendEntry;

import java.util.ArrayList;

class RecommendTypeToken extends TypeToken<ArrayList<RecommendEntry>> {
	final RecommendRequestCallback owner;

	RecommendTypeToken(RecommendRequestCallback callback) {
		owner = callback;
	}
}

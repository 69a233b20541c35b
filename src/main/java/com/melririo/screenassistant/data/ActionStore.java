/*
 * Stores each gesture's action list in the app preferences as a JSON string array under that
 * gesture's key. Reads fall back to the defaults from ScreenAssistantUtils.fillActionList.
 */
package com.melririo.screenassistant.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;

/**
 * The action list bound to a gesture, kept as a JSON array under the gesture's tag.
 */
public class ActionStore {

	public static ArrayList<String> loadActions(Context context, String actionTag) {
		String json = ScreenAssistantUtils.getPreferences(context).getString(actionTag, null);
		ArrayList<String> actions = null;
		// A missing key or a stored "null" leaves actions null, and the defaults below are used.
		if (json != null) {
			actions = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
			}.getType());
		}
		if (actions == null) {
			// 没有保存过, 用默认设置
			actions = new ArrayList<String>();
			// Defaults are not written back; the key stays unset until saveActions is called.
			ScreenAssistantUtils.fillActionList(context, actionTag, actions);
		}
		return actions;
	}

	public static void saveActions(Context context, String actionTag, ArrayList<String> actions) {
		// commit() writes at once. A null list is stored as "null", which loadActions reads back
		// as unset and replaces with the defaults.
		ScreenAssistantUtils.getPreferences(context).edit().putString(actionTag, new Gson().toJson(actions))
				.commit();
	}
}

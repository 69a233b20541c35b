/*
 * Carries one search result: the title and icon fill the list row, and the type picks the row
 * layout in SearchResultAdapter. Fields have no validation, and tags can only be set.
 */
package com.melririo.screenassistant.entry;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * One search item. type: 0 app, 1 contact, -1 section header.
 */
public class ContentInfo {
	private String title;
	private String subtitle;
	private String description;
	private String packageName;
	private String[] tags;
	private Drawable icon;
	private Uri uri;
	/**
	 * An int field starts at 0, so an item whose type is never set is shown as an app row.
	 */
	private int type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

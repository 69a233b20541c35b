/*
 * Ad id, action and time that identify one sent statistics row.
 */
package com.melririo.screenassistant.util;

class AdRecord {
	public int adId;
	public int action;
	public long time;
}

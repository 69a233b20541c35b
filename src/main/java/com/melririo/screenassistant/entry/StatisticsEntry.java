package com.melririo.screenassistant.entry;

/**
 * One statistics row. action: 1 shown, 3 link opened, 4 download started, 5 downloaded, 6 installed.
 */
public class StatisticsEntry {
	/**
	 * Filled by AppsDbManager.createEntry or fillFromCursor.
	 */
	public int adId;
	public int action;
	public long time;
	public String taskId;
	public String packageName;
}

/*
 * Loader for InstalledPager: execute delegates to loadInstalledApps, which asks
 * ScreenAssistantUtils for the launcher apps visible from the pager's context and returns that
 * list as the load result.
 */
package com.melririo.screenassistant.fltwindow;

import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;
import com.melririo.screenassistant.entry.AppInfo;
import com.melririo.screenassistant.util.ScreenAssistantUtils;

import java.util.ArrayList;

class InstalledAppsLoader implements DataLoader<ArrayList<AppInfo>> {
	final InstalledPager pager;

	InstalledAppsLoader(InstalledPager pager) {
		this.pager = pager;
	}

	@Override
	public ArrayList<AppInfo> execute(LoadCancelSignal signal) {
		return loadInstalledApps(signal);
	}

	public ArrayList<AppInfo> loadInstalledApps(LoadCancelSignal signal) {
		return ScreenAssistantUtils.getLauncherApps(pager.context, true);
	}
}

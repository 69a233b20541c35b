/*
 * Static helpers for the assistant's settings and device queries. The float-ball position, the
 * last recommendation time and arbitrary values are kept in one private preferences file named
 * com.android.screen.assistant, and getFloatBallPosition and shouldRecommend read them back. Other
 * helpers query the package manager for launcher apps and recent tasks, the connectivity service,
 * external storage, resource arrays and the getprop shell command. One helper reaches the status
 * bar service through reflection.
 */
package com.melririo.screenassistant.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.entry.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScreenAssistantUtils {
	private static long[] recommendTimes = new long[256];
	/**
	 * Single instance reused by getFloatBallPosition; each call overwrites it, so a caller that
	 * keeps the reference sees later reads change it.
	 */
	private static final Point ballPosition = new Point();
	private static int cachedIndex = -1;

	/**
	 * Same file name as the direct getSharedPreferences calls below; changing it in one place
	 * alone would split the stored settings.
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("com.android.screen.assistant",
				Context.MODE_PRIVATE);
	}

	/**
	 * Runs the getprop shell command and returns the first output line, or null when the command
	 * yields no output or reading fails with IOException.
	 */
	public static String getSystemProperty(String name) {
		String value = null;
		BufferedReader bufferedReader = null;
		try {
			Process process = Runtime.getRuntime().exec("getprop " + name);
			bufferedReader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 1024);
			value = bufferedReader.readLine();
			bufferedReader.close();
		} catch (IOException e) {
			Log.e("ScreenAssistantUtils", "Unable to read sysprop " + name, e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					Log.e("ScreenAssistantUtils",
							"Exception while closing InputStream", e);
				}
			}
		}
		return value;
	}

	/**
	 * Lists every activity that answers MAIN with the LAUNCHER category, so an app with two
	 * launcher activities yields two entries with the same package name; FLAG_SYSTEM apps are
	 * dropped unless includeSystemApps is true.
	 */
	public static ArrayList<AppInfo> getLauncherApps(Context context,
			boolean includeSystemApps) {
		PackageManager pm = context.getPackageManager();
		ArrayList<AppInfo> result = new ArrayList<AppInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : infos) {
			if (!includeSystemApps && (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo appInfo = new AppInfo();
			appInfo.setIcon(resolveInfo.loadIcon(pm));
			appInfo.setName(resolveInfo.loadLabel(pm).toString());
			appInfo.setPackageName(resolveInfo.activityInfo.packageName);
			result.add(appInfo);
		}
		return result;
	}

	/**
	 * Coordinates are stored as ints and read back by getFloatBallPosition; commit writes
	 * synchronously before returning.
	 */
	public static void saveFloatBallPosition(Context context, int x, int y) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.android.screen.assistant", Context.MODE_PRIVATE);
		preferences.edit().putInt("key-float-ball-x", x)
				.putInt("key-float-ball-y", y).commit();
	}

	/**
	 * Stores the time that shouldRecommend compares against, so callers must use the same clock
	 * they later pass as accessTime.
	 */
	public static void saveLastRecommendAccess(Context context, long time) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.android.screen.assistant", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("key-last-recommend-access", time);
		editor.commit();
	}

	/**
	 * A null key or value is ignored. The type is matched on the exact runtime class, so a Double
	 * or any other type throws IllegalArgumentException before anything is committed.
	 */
	public static void putPreference(Context context, String key,
			Object argument) {
		if (argument == null || key == null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(
				"com.android.screen.assistant", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		Class<?> argumentClass = argument.getClass();
		if (argumentClass == String.class) {
			editor.putString(key, (String) argument);
		} else if (argumentClass == Boolean.class) {
			editor.putBoolean(key, ((Boolean) argument).booleanValue());
		} else if (argumentClass == Integer.class) {
			editor.putInt(key, ((Integer) argument).intValue());
		} else if (argumentClass == Long.class) {
			editor.putLong(key, (Long) argument);
		} else if (argumentClass == Float.class) {
			editor.putFloat(key, (Float) argument);
		} else
			throw new IllegalArgumentException(
					"Unsupported argument type for sharedPreferences: "
							+ argumentClass);
		editor.commit();
	}

	/**
	 * Refills actionList for a gesture key: slot 0 gets a settings-group name and slot 1 a
	 * localized label, e.g. key-action-move-left gives gesture-setting-shortcutkey then the
	 * R.string.key_back text. Single click and unknown keys leave the list empty.
	 */
	public static void fillActionList(Context context, String template,
			ArrayList<String> actionList) {
		if (actionList == null)
			throw new IllegalArgumentException("actionList passed is null!");
		actionList.clear();
		if ("key-action-move-up".equals(template)) {
			// add(0, …) on the just-cleared list makes this the first element, so the label added
			// next lands at index 1.
			actionList.add(0, "gesture-setting-shortcutkey");
			actionList.add(context.getString(R.string.key_home));
		} else if ("key-action-move-down".equals(template)) {
			actionList.add(0, "gesture-setting-sys-switch");
			actionList.add(context.getString(R.string.switch_notification_bar));
		} else if ("key-action-move-left".equals(template)) {
			actionList.add(0, "gesture-setting-shortcutkey");
			actionList.add(context.getString(R.string.key_back));
		} else if ("key-action-move-right".equals(template)) {
			actionList.add(0, "gesture-setting-sys-switch");
			actionList.add(context.getString(R.string.switch_recent_app));
		} else if ("key-action-single-click".equals(template)) {
		} else if ("key-action-double-click".equals(template)) {
			actionList.add(0, "gesture-setting-sys-switch");
			actionList.add(context.getString(R.string.switch_lock_screen));
		}
	}

	/**
	 * Copies the resource ids of a typed array resource; entries that are not resources become 0.
	 * The TypedArray is recycled before return and must not be touched afterwards.
	 */
	public static int[] getResourceIds(Context context, int arrayId) {
		TypedArray typedArray = context.getResources()
				.obtainTypedArray(arrayId);
		int len = typedArray.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; i++) {
			resIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		return resIds;
	}

	/**
	 * Builds external-storage/ScreenAssistant/subDir, creating missing parents; the File is
	 * returned whether or not mkdirs succeeded.
	 */
	public static File getAppDirectory(String subDir) {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String appPath = sdPath + "/" + "ScreenAssistant" + "/"
				+ subDir;
		File dir = new File(appPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * False for a null context or when there is no active network; otherwise reports isAvailable
	 * of the active network.
	 */
	public static boolean isNetworkAvailable(Context context) {

		if (context == null)
			return false;
		NetworkInfo result = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (result == null)
			return false;
		return result.isAvailable();

	}

	/**
	 * True if no access was ever saved (default -1) or more than one hour, 3,600,000 ms, has
	 * passed: last 0 with access 3,600,001 gives true, while access 3,600,000 gives false because
	 * the test is strict.
	 */
	public static boolean shouldRecommend(Context context, long accessTime) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.android.screen.assistant", Context.MODE_PRIVATE);
		long lastAccess = preferences.getLong(
				"key-last-recommend-access", -1);
		if (lastAccess < 0 || (accessTime - lastAccess) > 1000 * 60 * 60)
			return true;
		return false;
	}

	/**
	 * Returns (-1, -1) when no position was saved; the result is the shared ballPosition, not a
	 * new Point.
	 */
	public static Point getFloatBallPosition(Context context) {
		SharedPreferences preferences = getPreferences(context);
		int x = preferences.getInt("key-float-ball-x", -1);
		int y = preferences.getInt("key-float-ball-y", -1);
		ballPosition.set(x, y);
		return ballPosition;
	}

	/**
	 * Fetches up to 16 recent tasks and removes the one whose base intent resolves to the current
	 * home app. Returns null when the platform throws SecurityException, so callers must handle
	 * null.
	 */
	public static List<ActivityManager.RecentTaskInfo> getRecentTasks(
			Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();

		try {
			List<ActivityManager.RecentTaskInfo> recentTasks = activityManager
					.getRecentTasks(16, 0);
			// The launcher's package, so that its task is left out of the list
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			String currentHomePackage = context.getPackageManager()
					.resolveActivity(homeIntent, 0).activityInfo.packageName;
			// Only the first task from the home package is removed; the break also keeps the loop
			// from skipping the element that shifts into index i.
			for (int i = 0; i < recentTasks.size(); i++) {
				Intent intent = recentTasks.get(i).baseIntent;
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				if ((currentHomePackage != null) && (resolveInfo != null)
						&& (currentHomePackage
								.equals(resolveInfo.activityInfo.packageName))) {
					recentTasks.remove(i);
					break;
				}
			}
			return recentTasks;
		} catch (SecurityException e) {
			e.printStackTrace();
			Log.i("aaabb", "msg=" + e.getMessage());
			return null;
		}

	}

	// Opens the recent apps panel through the hidden status bar service
	public static void toggleRecentApps(Context context) {
		// Gets the statusbar binder from ServiceManager.getService (a static method, so the
		// receiver argument is ignored), loads the interface class named by the binder's
		// descriptor, and calls asInterface on its first public member class to get a proxy.
		try {
			Class<?> serviceManagerClass = Class
					.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService",
					String.class);
			IBinder statusBarBinder = (IBinder) getService.invoke(
					serviceManagerClass, "statusbar");
			Class<?> statusBarClass = Class.forName(statusBarBinder
					.getInterfaceDescriptor());
			Object statusBarObject = statusBarClass.getClasses()[0]
					.getMethod("asInterface", IBinder.class).invoke(null,
							new Object[] { statusBarBinder });
			// toggleRecentApps takes no arguments; any reflection or remote failure below is
			// printed and swallowed, so the call does nothing where the method is missing.
			Method toggle = statusBarClass
					.getMethod("toggleRecentApps", new Class[] {});
			toggle.setAccessible(true);
			toggle.invoke(statusBarObject, new Object[] {});
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the app_key entry from this package's manifest meta-data; returns an empty string if
	 * the package lookup fails, and null if the entry is absent.
	 */
	public static String getAppKey(Context context){
        String appKey = "";

        ApplicationInfo appInfo;  
        try {  
            appInfo = context.getPackageManager()  
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (null != appInfo) {  
                appKey = appInfo.metaData.getString("app_key");
            }  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }
        
        return appKey;
	}
}

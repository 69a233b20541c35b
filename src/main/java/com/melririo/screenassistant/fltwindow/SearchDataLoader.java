/*
 * Builds the searchable list for a SearchPager when the loader runs: one ContentInfo per launcher
 * activity (type 0), then one per contact (type 1), each given pinyin keys by
 * SearchPager.fillPinyin. The list lives in the pager's items field and is filled only while that
 * field is null or empty, so later calls return the cached entries. dataLoading is raised here and
 * cleared by the pager's onLoaded.
 */
package com.melririo.screenassistant.fltwindow;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.melririo.common.utils.DataLoader;
import com.melririo.common.utils.LoadCancelSignal;
import com.melririo.screenassistant.entry.ContentInfo;

import java.util.List;
import java.util.Vector;

class SearchDataLoader implements DataLoader {

    final SearchPager pager;

    SearchDataLoader(SearchPager pager) {
        this.pager = pager;
    }

    @Override
    public Object execute(LoadCancelSignal signal) {
        return loadEntries(signal);
    }

    /**
     * Synchronized, so a second caller waits, then finds items non-empty and returns them without
     * querying again.
     */
    public synchronized Vector<ContentInfo> loadEntries(LoadCancelSignal signal) {
        pager.dataLoading = true;
        if (pager.items == null || pager.items.isEmpty()) {
            if (pager.items == null) {
                pager.items = new Vector<ContentInfo>();
            }
            try {
                // 查询所有已经安装的应用程序
                pager.context.getPackageManager().getInstalledPackages(0);
                // 包管理类
                PackageManager pm = pager.context.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> infos = pm.queryIntentActivities(mainIntent, 0);
                // An app with several launcher activities yields one entry per activity; subtitle
                // holds the package name that onItemClick later launches.
                for (ResolveInfo ri : infos) {
                    ContentInfo i = new ContentInfo();
                    String label = ri.loadLabel(pm).toString();
                    i.setTitle(label);
                    SearchPager.fillPinyin(label, i);
                    String packagename = ri.activityInfo.packageName;
                    i.setSubtitle(packagename);
                    Drawable icon = ri.loadIcon(pm);
                    i.setIcon(icon);
                    i.setType(0);
                    pager.items.add(i);
                }
            } catch (Exception e) {
            }
            // 载入联系人
            Uri uri = ContactsContract.Contacts.CONTENT_URI;
            Cursor cursor = null;
            try {
                // A SecurityException, as when contacts access is not granted, leaves cursor null,
                // so only apps are listed.
                cursor = pager.context.getContentResolver().query(uri, null, null, null, null);
            } catch (SecurityException e) {
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    ContentInfo i = new ContentInfo();
                    i.setTitle(name);
                    SearchPager.fillPinyin(name, i);
                    // The entry URI is the contacts URI with the row id appended, which
                    // onItemClick opens with ACTION_VIEW.
                    i.setUri(Uri.withAppendedPath(uri, id));
                    i.setType(1);
                    pager.items.add(i);
                }
                cursor.close();
            } else {
                Log.i("SearchPager", "no contact");
            }
        }
        return pager.items;
    }
}

/*
 * Records an install event for a package. It marks the package's app row with status 3 and reads
 * every row of the apps table. For the first row with that package name and type 2, it
 * bulk-inserts one statistics record of kind 6, stamped with the current time. The work runs in
 * onStartCommand itself, not on the IntentService worker; super then queues the intent for
 * onHandleIntent, which does nothing.
 */
package com.melririo.screenassistant.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.melririo.screenassistant.data.AppsContentProvider;
import com.melririo.screenassistant.data.AppsDbManager;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.entry.StatisticsEntry;

import java.util.ArrayList;

public class UpdateInstalledAppService extends IntentService {
    /**
     * Creates an IntentService.
     */
    public UpdateInstalledAppService() {
        super("update_apps");
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UpdateInstalledAppService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent.getStringExtra("package_name");
        AppsDbManager.updateStatusByPackage(this, packageName, 3);
        final Cursor cursor = getContentResolver().query(AppsContentProvider.APPS_URI, null, null, null, null);
        ArrayList<RecommendEntry> list = null;
        // An empty result leaves list null, so nothing is recorded; either way the cursor is
        // closed.
        if (cursor != null && cursor.getCount() > 0) {
            try {
                list = new ArrayList<RecommendEntry>();
                // If reading fails midway, the rows read so far are kept, and the finally block
                // closes the cursor.
                while (cursor.moveToNext()) {
                    RecommendEntry entry = new RecommendEntry();
                    AppsDbManager.fillFromCursor(cursor, entry);
                    list.add(entry);
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        if (list != null) {
            ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
            for (RecommendEntry entry : list) {
                // The break means at most one record per call; a null package name matches no row.
                if (packageName != null && packageName.equals(entry.getPname()) && entry.getType() == 2) {
                    StatisticsEntry installRecord = AppsDbManager.createEntry(entry.getAid(), entry.getTid(), 6,
                            System.currentTimeMillis(), entry.getPname());
                    cvs.add(AppsDbManager.toContentValues(installRecord));
                    break;
                }
            }
            if (!cvs.isEmpty()) {
                ContentValues[] vs = new ContentValues[cvs.size()];
                cvs.toArray(vs);
                getContentResolver().bulkInsert(AppsContentProvider.STATISTICS_URI, vs);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}

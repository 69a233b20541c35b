/*
 * Tests the recommendation tab in the floating panel against a local promotion server on a free
 * port, whose address is passed through the screenassistant.server system property. Each test
 * opens the panel from a shown ball and polls with await() while idling the main looper, because
 * list loading, logo downloads and statistics uploads finish on other threads. Results are read
 * back through the content provider: the apps table holds each entry's status and the statistics
 * table holds recorded actions until they are uploaded. Covered are the cache and refresh rules,
 * network failures, link and apk entries, and installed apps.
 */
package com.melririo.screenassistant.fltwindow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.common.view.pulltorefresh.PullToRefreshLayout;
import com.gj.desketballxyy.R;
import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.UrilShowActivity;
import com.melririo.screenassistant.data.AppsContentProvider;
import com.melririo.screenassistant.data.AppsDbManager;
import com.melririo.screenassistant.entry.RecommendEntry;
import com.melririo.screenassistant.service.UpdateInstalledAppService;
import com.melririo.screenassistant.util.ImageDownloader;
import com.melririo.screenassistant.util.ScreenAssistantUtils;
import com.melririo.screenassistant.util.StatisticsUtils;
import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import standin.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendPagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PromotionServer server;

    @Before
    public void setUp() throws Exception {
        // StatisticsUtils keeps a static uploading flag; an upload left running by an earlier test
        // would otherwise block uploads in this one.
        java.lang.reflect.Field uploading = StatisticsUtils.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        uploading.set(null, false);
        server = PromotionServer.start(0);
        // Set before the ball is shown so the pager's requests go to this server.
        System.setProperty("screenassistant.server", server.getBaseUrl());
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
        FloatBallManager.getInstance(app).show(80);
    }

    @After
    public void tearDown() {
        System.clearProperty("screenassistant.server");
        server.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; the final assert fails the test if the
        // condition never came true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private <V extends View> V find(int id) {
        // The search starts under recommend_container so ids that other tabs also use are not
        // picked up.
        return FloatBallManager.contentView.findViewById(R.id.recommend_container).findViewById(id);
    }

    private RecommendPager open() {
        FloatBallManager fbm = FloatBallManager.getInstance(app);
        // If a panel is already open, the manager first goes back to the ball so showContent
        // builds a fresh panel.
        if (FloatBallManager.contentView != null) {
            fbm.switchToBall();
        }
        fbm.showContent(null);
        FloatBallManager.contentView.findViewById(R.id.tab_recommend).performClick();
        // RecommendPager is the grid's item click listener, which gives the test access to its
        // state.
        return (RecommendPager) ((GridView) find(R.id.content_gridview)).getOnItemClickListener();
    }

    private GridView showList(int count) throws InterruptedException {
        RecommendPager pager = open();
        await(() -> !pager.loading && pager.adapter.getCount() == count);
        return pager.gridView;
    }

    private List<String> column(Uri uri, String name) {
        List<String> values = new ArrayList<>();
        // Rows are sorted by _id, so values come back in insertion order and can be compared by
        // position.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    private void click(GridView grid, int position) {
        // The item view is built by the adapter and the click goes straight to onItemClick, so no
        // layout pass is needed.
        View item = grid.getAdapter().getView(position, null, grid);
        ((RecommendPager) grid.getOnItemClickListener()).onItemClick(grid, item, position, position);
    }

    @Test
    public void expiredCacheLoadsFromServerShowsLogosAndUploadsShown() throws Exception {
        // With no earlier access saved, the cache counts as expired and the first open asks the
        // server; each stored entry gets status "1".
        GridView grid = showList(3);
        assertEquals(1, server.getListRequests());
        assertEquals("天气通", ((RecommendEntry) grid.getAdapter().getItem(1)).getTitle());
        assertEquals(Arrays.asList("1", "1", "1"), column(AppsContentProvider.APPS_URI, "status"));
        // Binding item 0 starts its logo download into the cache path the downloader computes for
        // that URL.
        grid.getAdapter().getView(0, null, grid);
        File logo = new File(ImageDownloader.getCachePath(app, server.getBaseUrl() + "/logo/1.png"));
        await(() -> logo.length() > 0);
        // the shown rows (act 1) go to /pop/pd and are deleted once it answers
        await(() -> column(AppsContentProvider.STATISTICS_URI, "action").isEmpty());
        assertEquals(1, server.getUploads().size());
        // Only shown rows exist at this point, so the one upload holds entry 103 with action 1.
        assertTrue(server.getUploads().get(0).contains("\"aid\":\"103\",\"act\":\"1\""));
    }

    @Test
    public void rowRecordedWhileUploadingIsKept() throws Exception {
        // A shown row with time 1 goes in, then the upload starts, then a second row with time 2
        // is added while it runs.
        ContentValues shown = AppsDbManager.toContentValues(AppsDbManager.createEntry(103, "t", 1, 1, "p"));
        app.getContentResolver().insert(AppsContentProvider.STATISTICS_URI, shown);
        StatisticsUtils.upload(app);
        shown.put(AppsDbManager.TIME, 2);
        app.getContentResolver().insert(AppsContentProvider.STATISTICS_URI, shown);
        await(() -> server.getUploads().size() == 1 && column(AppsContentProvider.STATISTICS_URI, "time").size() < 2);
        // Only the rows that were sent are deleted, so the row added during the upload stays for
        // the next one.
        assertEquals(Collections.singletonList("2"), column(AppsContentProvider.STATISTICS_URI, "time"));
    }

    @Test
    public void freshCacheSkipsServerUntilExpiredOrPulled() throws Exception {
        showList(3);
        // A second open within the cache period makes no new request.
        showList(3);
        assertEquals(1, server.getListRequests());
        // Moving the last access 61 minutes back makes the cache expired, so the next open asks
        // the server again.
        ScreenAssistantUtils.saveLastRecommendAccess(app, System.currentTimeMillis() - 61 * 60 * 1000);
        showList(3);
        assertEquals(2, server.getListRequests());
        PullToRefreshLayout refresh = find(R.id.refresh_gridview);
        long t = SystemClock.uptimeMillis();
        // A 400-pixel downward pull on the refresh layout asks the server again even with a fresh
        // cache.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
        await(() -> server.getListRequests() == 3);
    }

    @Test
    public void noNetworkOrFailedRequestShowsItsMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the pager shows the unavailable message and sends no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        open();
        TextView empty = find(R.id.empty_text);
        assertEquals(app.getString(R.string.newwork_unavailable), empty.getText().toString());
        assertEquals(0, server.getListRequests());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back but the server stopped, the request fails and the failed message
        // is shown.
        server.stop();
        RecommendPager pager = open();
        TextView failed = find(R.id.empty_text);
        await(() -> !pager.loading && app.getString(R.string.data_request_failed).equals(failed.getText().toString()));
        assertEquals(View.VISIBLE, failed.getVisibility());
    }

    @Test
    public void linkEntryOpensPageAndRecordsIt() throws Exception {
        GridView grid = showList(3);
        // Waiting for the shown rows to be uploaded leaves the statistics table empty, so the
        // click's row is the only one.
        await(() -> column(AppsContentProvider.STATISTICS_URI, "action").isEmpty());
        // Entry 0 is a link: the click opens it in UrilShowActivity, records action 3 and closes
        // the panel.
        click(grid, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UrilShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/page/1.html", page.getStringExtra("key-url-str"));
        assertEquals(Collections.singletonList("3"), column(AppsContentProvider.STATISTICS_URI, "action"));
        assertNull(FloatBallManager.contentView);
    }

    @Test
    public void apkEntryDownloadsLabelsInstallsThenInstallsAtOnce() throws Exception {
        GridView grid = showList(3);
        await(() -> column(AppsContentProvider.STATISTICS_URI, "action").isEmpty());
        // Entry 1 is an apk: the click records action 4 and starts the download.
        click(grid, 1);
        assertEquals(Collections.singletonList("4"), column(AppsContentProvider.STATISTICS_URI, "action"));
        // When the download ends the entry's status becomes "2", action 5 is recorded, the item
        // shows its label and the installer opens the 32 KiB file.
        await(() -> "2".equals(column(AppsContentProvider.APPS_URI, "status").get(1)));
        assertEquals(Arrays.asList("4", "5"), column(AppsContentProvider.STATISTICS_URI, "action"));
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.label).getVisibility());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(32 * 1024, new File(install.getData().getPath()).length());
        // With the apk already downloaded, a second click opens the same file at once and records
        // nothing new.
        click(grid, 1);
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(2, column(AppsContentProvider.STATISTICS_URI, "action").size());
    }

    @Test
    public void installedRecommendationIsMarkedRecordedAndLeftOut() throws Exception {
        showList(3);
        await(() -> column(AppsContentProvider.STATISTICS_URI, "action").isEmpty());
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promo.weather"));
        // Receivers are called by hand; the package-added one starts UpdateInstalledAppService for
        // the installed package.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(added)) r.onReceive(app, added);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateInstalledAppService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpdateInstalledAppService.class, started).create().startCommand(0, 1);
        // The installed entry's status becomes "3", it is recorded as action 6, and the next open
        // lists the other two entries from the cache.
        assertEquals(Arrays.asList("1", "3", "1"), column(AppsContentProvider.APPS_URI, "status"));
        assertEquals(Collections.singletonList("6"), column(AppsContentProvider.STATISTICS_URI, "action"));
        showList(2);
        // a new list from the server keeps the installed entry out
        ScreenAssistantUtils.saveLastRecommendAccess(app, -1);
        showList(2);
        assertEquals(2, server.getListRequests());
        assertEquals(Arrays.asList("1", "3", "1"), column(AppsContentProvider.APPS_URI, "status"));
    }
}

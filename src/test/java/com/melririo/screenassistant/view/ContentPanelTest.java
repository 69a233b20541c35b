/*
 * Robolectric tests for the floating content panel that FloatBallManager shows in the ball's
 * place. They cover a grid of chosen apps, a grid of installed launcher apps loaded in the
 * background, a search tab that matches apps and contacts by pinyin, and a web-search footer that
 * opens an in-app browser. setUp clears the manager's static state, registers two launcher apps
 * and stores a ball position, then shows the ball. The tests then read views from the static
 * contentView. await polls background loads while pumping the main looper. openSearch registers a
 * fake contacts provider before opening the search tab.
 */
package com.melririo.screenassistant.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.gj.desketballxyy.R;
import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.UrilShowActivity;
import com.melririo.screenassistant.data.ViewLoader;
import com.melririo.screenassistant.entry.AppInfo;
import com.melririo.screenassistant.entry.ContentInfo;
import com.melririo.screenassistant.util.ScreenAssistantUtils;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ContentPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FloatBallManager fbm;

    /**
     * A fake contacts provider. Every query, whatever its URI, projection or selection, returns
     * the same single row with id 7. This means only the app's own keyword matching decides
     * whether the contact shows up. Writes do nothing.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name"});
            c.addRow(new Object[] {7, "杨洋"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Behaves like a provider that refuses queries because READ_CONTACTS is not granted. The test
     * using it checks that app results survive the failure.
     */
    public static class DeniedContacts extends Contacts {
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            throw new SecurityException("Permission Denial: READ_CONTACTS");
        }
    }

    @Before
    public void setUp() {
        FloatBallManager.instance = null;
        FloatBallManager.contentView = null;
        install("a.music", "音乐");
        install("b.notes", "Notes");
        // 5000,5000 lies far off the screen. The panel test expects the panel at 20,86, so the
        // stored position is clamped when the panel is placed.
        ScreenAssistantUtils.saveFloatBallPosition(app, 5000, 5000);
        fbm = FloatBallManager.getInstance(app);
        fbm.show(80);
    }

    /**
     * Registers a package whose non-localized label becomes its shown name. The package also gets
     * a MAIN/LAUNCHER activity, which makes it appear among launcher apps.
     */
    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, f);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(int id) { return (V) FloatBallManager.contentView.findViewById(id); }

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s in all. Each round idles the main looper
     * so that results posted by background loading get delivered. The final assertion turns a
     * timeout into a test failure instead of a silent pass.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * After a launch, the panel must be gone and the ball back on screen.
     */
    private void assertLaunchedAndBack(String pkg) {
        assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertNull(FloatBallManager.contentView);
        assertTrue(fbm.isShowing());
    }

    private ListView openSearch(Class<? extends ContentProvider> contacts) throws Exception {
        // The provider is registered under the contacts authority before the panel opens, so the
        // search tab's load sees it.
        Robolectric.setupContentProvider(contacts, ContactsContract.AUTHORITY);
        fbm.showContent(null);
        find(R.id.tab_search).performClick();
        // Reads the private loader array of FloatContentView by reflection. Index 2 is the search
        // loader, and the test waits until its loading flag clears before it types.
        Field f = FloatContentView.class.getDeclaredField("pagers");
        f.setAccessible(true);
        ViewLoader<?> search = ((ViewLoader<?>[]) f.get(FloatBallManager.contentView))[2];
        await(() -> !search.loading);
        return find(R.id.search_content);
    }

    private List<String> rows(ListView list, String keyword) {
        ((EditText) find(R.id.search_edit)).setText(keyword);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ContentInfo c = (ContentInfo) list.getAdapter().getItem(i);
            r.add(c.getType() + c.getTitle());
        }
        return r;
    }

    @Test
    public void chosenAppsPanelReplacesBallAndLaunches() {
        fbm.showContent(new ArrayList<>(Arrays.asList("a.music", "b.notes")));
        View content = FloatBallManager.contentView;
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The window manager holds only the panel, which shows that the ball view was removed when
        // the panel appeared.
        assertEquals(Collections.singletonList(content), ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        // Worked numbers: x = 320 − 300 = 20 and y = 470 − 384 = 86.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) content.getLayoutParams();
        // 320x470 screen less the 300 x (360 + 24) panel
        assertEquals(Arrays.asList(20, 86), Arrays.asList(lp.x, lp.y));
        GridView grid = find(R.id.float_app_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid keeps the order of the package list it was given, so index 1 is b.notes, shown
        // by its label.
        assertEquals("Notes", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText().toString());
        grid.performItemClick(null, 0, 0);
        assertLaunchedAndBack("a.music");
        fbm.showContent(new ArrayList<>(Arrays.asList("a.music")));
        // An ACTION_OUTSIDE touch dismisses the panel and brings the ball back, without launching
        // anything.
        FloatBallManager.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull(FloatBallManager.contentView);
        assertTrue(fbm.isShowing());
    }

    @Test
    public void installedGridLoadsLauncherAppsAndLaunches() throws Exception {
        fbm.showContent(null);
        View installed = find(R.id.installed_container);
        ImageView loading = installed.findViewById(R.id.loading);
        // The spinner shows until the background load finishes, and only then is an adapter set on
        // the grid.
        assertEquals(View.VISIBLE, loading.getVisibility());
        GridView grid = installed.findViewById(R.id.content_gridview);
        await(() -> grid.getAdapter() != null);
        assertEquals(View.GONE, loading.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((AppInfo) grid.getAdapter().getItem(i)).getName());
        }
        assertTrue(names.containsAll(Arrays.asList("音乐", "Notes")));
        // The position is found by name because the test does not fix the order of installed apps.
        grid.performItemClick(null, names.indexOf("Notes"), 0);
        assertLaunchedAndBack("b.notes");
    }

    @Test
    public void searchMatchesPinyinWithHeadersAndLaunches() throws Exception {
        ListView list = openSearch(Contacts.class);
        String apps = "-1" + app.getString(R.string.app_header_title);
        // "yinyue" matches 音乐 by its full pinyin. An empty keyword yields no rows, not even
        // headers. "yy" is expected to match both 音乐 and 杨洋 by their pinyin initials.
        assertEquals(Arrays.asList(apps, "0音乐"), rows(list, "yinyue"));
        assertEquals(Collections.emptyList(), rows(list, ""));
        assertEquals(Arrays.asList(apps, "0音乐", "-1" + app.getString(R.string.contact_header_title), "1杨洋"),
                rows(list, "yy"));
        // Position 1 is the 音乐 row, just below the apps header.
        list.performItemClick(null, 1, 1);
        assertLaunchedAndBack("a.music");
    }

    @Test
    public void searchKeepsAppsWhenContactsAreDenied() throws Exception {
        ListView list = openSearch(DeniedContacts.class);
        // The contacts header and row are missing, but the app rows are kept.
        assertEquals(Arrays.asList("-1" + app.getString(R.string.app_header_title), "0音乐"), rows(list, "yy"));
    }

    @Test
    public void webFooterOpensSearchPageThatKeepsLinksInside() throws Exception {
        ListView list = openSearch(Contacts.class);
        rows(list, "abc");
        // The keyword "abc" typed before this click becomes the word parameter of the search URL.
        // Opening the page also closes the panel.
        find(R.id.sea_footer).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UrilShowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://m.baidu.com/s?word=abc", intent.getStringExtra("key-url-str"));
        assertNull(FloatBallManager.contentView);
        UrilShowActivity activity = Robolectric.buildActivity(UrilShowActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://m.baidu.com/s?word=abc", shadowOf(web).getLastLoadedUrl());
        // The client returns true for any other link and loads that link in the same WebView, so
        // navigation stays inside the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/page"));
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
    }
}

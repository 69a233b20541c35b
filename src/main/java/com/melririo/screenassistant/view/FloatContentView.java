/*
 * Fills this full-screen frame with one panel placed at x, y through its margins. The panel then
 * becomes either a grid of the given packages or three tabs backed by ViewLoader pagers.
 * setContent has to run before touches arrive, because onTouchEvent reads panel. showTab creates
 * tab pages lazily and records them in shown, and each pager reports its clicks through
 * onClick(ViewLoader, View, int). Launching an app, pager codes 2 to 4 and a touch outside the
 * panel all return to the ball.
 */
package com.melririo.screenassistant.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.FloatBallManager;
import com.melririo.screenassistant.data.ViewLoader;
import com.melririo.screenassistant.fltwindow.InstalledPager;
import com.melririo.screenassistant.fltwindow.RecommendPager;
import com.melririo.screenassistant.fltwindow.SearchPager;

import java.util.ArrayList;

/**
 * 全屏的内容页, 面板放在 x, y 处: 有包名时列出这些应用, 否则为已安装/推荐/搜索三个标签页.
 * 打开任何内容或点到面板之外都回到悬浮球.
 */
public class FloatContentView extends FrameLayout
        implements View.OnClickListener, ViewLoader.Listener {
    private View panel;
    private final Rect panelRect = new Rect();
    private TextView[] tabs;
    private ViewGroup[] pages;
    private ViewLoader<?>[] pagers;
    private boolean[] shown;

    public FloatContentView(Context context) {
        super(context);
    }

    public void setContent(ArrayList<String> pkgNames, int x, int y) {
        // Clears the previous panel, so repeated calls do not stack panels.
        removeAllViews();
        Context context = getContext();
        panel = LayoutInflater.from(context).inflate(R.layout.float_content_view, this, false);
        // Inflating with this as root but not attached gives FrameLayout.LayoutParams, which is
        // what makes the cast and the margins work.
        LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        lp.leftMargin = x;
        lp.topMargin = y;
        addView(panel, lp);

        // A null or empty list falls through to the tab layout below.
        if (pkgNames != null && !pkgNames.isEmpty()) {
            panel.findViewById(R.id.float_tabs).setVisibility(GONE);
            GridView grid = (GridView) panel.findViewById(R.id.float_app_grid);
            grid.setVisibility(VISIBLE);
            final AppsAdapter adapter = new AppsAdapter(context, pkgNames);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    launch((String) adapter.getItem(position));
                }
            });
            // Returns before any tab state is built, so in this mode only the grid's item listener
            // reacts.
            return;
        }

        tabs = new TextView[] { (TextView) panel.findViewById(R.id.tab_installed),
                (TextView) panel.findViewById(R.id.tab_recommend),
                (TextView) panel.findViewById(R.id.tab_search) };
        pages = new ViewGroup[] { (ViewGroup) panel.findViewById(R.id.installed_container),
                (ViewGroup) panel.findViewById(R.id.recommend_container),
                (ViewGroup) panel.findViewById(R.id.search_panel) };
        // Kept in a final local so the text watcher below can reach it directly.
        final SearchPager searchPager = new SearchPager(context, pages[2]);
        pagers = new ViewLoader<?>[] { new InstalledPager(context, pages[0]),
                new RecommendPager(context, pages[1]), searchPager };
        // Starts all false, so each pager's getView, which creates its view and starts loading,
        // runs on the first showTab for that index.
        shown = new boolean[3];
        for (int i = 0; i < 3; i++) {
            tabs[i].setOnClickListener(this);
            pagers[i].listener = this;
        }
        ((EditText) panel.findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change and always passes the whole current text, not just the
                // edited part.
                searchPager.filter(s.toString());
            }
        });
        // Opening always lands on the installed tab, so only that pager starts loading.
        showTab(0);
    }

    /**
     * 标签页的内容在第一次显示时才创建并加载
     */
    private void showTab(int index) {
        for (int i = 0; i < 3; i++) {
            pages[i].setVisibility(i == index ? VISIBLE : GONE);
            tabs[i].setTextColor(getResources().getColor(
                    i == index ? R.color.apps_tab_blue : android.R.color.black));
        }
        // The shown flag keeps getView and addView from running twice. Adding a view that already
        // has a parent a second time would throw.
        if (!shown[index]) {
            shown[index] = true;
            View v = pagers[index].getView();
            // 搜索页的列表本就在面板里
            if (v.getParent() == null) {
                pages[index].addView(v);
            }
        }
    }

    private void launch(String packageName) {
        Context context = getContext();
        // Returns null for a package that has no launcher activity or is not installed, and then a
        // toast is shown instead.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (i == null) {
            Toast.makeText(context, context.getString(R.string.app_open_failed), Toast.LENGTH_SHORT).show();
        } else {
            // Required when starting an activity from a context that is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        // Runs whether or not the launch worked, so the panel closes either way.
        FloatBallManager.getInstance(context).switchToBall();
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the three tabs matches no index and does nothing.
        for (int i = 0; i < 3; i++) {
            if (v == tabs[i]) {
                showTab(i);
            }
        }
    }

    @Override
    public void onClick(ViewLoader<?> loader, View view, int code) {
        // 2 打开链接, 3 打开条目, 4 网页搜索
        if (code == 2 || code == 3 || code == 4) {
            // Codes 0 and 1, download started or done, leave the panel open.
            FloatBallManager.getInstance(getContext()).switchToBall();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_OUTSIDE always closes the panel. An ACTION_DOWN closes it only when it misses the
        // panel's hit rectangle.
        if (action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_DOWN) {
            // getHitRect gives the panel's bounds in this frame's coordinates, the same system as
            // event.getX and getY, because the panel is a direct child.
            panel.getHitRect(panelRect);
            if (action == MotionEvent.ACTION_OUTSIDE || !panelRect.contains((int) event.getX(), (int) event.getY())) {
                FloatBallManager.getInstance(getContext()).switchToBall();
                return true;
            }
        }
        // Touches inside the panel that reach this view get the default handling.
        return super.onTouchEvent(event);
    }

    private static class AppsAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<String> pkgNames;

        AppsAdapter(Context context, ArrayList<String> pkgNames) {
            this.context = context;
            this.pkgNames = pkgNames;
        }

        @Override
        public int getCount() {
            return pkgNames.size();
        }

        @Override
        public Object getItem(int position) {
            return pkgNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the grid gives each item its default layout params.
                convertView = LayoutInflater.from(context).inflate(R.layout.push_apps_item, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            PackageManager pm = context.getPackageManager();
            String packageName = pkgNames.get(position);
            try {
                // Icon and label are loaded again on every getView call, on the UI thread.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                icon.setImageDrawable(info.loadIcon(pm));
                name.setText(info.loadLabel(pm));
            } catch (PackageManager.NameNotFoundException e) {
                icon.setImageDrawable(null);
                name.setText(packageName);
            }
            return convertView;
        }
    }
}

/*
 * Keeps one floating ball overlay and one app-list content overlay in the WindowManager and
 * switches between them. A single instance comes from getInstance, whose first call stores the
 * context, window manager and screen size in static fields; every later method depends on that.
 * getBallView lazily inflates the ball and builds its window params, restoring the saved position.
 * moveBy drags the ball and savePosition clamps and stores its position. showContent replaces the
 * ball with the content view at that stored position, and show or switchToBall bring the ball
 * back.
 */
package com.melririo.screenassistant;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.gj.desketballxyy.R;
import com.melririo.screenassistant.util.ScreenAssistantUtils;
import com.melririo.screenassistant.view.FloatContentView;
import com.melririo.screenassistant.view.SmartTouchView;

import java.util.ArrayList;

public class FloatBallManager {

    /**
     * Set once in init from the context passed to the first getInstance call; contexts given to
     * later calls are ignored.
     */
    private static Context appContext;
    private static WindowManager windowManager;

    /**
     * Pixel size of the default display, read once in init and never updated afterwards.
     */
    private static int screenWidth;
    private static int screenHeight;

    private WindowManager.LayoutParams ballParams;
    private WindowManager.LayoutParams contentParams;

    /**
     * Static and shared; removeContent and switchToBall clear it, so the next buildContentView
     * creates a fresh view.
     */
    public static FloatContentView contentView;//悬浮按钮点击后出现的内容页,软件列表
    public static FloatBallManager instance;//自身

    // 保持球的位置
    private Point position = new Point();

    /**
     * Cleared by removeBall and showContent; getBallView inflates a new one when it is null.
     */
    private View ballView;//悬浮按钮的视图
    /**
     * Looked up inside ballView when it is inflated; the alpha, reset and refresh calls do nothing
     * while it is null.
     */
    private SmartTouchView touchView;
    // 球上手势的动作共用一个, 屏幕常亮、手电筒等开关的状态在进程中保持
    private ActionDispatcher actionDispatcher;

    /**
     * Reuses or creates the content view, passes it the package names and anchor point, and
     * rebuilds contentParams. The caller must add the returned view with contentParams, which is
     * why the params are kept in a field and not returned.
     */
    private View buildContentView(ArrayList<String> pkgNames, int x, int y) {

        if (contentView == null) {
            contentView = new FloatContentView(appContext);
        }

        contentView.setContent(pkgNames, x, y);

        contentParams = new LayoutParams();
        contentParams.type = LayoutParams.TYPE_PHONE;
        contentParams.format = PixelFormat.RGBA_8888;
        contentParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        contentParams.gravity = Gravity.TOP | Gravity.START;
        // The window is sized to the full screen but shifted by the stored position set below.
        contentParams.width = screenWidth;
        contentParams.height = screenHeight;
        contentParams.x = position.x;
        contentParams.y = position.y;

        return contentView;
    }

    /**
     * 将球限制在显示区域
     */
    private void clampPosition(Point position, Context context) {
        // Keeps the content panel fully on screen: a negative coordinate becomes 0, and one too
        // close to the right or bottom edge is pulled back by the panel size, plus bottom padding
        // for y. Example: screen width 1080, panel width 600, x 700 gives 1080-700=380, which is
        // less than 600, so x becomes 480. A null point is left alone.
        if (position == null) {
            return;
        }
        int x = position.x;
        int y = position.y;
        Resources res = appContext.getResources();
        int float_content_width = res.getDimensionPixelSize(R.dimen.float_app_content_width);
        int float_content_height = res.getDimensionPixelSize(R.dimen.float_app_content_height);
        int float_content_bottom_padding = res
                .getDimensionPixelSize(R.dimen.float_app_content_bottom_padding);

        int screenWidth = FloatBallManager.screenWidth;
        int screenHeight = FloatBallManager.screenHeight;
        if (x >= 0) {
            if (screenWidth - x < float_content_width) {
                x = screenWidth - float_content_width;
            }
        } else {
            x = 0;
        }

        if (y >= 0) {
            if (screenHeight - y < float_content_height + float_content_bottom_padding) {
                y = screenHeight - (float_content_height + float_content_bottom_padding);
            }
        } else {
            y = 0;
        }
        position.set(x, y);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; init runs only for
     * the first context.
     */
    public static synchronized FloatBallManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatBallManager();
            init(context);
        }
        return instance;
    }

    /**
     * Fills the static window manager and screen size used by every later layout and clamp.
     */
    private static void init(Context context) {
        appContext = context;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        final Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * 通过LayoutParams来移动组件
     */
    public void moveBy(float offsetX, float offsetY) {
        // Float offsets are truncated when added to the int params, e.g. x 100 plus 2.7 gives 102;
        // nothing happens before the ball is built.
        if (ballView != null) {
            ballParams.x += offsetX;
            ballParams.y += offsetY;
            windowManager.updateViewLayout(ballView, ballParams);
        }
    }

    /**
     * Builds or reuses the ball, closes any content view, attaches the ball if needed, then
     * applies alpha and refreshes. Any exception from closing the content view is swallowed, so
     * the ball is shown anyway.
     */
    public void show(int alpha) {
        ballView = getBallView();
        try {
            removeContent();
        } catch (Exception e) {
        }
        // getParent is null only when the view is not in a window, so repeated show calls do not
        // add it twice.
        if (ballView.getParent() == null) {
            windowManager.addView(ballView, ballParams);//直接把按钮插入进WindowManager中
        }
        setBallAlpha(alpha);
        refreshTouchView();
    }

    /**
     * 显示应用内容页面
     */
    public void showContent(ArrayList<String> pkgNames) {
        // The position comes from the saved preference, not from ballParams, so a dragged ball
        // must have been saved with savePosition for the panel to open where it now sits.
        try {
            Point position = ScreenAssistantUtils.getFloatBallPosition(appContext);
            this.position.set(position.x, position.y);
            clampPosition(this.position, appContext);

            windowManager.addView(buildContentView(pkgNames, this.position.x, this.position.y),
                    contentParams);
            // The ball is cleared so a new one is inflated on return; ballParams keeps the last
            // window position.
            windowManager.removeView(ballView);
            ballView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Created lazily with appContext, so getInstance must already have run.
     */
    public ActionDispatcher getActionDispatcher() {
        if (actionDispatcher == null) {
            actionDispatcher = new ActionDispatcher(appContext);
        }
        return actionDispatcher;
    }

    public boolean isShowing() {
        return ballView != null && ballView.getParent() != null;
    }

    public void resetTouchView() {
        if (touchView != null) {
            touchView.reset();
        }
    }

    /**
     * alpha is a percentage from 0 to 100 scaled to the 0 to 1 view range; the seek-bar listener
     * maps progress p to p*0.7+30.
     */
    public void setBallAlpha(int alpha) {
        if (touchView != null) {
            touchView.setAlpha(alpha / 100f);
            touchView.setTouchViewAlpha(alpha / 100f);
        }
    }

    public void refreshTouchView() {
        if (touchView != null) {
            touchView.refresh();
        }
    }

    /**
     * ballParams is kept, so the next getBallView places a new ball where this one was.
     */
    public void removeBall() {
        if (ballView != null) {
            windowManager.removeView(ballView);
            ballView = null;
        }
    }

    /**
     * Detaches the content view and clears the shared field so it is rebuilt next time.
     */
    public void removeContent() {
        if (contentView != null) {
            windowManager.removeView(contentView);
            contentView = null;
        }
    }

    /**
     * Stores the window position after clamping it to the panel bounds, so a saved position always
     * leaves room for the panel. ballParams must already exist, so getBallView must have run.
     */
    public void savePosition() {
        this.position.set(ballParams.x, ballParams.y);
        clampPosition(this.position, appContext);
        ScreenAssistantUtils.saveFloatBallPosition(appContext, position.x, position.y);
    }

    /**
     * 由内容页切換至球体
     */
    public void switchToBall() {
        // Assumes the content view is attached; the ball is added before the content view is
        // removed.
        windowManager.addView(getBallView(), ballParams);
        windowManager.removeView(contentView);
        contentView = null;
    }

    /***
     * 悬浮按钮由smart_touch_view.xml布局描述
     * */
    public View getBallView() {
        //创建悬浮按钮
        if (ballView == null) {
            // Inflated without a parent; addView later gives the root its window params.
            ballView = LayoutInflater.from(appContext).inflate(R.layout.smart_touch_view, null);
            touchView = (SmartTouchView) ballView.findViewById(R.id.smt_touch_view);
        }

        //创建窗口的属性
        if (ballParams == null) {
            // Params are built once and reused, so moves made through moveBy carry over after the
            // ball is removed and shown again.
            ballParams = new LayoutParams();
            ballParams.type = LayoutParams.TYPE_PHONE;//设置为电话型
            ballParams.format = PixelFormat.RGBA_8888;
            ballParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            ballParams.gravity = Gravity.TOP | Gravity.START; //默认在左上角

            int size = appContext.getResources().getDimensionPixelSize(R.dimen.smart_touch_view_size);
            ballParams.width = size;
            ballParams.height = size;

            Point position = ScreenAssistantUtils.getFloatBallPosition(appContext);
            // A stored (-1,-1) is treated as no saved position. The ball is then centred
            // horizontally at half the screen height, e.g. 1080x1920 with size 150 gives x 465 and
            // y 960, and this default is saved at once.
            if (position.x == -1 && position.y == -1) {
                ballParams.x = (screenWidth - size) / 2;
                ballParams.y = screenHeight / 2;//悬浮按钮初始位置设置在屏幕中间
                ScreenAssistantUtils.saveFloatBallPosition(appContext, ballParams.x, ballParams.y);
            } else {//还原上次桌面球体中存在的位置
                ballParams.x = position.x;
                ballParams.y = position.y;
            }
        }
        return ballView;
    }
}

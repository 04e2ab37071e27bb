/*
 * Resizes the first child of webview_container to the visible part of the window as the soft
 * keyboard opens and closes. assistActivity builds an instance that keeps no outside reference;
 * the global layout listener it registers holds it alive. On each layout pass, if the top task's
 * activity class name contains "Vvcgcj01", adjustForKeyboard compares the window's visible bottom
 * with the root view height and sets the child's layout height. The last bottom it handled is
 * cached, so the child is relaid only when the bottom moves.
 */
package com.brinorio.shiq;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizeAssist {

    private View contentChild;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    /**
     * Precondition: webview_container is a FrameLayout with at least one child, and that child's
     * layout params are FrameLayout.LayoutParams; otherwise the casts or getChildAt(0) fail.
     */
    private KeyboardResizeAssist(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.webview_container);
        contentChild = frameLayout.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isGameActivityOnTop(activity))
                            adjustForKeyboard();
                    }
                });
        contentParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new KeyboardResizeAssist(activity);
    }

    /**
     * The visible display frame excludes areas covered by system windows such as the keyboard, so
     * its bottom drops when the keyboard opens.
     */
    private int getVisibleBottom() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        Log.d("Bug5497", "r.bottom = " + r.bottom);
        return r.bottom;
    }

    private boolean isGameActivityOnTop(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the foreground task; get(0) requires that at least
        // one task is returned.
        ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
        Log.d("Bug5497", "Guszrv966 = " + topActivity.getClassName());
        // Substring match on the full class name, so any class whose name contains that text also
        // counts as on top.
        boolean isTop = topActivity.getClassName().contains("Vvcgcj01");
        Log.d("Bug5497", "isTop = " + isTop);
        return isTop;
    }

    private void adjustForKeyboard() {
        Log.d("Bug5497", "Uvtr470 invoked!");
        int visibleBottom = getVisibleBottom();
        // lastVisibleHeight starts at 0, so the first layout pass always adjusts.
        if (visibleBottom != lastVisibleHeight) {
            int usableHeightSansKeyboard = contentChild.getRootView().getHeight();
            Log.d("Bug5497", "usableHeightSansKeyboard =" + usableHeightSansKeyboard);
            int heightDifference = usableHeightSansKeyboard - visibleBottom;
            // Example: root 1920, visible bottom 1100 gives a difference of 820, which is over
            // 1920/4 = 480, so the height becomes 1100. A bottom of 1850 leaves 70 and restores
            // the full 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                contentParams.height = usableHeightSansKeyboard - heightDifference;
                Log.d("Bug5497", "keyboard probably just became visible! height =" + contentParams.height);
            } else {
                Log.d("Bug5497", "keyboard probably just became hidden");
                contentParams.height = usableHeightSansKeyboard;
                Log.d("Bug5497", "keyboard probably just became hidden! height =" + contentParams.height);
            }

            // Changing the params alone does nothing until a layout is requested.
            contentChild.requestLayout();
            lastVisibleHeight = visibleBottom;
        }
    }

}

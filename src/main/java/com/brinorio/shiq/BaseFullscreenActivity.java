/*
 * Keeps the activity in immersive fullscreen by hiding the action bar and the system bars, with
 * the current state held in barVisible. onCreate removes the title, sets the weblayout content and
 * finds contentView. onResume, onPause and a hide scheduled 100 ms after onPostCreate all call
 * hideBar. Hiding and showing each change the action bar first and post the other half of the
 * change on the shared handler 300 ms later. Each side cancels the other's pending runnable, so a
 * quick switch cannot leave both half-applied.
 */
package com.brinorio.shiq;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brinorio.shiq.common.JsBridge;

public class BaseFullscreenActivity extends AppCompatActivity {
    /**
     * Delay, in milliseconds, that hideBar and showBar wait before the second half of their change
     * runs on the handler.
     */
    private static final int UI_ANIM_DELAY_MILLIS = 300;
    private static final boolean AUTO_HIDE_ENABLED = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    /**
     * Built while the activity is constructed on the main thread, so every runnable posted here
     * runs on the UI thread.
     */
    private final Handler handler = new Handler();
    private View contentView;
    /**
     * Posted by hideBar. IMMERSIVE_STICKY lets a swipe reveal the bars only briefly before they
     * hide again, without clearing these flags.
     */
    private final Runnable hideSystemUiRunnable = new Runnable() {
        @Override
        public void run() {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    private boolean barVisible;
    /**
     * Posted by showBar; the null check covers a window with no action bar, which FEATURE_NO_TITLE
     * can produce.
     */
    private final Runnable showActionBarRunnable = new Runnable() {
        @Override
        public void run() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    };

    private final Runnable hideBarRunnable = new Runnable() {
        @Override
        public void run() {
            hideBar();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weblayout);
        barVisible = false;
        // Must follow setContentView, or the lookup returns null and both the hide runnable and
        // showBar would fail on it.
        contentView = findViewById(R.id.webview_container);
    }

    @Override
    protected void onResume() {
        // Hides again on resume, because the system can show the bars while the activity is in the
        // background.
        hideBar();
        super.onResume();
    }

    @Override
    protected void onPause() {
        hideBar();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The flag is a constant true, so the hide is always scheduled once, 100 ms after
        // creation.
        if (AUTO_HIDE_ENABLED)
            scheduleHide(100);
    }

    private void toggleBar() {
        if (barVisible) {
            hideBar();
        } else {
            showBar();
        }
    }

    /**
     * Removes any pending show first so the action bar cannot reappear after this hide; the system
     * UI flags follow 300 ms later.
     */
    public void hideBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        barVisible = false;
        handler.removeCallbacks(showActionBarRunnable);
        handler.postDelayed(hideSystemUiRunnable, UI_ANIM_DELAY_MILLIS);
    }

    private void showBar() {
        // The LAYOUT flags keep content laid out behind the bars, so it does not shift when they
        // reappear.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        barVisible = true;
        JsBridge.log("-----showBar-------");
        handler.removeCallbacks(hideSystemUiRunnable);
        handler.postDelayed(showActionBarRunnable, UI_ANIM_DELAY_MILLIS);
    }

    /**
     * Removes any earlier pending hide, so at most one is queued and it fires delayMillis after
     * the latest call.
     */
    private void scheduleHide(int delayMillis) {
        handler.removeCallbacks(hideBarRunnable);
        handler.postDelayed(hideBarRunnable, delayMillis);
    }
}

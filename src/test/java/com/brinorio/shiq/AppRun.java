/*
 * Starts the app for tests the way Android would. startServer starts one PlatformServer on a free
 * port the first time it is called, and points the sdk.server and game.root properties at it.
 * launch makes Vvcgcj01 the top task, builds and resumes it, and then waits until the web view has
 * loaded the game URL. bridge fetches the Web2Native object the page calls, and launchAsGuest goes
 * on through the kit's login screen. waitFor is the polling loop that all of these use, because
 * network replies come back on other threads.
 */
package com.brinorio.shiq;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.login.LoginManager3;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.fragment.SecondLoginFragment;
import com.alex.haier.instance.AliInstance;
import com.brinorio.shiq.core.Web2Native;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.PlatformServer;

/** Starts the app as Android does, against the platform server replacement on 127.0.0.1. */
public final class AppRun {
    /**
     * Null until the first startServer call; after that, every test in the sandbox shares it.
     */
    public static PlatformServer server;

    public static synchronized String startServer() {
        if (server == null) {
            server = PlatformServer.start(0);
            String base = "http://127.0.0.1:" + server.getPort();
            System.setProperty("sdk.server", base);
            System.setProperty("game.root", base);
        }
        return "http://127.0.0.1:" + server.getPort();
    }

    /** The launcher activity, created, started and resumed, once the game config has arrived. */
    public static ActivityController<Vvcgcj01> launch() {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        // Reports Vvcgcj01 as the top of the running task list, as Android reports for an app that
        // has just been launched.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, Vvcgcj01.class);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityController<Vvcgcj01> controller = Robolectric.buildActivity(Vvcgcj01.class).setup();
        WebView webView = controller.get().findViewById(R.id.main_webview);
        // Waits, for up to 15 s, until the config fetch has come back and a URL has been loaded.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        return controller;
    }

    public static Web2Native bridge(Vvcgcj01 activity) {
        WebView webView = activity.findViewById(R.id.main_webview);
        return (Web2Native) shadowOf(webView).getJavascriptInterface("Web2Native");
    }

    /** launch(), then the kit's login screen and its Guest button, until logged in as a new guest. */
    public static Vvcgcj01 launchAsGuest() {
        Vvcgcj01 game = launch().get();
        // Clears the stored user, so login() opens the login screen instead of logging in
        // silently.
        LoginManager3.getInstance().clearUserInfo();
        AliInstance.getInstance().login();
        // Robolectric does not start activities itself, so the intent that login() sent is built
        // into MainActivitys here.
        Intent screen = shadowOf(game).getNextStartedActivity();
        MainActivitys login = Robolectric.buildActivity(MainActivitys.class, screen).setup().get();
        WebView page = ((SecondLoginFragment) login.mLastFrag).webview;
        ((SecondLoginFragment.jsInterface) shadowOf(page).getJavascriptInterface("android")).loginguest();
        waitFor(() -> LoginManager3.getInstance().isLoggedIn());
        return game;
    }

    /** Lets the main looper run until the condition holds (network replies arrive off the main thread). */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 s deadline; when it passes, waitFor throws an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round runs the callbacks that were posted, then sleeps 20 ms so the background
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle, to run whatever was posted when the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

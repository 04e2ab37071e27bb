/*
 * Drives the game shell from the page's side. call hands a JSON command to Web2Native.DoJavaFunc
 * and returns its answer, pageGot parses the last JavaScript the shell ran on the web view to read
 * what it told the page, and kitScreen builds a MainActivitys from an intent the game started.
 * Tests set server config through AppRun.server, launch, and then check the answers, the intents
 * started, the events recorded in AppEventsLogger.events and AppsFlyerLib.events, and the billing
 * state. The login helpers clear the stored user first, so the kit shows its login page instead of
 * logging in silently.
 */
package com.brinorio.shiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import app.login.LoginManager3;
import app.login.PayManager;
import app.pay.google.GooglePlayPay;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.activity.UserCenter;
import com.alex.haier.fragment.BandEmailFragment;
import com.alex.haier.fragment.SecondLoginFragment;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

/**
 * Jobs G2 to G6: the game page calls the Web2Native bridge as it would, and reads what it gets back.
 * NATIVE graphics (real text layout for the link tap), and the same Robolectric sandbox as AppStartTest,
 * so that both use the one server AppRun starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameShellJobsTest {

    /**
     * Starts the server once, before any test, so every test can read its root URL.
     */
    @BeforeClass
    public static void server() {
        AppRun.startServer();
    }

    /**
     * DoJavaFunc answers at once; the idle then runs anything the command posted to the main
     * looper.
     */
    private static String call(Vvcgcj01 game, String json) {
        String ret = AppRun.bridge(game).DoJavaFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private static WebView web(Vvcgcj01 game) {
        return game.findViewById(R.id.main_webview);
    }

    /** The message the page was last asked to take (jsBridge.callJs's JSON argument). */
    private static JSONObject pageGot(Vvcgcj01 game) {
        // Reading the page's last message; evaluating "" (as the tests do) or any script without
        // callJs( gives an empty object, so optString("cmd") is "" and waitForPage keeps polling.
        String js = shadowOf(web(game)).getLastEvaluatedJavascript();
        if (js == null || !js.contains("callJs(")) return new JSONObject();
        try {
            // Takes the text between the first '(' and the last ')', reads it as a JSON string
            // literal, and then parses that string as an object. For example,
            // callJs("{\"cmd\":\"videoOver\"}") gives {"cmd":"videoOver"}. An argument that is not
            // a quoted string fails the cast and becomes an AssertionError that carries the
            // script.
            String arg = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
            return new JSONObject((String) new JSONTokener(arg).nextValue());
        } catch (Exception e) {
            throw new AssertionError(js, e);
        }
    }

    private static void waitForPage(Vvcgcj01 game, String cmd) {
        // Polls until the page's last message has this cmd, for up to 15 s.
        AppRun.waitFor(() -> cmd.equals(pageGot(game).optString("cmd")));
    }

    private static Intent nextStarted(Vvcgcj01 game) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call uses up one
        // started activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static MainActivitys kitScreen(Vvcgcj01 game, String action) {
        Intent intent = nextStarted(game);
        // The "Action" extra chooses the kit screen; it is checked before the activity is built.
        assertEquals(action, intent.getStringExtra("Action"));
        return Robolectric.buildActivity(MainActivitys.class, intent).setup().get();
    }

    /** The player registers a fresh account on the kit's login page the game opened. */
    private static String registerOnLoginPage(Vvcgcj01 game) throws Exception {
        SecondLoginFragment login = (SecondLoginFragment) kitScreen(game, "Login").mLastFrag;
        SecondLoginFragment.jsInterface page =
                (SecondLoginFragment.jsInterface) shadowOf(login.webview).getJavascriptInterface("android");
        // A fresh name of "p" plus up to eight digits, for example 123456789012 % 100000000 =
        // 56789012, which gives "p56789012". The password "secret12" is passed Base64-encoded.
        page.reg("p" + System.nanoTime() % 100000000, Base64.getEncoder().encodeToString("secret12".getBytes()));
        waitForPage(game, "onLoginSuccess");
        // The new account's id, as onLoginSuccess told it to the page.
        return pageGot(game).getString("plat_uid");
    }

    private static String loginNewAccount(Vvcgcj01 game) throws Exception {
        LoginManager3.getInstance().clearUserInfo();
        call(game, "{\"cmd\":\"login\"}");
        return registerOnLoginPage(game);
    }

    @Test
    public void g2BridgeQueriesAnswerAndMaintainComesFromTheServer() throws Exception {
        // Set before the launch so that the config fetched at start carries these values.
        AppRun.server.putConfig("shenhe", "1");
        AppRun.server.putConfig("maintain", "1");
        AppRun.server.putConfig("maintainstr", "Back at 10:00");
        Vvcgcj01 game = AppRun.launch().get();
        // Reset right after the launch; the answers below still show the launch-time values, so
        // they come from the config fetched at start, and later launches see no maintenance.
        AppRun.server.putConfig("shenhe", "0");
        AppRun.server.putConfig("maintain", "0");
        AppRun.server.putConfig("maintainstr", "");
        // Pairs of a command and its expected answer; getRootUrl answers with the server's base
        // URL.
        String[][] expected = {
                {"getVersionName", "1.0"}, {"getVersionCode", "1"}, {"getRootUrl", AppRun.startServer()},
                {"getShenhe", "1"}, {"getMaintain", "1"}, {"getMaintainStr", "Back at 10:00"},
                {"getPackId", "1017"}, {"getChannelId", "2"}, {"getClientType", "100"},
                {"getVersionCmds", "preloadVedio"}, {"getTestIdx", "0"}};
        for (String[] e : expected) {
            String got = call(game, "{\"cmd\":\"" + e[0] + "\"}");
            System.out.println(e[0] + " -> " + got);
            assertEquals(e[0], e[1], got);
        }
        // setTestIdx answers "" and its value can then be read back through getTestIdx.
        assertEquals("", call(game, "{\"cmd\":\"setTestIdx\",\"testIdx\":\"1\"}"));
        assertEquals("1", call(game, "{\"cmd\":\"getTestIdx\"}"));
        // a command Web2Native does not know goes on to the kit's handlers; an unknown one answers ""
        AppEventsLogger.events.clear();
        // onTutorial is handled by the kit and logs exactly one Facebook event.
        assertEquals("", call(game, "{\"cmd\":\"onTutorial\"}"));
        assertEquals(1, AppEventsLogger.events.size());
        assertEquals("", call(game, "{\"cmd\":\"noSuchCommand\"}"));
    }

    @Test
    public void nextStartSwapsTestIndexAndTracksNoInstall() {
        // Cleared before the launch, so the events from this launch start at index 0.
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        Vvcgcj01 game = AppRun.launch().get();
        // The first launch loads the /game/1/ build.
        assertTrue(shadowOf(web(game)).getLastLoadedUrl().contains("/game/1/"));
        call(game, "{\"cmd\":\"setTestIdx\",\"testIdx\":\"1\"}");
        // restart answers "" and starts Vvcgcj01 again with FLAG_ACTIVITY_CLEAR_TASK set.
        assertEquals("", call(game, "{\"cmd\":\"restart\"}"));
        Intent restart = nextStarted(game);
        assertEquals(Vvcgcj01.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A second launch plays the part of that restarted start.
        Vvcgcj01 again = AppRun.launch().get();
        String url = shadowOf(web(again)).getLastLoadedUrl();
        System.out.println("after setTestIdx 1 and a restart: " + url);
        // After setTestIdx 1 and a restart, the /game/0/ build loads.
        assertTrue(url, url.startsWith(AppRun.startServer() + "/game/0/index.html?v="));
        // install tracked on the first start only, first open on each
        String[] tracked = {"App Installs", "Firstopen", "Firstopen"};
        for (int i = 0; i < tracked.length; i++) {
            assertEquals(tracked[i], AppEventsLogger.events.get(i).name());
            assertEquals(tracked[i], AppsFlyerLib.events.get(i).name());
        }
        assertEquals(3, AppsFlyerLib.events.size());
    }

    @Test
    public void failedConfigFetchLoadsNothing() {
        String root = AppRun.startServer();
        // Sets the task list by hand, as launch does, but builds each activity directly so that
        // game.root can differ for each one.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Vvcgcj01.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // a non-0 code, an HTTP error, no server at all
        String[] roots = {root + "/sdk", root + "/none", "http://127.0.0.1:1"};
        List<Vvcgcj01> games = new ArrayList<>();
        try {
            for (String bad : roots) {
                System.setProperty("game.root", bad);
                games.add(Robolectric.buildActivity(Vvcgcj01.class).setup().get());
            }
        } finally {
            // Restores the root even if a build throws, so later tests load from the server.
            System.setProperty("game.root", root);
        }
        // Keeps the looper running for 1.5 s so that any late reply has arrived before the checks.
        long end = System.currentTimeMillis() + 1500;
        AppRun.waitFor(() -> System.currentTimeMillis() > end);
        for (Vvcgcj01 game : games) {
            // Each failed fetch leaves the web view empty and the message showing, and the
            // activity is not finished.
            assertNull(shadowOf(web(game)).getLastLoadedUrl());
            assertEquals(View.VISIBLE, game.findViewById(R.id.message).getVisibility());
            assertFalse(game.isFinishing());
        }
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            // mainFrame selects the page URL; otherwise the URL is an image on the same build.
            public Uri getUrl() { return Uri.parse(AppRun.startServer() + (mainFrame ? "/game/1/index.html" : "/game/1/a.png")); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void g3PageActionsBackKeyReloadLinkAndKeyboard() {
        Vvcgcj01 game = AppRun.launch().get();
        WebView webView = web(game);
        // back key
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("onKeyDownBack", pageGot(game).optString("cmd"));
        // the "click here" link, tapped
        TextView message = game.findViewById(R.id.message);
        Spanned text = (Spanned) message.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Taps three characters into the link. x is the left padding plus that character's
        // position; y is the top padding plus the middle of its line, so a line from 0 to 40 with
        // padding 10 gives y = 30.
        int at = text.getSpanStart(link) + 3;
        Layout layout = message.getLayout();
        float x = message.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at);
        float y = message.getTotalPaddingTop() + (layout.getLineTop(layout.getLineForOffset(at)) + layout.getLineBottom(layout.getLineForOffset(at))) / 2f;
        // The reload count before the tap, used as the baseline.
        int reloads = shadowOf(webView).getReloadInvocations();
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point make a tap that the link's click
        // handling sees.
        message.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // a failed image does not reload the page, a failed page does
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An image 404 first and then a page 404; only the page 404 reloads, so the total reaches
        // baseline + 2.
        for (boolean page : new boolean[]{false, true})
            client.onReceivedHttpError(webView, request(page), new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        assertEquals(reloads + 2, shadowOf(webView).getReloadInvocations());
        // reload: the page hides the message
        assertEquals("", call(game, "{\"cmd\":\"reload\"}"));
        assertEquals(View.GONE, message.getVisibility());
        // keyboard assist: the web view shrinks to the visible frame while the keyboard covers half the screen
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        int full = webView.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // With the display at half height, for example 1920 → 960, a layout pass sets the web
        // view's height to 960, and restoring the height gives 1920 back.
        display.setHeight(full / 2);
        webView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, params.height);
        display.setHeight(full);
        webView.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, params.height);
        // exitGame ends the process (the exit is stopped here and seen)
        SecurityManager old = System.getSecurityManager();
        int[] exit = {-1};
        try {
            // Records the status passed to System.exit and throws, so the JVM keeps running;
            // checkPermission allows everything, so the old manager can be put back.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    exit[0] = status;
                    throw new SecurityException("exit");
                }

                @Override
                public void checkPermission(java.security.Permission perm) {
                }
            });
        } catch (UnsupportedOperationException e) {
            // Recent JDKs refuse to install a security manager; the test then ends without
            // checking exitGame.
            return; // a JDK that no longer lets the test stop System.exit
        }
        try {
            call(game, "{\"cmd\":\"exitGame\"}");
        } finally {
            // Restored in finally, because the call ends with the thrown SecurityException.
            System.setSecurityManager(old);
        }
        // exitGame exits with status 0.
        assertEquals(0, exit[0]);
    }

    @Test
    public void g3PreloadThenPlayVideo() {
        File storage = Environment.getExternalStorageDirectory(); // Robolectric makes it, writable
        Vvcgcj01 game = AppRun.launch().get();
        String url = AppRun.startServer() + "/game/video.mp4";
        File file = new File(storage, "video.mp4");
        // A URL that answers 404: the page still gets preloadCGOver, and no file is written.
        call(game, "{\"cmd\":\"preloadVedio\",\"url\":\"" + AppRun.startServer() + "/none/video.mp4\"}"); // 404
        waitForPage(game, "preloadCGOver");
        assertFalse(file.exists());
        // Clears the page's last message, so the next wait sees a new preloadCGOver.
        web(game).evaluateJavascript("", null);
        assertEquals("", call(game, "{\"cmd\":\"preloadVedio\",\"url\":\"" + url + "\"}"));
        waitForPage(game, "preloadCGOver");
        System.out.println("preloaded " + file + " " + file.length() + " bytes");
        // The preload saved at least 4096 bytes into storage/video.mp4.
        assertTrue(file.length() >= 4096);

        assertEquals("", call(game, "{\"cmd\":\"playVideo\",\"url\":\"" + url + "\"}"));
        FrameLayout container = game.findViewById(R.id.webview_container);
        // The video view is the container's last child.
        VideoView video = (VideoView) container.getChildAt(container.getChildCount() - 1);
        // It plays the preloaded local file, not the URL.
        assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
        // When playback completes, the view is removed and the page gets videoOver.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(-1, container.indexOfChild(video));
        assertEquals("videoOver", pageGot(game).optString("cmd"));
    }

    @Test
    public void g4LoginFromTheGameThenSwitchAccount() throws Exception {
        Vvcgcj01 game = AppRun.launch().get();
        String first = loginNewAccount(game);
        JSONObject got = pageGot(game);
        System.out.println("page got: " + got);
        // A newly registered account is reported as having a bound account and no bound email.
        assertEquals("1", got.getString("isBindAccount"));
        assertEquals("0", got.getString("isBindEmail"));
        // login again: silent, by the stored login type (the page's last message is cleared first)
        web(game).evaluateJavascript("", null);
        call(game, "{\"cmd\":\"login\"}");
        waitForPage(game, "onLoginSuccess");
        assertEquals(first, pageGot(game).getString("plat_uid"));
        // The silent login returns the same account and starts no activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        // logout: the page is told, the login page opens again and another account logs in
        call(game, "{\"cmd\":\"logout\"}");
        // Logout sends onLoginOut and starts the login page again, which registerOnLoginPage then
        // uses.
        waitForPage(game, "onLoginOut");
        String second = registerOnLoginPage(game);
        System.out.println("switched from " + first + " to " + second);
        assertNotEquals(first, second);
    }

    @Test
    public void g5EventsReachFacebookAndAppsFlyer() {
        Vvcgcj01 game = AppRun.launch().get();
        AppEventsLogger.events.clear();
        AppsFlyerLib.events.clear();
        ShareDialog.shown.clear();
        // A Facebook user is needed, so doFeed can share.
        LoginManager.setTestIdentity("fb" + System.nanoTime(), "Player", "tok");
        call(game, "{\"cmd\":\"onRoleLvlUp\",\"level\":12}");
        call(game, "{\"cmd\":\"onTutorial\"}");
        call(game, "{\"cmd\":\"onCustomEvent\",\"event\":\"boss_killed\",\"market\":\"FB\"}");
        call(game, "{\"cmd\":\"onCustomEvent\",\"event\":\"guild_joined\",\"market\":\"AF\"}");
        call(game, "{\"cmd\":\"onRechargeSuccess\",\"cost\":0.99,\"currency\":\"USD\",\"goods_name\":\"gems\"}");
        assertEquals("", call(game, "{\"cmd\":\"doFeed\",\"url\":\"https://game.example/share\"}"));
        assertEquals("", call(game, "{\"cmd\":\"exit\"}"));
        assertEquals("", call(game, "{\"cmd\":\"OnCreateRole\"}"));
        System.out.println("FB events: " + AppEventsLogger.events);
        System.out.println("AF events: " + AppsFlyerLib.events);
        System.out.println("shared: " + ShareDialog.shown);
        // Four Facebook events in call order: level 12 as its value, the tutorial, boss_killed for
        // market FB, and the 0.99 recharge; exit and OnCreateRole add none.
        assertEquals(4, AppEventsLogger.events.size());
        assertEquals(12.0, AppEventsLogger.events.get(0).valueToSum(), 0);
        assertEquals("boss_killed", AppEventsLogger.events.get(2).name());
        assertEquals(0.99, AppEventsLogger.events.get(3).valueToSum(), 0);
        // AppsFlyer gets only guild_joined for market AF and the purchase, whose af_revenue is
        // 0.99.
        assertEquals(2, AppsFlyerLib.events.size());
        assertEquals("guild_joined", AppsFlyerLib.events.get(0).name());
        assertEquals("purchase", AppsFlyerLib.events.get(1).name());
        assertEquals(0.99, AppsFlyerLib.events.get(1).values().get("af_revenue"));
        assertEquals("https://game.example/share",
                ((ShareLinkContent) ShareDialog.shown.get(0)).getContentUrl().toString());
    }

    @Test
    public void g6PayCallsReachTheKit() throws Exception {
        Vvcgcj01 game = AppRun.launch().get();
        loginNewAccount(game);
        // Registers the product that both the billing query and doPay use.
        AppRun.server.putGoods("gems60", "60 gems", "0.99");
        // a one-time purchase left unfinished by an earlier session
        BillingClient.setPaidForTests(true);
        BillingClient earlier = BillingClient.newBuilder(game).setListener((r, l) -> { }).build();
        earlier.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("gems60"))
                .setType("inapp").build(), (r, l) -> earlier.launchBillingFlow(game,
                BillingFlowParams.newBuilder().setSkuDetails(l.get(0)).build()));
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.setPaidForTests(false);
        List<Purchase> owned = BillingClient.newBuilder(game).build().queryPurchases("inapp").getPurchasesList();
        // The token of the last owned purchase, the one just made.
        String token = owned.get(owned.size() - 1).getPurchaseToken();
        // Cleared, so the wait below sees only this consumption.
        BillingClient.consumedTokens.clear();
        call(game, "{\"cmd\":\"onEnterGame\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"3\",\"roleLvl\":12}");
        // onEnterGame makes the kit verify this unfinished purchase and consume it.
        AppRun.waitFor(() -> BillingClient.consumedTokens.contains(token));
        System.out.println("onEnterGame: the unfinished purchase " + token + " was verified and consumed");

        String pay = "\"goods_id\":\"gems60\",\"goods_name\":\"60 gems\",\"role_id\":\"r1\",\"role_level\":\"12\","
                + "\"server_id\":\"3\",\"ext\":\"x\",\"notify_cp_url\":\"\",\"role_vip\":\"0\"}";
        // Cleared, so the wait below can see the details this doPay fetches.
        GooglePlayPay.getInstance().skuDetailsList = null;
        GooglePlayPay.getInstance().lastClickTime = 0;
        call(game, "{\"cmd\":\"doPay\"," + pay);
        AppRun.waitFor(() -> GooglePlayPay.getInstance().skuDetailsList != null
                && "gems60".equals(GooglePlayPay.getInstance().skuDetailsList.get(0).getSku()));
        System.out.println("doPay order: " + PayManager.getInstance().orderParams);
        // The order that doPay created has an id starting with "EG".
        assertTrue(PayManager.getInstance().orderParams.get("order_id").startsWith("EG"));

        // Adds a pay type, so doThirdPay opens the kit's GooglePay screen.
        AppRun.server.addPayType(1, "Google Play", 1, 0);
        call(game, "{\"cmd\":\"doThirdPay\"," + pay);
        AppRun.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        System.out.println("doThirdPay opened: " + kitScreen(game, "GooglePay").mLastFrag);
    }

    @Test
    public void g6AccountCallsReachTheKit() throws Exception {
        Vvcgcj01 game = AppRun.launch().get();
        loginNewAccount(game);
        call(game, "{\"cmd\":\"doOpenCenter\"}");
        // doOpenCenter starts UserCenter.
        assertEquals(UserCenter.class.getName(), nextStarted(game).getComponent().getClassName());

        call(game, "{\"cmd\":\"bindAccount\",\"type\":\"bindAccount\"}");
        // Builds the BindAll screen that bindAccount started; the page is then told bindSuccess.
        kitScreen(game, "BindAll");
        waitForPage(game, "bindSuccess");

        call(game, "{\"cmd\":\"doBindAccount\",\"type\":\"email\"}");
        AppRun.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        BandEmailFragment email = (BandEmailFragment) kitScreen(game, "BindEmail").mLastFrag;
        ((BandEmailFragment.jsInterface) shadowOf(email.webview).getJavascriptInterface("android"))
                .bindemail("p" + System.nanoTime() + "@mail.example");
        AppRun.waitFor(() -> email.getActivity().isFinishing());
        // Once the email is bound, asking again sends onBindAccount to the page with isBindEmail
        // set to 1.
        call(game, "{\"cmd\":\"doBindAccount\",\"type\":\"email\"}");
        waitForPage(game, "onBindAccount");
        System.out.println("page got: " + pageGot(game));
        assertEquals("1", pageGot(game).getString("isBindEmail"));
    }
}

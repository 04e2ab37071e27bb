/*
 * Robolectric tests of the account kit: login and registration, silent login on later starts, bind
 * tips, binding screens, email binding, the user center, logout and destroy, and the config read
 * at start. Each test starts the app with start() and reaches the login and bind pages by calling
 * their "android" JavaScript interface directly. Bind answers collect in binds and are read by
 * bindResult, while login answers are checked with ok() and result(). Server-side state is read
 * back through /sdk/bindInfo and /sdk/emailGet. Names carry a nanoTime suffix so accounts from
 * different tests never collide on the shared server, and bind_times is set back to 3 after each
 * test.
 */
package com.alex.haier;

import static com.alex.haier.KitRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import app.core.CommonUtil;
import app.core.PrefsHelper;
import app.core.TimeUtil;
import app.login.LoginHistory;
import app.login.LoginManager3;
import app.login.PersonCenterBridge;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.activity.UserCenter;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.fragment.BandAuthTipsFragment;
import com.alex.haier.fragment.BandEmailFragment;
import com.alex.haier.fragment.SecondLoginFragment;
import com.alex.haier.fragment.UserLoginBandAccountFragment;
import com.alex.haier.fragment.UserLoginBandAllFragment;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;
import com.brinorio.shiq.AppRun;
import com.brinorio.shiq.Vvcgcj01;
import com.facebook.login.LoginManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs K1 to K9 of the account kit, run from the app's start as their user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountKitJobsTest {
    /**
     * It is a CopyOnWriteArrayList because bind callbacks append while bindResult polls and
     * removes on the test thread.
     */
    static final List<Object[]> binds = new CopyOnWriteArrayList<>();

    @After
    public void defaultBindTimes() {
        // k3 and k9 change bind_times on the server, and later tests expect 3.
        AppRun.server.putConfig("bind_times", "3");
    }

    static SecondLoginFragment.jsInterface page(MainActivitys screen) {
        SecondLoginFragment f = frag(screen);
        // This is the object the page's script would call under the name "android". The screen
        // must currently show a SecondLoginFragment.
        return (SecondLoginFragment.jsInterface) shadowOf(f.webview).getJavascriptInterface("android");
    }

    static MainActivitys openLogin(Vvcgcj01 game) {
        // With no login to reuse, login() starts MainActivitys from the game.
        AliInstance.getInstance().login();
        return next(game, MainActivitys.class);
    }

    /** switch account: the listener hears 3, then the login screen opens again */
    static MainActivitys switchAccount(Vvcgcj01 game) {
        AliInstance.getInstance().switchAccount();
        // The 3 must be heard before the new screen is taken.
        assertEquals(3, result());
        return next(game, MainActivitys.class);
    }

    static JSONObject bindInfo() throws Exception {
        // Keys are login-type numbers: "0" account, "2" Facebook, "4" Google, matching
        // getLoginType in k1k2. A guest has "{}".
        return server("/sdk/bindInfo", "uid", LoginManager3.getInstance().getUserInfo().longUid)
                .getJSONObject("result").getJSONObject("bind_info");
    }

    /** the game's AliInstance.bindingUser; its results go to {@link #binds} */
    static void bindingUser(String type) {
        // Clearing first means bindResult reads only this call's answer.
        binds.clear();
        AliInstance.getInstance().bindingUser(type, (code, u) -> binds.add(new Object[]{code, u}));
    }

    static int bindResult() {
        AppRun.waitFor(() -> !binds.isEmpty());
        // The UserInfo carried with the answer becomes the current user for later assertions.
        // Removing the first entry leaves any later answer queued.
        user = (AliInstance.UserInfo) binds.get(0)[1];
        return (Integer) binds.remove(0)[0];
    }

    static void waitText(TextView view, String text) {
        // Bind labels change only after a reply, so the test waits for the text instead of reading
        // it at once.
        AppRun.waitFor(() -> text.equals(view.getText().toString()));
    }

    /** the bind of this type was made more than an hour ago */
    static void bindTimePassed(Activity a, int type) {
        // The stored bind time is set 3601 s back, one second past the hour. Without it, unbinding
        // is refused with the one-hour toast.
        a.getSharedPreferences(PrefsHelper.dataName, 0).edit()
                .putLong(PrefsHelper.bindTimeKey + type, TimeUtil.currentTimeSeconds() - 3601).commit();
    }

    @Test
    public void k1_accountLoginRegisterAndMistakes() throws Exception {
        String a = "k1a" + System.nanoTime(), b = "k1b" + System.nanoTime();
        Vvcgcj01 game = start();
        AppRun.bridge(game).DoJavaFunc("{\"cmd\":\"login\"}");    // the game's login command
        MainActivitys screen = next(game, MainActivitys.class);
        // The password is passed base64-encoded, as the page sends it. The non-ASCII "pässA1" is
        // later matched by CommonUtil.md5Hex of the same text.
        page(screen).reg(a, b64("pässA1"));
        ok();
        String uidA = user.cp_uid;
        assertTrue(user.is_account_bound && screen.isFinishing());
        System.out.println("K1 reg " + a + " -> 0, cp_uid " + uidA + " " + user.bound_type_list);

        // The same screen now takes the error cases in turn: duplicate name, empty fields, wrong
        // password. Each shows its toast and the screen stays open.
        SecondLoginFragment.jsInterface page = page(screen = switchAccount(game));
        page.reg(a, b64("other"));
        toast("This user name already exists.");
        page.login("", b64(""));
        toast("Please enter a valid user name and password.");
        page.login(a, b64("wrong"));
        toast("Wrong password.");
        assertFalse(screen.isFinishing());
        page.reg(b, b64("pwB2"));
        ok();
        System.out.println("K1 mistakes toasted; reg " + b + " -> 0, cp_uid " + user.cp_uid);

        // Logging in again as a returns a's first cp_uid. The history lists a first and b second,
        // and login type 0 means account.
        page(switchAccount(game)).login(a, b64("pässA1"));
        ok();
        assertEquals(uidA, user.cp_uid);
        assertEquals(a, LoginHistory.getInstance().getFirst().uid);
        assertEquals(b, LoginHistory.getInstance().entries.get(1).uid);
        assertEquals(0, LoginManager3.getInstance().getLoginType());
        System.out.println("K1 login " + a + " -> 0, cp_uid " + uidA + "; history " + a + ", " + b);
        page(switchAccount(game)).login(b, b64("wrong")); // b was never saved: a's saved login stays
        toast("Wrong password.");
        assertEquals(CommonUtil.md5Hex("pässA1"), LoginHistory.getInstance().getFirst().newPwd);
    }

    @Test
    public void k1k2_guestFacebookGoogleLoginThenSilentOnTheNextStart() throws Exception {
        String a = "k2a" + System.nanoTime(), fb = "k2f" + System.nanoTime(), g = "k2g" + System.nanoTime();
        String[] ways = {"account", "guest", "Facebook", "Google"};
        // The expected bind JSON lines up with ways: the account under "0", Facebook's name under
        // "2", Google's under "4", and nothing for a guest.
        String[] bound = {"{\"0\":\"" + a + "\"}", "{}", "{\"2\":\"Fred\"}", "{\"4\":\"Gil\"}"};
        // The Facebook identity is set once, before start, for the round that uses it.
        LoginManager.setTestIdentity(fb, "Fred", "tok" + fb);
        Vvcgcj01 game = start();
        for (int i = 0; i < 4; i++) {
            // The first round opens the login screen. Later rounds switch account, which also
            // checks the 3.
            MainActivitys s = i == 0 ? openLogin(game) : switchAccount(game);
            if (i == 0) page(s).reg(a, b64("pw"));
            if (i == 1) page(s).loginguest();
            if (i == 2) page(s).loginfb();
            if (i == 3) page(s).loginGoogle();
            // The Google round answers the Google sign-in here and again on the next start, since
            // silent login asks Google again.
            if (i == 3) googleAnswers(s, g, "Gil");
            ok();
            String uid = user.cp_uid;
            assertEquals(new int[]{0, 1, 2, 4}[i], LoginManager3.getInstance().getLoginType());
            assertEquals(bound[i], bindInfo().toString());
            System.out.println("K1 " + ways[i] + " -> 0, cp_uid " + uid + ", server binds " + bound[i]);
            // Each round ends with a new start. login() must then answer 0 with the same cp_uid
            // and start no screen, and the next round switches from that game.
            game = start();
            AliInstance.getInstance().login();
            if (i == 3) googleAnswers(game, g, "Gil");
            ok();
            assertEquals(uid, user.cp_uid);
            assertNull(shadowOf(game).getNextStartedActivity());
            System.out.println("K2 next start, " + ways[i] + " -> 0, cp_uid " + user.cp_uid + ", no screen");
        }
    }

    @Test
    public void k3_guestTipsAfterTheConfiguredCount() throws Exception {
        AppRun.startServer();
        AppRun.server.putConfig("bind_times", "1");
        Vvcgcj01 game = start();
        // It waits until bind_times 1 from the server is stored, so the first login already
        // follows it.
        AppRun.waitFor(() -> "1".equals(PrefsHelper.getBindTimes(RuntimeEnvironment.getApplication())));
        page(openLogin(game)).loginguest();
        ok();
        String guest = user.cp_uid;
        // The second login is silent. The third shows the tips screen.
        game = start();
        AliInstance.getInstance().login();
        ok();
        assertNull(shadowOf(game).getNextStartedActivity());
        game = start();
        AliInstance.getInstance().login();
        MainActivitys tips = next(game, MainActivitys.class);
        ((BandAuthTipsFragment) frag(tips)).guestLoginBtn.performClick();
        ok();
        assertTrue(guest.equals(user.cp_uid) && tips.isFinishing());
        game = start();
        AliInstance.getInstance().login();
        tips = next(game, MainActivitys.class);
        ((BandAuthTipsFragment) frag(tips)).relateBtn.performClick();
        UserLoginBandAllFragment all = frag(tips);
        assertEquals("Account: not bound", all.mEGAccTv.getText().toString());
        System.out.println("K3 bind_times 1, guest " + guest + ": logins 1, 2 plain; 3 tips, go on -> 0; 4 tips, bind -> bind-all");
    }

    @Test
    public void k4_bindAllScreen() throws Exception {
        String a = "k4a" + System.nanoTime(), f = "k4f" + System.nanoTime();
        Vvcgcj01 game = start();
        page(openLogin(game)).reg(a, b64("pw"));
        ok();
        bindingUser("bindAccount");
        MainActivitys screen = next(game, MainActivitys.class);
        UserLoginBandAllFragment all = frag(screen);
        // bindAccount answers 0 as soon as the screen opens, with the account's bound list ["EG"].
        assertEquals(0, bindResult());
        assertEquals(List.of("EG"), user.bound_type_list);
        waitText(all.mEGAccTv, "Account: " + a);
        assertEquals("Facebook: not bound", all.mFBAccTv.getText().toString());
        LoginManager.setTestIdentity(f, "Flo", "tok" + f);
        all.mFBBindBtn.performClick();
        // Binding Facebook succeeds, but unbinding within the hour is refused and the server keeps
        // key "2".
        toast("Bound successfully.");
        waitText(all.mFBAccTv, "Facebook: bound");
        assertEquals(View.VISIBLE, all.mFBRmBindBtn.getVisibility());
        all.mFBRmBindBtn.performClick();
        toast("You cannot unbind within one hour of binding. Please try again later.");
        assertTrue(bindInfo().has("2"));
        bindTimePassed(screen, 2);
        all.mFBRmBindBtn.performClick();
        toast("Unbound successfully.");
        waitText(all.mFBAccTv, "Facebook: not bound");
        all.mGPBindBtn.performClick();
        googleAnswers(screen, "k4g" + System.nanoTime(), "Gwen");
        waitText(all.mGPAccTv, "Google: bound");
        // After Facebook's removal the server holds only the account and Google's name.
        assertEquals("{\"0\":\"" + a + "\",\"4\":\"Gwen\"}", bindInfo().toString());
        System.out.println("K4 " + a + ": FB bound, unbind refused in the hour, unbound after; Google bound; server " + bindInfo());

        // a guest binds Google and is logged in with it; its only login method is not unbound (2029)
        page(switchAccount(game)).loginguest();
        ok();
        String guest = user.cp_uid;
        bindingUser("bindAccount");
        all = frag(screen = next(game, MainActivitys.class));
        assertEquals("Google: not bound", all.mGPAccTv.getText().toString());
        all.mGPBindBtn.performClick();
        googleAnswers(screen, "k4h" + System.nanoTime(), "Gia");
        ok();
        assertTrue(guest.equals(user.cp_uid) && screen.isFinishing());
        // Binding Google from a guest logs the player in with Google, so the login type becomes 4.
        assertEquals(4, LoginManager3.getInstance().getLoginType());
        bindingUser("bindAccount");
        all = frag(screen = next(game, MainActivitys.class));
        waitText(all.mGPAccTv, "Google: bound");
        bindTimePassed(screen, 4);
        all.mGPRmBindBtn.performClick();
        // The hour has passed, yet the unbind is still refused with a dialog and the server keeps
        // "4".
        assertEquals("This binding cannot be removed now.", dialogText());
        assertTrue(bindInfo().has("4"));
        System.out.println("K4 guest " + guest + " bound Google, logged in with it; unbind -> " + dialogText());
    }

    @Test
    public void k5_bindAccountScreen() throws Exception {
        String taken = "k5t" + System.nanoTime(), name = "k5n" + System.nanoTime();
        Vvcgcj01 game = start();
        page(openLogin(game)).reg(taken, b64("pw"));
        ok();
        page(switchAccount(game)).loginguest();
        ok();
        String guest = user.cp_uid;
        bindingUser("bindAccount");
        MainActivitys screen = next(game, MainActivitys.class);
        ((UserLoginBandAllFragment) frag(screen)).mEGBindBtn.performClick();
        UserLoginBandAccountFragment acc = frag(screen);
        // Checks run in order: empty fields, then terms not agreed, then a taken name. Each
        // refuses with its own toast.
        acc.bandingBtn.performClick();
        toast("Please enter a valid user name and password.");
        acc.accountEt.setText(taken);
        acc.pwdEt.setText("pw5");
        acc.bandingBtn.performClick();
        toast("Please agree to the terms of service first.");
        // This marks the terms as agreed; the next try then fails only on the taken name.
        acc.selectIb.performClick();
        acc.bandingBtn.performClick();
        toast("This user name already exists.");
        acc.accountEt.setText(name);
        acc.bandingBtn.performClick();
        toast("Bound successfully.");
        // A successful bind answers both the login listener and the bind listener with 0. The
        // guest keeps its cp_uid, and the new name becomes the first history entry.
        ok();
        assertTrue(guest.equals(user.cp_uid) && user.is_account_bound && screen.isFinishing());
        assertEquals(0, bindResult());
        assertEquals(name, LoginHistory.getInstance().getFirst().uid);
        assertEquals(name, bindInfo().getString("0"));
        game = start();
        AliInstance.getInstance().login();
        ok();
        assertEquals(guest, user.cp_uid);
        System.out.println("K5 guest " + guest + " bound " + name + " (mistakes toasted); next start -> 0 as it");

        // K3: this guest device is bound now; a guest login names the account
        MainActivitys s = switchAccount(game);
        page(s).loginguest();
        String msg = dialogText();
        assertTrue(msg, msg.contains(name) && !s.isFinishing());
        System.out.println("K3 bound device, guest login -> " + msg);
    }

    @Test
    public void k6_emailBinding() throws Exception {
        String mail = "k6" + System.nanoTime() + "@mail.example";
        Vvcgcj01 game = start();
        page(openLogin(game)).loginguest();
        ok();
        bindingUser("email");
        // A guest cannot bind an email: a toast shows, and the bind-account screen opens instead.
        toast("Please bind an account before binding an email.");
        MainActivitys screen = next(game, MainActivitys.class);
        ((UserLoginBandAccountFragment) frag(screen)).closeBtn.performClick();
        // Closing that screen answers 1.
        assertEquals(1, bindResult());
        // Round 0 registers an account and binds the email. Round 1 registers another account and
        // tries the same email, which is refused before the loop ends.
        for (int i = 0; i < 2; i++) {
            page(switchAccount(game)).reg("k6" + i + System.nanoTime(), b64("pw"));
            ok();
            bindingUser("email");
            BandEmailFragment f = frag(screen = next(game, MainActivitys.class));
            BandEmailFragment.jsInterface page = (BandEmailFragment.jsInterface) shadowOf(f.webview).getJavascriptInterface("android");
            page.bindemail(i == 0 ? "not an email" : mail);
            toast(i == 0 ? "Invalid email address." : "This email already exists.");
            if (i == 1) break;
            // Spaces around the email are dropped, and the server stores the bare address.
            page.bindemail(" " + mail + " ");
            toast("Email sent, please check your inbox.");
            assertTrue(screen.isFinishing());
            assertEquals(mail, server("/sdk/emailGet", "uid", LoginManager3.getInstance().getUserInfo().longUid)
                    .getJSONObject("result").getString("email"));
            bindingUser("email");
            // Asking again answers 4 at once, and the user shows the email as bound.
            assertEquals(4, bindResult());
            assertTrue(user.is_email_bound);
        }
        System.out.println("K6 guest -> bind-account first; account 1 bound " + mail + ", again -> 4; account 2 same email -> refused");
    }

    /** the WebView provider's part (none under Robolectric): the chosen file's uri */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // It yields a one-element array only for RESULT_OK with a data uri, otherwise null.
            // This lets the chooser callback in k7 receive the picked file.
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void k7_userCenter() throws Exception {
        Vvcgcj01 game = start();
        AliInstance.getInstance().openUCenter();
        // When no one is logged in, the user center finishes as soon as it opens.
        assertTrue(next(game, UserCenter.class).isFinishing());   // not logged in
        page(openLogin(game)).reg("k7" + System.nanoTime(), b64("pw"));
        ok();
        UserInfo u = LoginManager3.getInstance().getUserInfo();
        AliInstance.getInstance().openUCenter();
        UserCenter c = next(game, UserCenter.class);
        String url = shadowOf(c.mWebView).getLastLoadedUrl(), base = AppRun.startServer();
        // The center's URL carries the user's longUid and token.
        assertTrue(url, url.startsWith(base + "/web/user?") && url.contains("uid=" + u.longUid) && url.contains("access_token=" + u.token));
        PersonCenterBridge br = (PersonCenterBridge) shadowOf(c.mWebView).getJavascriptInterface("eg_user");
        assertEquals(u.token, br.getToken());
        br.toCopy(" ID-7 ");
        // The clipboard gets the trimmed text, while the toast shows it untrimmed.
        assertEquals("ID-7", ((ClipboardManager) c.getSystemService("clipboard")).getText().toString());
        toast(" ID-7  copied to the clipboard");
        br.noMoreShow("ad7", true);
        // Turning the flag on stores a non-empty value; turning it off clears it.
        assertFalse(PrefsHelper.getOlConfigValue(c, "ad7").isEmpty());
        br.noMoreShow("ad7", false);
        assertEquals("", PrefsHelper.getOlConfigValue(c, "ad7"));
        // For "self", the empty uid= is filled with longUid and the page loads in the center's
        // WebView.
        br.clickBanner("self", base + "/web/banner?uid=&ad=1");
        // The load happens only after idle() runs pending main-thread work.
        idle();
        assertEquals(base + "/web/banner?uid=" + u.longUid + "&ad=1", shadowOf(c.mWebView).getLastLoadedUrl());
        br.clickBanner("browser", base + "/web/news?cp_uid=");
        Intent chooser = shadowOf(c).getNextStartedActivity();
        // For "browser", cp_uid is filled with the user's uid and opened through a chooser intent.
        assertEquals(base + "/web/news?cp_uid=" + u.uid, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // A one-slot array lets the lambda store the result, since captured locals must be
        // effectively final.
        Uri[][] picked = new Uri[1][];
        shadowOf(c.mWebView).getWebChromeClient().onShowFileChooser(c.mWebView, v -> picked[0] = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        });
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        // The shadow's parseResult turns this result into the uri handed to the callback.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/7")));
        assertEquals("content://pics/7", picked[0][0].toString());
        br.logout();
        assertEquals(3, result());
        // Logging out from the center answers 3, closes it and ends the login.
        assertTrue(c.isFinishing() && !LoginManager3.getInstance().isLoggedIn());
        System.out.println("K7 " + url + ": token, copy, ad flag, banner self/browser, file " + picked[0][0] + ", logout -> 3");

        // a guest opens it through the game's doOpenCenter command; cancel closes it
        page(openLogin(game)).loginguest();
        ok();
        AppRun.bridge(game).DoJavaFunc("{\"cmd\":\"doOpenCenter\"}");
        c = next(game, UserCenter.class);
        assertTrue(shadowOf(c.mWebView).getLastLoadedUrl().contains("cp_uid=" + user.cp_uid));
        ((PersonCenterBridge) shadowOf(c.mWebView).getJavascriptInterface("eg_user")).cancel();
        assertTrue(c.isFinishing());
        System.out.println("K7 guest " + user.cp_uid + " via doOpenCenter: center opened, cancel closed it");
    }

    @Test
    public void k8_logoutSwitchAccountDestroy() throws Exception {
        String a = "k8a" + System.nanoTime();
        Vvcgcj01 game = start();
        // Logging out while logged out only shows a toast.
        AliInstance.getInstance().egLogout();
        toast("You are not logged in.");
        page(openLogin(game)).reg(a, b64("pw"));
        ok();
        AliInstance.getInstance().egLogout();
        // Logging out clears both login and auto login.
        assertFalse(LoginManager3.getInstance().isLoggedIn() || LoginManager3.getInstance().isAutoLogin());
        idle();
        // After idle(), nothing has been collected in got, so egLogout answers no listener.
        assertTrue(got.isEmpty());
        page(openLogin(game)).login(a, b64("pw"));
        ok();
        page(switchAccount(game)).loginguest();
        ok();
        String guest = user.cp_uid;
        InstanceHelper old = InstanceHelper.getInstance();
        AliInstance.getInstance().destroy();
        // destroy replaces the helper with a new one that holds no context.
        assertNotSame(old, InstanceHelper.getInstance());
        assertNull(InstanceHelper.getInstance().getContext());
        // After a fresh launch, login() again answers 0 silently as the last guest.
        game = listen(AppRun.launch().get());
        AliInstance.getInstance().login();
        ok();
        assertEquals(guest, user.cp_uid);
        System.out.println("K8 egLogout -> out, login() opens the screen; switch -> 3, guest " + guest + "; destroy, next init -> 0 as it");
    }

    @Test
    public void k9_configSyncAtInit() throws Exception {
        AppRun.startServer();
        String key = "gk" + System.nanoTime();
        AppRun.server.putConfig("googleKey", key);
        AppRun.server.putConfig("bind_times", "4");
        // The notice value includes a space and '&' so stored values can be checked as exact text.
        AppRun.server.putConfig("notice", "a b&c");
        // This is the baseline, since the events list keeps earlier app_install events.
        long before = AppRun.server.events.stream().filter("app_install"::equals).count();
        Context app = RuntimeEnvironment.getApplication();
        start();
        // The first start stores all three config values and sends one app_install.
        AppRun.waitFor(() -> key.equals(PrefsHelper.getOlConfigValue(app, "googleKey"))
                && "a b&c".equals(PrefsHelper.getOlConfigValue(app, "notice")) && "4".equals(PrefsHelper.getBindTimes(app)));
        AppRun.waitFor(() -> AppRun.server.events.stream().filter("app_install"::equals).count() == before + 1);
        AppRun.server.putConfig("bind_times", "6");
        start();
        AppRun.waitFor(() -> "6".equals(PrefsHelper.getBindTimes(app)));
        // The pause leaves time for a second app_install to arrive; the count must still have
        // grown only by one over the two starts.
        Thread.sleep(300);
        assertEquals(before + 1, AppRun.server.events.stream().filter("app_install"::equals).count());
        System.out.println("K9 stored googleKey " + key + ", notice, bind_times 4 then 6; app_install sent once in two starts");
    }
}

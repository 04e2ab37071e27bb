/*
 * Robolectric tests of the login rules through the KitRun helpers. They check which route login3
 * takes for each stored login type and auto-login setting, how GuestBinder counts guest logins
 * against the bind_times config, and how bind info maps to bound account types and to the message
 * shown for a bound guest device. The tests share singletons and stored prefs, so each one sets
 * the flags it depends on before acting.
 */
package app.login;

import static com.alex.haier.KitRun.*;
import static org.junit.Assert.*;

import android.app.Activity;

import app.core.CommonUtil;
import app.core.JsonParser;
import app.core.PrefsHelper;
import app.login.LoginHistory.HistoryEntry;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;
import com.brinorio.shiq.Vvcgcj01;
import com.facebook.login.LoginManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the login jobs rest on: silent login by stored type, guest count, bind info. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Expects the next started activity to be MainActivitys with the Action extra "Login", the
     * last branch of login3.
     */
    static void loginOpensTheScreen(Vvcgcj01 game) {
        AliInstance.getInstance().login();
        assertEquals("Login", next(game, MainActivitys.class).getIntent().getStringExtra("Action"));
    }

    @Test
    public void silentLoginByStoredTypeAndItsFallbacks() throws Exception {
        Vvcgcj01 game = start();
        LoginManager3 lm = LoginManager3.getInstance();
        lm.setAutoLogin(true);
        // With nothing stored, login3 reads type -1, the same as the explicit -1 that follows.
        loginOpensTheScreen(game);                       // no type stored
        lm.setLoginType(-1);
        loginOpensTheScreen(game);
        lm.setLoginType(0);
        loginOpensTheScreen(game);                       // account, but nothing in the history
        String name = "r" + System.nanoTime();
        // The server account has the password hash of "new" while the history holds the hash of
        // "old", so silent account login sends a stale password and gets 2007.
        server("/sdk/regist", "username", name, "password", CommonUtil.md5Hex("new"));
        LoginHistory.getInstance().add(new HistoryEntry(name, "", CommonUtil.md5Hex("old"), "0"));
        lm.setAutoLogin(false);
        loginOpensTheScreen(game);                       // auto-login off
        lm.setAutoLogin(true);
        AliInstance.getInstance().login();               // a remembered password the server no longer takes
        assertEquals(2007, result());
        assertFalse(lm.isLoggedIn() || lm.isAutoLogin());
        // Takes the login screen opened after the failed silent login, so the next case starts
        // clean.
        next(game, MainActivitys.class);

        lm.setLoginType(2);                              // Facebook gone: cancelled, back to the screen
        lm.setAutoLogin(true);
        // Clearing the test identity makes the Facebook login cancel; the test expects the screen
        // and auto-login turned off.
        LoginManager.setTestIdentity(null, null, null);
        loginOpensTheScreen(game);
        assertFalse(lm.isAutoLogin());
        lm.setLoginType(4);                              // Google sign-in fails: 2, then the screen
        lm.setAutoLogin(true);
        AliInstance.getInstance().login();
        // Google answering with no account must report 2 and then open the screen.
        googleAnswers(game, null, null);
        assertEquals(2, result());
        assertEquals("Login", next(game, MainActivitys.class).getIntent().getStringExtra("Action"));
    }

    @Test
    public void guestCountAgainstTheConfiguredLimit() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GuestBinder gb = new GuestBinder();
        UserInfo guest = new UserInfo(), fb = new UserInfo();
        guest.thirdAccountType = "1";
        fb.thirdAccountType = "2";
        for (int i = 0; i < 3; i++) {
            gb.countGuestLogin(guest, a);
            // fb has thirdAccountType "2", so only the guest calls raise the count.
            gb.countGuestLogin(fb, a);                   // only guest logins count
        }
        assertEquals(3, PrefsHelper.getGuestLoginCount(a));
        // The check is "more than": a count of 3 against the default 3 is not over, a count of 4
        // is.
        assertFalse(gb.exceedsGuestLimit(a));            // none configured: 3; not more than 3
        gb.countGuestLogin(guest, a);
        assertTrue(gb.exceedsGuestLimit(a));
        PrefsHelper.saveOlConfig(a, "bind_times", "4");
        assertFalse(gb.exceedsGuestLimit(a));
        // A configured "0" is kept, not replaced by the default, so any guest login exceeds it.
        PrefsHelper.saveOlConfig(a, "bind_times", "0");
        assertTrue(gb.exceedsGuestLimit(a));
    }

    @Test
    public void bindInfoRows() {
        // Keys "0", "2" and "4" are expected as EG, FB and GP; key "1" adds nothing to the list.
        BindInfo info = JsonParser.parseBindInfo("{\"code\":\"0\",\"result\":{\"bind_info\":{\"0\":\"ann\",\"1\":\"d\",\"2\":\"Fay\",\"4\":\"Gus\"}}}");
        assertEquals(0, info.getCode());
        AliInstance.UserInfo cp = InstanceHelper.getInstance().getCPUserInfo(new UserInfo(), info);
        assertEquals(Set.of("EG", "FB", "GP"), new HashSet<>(cp.bound_type_list));
        // A null user with an empty BindInfo gives an empty list, not null.
        assertTrue(InstanceHelper.getInstance().getCPUserInfo(null, new BindInfo()).bound_type_list.isEmpty());

        // a bound guest device: the account is named first, else Facebook, else Google
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        GuestBinder gb = new GuestBinder();
        // The account name wins over Facebook, and Facebook over Google, whichever others are
        // present.
        gb.showBoundMessage(Map.of("0", "ann", "2", "Fay"), a);
        assertTrue(dialogText().contains("the account ann."));
        gb.showBoundMessage(Map.of("2", "Fay", "4", "Gus"), a);
        assertTrue(dialogText().contains("Facebook"));
        gb.showBoundMessage(Map.of("4", "Gus"), a);
        assertTrue(dialogText().contains("Google"));
    }
}

/*
 * Checks Fb's feed, request, invite, login and screenshot-share calls after AppRun.launch has set
 * the app up. The static lists ShareDialog.shown, GameRequestDialog.shown and
 * AppInviteDialog.shown record the content each dialog was given, and LoginManager.setTestIdentity
 * sets the current Facebook user, or no user when passed nulls. Each call's callback appends its
 * result code to results, so the order of calls decides the order of codes that the tests assert.
 */
package com.alex.haier.external.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brinorio.shiq.AppRun;
import com.brinorio.shiq.Vvcgcj01;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job F1: a game calls Fb's public share, request and invite calls once the app has set Fb up.
 * NATIVE graphics: a real screenshot, and the sandbox (and so the server) AppStartTest uses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FbTest {
    /**
     * Result codes in the order the callbacks ran; a copy-on-write list, so a callback that runs
     * off the test thread can still append.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();

    /**
     * Runs the tasks queued on the main looper, so that callbacks posted there finish before the
     * next step.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedRequestAndInviteReachFacebook() {
        // Launches first, so Fb.getInstance returns the instance the app has already set up.
        AppRun.launch();
        Fb fb = Fb.getInstance();
        // The shown lists are cleared so that index 0 below is this test's first content.
        ShareDialog.shown.clear();
        GameRequestDialog.shown.clear();
        AppInviteDialog.shown.clear();
        // no Facebook user: the feed fails
        LoginManager.setTestIdentity(null, null, null);
        fb.feed(Collections.singletonMap("Url", "https://game.example/a"), results::add);
        idle();
        // nanoTime gives a new user id on each run; "tok" is the token.
        LoginManager.setTestIdentity("fb" + System.nanoTime(), "Player", "tok");
        fb.feed(Collections.singletonMap("Url", "https://game.example/b"), results::add);
        idle();
        fb.request("Join me", "11,22", results::add);
        idle();
        fb.invite("https://game.example/app", "https://game.example/p.png");
        idle();
        LoginManager.setTestIdentity(null, null, null); // no Facebook user: the request fails
        fb.request("Again", null, results::add);
        idle();
        System.out.println("results: " + results + " shared: " + ShareDialog.shown);
        // Expected codes: -1 from the feed with no user, 0 from the feed with a user, 2 from the
        // request, and -1 from the last request; invite takes no callback and adds nothing.
        assertEquals(List.of(-1, 0, 2, -1), results);
        assertEquals("https://game.example/b", ((ShareLinkContent) ShareDialog.shown.get(0)).getContentUrl().toString());
        GameRequestContent request = GameRequestDialog.shown.get(0);
        assertEquals("Join me", request.getMessage());
        // A game request made through request() is sent with the TURN action type.
        assertEquals(GameRequestContent.ActionType.TURN, request.getActionType());
        assertEquals("https://game.example/app", AppInviteDialog.shown.get(0).getApplinkUrl());
    }

    @Test
    public void loginWithoutABusinessTokenFails() {
        AppRun.launch();
        LoginManager.setTestIdentity("fb" + System.nanoTime(), "Player", null); // no token_for_business
        Fb.getInstance().login(true, (user, code) -> results.add(code));
        idle();
        // Only the failure code -1 arrives.
        assertEquals(List.of(-1), results);
    }

    @Test
    public void screenshotShareNeedsTheFacebookApp() {
        Vvcgcj01 game = AppRun.launch().get();
        ShareDialog.shown.clear();
        // Asked before the Facebook app is installed, so this call yields -3.
        Fb.getInstance().sceenShotToShare(results::add);
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Makes the shadow package manager report com.facebook.katana as installed, so the second
        // call can share.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        Fb.getInstance().sceenShotToShare(results::add);
        idle();
        System.out.println("results: " + results + " shared: " + ShareDialog.shown);
        assertEquals(List.of(-3, 0), results);
        // The shared photo carries a real bitmap, which the NATIVE graphics mode makes possible.
        assertNotNull(((SharePhotoContent) ShareDialog.shown.get(0)).getPhotos().get(0).getBitmap());
    }
}

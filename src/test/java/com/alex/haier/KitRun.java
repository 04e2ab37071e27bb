package com.alex.haier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import app.core.DialogUtils;
import app.login.BindManager;
import app.login.GuestBinder;
import app.login.LoginHistory;
import app.login.LoginManager3;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;
import com.brinorio.shiq.AppRun;
import com.brinorio.shiq.Vvcgcj01;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app for the account kit jobs and records what the kit's login listener receives. */
public final class KitRun {
    /** {code, AliInstance.UserInfo} as the login listener received them */
    public static final List<Object[]> got = new CopyOnWriteArrayList<>();

    /** A start of the app over the stored data, the kit's singletons dropped as in a new process. */
    public static Vvcgcj01 start() {
        LoginManager3.instance = null;
        LoginHistory.instance = null;
        GuestBinder.instance = null;
        BindManager.instance = null;
        InstanceHelper.mInstance = null;
        AliInstance.muInstance = null;
        Fb.mFb = null;
        Gp.mGp = null;
        MainActivitys.mInstance = null;
        DialogUtils.currentDialog = null;
        DialogUtils.dialogs.clear();
        return listen(AppRun.launch().get());
    }

    /** Puts the recording login listener in place of the game's. */
    public static Vvcgcj01 listen(Vvcgcj01 game) {
        got.clear();
        AliInstance.getInstance().setLoginCallback((code, user) -> got.add(new Object[]{code, user}));
        return game;
    }

    /** The activity the given one started, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    public static <F> F frag(MainActivitys screen) {
        idle();
        return (F) screen.mLastFrag;
    }

    /** The next login result (code); its user is then in {@link #user}. */
    public static int result() {
        AppRun.waitFor(() -> !got.isEmpty());
        Object[] r = got.remove(0);
        user = (AliInstance.UserInfo) r[1];
        return (Integer) r[0];
    }

    public static AliInstance.UserInfo user;

    /** The next login result is a success. */
    public static void ok() {
        assertEquals(0, result());
    }

    /** The message of the dialog shown last, once one is showing. */
    public static String dialogText() {
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for a toast with this text, then forgets the toasts shown so far. */
    public static void toast(String text) {
        AppRun.waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Answers the Google sign-in screen the activity started (no id: sign-in failed). */
    public static void googleAnswers(Activity from, String id, String name) {
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(request, shadowOf(from).getNextStartedActivity());
        Intent data = new Intent();
        if (id != null) data.putExtra("id", id).putExtra("displayName", name).putExtra("idToken", "t" + id);
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
    }

    public static String b64(String s) throws Exception {
        return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Asks the server replacement directly (what it holds), e.g. server("/sdk/bindInfo", "uid", uid). */
    public static JSONObject server(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppRun.startServer() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }
}

// Stand-in for the Facebook SDK's LoginManager (not the real SDK). Shows no login screen: it signs in
// the identity a run or test supplies with setTestIdentity, and reports onCancel when none is
// supplied. The result goes to the registered callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String testUserId, testName, testToken;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Test hook (runs and tests only): the Facebook user the next login signs in (null userId: none,
     * the login is cancelled). Also forgets the current access token.
     */
    public static void setTestIdentity(String userId, String name, String token) {
        testUserId = userId;
        testName = name;
        testToken = token;
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testUserId == null) {
                    if (callback != null)
                        callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(testToken, testUserId, testName, new HashSet<>(permissions));
                AccessToken.setCurrentAccessToken(token);
                if (callback != null)
                    callback.onSuccess(new LoginResult(token));
            }
        });
    }
}

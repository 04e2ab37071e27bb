/*
 * Lazily created singleton that keeps the logged-in UserInfo in memory and the current login
 * listener, and persists the auto-login flag and the last login type in SdConfigStore through
 * InstanceHelper's context. login3 picks a login route from those stored values and hands off to
 * LoginManager2, GuestBinder, InstanceHelper or BindManager. notifyLoginResult forwards a result
 * to the listener saved by the latest login3; the account route also passes that listener to
 * LoginManager2 directly.
 */
package app.login;

import app.core.SdConfigStore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alex.haier.activity.UserCenter;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;

public class LoginManager3 {
    public static LoginManager3 instance;
    public UserInfo userInfo;
    public boolean autoLoginDone;
    public boolean loginBusy;
    public LoginListener loginListener;

    public static LoginManager3 getInstance() {
        if (instance == null) {
            instance = new LoginManager3();
        }
        return instance;
    }

    private static Context getContext() {
        return InstanceHelper.getInstance().getContext();
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isLoggedIn() {
        // A user object alone is not enough: its code must be 0, the code the parsers give a
        // successful reply.
        return userInfo != null && userInfo.code == 0;
    }

    public void clearUserInfo() {
        userInfo = null;
    }

    public void setAutoLogin(boolean auto) {
        // Stored as int 1 or 0; an absent key reads as 0, meaning off.
        SdConfigStore.saveInt(getContext(), SdConfigStore.loginDirectlyKey, auto ? 1 : 0);
    }

    public boolean isAutoLogin() {
        return SdConfigStore.getInt(getContext(), SdConfigStore.loginDirectlyKey, 0) == 1;
    }

    /** 0 account, 1 guest, 2 Facebook, 4 Google, -1 none */
    public void setLoginType(int type) {
        SdConfigStore.saveInt(getContext(), SdConfigStore.loginTypeKey, type);
    }

    public int getLoginType() {
        // -1 means no type stored, which login3 treats as opening the login screen.
        return SdConfigStore.getInt(getContext(), SdConfigStore.loginTypeKey, -1);
    }

    public String getDeviceId(Context ctx) {
        return SdConfigStore.getString(ctx, SdConfigStore.deviceIdKey);
    }

    /**
     * With auto-login on, logs in again the way the last login went; otherwise opens the login
     * screen. The result goes to the listener.
     */
    public void login3(LoginListener listener) {
        this.loginListener = listener;
        // With auto-login off, the type is forced to -1, so the stored type is ignored and the
        // screen opens.
        int type = isAutoLogin() ? getLoginType() : -1;
        // Only the account type consults the history; with an empty history it falls through to
        // the last branch, since 0 matches none of the other types.
        LoginHistory.HistoryEntry first = type == 0 ? LoginHistory.getInstance().getFirst() : null;
        if (first != null) {
            LoginManager2.getInstance().login2(first.uid, first.newPwd, listener);
        } else if (type == 1) {
            GuestBinder.getInstance().startLogin();
        } else if (type == 2) {
            InstanceHelper.getInstance().loginFastFb();
        } else if (type == 4) {
            InstanceHelper.getInstance().loginFastGoogle();
        } else {
            BindManager.getInstance().launchAction("Login");
        }
    }

    public void notifyLoginResult(int code, UserInfo user) {
        if (loginListener != null) {
            loginListener.onLoginResult(code, user);
        }
    }

    /**
     * The user is cleared and auto-login turned off before the listener hears of the logout; the
     * listener stays registered.
     */
    public void logout() {
        clearUserInfo();
        setAutoLogin(false);
        notifyLoginResult(AliInstance.EG_CODE_USER_LOGOUT, null);
    }

    public void openUserCenter() {
        Activity context = InstanceHelper.getInstance().getContext();
        context.startActivity(new Intent(context, UserCenter.class));
    }
}

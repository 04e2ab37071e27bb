/*
 * Handles guest (visitor) logins and what follows them: counting guest logins, storing the
 * third-party uid as the device id, and routing after an auto-login. startLogin drives the flow.
 * On success, dispatchLogin sends visitors to routeGuest, which picks a fast device login or the
 * bind-tips screen. Other users go to queryBindInfo, whose callback feeds showBoundMessage to show
 * the accounts they are bound to. One shared instance exposes the bindInfo field that BindManager
 * reads.
 */
package app.login;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.PrefsHelper;
import app.core.ResUtils;
import app.core.SdConfigStore;

import android.app.Activity;

import com.alex.haier.bean.BindInfo;
import com.alex.haier.bean.UserInfo;
import com.alex.haier.instance.InstanceHelper;

import java.util.Map;

public class GuestBinder {
    public BindInfo bindInfo;
    public boolean nonVisitorLogin;
    public static GuestBinder instance;

    public GuestBinder() {
        this.nonVisitorLogin = false;
    }

    // Static entry used by the bind-info callback.
    public static void onBindInfoLoaded(GuestBinder binder, Map<String, String> bindInfo, Activity activity) {
        binder.showBoundMessage(bindInfo, activity);
    }

    public static GuestBinder getInstance() {
        if (instance == null) {
            instance = new GuestBinder();
        }
        return instance;
    }

    /**
     * Only guest accounts are counted; for example, a stored count of 3 becomes 4.
     */
    public void countGuestLogin(UserInfo user, Activity activity) {
        if (this.isGuestAccount(user)) {
            int count = PrefsHelper.getGuestLoginCount(activity);
            PrefsHelper.saveGuestLoginCount(activity, ++count);
        }
    }

    public void saveThirdUid(UserInfo user, Activity activity) {
        if (this.isGuestAccount(user)) {
            String thirdUid = user.thirdUid;
            SdConfigStore.saveString(activity, SdConfigStore.deviceIdKey, thirdUid);
            SdConfigStore.removeFromSdConfig(SdConfigStore.deviceIdKey, thirdUid);
        }
    }

    /**
     * A guest is an account whose third-party type is exactly the string "1". A null type counts
     * as not a guest, but user itself must be non-null.
     */
    public final boolean isGuestAccount(UserInfo user) {
        String accType = user.thirdAccountType;
        return accType != null && accType.equals("1");
    }

    public void queryBindInfo(final Activity activity) {
        CommonUtil.log("BindHelper", "guest is bound....");
        LoginManager2.getInstance().doGetBindInfo(new BindInfoListener() {
            @Override
            public void onBindInfoResult(int code, BindInfo bindInfo) {
                CommonUtil.log("BindHelper", "bind info ..." + code);
                // Dialogs are dismissed first, whatever the result code.
                DialogUtils.dismissDialogs(activity);
                if (code == 0) {
                    Map<String, String> info = bindInfo.getBindInfoMap();
                    GuestBinder.onBindInfoLoaded(GuestBinder.this, info, activity);
                } else {
                    DialogUtils.showToast(activity, ErrorMessages.getErrorMessage(activity, code));
                }
            }
        });
    }

    public void startLogin() {
        final Activity activity = InstanceHelper.getInstance().getContext();
        LoginManager2.getInstance().autoLogin(new LoginListener() {
            @Override
            public void onLoginResult(int code, UserInfo user) {
                DialogUtils.dismissDialogs(activity);
                // On success, the uid is stored under the device-id key before the login is
                // dispatched. Code 2 shows a retry message. Any other code turns off auto-login,
                // opens the regular login and shows the error text.
                if (code == 0) {
                    String thirdUid = user.thirdUid;
                    SdConfigStore.saveString(activity, SdConfigStore.deviceIdKey, thirdUid);
                    SdConfigStore.removeFromSdConfig(SdConfigStore.deviceIdKey, thirdUid);
                    GuestBinder.handleLogin(GuestBinder.this, user);
                } else if (code == 2) {
                    DialogUtils.showToast(activity, ResUtils.getString2(activity, "login_failure_please_try_again_mu"));
                } else {
                    LoginManager3.getInstance().setAutoLogin(false);
                    InstanceHelper.getInstance().login();
                    DialogUtils.showToast(activity, ErrorMessages.getErrorMessage(activity, code));
                }
            }
        });
    }

    // Static entry used by the login callback.
    public static void handleLogin(GuestBinder binder, UserInfo user) {
        binder.dispatchLogin(user);
    }

    public final void dispatchLogin(UserInfo user) {
        Activity context = InstanceHelper.getInstance().getContext();
        // Visitors go through guest-limit routing. For other users the flag is set and the server
        // is asked which accounts they are bound to.
        if (user.isVisitor()) {
            this.routeGuest(context);
        } else {
            this.nonVisitorLogin = true;
            this.queryBindInfo(context);
        }
    }

    public final void routeGuest(Activity context) {
        if (this.exceedsGuestLimit(context)) {
            BindManager.getInstance().startBindTips();
        } else {
            InstanceHelper.getInstance().loginFastDevice();
        }
    }

    /**
     * The stored bind-times value is parsed with Integer.valueOf and throws NumberFormatException
     * if it is not numeric. The comparison is strict: with a limit of 5, a count of 5 still allows
     * fast login and 6 leads to bind tips.
     */
    public boolean exceedsGuestLimit(Activity activity) {
        int count = PrefsHelper.getGuestLoginCount(activity);
        int maxTimes = Integer.valueOf(PrefsHelper.getBindTimes(activity));
        return count > maxTimes;
    }

    /**
     * Key "0" takes precedence and fills the account into the format string; otherwise "2" picks
     * the Facebook text and then "4" the Google text. With none of these keys, the default text is
     * shown unformatted. A null map shows no dialog and performs a fast device login instead.
     */
    public final void showBoundMessage(Map<String, String> bindInfo, Activity activity) {
        String msg = ResUtils.getString2(activity, "login_guest_bound_dialog_content_account_mu");
        if (bindInfo != null) {
            if (bindInfo.containsKey("0")) {
                msg = String.format(ResUtils.getString2(activity, "login_guest_bound_dialog_content_account_mu"), bindInfo.get("0"));
            } else if (!bindInfo.containsKey("0") && bindInfo.containsKey("2")) {
                msg = ResUtils.getString2(activity, "guest_bound_dialog_content_facebook_lainshu");
            } else if (!bindInfo.containsKey("0") && !bindInfo.containsKey("2") && bindInfo.containsKey("4")) {
                msg = ResUtils.getString2(activity, "guge_google_guest_bound_dialog_content_gp");
            }
            DialogUtils.showAlertDialog(activity, msg);
        } else {
            InstanceHelper.getInstance().loginFastDevice();
        }
    }
}

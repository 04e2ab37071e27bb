/*
 * Connects a game page in a WebView to native login, payment, account binding and analytics calls.
 * init2 must run first: it stores the activity and WebView, maps the page's command names to this
 * class's handler methods in nativeMethods, and starts AliInstance with a login callback. Page
 * messages come in through ToCallFunc, which dispatches by cmd. Most handlers post their work to
 * the UI thread and return at once, and any results reach the page later through JsBridge.callJs.
 * The lifecycle methods ending in 2 forward activity events to AliInstance.
 */
package com.brinorio.shiq.core;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alex.haier.external.facebook.Fb;
import com.alex.haier.instance.AliInstance;
import com.appsflyer.AppsFlyerLib;
import com.brinorio.shiq.AppsFlyerConstants;
import com.brinorio.shiq.Vvcgcj01;
import com.brinorio.shiq.common.Emi7264l;
import com.brinorio.shiq.common.JsBridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Laegq3w5 {
    /**
     * Not assigned anywhere in this class.
     */
    public static Laegq3w5 instance;

    private static final String aliAppId = "2046";
    private static final String firstAppKey = "first_app";

    /**
     * Keys are the cmd names the page sends, and values are methods of this class that take an
     * Emi7264l. The map is null until init2 runs, so ToCallFunc needs init2 first.
     */
    private Map<String, Method> nativeMethods;
    protected Vvcgcj01 activity;
    protected WebView webView;


    public Laegq3w5() {

    }

    /**
     * Returns the handler's String, or "" when cmd is unregistered or the call fails.
     */
    public String ToCallFunc(Emi7264l message) {
        return JsBridge.dispatch(this, this.nativeMethods, message);
    }

    public void init2(Vvcgcj01 activity, WebView webView, Bundle savedInstanceState) {
        this.activity = activity;
        this.webView = webView;
        // init2 creates a new map on each call, so running it again drops earlier registrations
        // before registerHandlers fills the map again.
        this.nativeMethods = new HashMap<>();

        this.registerHandlers();
        // initAli uses activity, so the fields above must be set before it runs.
        this.initAli(savedInstanceState);
    }

    // Maps JS command names to handler methods, resolved by reflection
    private void registerHandlers() {
        // The first name is the page's cmd and the second is the public method looked up with one
        // Emi7264l parameter; a name that does not resolve is printed and skipped, and that
        // command stays unregistered.
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "logout", "Pesb9a6");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "onCustomEvent", "Rlpei8");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "onEnterGame", "J15cj0nq");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "exit", "Fiwndrn");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "onRechargeSuccess", "Gudbwit");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "doFeed", "Zl2zyv");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "onRoleLvlUp", "Vpbhbg");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "doBindAccount", "Gvyudlbf");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "doThirdPay", "Tc27hq3");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "login", "Js322xp4");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "onTutorial", "Jaqpr8rp");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "OnCreateRole", "Dbmksbgw");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "doPay", "S32dmy6t");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "doOpenCenter", "doOpenCenter");
        JsBridge.registerMethod("com.brinorio.shiq.core.Laegq3w5", nativeMethods, "bindAccount", "bindAccount");
    }

    /**
     * Passed to AliInstance.init together with aliAppId; it is set at construction, before init2.
     */
    private String channelId = "104";
    /**
     * Not called within this class; it takes the Application rather than the activity stored by
     * init2.
     */
    public void initAppsFlyer(Application application) {
        AppsFlyerLib.getInstance().startTracking(application, AppsFlyerConstants.AF_DEV_KEY);
    }

    /**
     * Each lifecycle method here forwards to the AliInstance singleton, except onDestroy2, which
     * does nothing.
     */
    public void onStart2() {
        AliInstance.getInstance().onStart();
    }

    public void onResume2() {
        AliInstance.getInstance().onResume();
    }

    public void onPause2() {
        AliInstance.getInstance().onPause();
    }

    public void onStop2() {
        AliInstance.getInstance().onStop();
    }

    public void onSaveInstanceState2(Bundle savedInstanceState) { AliInstance.getInstance().onSaveInstanceState(savedInstanceState); }

    public void onDestroy2() {

    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        AliInstance.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onJsEvent(Emi7264l msg) {

    }

    protected final void initAli(Bundle savedInstanceState) {

        // The login callback is set before init is called on the same instance.
        AliInstance.getInstance().setLoginCallback(new AliInstance.LoginListener() {
            @Override
            public void onLoginResult(int code, AliInstance.UserInfo userInfo) {

                // On success the page gets onLoginSuccess with the user fields that sendUserInfo
                // adds; on the logout code it gets onLoginOut; any other code is ignored.
                if (code == AliInstance.CODE_SUCCESS) {
                    Emi7264l jsonMessage = new Emi7264l();
                    jsonMessage.put("cmd", "onLoginSuccess");

                    sendUserInfo(userInfo, jsonMessage);
                    activity.hideBar();
                }else if (code == AliInstance.EG_CODE_USER_LOGOUT) {
                    notifyLogout();
                }
            }
        });

        AliInstance.getInstance().init(activity, Laegq3w5.aliAppId, channelId, savedInstanceState);

        // Runs on every init2, so the open events are logged once per initialisation.
        this.trackFirstOpen();
    }

    /**
     * The install events fire only while the preference is empty, and the preference is written
     * first so later runs skip them; the open events fire every time. Example: a fresh install
     * logs App Installs, the AppsFlyer install event, Firstopen and the first-open event, and the
     * next launch logs only the last two.
     */
    protected void trackFirstOpen() {
        if (isFirstApp()) {
            activity.putPreference(firstAppKey, "1");
            logFbEvent("App Installs");
            trackAppsFlyerEvent(AppsFlyerConstants.APP_INSTALLS_EVENT);
        }
        logFbEvent("Firstopen");
        trackAppsFlyerEvent(AppsFlyerConstants.FIRST_OPEN_EVENT);
    }

    private boolean isFirstApp() {
        String val = activity.getPreference(firstAppKey, "");
        // Any non-empty stored value, not only "1", marks the app as already opened.
        return val.length() <= 0;
    }

    private void logFbEvent(String eventStr) {
        JsBridge.log("fb logger eventStr" + eventStr);
        Fb.getInstance().logEvent(eventStr);
    }

    /**
     * Registered under its own name; it opens the user center on the UI thread and returns "" at
     * once.
     */
    public String doOpenCenter(Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliInstance.getInstance().openUCenter();
            }
        });

        return "";
    }

    /**
     * Sends the event with an empty value map and needs activity, which init2 sets.
     */
    private void trackAppsFlyerEvent(String eventName) {
        JsBridge.log("Trigger AppsFlyer :" + eventName);
        AppsFlyerLib.getInstance().trackEvent(activity, eventName, new HashMap<String, Object>());
    }

    /**
     * Copies the page's order fields into the map the AliInstance pay calls take. Missing fields
     * become "", ext is renamed pay_description, and goods_type is always inapp.
     */
    private Map<String, String> buildPayParams(final Emi7264l msg) {
        Map<String, String> cpInfo = new HashMap<>();

        cpInfo.put("goods_id", msg.getString("goods_id"));
        cpInfo.put("goods_name", msg.getString("goods_name"));
        cpInfo.put("role_id", msg.getString("role_id"));
        cpInfo.put("role_level", msg.getString("role_level"));
        cpInfo.put("server_id", msg.getString("server_id"));
        cpInfo.put("pay_description", msg.getString("ext"));
        cpInfo.put("notify_cp_url", msg.getString("notify_cp_url"));
        cpInfo.put("role_vip", msg.getString("role_vip"));
        cpInfo.put("goods_type", "inapp");

        return cpInfo;
    }

    private void notifyLogout() {
        // The message is built here, but it is sent on the UI thread, where WebView calls run.
        final Emi7264l jsonMessage = new Emi7264l();
        jsonMessage.put("cmd", "onLoginOut");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.callJs(jsonMessage, webView);
            }
        });
    }

    /**
     * Handles onRoleLvlUp. level is read inside the runnable and is 0 when missing. The method
     * returns null, which dispatch logs as ret:null.
     */
    public String Vpbhbg(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int level = msg.getInt("level");
                JsBridge.log("fb logger level" + level);
                Fb.getInstance().loggerLevel(level);
            }
        });
        return null;
    }

    public String Jaqpr8rp(Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JsBridge.log("fb logger tutorial");
            }
        });
        // This call runs on the calling thread; only the log line is posted to the UI thread.
        Fb.getInstance().loggerTutorial();
        return "";
    }

    public String Rlpei8(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String event = msg.getString("event");
                String market = msg.getString("market");
                // market picks where the event goes: FB to logFbEvent, AF to trackAppsFlyerEvent.
                // Any other value, or a missing one, sends nothing.
                if (market.equals("FB")) {
                    logFbEvent(event);
                }else if (market.equals("AF")) {
                    trackAppsFlyerEvent(event);
                }
            }
        });

        return "";
    }

    public String Zl2zyv(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> feedInfo = new HashMap<>();
                feedInfo.put("Url", msg.getString("url"));
                // The page's url field is passed on under the key Url, and the feed result code is
                // ignored.
                Fb.getInstance().feed(feedInfo, new Fb.FeedCallback() {
                    @Override
                    public void onFeedResult(int code) {

                    }
                });
            }
        });
        return "";
    }

    /**
     * Handles doPay. It builds the order map on the UI thread and starts cpGooglepay; the result
     * code is ignored, so this path sends the page no payment reply.
     */
    public String S32dmy6t(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> cpInfo = buildPayParams(msg);

                AliInstance.getInstance().cpGooglepay(cpInfo, new AliInstance.payListener() {
                    @Override
                    public void onPayResult(int code) {

                    }
                });
            }
        });

        return "";
    }

    /**
     * Handles doThirdPay and works like S32dmy6t, but it goes through cpOfficialpay.
     */
    public String Tc27hq3(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> cpInfo = buildPayParams(msg);
                AliInstance.getInstance().cpOfficialpay(cpInfo, new AliInstance.payListener() {
                    @Override
                    public void onPayResult(int code) {

                    }
                });
            }
        });
        return "";
    }

    /**
     * Handles doBindAccount. For any result code the page gets onBindAccount with the user fields,
     * but only when userInfo is non-null.
     */
    public String Gvyudlbf(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = msg.getString("type");

                AliInstance.getInstance().bindingUser(type, new AliInstance.BandListener() {
                    @Override
                    public void onBindResult(int code, AliInstance.UserInfo userInfo) {
                        Emi7264l jsonMessage = new Emi7264l();
                        jsonMessage.put("cmd", "onBindAccount");

                        sendUserInfo(userInfo, jsonMessage);
                    }
                });
            }
        });

        return "";
    }

    /**
     * Handles login. The outcome comes back through the login callback set in initAli, not through
     * this return value.
     */
    public String Js322xp4(Emi7264l msg) {
        JsBridge.log("to Up3i7min at once ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliInstance.getInstance().login();
            }
        });

        return "";
    }

    /**
     * Handles logout by calling switchAccount; nothing is sent to the page from here.
     */
    public String Pesb9a6(Emi7264l msg) {
        JsBridge.log("to Up3i7mout at once ");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliInstance.getInstance().switchAccount();
            }
        });

        return "";
    }

    /**
     * Registered for exit; it returns "" and does nothing else.
     */
    public String Fiwndrn(Emi7264l msg) {
        return "";
    }

    /**
     * Handles onRechargeSuccess. cost is read as a double (0 when missing) and is reported to Fb
     * and as an AppsFlyer purchase event. Example: cost 4.99, currency USD and goods_name gem pack
     * give af_revenue 4.99, and both af_content_type and af_content_id gem pack.
     */
    public String Gudbwit(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                double money = msg.getDouble("cost");
                String currency = msg.getString("currency");
                String goodsName = msg.getString("goods_name");

                if (goodsName == null) {
                    goodsName = "default";
                }

                JsBridge.log("money:" + money + " currency:" + currency);
                Fb.getInstance().logPurchase(money, currency);

                Map<String, Object> pushInfo = new HashMap<>();
                pushInfo.put("af_revenue", money);
                pushInfo.put("af_content_type", goodsName);
                pushInfo.put("af_content_id", goodsName);
                pushInfo.put("af_currency", currency);

                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "purchase", pushInfo);
            }
        });
        return "";
    }

    /**
     * Unlike Gvyudlbf, it sends only the bare bindSuccess command, and only for the two success
     * codes; any other result sends nothing.
     */
    public String bindAccount(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String type = msg.getString("type");
                AliInstance.getInstance().bindingUser(type, new AliInstance.BandListener() {
                    @Override
                    public void onBindResult(int code, AliInstance.UserInfo userInfo) {
                        if (code == AliInstance.EG_BIND_EMAIL_SUCESS || code == AliInstance.CODE_SUCCESS) {
                            JsBridge.callJs("bindSuccess", webView);
                        }
                    }
                });
            }
        });

        return "";
    }

    /**
     * Handles onEnterGame by passing the role fields to setRoleMessage under the SDK's key names.
     * zoneId becomes server_id, and roleLvl is turned back into text, so a missing level is sent
     * as "0".
     */
    public String J15cj0nq(final Emi7264l msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String roleId = msg.getString("roleId");
                final String roleName = msg.getString("roleName");
                final String zoneId = msg.getString("zoneId");
                final int roleLvl = msg.getInt("roleLvl");

                TreeMap<String, String> roleInfo = new TreeMap<>();
                roleInfo.put("role_id", roleId);
                roleInfo.put("server_id", zoneId);
                roleInfo.put("role_name", roleName);
                roleInfo.put("role_level", String.valueOf(roleLvl));

                AliInstance.getInstance().setRoleMessage(roleInfo);

            }
        });

        return "";
    }

    /**
     * Registered for OnCreateRole; it returns "" and does nothing else.
     */
    public String Dbmksbgw(Emi7264l msg) {
        return "";
    }

    /**
     * Adds plat_uid and the two binding flags as "1"/"0" strings, then sends the message on the UI
     * thread; when userInfo is null nothing is sent. Example: a bound account without email gives
     * isBindAccount 1 and isBindEmail 0.
     */
    protected void sendUserInfo(final AliInstance.UserInfo userInfo, final Emi7264l jsonMessage) {
        if (userInfo != null) {
            jsonMessage.put("plat_uid", userInfo.cp_uid);
            jsonMessage.put("isBindAccount", userInfo.is_account_bound ? "1" : "0");
            jsonMessage.put("isBindEmail", userInfo.is_email_bound ? "1" : "0");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsBridge.callJs(jsonMessage, webView);
                }
            });
        }
    }
}

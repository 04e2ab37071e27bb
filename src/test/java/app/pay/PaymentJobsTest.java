/*
 * Robolectric tests that drive the three payment entry points of AliInstance (cpGooglepay,
 * cpOfficialpay and pay) against the local server from AppRun, and check the code each call hands
 * to its listener. Every listener appends to one shared list, and the tests poll it with
 * AppRun.waitFor. setUp registers three pay types once per class, and goods() puts a fresh goods
 * entry on the server for each order. Google Play runs are steered by the BillingClient paid
 * switch, which is reset after each test. H5 pages are driven by calling their WebViewClient
 * callbacks directly with a result URL.
 */
package app.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import app.login.LoginManager3;
import app.login.PayManager;
import app.pay.google.GooglePlayPay;

import com.alex.haier.activity.H5PaymentActivity;
import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.PayTypeName;
import com.alex.haier.fragment.ChoosePaymentFragment;
import com.alex.haier.fragment.PaymentOfficalFragment;
import com.alex.haier.fragment.PaymentThirdAllFragment;
import com.alex.haier.instance.AliInstance;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.brinorio.shiq.AppRun;
import com.brinorio.shiq.R;
import com.brinorio.shiq.Vvcgcj01;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs P1 (Google Play), P2 (official / third-party pay), P3 (H5 recharge) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * The tests append a status to this prefix. Status 100 ends the page with listener code 0, and
     * status 0 ends it with code 2.
     */
    private static final String SUCCESS = "https://pay.example/success.php?status=";
    /**
     * This is static so the pay types are added only once, even though setUp runs before every
     * test in the class.
     */
    private static boolean typesAdded;
    /**
     * It is synchronized because listener callbacks may append while waitFor polls the list on the
     * test thread.
     */
    private final List<Integer> results = Collections.synchronizedList(new ArrayList<Integer>());

    @Before
    public void setUp() {
        // The call is repeated in each test; its return value is also used as the server's base
        // URL in the recharge test.
        AppRun.startServer();
        GooglePlayPay.getInstance().lastClickTime = 0; // requestOrder drops calls within 1 s of the last
        if (!typesAdded) {
            typesAdded = true;
            // The last argument is the price factor. PayPal's 0.57 turns 10.00 into 5.70 and shows
            // "43% OFF" (1 − 0.57). Google Play and Card use 1, so they show no sale.
            AppRun.server.addPayType(1, "Google Play", -300, 1);
            AppRun.server.addPayType(6, "PayPal", -200, 0.57);
            AppRun.server.addPayType(7, "Card", -100, 1);
        }
    }

    @After
    public void tearDown() {
        // The paid switch would otherwise leak into the next test. BillingClient.consumedTokens is
        // not reset, so tests compare it against a count taken at their start.
        BillingClient.setPaidForTests(false);
    }

    private static Map<String, String> goods(String type) {
        // The nanoTime suffix gives every order a goods id no earlier order used. All goods cost
        // 10.00.
        String id = "gem" + System.nanoTime();
        AppRun.server.putGoods(id, "Gem pack", "10.00");
        // It returns a mutable map so a test can overwrite goods_id. A goods_type of "inapp" takes
        // the consume path, and "subs" takes the acknowledge path.
        Map<String, String> cp = new HashMap<>();
        cp.put("goods_id", id);
        cp.put("goods_type", type);
        cp.put("role_id", "r1");
        cp.put("server_id", "s1");
        return cp;
    }

    private static Intent started(Activity from) {
        // peek leaves the intent queued and get removes it, so each call takes exactly one started
        // activity.
        AppRun.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The pay page navigates to url: the web view asks its client, then starts and finishes the page. */
    private static void navigate(H5PaymentActivity page, String url) {
        // The return value of shouldOverrideUrlLoading is ignored, so page start and finish always
        // follow, in the same order a WebView uses.
        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        client.shouldOverrideUrlLoading(page.mWebView, url);
        client.onPageStarted(page.mWebView, url, null);
        client.onPageFinished(page.mWebView, url);
    }

    private static boolean logged(String text) {
        // Only logs under the "==GGPay==" tag are searched, matched by substring.
        return ShadowLog.getLogsForTag("==GGPay==").stream().anyMatch(l -> l.msg.contains(text));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        // Signum 1 makes BigInteger read the digest as positive. %032x restores leading zeros
        // BigInteger drops, e.g. a first byte 0x0f would otherwise give 31 digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void googlePlayUnpaidEndsCancelled() {
        AppRun.launchAsGuest();
        AliInstance.getInstance().cpGooglepay(goods("inapp"), results::add);
        AppRun.waitFor(() -> !results.isEmpty());
        System.out.println("P1 unpaid: order " + PayManager.getInstance().orderParams.get("order_id") + ", result " + results);
        assertEquals(List.of(1), results);
        assertTrue(PayManager.getInstance().orderParams.get("order_id").startsWith("EG"));
        assertTrue(logged("payment code- and msg:0")); // the billing flow was launched
    }

    @Test
    public void googlePlayPaidIsVerifiedThenConsumedOrAcknowledged() {
        AppRun.launchAsGuest();
        BillingClient.setPaidForTests(true);
        // This is the baseline, since the token list keeps entries from earlier tests.
        int settled = BillingClient.consumedTokens.size();
        AliInstance.getInstance().cpGooglepay(goods("inapp"), results::add);
        AppRun.waitFor(() -> !results.isEmpty());
        // A one-time ("inapp") purchase is consumed, not acknowledged.
        assertTrue(logged("Consumption success"));
        assertFalse(logged("AcknowledgePurchaseResponseListener success"));

        // The second order follows within a second, which requestOrder would drop.
        GooglePlayPay.getInstance().lastClickTime = 0;
        AliInstance.getInstance().cpGooglepay(goods("subs"), results::add);
        AppRun.waitFor(() -> results.size() == 2);
        assertTrue(logged("AcknowledgePurchaseResponseListener success"));
        System.out.println("P1 paid: one-time then subscription, results " + results);
        assertEquals(List.of(0, 0), results);
        // Both settled purchases add a token, so the list grows by 2: one consumed, one
        // acknowledged.
        assertEquals(settled + 2, BillingClient.consumedTokens.size());

        AliInstance.getInstance().getGoogleSubs(results::add);
        AppRun.waitFor(() -> results.size() == 3);
        assertEquals(2, (int) results.get(2)); // getGoogleSubs reports 2 before any purchase is handled
    }

    @Test
    public void unknownGoodsAndReplayedPurchaseAreRefused() {
        Vvcgcj01 game = AppRun.launchAsGuest();
        Map<String, String> none = goods("inapp");
        none.put("goods_id", "no-such-goods");
        GooglePlayPay.getInstance().lastClickTime = 0;
        AliInstance.getInstance().cpGooglepay(none, results::add);
        // Goods the server lacks stop the order before billing: a toast shows, no order id is set,
        // and no billing connection begins.
        String refused = game.getString(R.string.error_dbgoods_price_isnull_mu);
        AppRun.waitFor(() -> ShadowToast.showedToast(refused));
        assertNull(PayManager.getInstance().orderParams.get("order_id"));
        assertFalse(logged("begin connection"));

        // the purchase of a paid order, delivered again for a new order, is not taken
        GooglePlayPay pay = GooglePlayPay.getInstance();
        PurchasesUpdatedListener real = pay.purchaseListener;
        List<Object[]> seen = new ArrayList<>();
        // The wrapper records the first paid delivery and still forwards it, so that order ends
        // with 0.
        pay.purchaseListener = (r, list) -> {
            seen.add(new Object[]{r, list});
            real.onPurchasesUpdated(r, list);
        };
        BillingClient.setPaidForTests(true);
        pay.lastClickTime = 0;
        AliInstance.getInstance().cpGooglepay(goods("inapp"), results::add);
        AppRun.waitFor(() -> results.size() == 1);
        // The real listener is restored before the unpaid order so the replay below reaches it
        // directly.
        pay.purchaseListener = real;
        BillingClient.setPaidForTests(false);
        pay.lastClickTime = 0;
        AliInstance.getInstance().cpGooglepay(goods("inapp"), results::add);
        AppRun.waitFor(() -> results.size() == 2);
        int settled = BillingClient.consumedTokens.size();
        // The recorded result and purchases of the paid order are delivered while the second order
        // is open. The expected answers across the three calls are 0, 1, then 2.
        real.onPurchasesUpdated((BillingResult) seen.get(0)[0], (List<Purchase>) seen.get(0)[1]);
        AppRun.waitFor(() -> results.size() == 3);
        System.out.println("P1 refused: unknown goods toast '" + refused + "', paid/unpaid/replayed results " + results);
        assertEquals(List.of(0, 1, 2), results);
        // An unchanged count shows the replayed token was not consumed a second time.
        assertEquals(settled, BillingClient.consumedTokens.size());
        assertEquals(game.getString(R.string.errorcode_google_pay_fail_guge), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pendingPurchaseIsFinishedWhenTheGameIsEnteredAgain() throws Exception {
        Vvcgcj01 game = AppRun.launchAsGuest();
        GooglePlayPay pay = GooglePlayPay.getInstance();
        PurchasesUpdatedListener real = pay.purchaseListener;
        // The wrapper rewrites each purchase's JSON purchaseState from 0 to 4, which the billing
        // library reads as pending, and keeps the signature.
        pay.purchaseListener = (r, list) -> { // Google reports the payment pending first
            List<Purchase> pending = new ArrayList<>();
            for (Purchase p : list) {
                try {
                    pending.add(new Purchase(p.getOriginalJson().replace("\"purchaseState\":0", "\"purchaseState\":4"), p.getSignature()));
                } catch (Exception e) {
                    // The Purchase constructor throws a checked JSONException, which the lambda
                    // cannot rethrow.
                    throw new AssertionError(e);
                }
            }
            real.onPurchasesUpdated(r, pending);
        };
        BillingClient.setPaidForTests(true);
        try {
            AliInstance.getInstance().cpGooglepay(goods("inapp"), results::add);
            String toast = game.getString(R.string.eg_ggpay_is_pending_toast);
            AppRun.waitFor(() -> ShadowToast.showedToast(toast));
        } finally {
            pay.purchaseListener = real;
        }
        Map<String, ?> saved = game.getSharedPreferences("save_order", 0).getAll();
        // The pending order id is the only entry kept in "save_order", and the listener heard
        // nothing.
        assertEquals(List.of(PayManager.getInstance().orderParams.get("order_id")), new ArrayList<>(saved.values()));
        assertTrue(results.isEmpty());

        // The role and zone match the goods' role_id and server_id. Entering the game finishes the
        // saved purchase: code 0, consumed, and the saved entry cleared.
        AppRun.bridge(game).DoJavaFunc("{\"cmd\":\"onEnterGame\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"zoneId\":\"s1\",\"roleLvl\":3}");
        AppRun.waitFor(() -> !results.isEmpty());
        System.out.println("P1 pending: saved " + saved + ", after onEnterGame result " + results);
        assertEquals(List.of(0), results);
        assertTrue(logged("Consumption success"));
        assertTrue(game.getSharedPreferences("save_order", 0).getAll().isEmpty());
    }

    /** cpOfficialpay: the pay types from the server, then the choose-payment screen. */
    private ChoosePaymentFragment choose(Vvcgcj01 game) {
        AliInstance.getInstance().cpOfficialpay(goods("inapp"), results::add);
        // setup runs the activity lifecycle so its first fragment exists in mLastFrag.
        MainActivitys screen = Robolectric.buildActivity(MainActivitys.class, started(game)).setup().get();
        ChoosePaymentFragment choose = (ChoosePaymentFragment) screen.mLastFrag;
        // The Google Play button is visible because setUp registered a Google Play type.
        assertEquals(View.VISIBLE, choose.googlePay.getVisibility());
        return choose;
    }

    private MainActivitys officialScreen(Vvcgcj01 game) {
        MainActivitys screen = (MainActivitys) choose(game).getActivity();
        ((ChoosePaymentFragment) screen.mLastFrag).paypalPay.performClick();
        AppRun.waitFor(() -> screen.mLastFrag instanceof PaymentOfficalFragment);
        return screen;
    }

    @Test
    public void officialPayOpensTheSignedPayPalPage() throws Exception {
        Vvcgcj01 game = AppRun.launchAsGuest();
        MainActivitys screen = officialScreen(game);
        PaymentOfficalFragment official = (PaymentOfficalFragment) screen.mLastFrag;
        String shown = official.eg_new_btn_one_pay.getText() + " " + official.btn_pay_third_goodname_mu.getText() + " "
                + official.btn_pre_price_mu.getText() + " " + official.btn_pay_price_sale_mu.getText() + " " + official.eg_new_pre__sale.getText();
        // The first type after Google Play is PayPal: 10.00 at factor 0.57 gives $5.70 and 43%
        // off.
        assertEquals("PayPal Gem pack $10.00 $5.70 (43% OFF )", shown);
        for (View v : new View[]{official.btn_pay_third_goodname_mu, official.btn_pre_price_mu, official.eg_new_pre__sale,
                official.btn_pay_price_sale_mu, official.eg_new_one_pay, official.eg_new_btn_one_pay, official.btn_pay_more_type_mu}) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View window = v.getRootView();
            // Each view must have a nonzero size and lie wholly inside its root view.
            assertTrue(v.getResources().getResourceEntryName(v.getId()) + " laid out", v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0
                    && at[1] >= 0 && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        }
        assertTrue(official.view_line_mu.getWidth() <= official.btn_pre_price_mu.getWidth()); // the line strikes only the price
        official.eg_new_one_pay.performClick();
        Intent intent = started(game);
        String url = intent.getStringExtra("pay_url");
        System.out.println("P2 official screen: " + shown + "; pay page " + url);

        Map<String, String> query = new LinkedHashMap<>();
        // The query is split at each pair's first '='. A LinkedHashMap keeps the URL's order, so
        // the next assertion checks the parameters arrive alphabetically.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&"))
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        assertEquals(List.of("amount", "appid", "channel", "cpExtra", "cpId", "cpOrderId", "currency", "sign", "standby1"), new ArrayList<>(query.keySet()));
        // Channel 6 is the PayPal type id from setUp.
        assertEquals("6", query.get("channel"));
        assertEquals("10.00", query.get("amount"));
        assertEquals(PayManager.getInstance().orderParams.get("order_id"), query.get("cpOrderId"));
        // Removing the sign pair leaves the other pairs in order. The sign must equal the MD5 of
        // that text with "sandbox" appended.
        String unsigned = url.substring(url.indexOf('?') + 1).replaceAll("&sign=[0-9a-f]+", "");
        assertEquals(md5(unsigned + "sandbox"), query.get("sign"));

        H5PaymentActivity page = Robolectric.buildActivity(H5PaymentActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(page.mWebView).getLastLoadedUrl());
        // Status 100 gives code 0 and closes the page.
        navigate(page, SUCCESS + "100");
        System.out.println("P2 success page: result " + results);
        assertEquals(List.of(0), results);
        assertTrue(page.isFinishing());
    }

    @Test
    public void officialPayShowsAndPaysTheSameTypeWithoutSale() {
        Vvcgcj01 game = AppRun.launchAsGuest();
        MainActivitys screen = (MainActivitys) choose(game).getActivity();
        List<PayTypeName> types = PayManager.getInstance().payTypeList; // PayPal, Card
        // A type with id 110 goes first, and the swap puts Card ahead of PayPal.
        types.add(0, new PayTypeName(110, null, "Bank card", 0, -400, 1)); // a card type, not paid here
        Collections.swap(types, 1, 2);
        ((ChoosePaymentFragment) screen.mLastFrag).paypalPay.performClick();
        AppRun.waitFor(() -> screen.mLastFrag instanceof PaymentOfficalFragment);
        PaymentOfficalFragment official = (PaymentOfficalFragment) screen.mLastFrag;
        // The screen passes over type 110 and shows Card. With factor 1 it shows only $10.00, and
        // paying uses channel 7.
        assertEquals("Card $10.00", official.eg_new_btn_one_pay.getText() + " " + official.btn_pay_price_sale_mu.getText());
        official.eg_new_one_pay.performClick();
        assertTrue(started(game).getStringExtra("pay_url").contains("&channel=7&"));
    }

    @Test
    public void allTypesListFailedPageAndGooglePlayChoice() {
        Vvcgcj01 game = AppRun.launchAsGuest();
        MainActivitys screen = officialScreen(game);
        ((PaymentOfficalFragment) screen.mLastFrag).btn_pay_more_type_mu.performClick();
        AppRun.waitFor(() -> screen.mLastFrag instanceof PaymentThirdAllFragment);
        ListView list = ((PaymentThirdAllFragment) screen.mLastFrag).lv_list_all_third_pay_mu;
        Map<String, String> rows = new LinkedHashMap<>();
        int card = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter. The sale text is kept only when its view
            // is visible.
            View row = list.getAdapter().getView(i, null, list);
            TextView sale = row.findViewById(R.id.tv_sale_now_mu);
            String name = ((TextView) row.findViewById(R.id.eg_new_btn_one_pay)).getText().toString();
            rows.put(name, sale.getVisibility() == View.VISIBLE ? sale.getText().toString() : "");
            if (name.equals("Card")) card = i;
        }
        assertEquals("43% OFF", rows.get("PayPal"));
        assertEquals("", rows.get("Card"));
        // Google Play is offered only from the choose screen, not in this list.
        assertFalse(rows.containsKey("Google Play"));
        list.performItemClick(null, card, card);
        Intent intent = started(game);
        assertTrue(intent.getStringExtra("pay_url").contains("&channel=7&"));
        H5PaymentActivity page = Robolectric.buildActivity(H5PaymentActivity.class, intent).setup().get();
        // Status 0 makes the page answer 2.
        navigate(page, SUCCESS + "0");
        assertEquals(List.of(2), results);

        ChoosePaymentFragment choose = choose(game); // the choose screen's other way: Google Play
        GooglePlayPay.getInstance().lastClickTime = 0;
        // With the paid switch off, Google Play answers 1, and the choose screen closes.
        choose.googlePay.performClick();
        AppRun.waitFor(() -> results.size() == 2);
        System.out.println("P2 all types " + rows + "; Card page failed, then Google Play chosen: results " + results);
        assertEquals(List.of(2, 1), results);
        assertTrue(choose.getActivity().isFinishing());
    }

    @Test
    public void rechargePageReportsToTheListener() {
        Vvcgcj01 game = AppRun.launchAsGuest();
        // pay opens the H5 recharge page directly, without a choose screen.
        AliInstance.getInstance().pay(goods("inapp"), results::add);
        H5PaymentActivity page = Robolectric.buildActivity(H5PaymentActivity.class, started(game)).setup().get();
        String url = shadowOf(page.mWebView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppRun.startServer() + "/web/recharge?"));
        // The page URL carries the user's longUid and center=no.
        assertTrue(url, url.contains("uid=" + LoginManager3.getInstance().getUserInfo().longUid) && url.contains("center=no"));
        navigate(page, SUCCESS + "100");
        System.out.println("P3 recharge page " + url + ": result " + results);
        assertEquals(List.of(0), results);
    }

    @Test
    public void payGateAndStartPay() {
        Vvcgcj01 game = AppRun.launch().get();
        // Clearing the user info leaves no one logged in. All three entry points must then do
        // nothing.
        LoginManager3.getInstance().clearUserInfo();
        Map<String, String> order = goods("inapp");
        Map<String, String> before = PayManager.getInstance().orderParams;
        AliInstance.getInstance().pay(order, results::add);
        AliInstance.getInstance().cpOfficialpay(order, results::add);
        AliInstance.getInstance().cpGooglepay(order, results::add);
        assertNull(shadowOf(game).getNextStartedActivity());
        // assertSame proves no call replaced the order parameters map.
        assertSame(before, PayManager.getInstance().orderParams);
        assertTrue(results.isEmpty());
    }
}

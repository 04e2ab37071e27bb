/*
 * Runs a Google Play Billing purchase from server order to consumption as one shared singleton,
 * whose public fields carry state between asynchronous callbacks. requestOrder asks LoginManager2
 * for an order id, and orderCallback stores it in PayManager's orderParams and calls initBilling
 * with channel "pay". initBilling connects the BillingClient, and the channel then picks the next
 * step: "pay" queries SKU details and opens the purchase sheet, while "inapp" and "subs" re-query
 * purchases the user already owns. Purchases reach handlePurchase and consumePurchase, which
 * verify them through LoginManager2 on a worker thread, consume or acknowledge them, and report 0,
 * 1 or 2 to PayManager.notifyPayResult. Order ids are kept in the "save_order" preference group,
 * keyed by the Play order id, so a purchase that finishes later can still be matched to its server
 * order.
 */
package app.pay.google;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.PrefsHelper;
import app.core.ResUtils;
import app.login.LoginManager2;
import app.login.PayManager;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alex.haier.instance.AliInstance;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * google_play 支付接入类
 *
 */

public class GooglePlayPay {

    /**
     * Used for dialogs, preferences, threads and the billing client. requestOrder and initBilling
     * replace it, so later callbacks use the most recently passed activity.
     */
    public Activity activity;
    /**
     * Rebuilt on every initBilling call; every query, consume and acknowledge call goes through
     * the current client.
     */
    public BillingClient billingClient;
    /**
     * Set by consumePurchase. The consume and acknowledge listeners read its order id to delete
     * the saved pairing, so it must be the purchase whose response they are handling.
     */
    public Purchase lastPurchase;      //最后一个完成付款的物品

    /**
     * Passed to handleGooglePay for verification. When it is null and no stored order id exists,
     * handlePurchase returns without consuming.
     */
    public Map<String, String> payParams;
    public AliInstance.GoogleSubsCallback subsCallback;
    /**
     * Decides in consumePurchase whether to acknowledge (subs) or consume (anything else).
     * querySkuDetails sets it from orderParams, and the purchase queries overwrite it.
     */
    public String goodsType; // inapp or subs
    /**
     * Selects the step run once the client is connected; a value other than the three handled
     * cases runs no step. handlePurchase uses the in-memory order id only when this is "pay".
     */
    public String payChannel; // pay or inapp or subs
    /**
     * Filled by querySkuDetails; launchBillingFlow goes ahead only when it holds exactly one
     * entry.
     */
    public List<SkuDetails> skuDetailsList;

    public boolean pendingFlag;        //延迟标志

    /**
     * True when handlePurchase paired the purchase with a server order id; the listeners then
     * delete that "save_order" entry after success.
     */
    public boolean orderSaved = false;

    /**
     * Holds the verification result from handleGooglePay and is written on the consumePurchase
     * worker thread.
     */
    public boolean consumeEnabled;     //消费标志

    // Unified order complete callback
    public LoginManager2.ResultCallback2 orderCallback = new LoginManager2.ResultCallback2() {
        @Override
        public void onResult(int status, LoginManager2.ApiResult result) {
            CommonUtil.log("==GGPay==", "get order return：" + result.message);
            DialogUtils.dismissDialogs(activity);
            // Status 0 means the order request succeeded, and result.message carries the new order
            // id. It is stored in orderParams so that querySkuDetails and handlePurchase can read
            // it.
            if (status == 0) {
                Map<String, String> mPayParams = PayManager.getInstance().orderParams;
                mPayParams.put("order_id", result.message);
                CommonUtil.log("==GGPay==", "order_id：" + mPayParams.get("order_id"));
                CommonUtil.log("==GGPay==", "goods_id：" + mPayParams.get("goods_id"));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayPay.getInstance().initBilling(activity,"pay");
                    }
                });
            } else {
                // A non-zero status becomes a localized error toast, and no billing connection is
                // made.
                DialogUtils.showToast(activity, ErrorMessages.getErrorMessage(activity, status));
            }
        }
    };

    //initiate listener
    public BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            CommonUtil.log("==GGPay==", "Problem setting up In-app Billing: " );
            // Only the "pay" channel alerts the user; the background "inapp" and "subs" checks
            // fail without a message. Any exception thrown while showing the alert is ignored.
            if(getPayChannel().equals("pay"))
                try {
                    DialogUtils.showGoogleServiceAlert(activity);
                }catch (Exception e){}
        }

        @Override
        public void onBillingSetupFinished(BillingResult result) {
            CommonUtil.log("==GGPay==", " connection Setup finished.");
            // Readiness is set before the channel step because launchBillingFlow refuses to start
            // while billingReady is false.
            setBillingReady(true);
            switch (getPayChannel()){
                case "inapp":   //oneTime
                    queryInappPurchases();
                    break;
                case "subs":  //subscription
                    querySubsPurchases();
                    break;
                case "pay":   //pay
                    querySkuDetails();
                    break;
            }
        }
    };


    //payment result listener
    public PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseLists) {
            String msg = result.getDebugMessage();
            CommonUtil.log("==GGPay==","code--msg:"+result.getResponseCode()+"---------"+msg);
            // On OK, each PURCHASED item goes to handlePurchase. PENDING items only get a toast,
            // and the current order id is saved under their Play order id so a later "inapp" query
            // can pair them with the server order. Items in other states, and an OK result with a
            // null or empty list, do nothing.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if(purchaseLists != null && purchaseLists.size() > 0) {
                    CommonUtil.log("==GGPay==","purchaseslists size----"+purchaseLists.size());
                    for (Purchase purchases : purchaseLists) {
                        if (purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchases);
                        }else if(purchases.getPurchaseState() == Purchase.PurchaseState.PENDING){
                            DialogUtils.showToast(activity, ResUtils.getString2(activity, "eg_ggpay_is_pending_toast"));
                            Map<String, String> mPayParams = PayManager.getInstance().orderParams;
                            if(mPayParams != null && mPayParams.containsKey("order_id")) {
                                String orderId = PayManager.getInstance().orderParams.get("order_id");
                                PrefsHelper.savePref(activity, purchases.getOrderId(), orderId, "save_order");
                            }
                        }
                    }
                }
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                DialogUtils.showToast(activity, ResUtils.getString2(activity,"ggpay_buy_failed_own"));
                PayManager.getInstance().notifyPayResult(2);
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PayManager.getInstance().notifyPayResult(1);
            } else {
                DialogUtils.showToast(activity, ResUtils.getString2(activity,"ggpay_buy_failed"));
                PayManager.getInstance().notifyPayResult(2);
            }
        }
    };


    //consume result listener
    public ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult result, String outToken) {
            String msg = result.getDebugMessage();
            CommonUtil.log("==GGPay==","consumeResponseListener code--msg:"+result.getResponseCode()+"---------"+msg);
            // On success, the saved pairing for lastPurchase is deleted only if handlePurchase
            // found one, and then 0 is reported. On failure nothing reaches PayManager.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("==GGPay==","---->  Consumption success");
                if(isOrderSaved())
                    PrefsHelper.removePref(activity, "save_order", lastPurchase.getOrderId());
                PayManager.getInstance().notifyPayResult(0);
            } else {
                Log.d("==GGPay==","Consumption fail");
            }
            Log.d("==GGPay==","End consumption flow.");
        }
    };

    public AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult result) {
            String msg = result.getDebugMessage();
            CommonUtil.log("==GGPay==","macknowledgePurchaseResponseListener code---msg:"+result.getResponseCode()+"---------"+msg);
            // Mirrors consumeListener for subscriptions: success deletes any saved pairing and
            // reports 0, and failure is only logged.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d("==GGPay==","---->  AcknowledgePurchaseResponseListener success");
                if(isOrderSaved())
                    PrefsHelper.removePref(activity, "save_order", lastPurchase.getOrderId());
                PayManager.getInstance().notifyPayResult(0);
            } else {
                CommonUtil.log("==GGPay==","AcknowledgePurchaseResponseListener fail");
            }
            CommonUtil.log("==GGPay==","End AcknowledgePurchaseResponseListener flow.");
        }
    };


    /**
     * Returns the singleton without creating it, so the result is null before the first
     * getInstance call.
     */
    public static GooglePlayPay peekInstance(){
        return instance;
    }

    public static GooglePlayPay instance;
    /**
     * Creates the shared instance on first use; every later call returns the same object, so all
     * fields are shared across purchases.
     */
    public static GooglePlayPay getInstance(){
        if(instance == null)
            instance = new GooglePlayPay();
        return instance;
    }


    public void setPayParams(Map<String, String> mPayParams) {
        this.payParams = mPayParams;
    }

    /**
     * This class only ever sets it to true, in onBillingSetupFinished.
     */
    public boolean billingReady = false;

    private void setBillingReady(boolean billingReady) {
        this.billingReady = billingReady;
    }
    public void setSubsCallback(AliInstance.GoogleSubsCallback subsCallback) {
        this.subsCallback = subsCallback;
    }

    public long lastClickTime = 0L;

    /**
     * @param activity
     * interface 1-request order
     */
    public void requestOrder(Activity activity) {
        // Debounces taps, ignoring any call within 1000 ms of the previous one. lastClickTime is
        // updated even for ignored calls. Example: taps at 0, 600 and 1400 ms run only the first,
        // because 1400 is just 800 ms after 600.
        long curTime = System.currentTimeMillis();
        long timeD = curTime - lastClickTime;
        if (timeD >= 1000L) {
            this.activity = activity;
            DialogUtils.showLoading(this.activity);
            // The result arrives in orderCallback, which continues to initBilling.
            LoginManager2.getInstance().requestPurchaseOrderId("1", orderCallback);
        }
        lastClickTime = curTime;
    }


    /**
     * interface 2 - initiate
     * @param activity
     * @param channel_type
     */
    public void initBilling(Activity activity, final String channel_type) {
        this.activity = activity;
        payChannel = channel_type;
        // Each call builds a new client that replaces the previous one. Its listener is
        // purchaseListener, so every purchase update from the sheet lands there.
        billingClient = BillingClient.newBuilder(this.activity)
                .enablePendingPurchases()
                .setListener(purchaseListener).build();

        // A freshly built client is not yet connected, so startConnection runs and the channel
        // step follows in onBillingSetupFinished. The else branch runs the same switch directly.
        if (!billingClient.isReady()) {
            CommonUtil.log("==GGPay==", "begin connection");
            billingClient.startConnection(billingStateListener);
        }else{
            CommonUtil.log("==GGPay==", "connection is down");
            switch (getPayChannel()){
                case "inapp":
                    queryInappPurchases();
                    break;
                case "subs":
                    querySubsPurchases();
                    break;
                case "pay":
                    querySkuDetails();
                    break;
            }
        }
    }

    /**
     * interface 3
     * getting cousume products
     */
    public void queryInappPurchases(){
        // Returns without any callback when the client is not connected. The query runs on the UI
        // thread, and every returned purchase goes to handlePurchase whatever its state, with
        // goods type set to inapp.
        if (!billingClient.isReady()) {
            return;
        }
        CommonUtil.log("==GGPay==", "begin get purchases");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if(purchasesResult == null){
                    CommonUtil.log("==GGPay==", "queryPurchases: null purchase result");
                }else if(purchasesResult.getPurchasesList() == null){
                    CommonUtil.log("==GGPay==", "queryPurchases: null purchase list");
                }else{
                    CommonUtil.log("==GGPay==", "not cousme purchase："+purchasesResult.getPurchasesList().size()+"-------"+purchasesResult.getPurchasesList().toString());
                    for(Purchase purchases : purchasesResult.getPurchasesList()) {
                        setGoodsType(BillingClient.SkuType.INAPP);
                        handlePurchase(purchases);
                    }
                }
            }
        });
    }

    /**
     * interface 4
     * getting subscription products
     */
    public void querySubsPurchases(){
        // Runs on the calling thread. subsCallback receives 2 in each of the three branches, and
        // in the last branch it is called before the purchases are handled.
        if (!billingClient.isReady()) {
            return;
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(purchasesResult == null){
            CommonUtil.log("==GGPay==", "queryPurchases: null subs purchase result");
            if(subsCallback != null) {
                subsCallback.onGoogleSubsCallback(2);
            }
        }else if(purchasesResult.getPurchasesList() == null){
            CommonUtil.log("==GGPay==", "queryPurchases: null subs purchase list");
            if(subsCallback != null) {
                subsCallback.onGoogleSubsCallback(2);
            }
        }else{
            CommonUtil.log("==GGPay==", "not cousme purchase list length："+purchasesResult.getPurchasesList().size()+"-------"+purchasesResult.getPurchasesList().toString());
            if(subsCallback != null) {
                subsCallback.onGoogleSubsCallback(2);
            }
            for(Purchase purchases : purchasesResult.getPurchasesList()) {
                setGoodsType(BillingClient.SkuType.SUBS);
                handlePurchase(purchases);
            }
        }
    }

    /**
        * interface proceessing purchase
     * @param purchases
     */
    public void handlePurchase(Purchase purchases) {
        // Chooses which server order id the purchase is verified against, then hands it to
        // consumePurchase.
        CommonUtil.log("==GGPay==","purchases----"+purchases.toString());
        CommonUtil.log("==GGPay==","purchasesjson----"+purchases.getOriginalJson());
        CommonUtil.log("==GGPay==","id------"+purchases.getOrderId());
        CommonUtil.log("==GGPay==","sku------"+purchases.getSku());
        CommonUtil.log("==GGPay==","DeveloperPayload------"+purchases.getDeveloperPayload());
        CommonUtil.log("==GGPay==","packagename------"+purchases.getPackageName());
        CommonUtil.log("==GGPay==","token------"+purchases.getPurchaseToken());
        CommonUtil.log("==GGPay==","Signature------"+purchases.getSignature());

        Map<String, String> mPayParams = PayManager.getInstance().orderParams;

        if (null != mPayParams){
            CommonUtil.log("==GGPay==", "mPayInfo messgae:---" + mPayParams.toString());
        }
        // In the "pay" flow with a non-empty order id in orderParams, the pairing is saved first
        // and then used. Otherwise the id is looked up by Play order id from an earlier save.
        // Example: a purchase saved as P1 -> 123 while pending is later returned by
        // queryInappPurchases, the lookup gives 123, and it is consumed with 123. With nothing
        // stored but payParams set, "0" is sent instead.
        if (null != mPayParams && mPayParams.containsKey("order_id") && !TextUtils.isEmpty(mPayParams.get("order_id")) && payChannel.equals("pay")) {
            String orderId = PayManager.getInstance().orderParams.get("order_id");
            PrefsHelper.savePref(activity, purchases.getOrderId(), orderId, "save_order");
            orderSaved = true;
            consumePurchase(purchases, orderId);
        } else {
            String orderId = PrefsHelper.getPref(activity, purchases.getOrderId(), "", "save_order");
            if (TextUtils.isEmpty(orderId)) {
                if (payParams == null)
                    return;
                orderSaved = false;
                consumePurchase(purchases, "0");
            } else {
                orderSaved = true;
                consumePurchase(purchases, orderId);
            }
        }
    }



    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        // Reads goods_id and goods_type from orderParams, which orderCallback and the caller fill.
        // Any goods_type other than subs is queried as inapp.
        String mGoodsId = PayManager.getInstance().orderParams.get("goods_id");
        goodsType = PayManager.getInstance().orderParams.get("goods_type");

        //虚拟GoogleId
        skuList.add(mGoodsId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if(goodsType.equals(BillingClient.SkuType.SUBS)) {
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        }else{
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }

        // The loading dialog shown here is dismissed in the response callback whatever the
        // outcome.
        DialogUtils.showLoading(activity);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsLists) {
                        DialogUtils.dismissDialogs(activity);
                        CommonUtil.log("==GGPay==","获取商品返回码和数据:"+result.getResponseCode()+"--------"+result.getDebugMessage());
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            CommonUtil.log("==GGPay==", "checkOwnedProducts list size:----" + skuDetailsLists.size());

                            CommonUtil.log("==GGPay==", "checkOwnedProducts message:-----" + skuDetailsLists.toString());

                            // On OK, the list is stored on the singleton and the flow starts at
                            // once; any other code reports 2.
                            setSkuDetails2(peekInstance(), skuDetailsLists);
                            launchBillingFlow(PayManager.getInstance().orderParams.get("order_id"));
                        } else {
                            DialogUtils.showToast(activity, ResUtils.getString2(activity, "ggpay_buy_failed"));
                            PayManager.getInstance().notifyPayResult(2);
                        }
                    }
                });
    }

    /**
     * @param orderId
     *  interface 6
     */
    public void launchBillingFlow(String orderId) {
        // The checks run in order: billing readiness, a non-empty list, then a connected client.
        // Only readiness and connection failures show a toast.
        if (!billingReady) {
            DialogUtils.showToast(activity, ResUtils.getString2(activity, "ggpay_no_env"));
            return;
        }
        if (skuDetailsList == null || skuDetailsList.size() < 1) {
            return;
        }
        if (!billingClient.isReady()) {
            DialogUtils.showToast(activity, ResUtils.getString2(activity, "eg_string_gp_no_account_tip_message"));
            return;
        }

        int responseCode = -1;
        try {
            // Exactly one SKU is required; a list with several entries returns without a message.
            if (skuDetailsList == null || skuDetailsList.size() > 1){
                return;
            }
            SkuDetails skuDetails = skuDetailsList.get(0);
            String type = skuDetails.getType();
            // A subscription also requires the device to support the subscriptions feature.
            // Otherwise the user is told and 2 is reported.
            if(type.equals(BillingClient.SkuType.SUBS) && billingClient.isFeatureSupported(
                           BillingClient.FeatureType.SUBSCRIPTIONS).
                                   getResponseCode() != BillingClient.BillingResponseCode.OK) {
                DialogUtils.showToast(activity, ResUtils.getString2(activity, "eg_phone_not_support_subscriptions"));
                PayManager.getInstance().notifyPayResult(2);
                return;
            }

            BillingFlowParams flowParams = new BillingFlowParams();
            flowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            // This call only opens the purchase sheet, and the outcome arrives later in
            // purchaseListener. A non-OK launch code dismisses dialogs and reports 2.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
            String debugMessage = billingResult.getDebugMessage();
            responseCode = billingResult.getResponseCode();
            CommonUtil.log("==GGPay==", "payment code- and msg:" + responseCode + "---------" + debugMessage);
            if(responseCode != BillingClient.BillingResponseCode.OK) {
                DialogUtils.dismissDialogs(activity);
                PayManager.getInstance().notifyPayResult(2);
            }
        } catch (Exception e) {
        }

    }

    public final boolean consumePurchase(final Purchase item, final String oorderId){
        // A null item returns false and starts nothing.
        if (item == null)
            return false;

        lastPurchase = item;
        Log.d("==GGPay==", "Acknowledged：--"+item.isAcknowledged());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // handleGooglePay runs on this worker thread, and its boolean decides whether the
                // purchase is finished with Play. False reports 2 and leaves the purchase
                // unconsumed, so a later queryInappPurchases can return it again.
                setConsumeEnabled(LoginManager2.getInstance().handleGooglePay(item, payParams, oorderId, activity));
                if(canConsume()) {
                    CommonUtil.log("==GGPay==","begin counsem-----！");
                    // Subscriptions are acknowledged, and other types are consumed so they can be
                    // bought again. The results arrive in acknowledgeListener or consumeListener.
                    if(getGoodsType().equals(BillingClient.SkuType.SUBS)){
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(item.getPurchaseToken())
                                        .build();
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                    }else {
                        ConsumeParams params =
                                ConsumeParams.newBuilder()
                                        .setPurchaseToken(item.getPurchaseToken())
                                        .setDeveloperPayload(item.getDeveloperPayload()).build();
                        billingClient.consumeAsync(params, consumeListener);
                    }
                }else{
                    CommonUtil.log("==GGPay==","our cousume is fail！");
                    PayManager.getInstance().notifyPayResult(2);
                }
                // Cleared whether verification passed or failed.
                setPendingFlag(false);
                Log.d("==GGPay==", "cousme finish");
            }
        }).start();

        return consumeEnabled;
    }

    private boolean canConsume(){
        return consumeEnabled;
    }

    private boolean isOrderSaved() {
        return orderSaved;
    }

    private String getGoodsType(){
        return goodsType;
    }

    private String getPayChannel(){
        return payChannel;
    }

    private boolean setPendingFlag(boolean flag){
        pendingFlag = flag;
        return  pendingFlag;
    }

    private boolean setConsumeEnabled(boolean flag){
        consumeEnabled = flag;
        return  consumeEnabled;
    }

    private String setGoodsType(String goodsType){
        this.goodsType = goodsType;
        return  goodsType;
    }

    /**
     * Assigns the list to the given instance and returns it. It is called with peekInstance(),
     * which is this singleton when it was reached through getInstance.
     */
    private List setSkuDetails2(GooglePlayPay obj, List list) {
        obj.skuDetailsList = list;
        return list;
    }

}

/*
 * Starts a web checkout. It asks the server for an order id, builds a signed query from the order
 * parameters, and opens H5PaymentActivity on the resulting URL. One eagerly created static
 * instance holds the activity taken from InstanceHelper.
 */
package app.pay.paypal;

import app.core.CommonUtil;
import app.core.DialogUtils;
import app.core.ErrorMessages;
import app.core.UrlConfig;
import app.login.LoginManager2;
import app.login.PayManager;

import android.app.Activity;
import android.content.Intent;

import com.alex.haier.activity.H5PaymentActivity;
import com.alex.haier.instance.InstanceHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * PayPal支付。
 *
 */

public class PayPalPay {

    public static PayPalPay instance = new PayPalPay();

    public Activity mActivity;

    public static PayPalPay getInstance() {
        return instance;
    }

    /**
     * Returns without a request when InstanceHelper has no activity. standby2 is passed through
     * unchanged as the channel field of the query.
     */
    public void startPayment(final String standby2) {
        mActivity = InstanceHelper.getInstance().getContext();
        if (null == mActivity) {
            CommonUtil.log("PayPalPay", "mActivity null");
            return;
        }
        DialogUtils.showLoading(mActivity);
        LoginManager2.getInstance().requestPurchaseOrderId("6",
                new LoginManager2.ResultCallback2() {
                    @Override
                    public void onResult(int status, LoginManager2.ApiResult result) {
                        CommonUtil.log("PayPalPay", "request：" + result.message);
                        DialogUtils.dismissDialogs(mActivity);
                        // On status 0 the new order id goes into orderParams before the query is
                        // built from it. amount and cpExtra both carry goods_price, and the
                        // currency is fixed to USD.
                        if (status == 0) {
                            Map<String, String> mPayParams = PayManager.getInstance().orderParams;
                            mPayParams.put("order_id", result.message);
                            CommonUtil.log("PayPalPay", "order_id：" + mPayParams.get("order_id"));
                            CommonUtil.log("PayPalPay", "goods_id：" + mPayParams.get("goods_id"));
                            CommonUtil.log("PayPalPay", "goods_price：" + mPayParams.get("goods_price"));
                            // A TreeMap keeps keys sorted, so the signature and buildQuery both
                            // see the entries in the same order.
                            TreeMap<String, String> tm = new TreeMap<>();
                            tm.put("currency", "USD");
                            tm.put("amount", mPayParams.get("goods_price"));
                            tm.put("cpExtra", mPayParams.get("goods_price"));

                            tm.put("cpId", UrlConfig.channelId);
                            tm.put("appid", InstanceHelper.getInstance().getAppId());
                            tm.put("channel", standby2);
                            tm.put("standby1", "1");
                            tm.put("cpOrderId", mPayParams.get("order_id"));
                            // The signature is computed over every other entry before sign itself
                            // is added, then it is sent in the URL with them.
                            tm.put("sign", CommonUtil.buildSignedQuery(tm, UrlConfig.envName));
                            Intent intent = new Intent(mActivity, H5PaymentActivity.class);
                            intent.putExtra("pay_type", "6");
                            intent.putExtra("pay_url", "https://platform.shop.example/newpay?"+buildQuery(tm));
                            mActivity.startActivity(intent);
                        } else {
                            // A failed order request only shows a localized error, and no payment
                            // page opens.
                            DialogUtils.showToast(mActivity, ErrorMessages.getErrorMessage(mActivity, status));
                        }
                    }
                });
    }

    /**
     * Joins the entries as key=value pairs with "&", in key order. For example, {amount=9.99,
     * currency=USD} gives "amount=9.99&currency=USD". A null value is appended as the text "null".
     * An empty map makes substring(1) throw, so callers pass at least one entry.
     */
    public String buildQuery(TreeMap<String, String> query) {
        if (query == null) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer();
            Iterator<String> it = query.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = query.get(key);
                sb.append("&");
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
            return sb.toString().substring(1);
        }
    }
}

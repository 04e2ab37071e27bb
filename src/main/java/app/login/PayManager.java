/*
 * Singleton for the current purchase. startPay stores a copy of the order params and the listener
 * and clears the pay types. queryThirdPayResult, after a LoginManager2 lookup, starts Google Play
 * billing through BindManager when payTypeList has entries, and otherwise calls openPayCenter,
 * which asks GooglePlayPay for an order. notifyPayResult reports to the listener set by the latest
 * startPay.
 */
package app.login;

import app.core.DialogUtils;
import app.pay.google.GooglePlayPay;

import android.app.Activity;
import android.content.Intent;

import com.alex.haier.activity.H5PaymentActivity;
import com.alex.haier.bean.PayTypeName;
import com.alex.haier.instance.AliInstance;
import com.alex.haier.instance.InstanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PayManager {
    public static PayManager instance;
    /**
     * Starts as an empty map, so reads before the first startPay see no params rather than null.
     */
    public Map<String, String> orderParams = new HashMap<String, String>();
    public ArrayList<PayTypeName> payTypeList;
    public AliInstance.payListener payListener;

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * Takes a new order: its params replace the last order's, and the pay types are fetched
     * again for it.
     */
    public int startPay(Map<String, String> params, AliInstance.payListener listener) {
        // A copy, so later changes to the caller's map don't alter the stored order; null params
        // throw NullPointerException here.
        orderParams = new HashMap<String, String>(params);
        // Until the list is set again, queryThirdPayResult sees no pay types and takes the
        // openPayCenter branch.
        payTypeList = null;
        payListener = listener;
        // Always 0 in this code.
        return 0;
    }

    public void payWithListener(Map<String, String> params, AliInstance.payListener listener) {
        Activity context = InstanceHelper.getInstance().getContext();
        context.startActivity(new Intent(context, H5PaymentActivity.class));
    }

    public void queryThirdPayResult(final Activity activity) {
        // The loading dialog is closed first in the callback, and the branch is chosen from
        // payTypeList alone, whatever the callback reports.
        DialogUtils.showLoading(activity);
        LoginManager2.getInstance().getThirdpayUser(new LoginManager2.ResultCallback2() {
            @Override
            public void onResult(int resultCode, LoginManager2.ApiResult data) {
                DialogUtils.dismissDialogs(activity);
                if (payTypeList != null && payTypeList.size() > 0) {
                    BindManager.getInstance().startGooglePay();
                } else {
                    openPayCenter();
                }
            }
        });
    }

    public void openPayCenter() {
        GooglePlayPay.getInstance().requestOrder(InstanceHelper.getInstance().getContext());
    }

    /** 0 success, 1 cancelled, 2 failed */
    public void notifyPayResult(int code) {
        // Does nothing when no listener has been registered.
        if (payListener != null) {
            payListener.onPayResult(code);
        }
    }
}

/*
 * Lets the user choose between Google Play payment and the other payment types for the pending
 * order held in PayManager. onCreateView finds the views; onActivityCreated wires the listeners
 * and then initViews checks payliststr and payTypeList, reporting result 2 and closing when there
 * is no list. If a type with id 1 exists, its icon loads asynchronously, the Google button is
 * shown and that entry is removed from the shared payTypeList, so the "paythirdone" screen sees
 * only the remaining types. The Google button opens PayManager's pay center, the other button
 * moves to "paythirdone" and back simply closes.
 */
package com.alex.haier.fragment;

import app.login.LoginManager2;
import app.login.PayManager;
import app.core.CommonUtil;
import app.core.ResUtils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alex.haier.activity.MainActivitys;

/**
 * 选择支付方式页面
 *
 */
public class ChoosePaymentFragment extends BaseFragment {
    public static String TAG = "ChoosePaymentFragment";
    public Activity mActivity;
    public View view;
    public Button googlePay;
    public Button paypalPay;       //paypalPay
    public ImageButton backBtn;
    public ImageButton imgbtn_paytype_mu;
    public LinearLayout eg_new_googlepay;


    private View getView(String id) {
        return view.findViewById(ResUtils.getViewId(mActivity, id));
    }

    private void initViews() {
        // The null checks come before the equals and size calls they guard; a payliststr of "not"
        // counts as no list.
        if (PayManager.getInstance().orderParams.get("payliststr") == null
                || PayManager.getInstance().orderParams.get("payliststr")
                .equals("not") || PayManager.getInstance
                ().payTypeList == null //payListStr 是否存在
                || PayManager.getInstance().payTypeList.size() == 0) {    //payList不存在
            CommonUtil.log(TAG, "not thirdpay list");
            // Result code 2 reports the no-list case to the listener before the activity closes.
            PayManager.getInstance().payListener
                    .onPayResult(2);
            context.finish();
            return;
        }
        // findPayTypeIndex returns -1 when no entry has type 1, which the code treats as Google
        // Play.
        int indexgooglepay = CommonUtil.findPayTypeIndex(PayManager.getInstance().payTypeList, 1); //Googlepay index

        CommonUtil.log(TAG, "indexgooglepay-------" + indexgooglepay);
        if (indexgooglepay == -1) {
            // INVISIBLE keeps the button's space while GONE collapses its container.
            googlePay.setVisibility(View.INVISIBLE);
            eg_new_googlepay.setVisibility(View.GONE);
        } else {
            // The bitmap may arrive off the UI thread, so the update is posted with runOnUiThread
            // and skipped if the fragment has been detached in the meantime.
            LoginManager2.getInstance().loadBitmap(PayManager.getInstance().payTypeList.get(indexgooglepay).icon, new LoginManager2.BitmapCallback() {
                @Override
                public void onResult(final Bitmap result) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentActivity activity = getActivity();
                            if (isAdded() && activity != null) {
                                imgbtn_paytype_mu.setBackground(new BitmapDrawable(getResources(), result));
                            }
                        }
                    });
                }
            });
            googlePay.setVisibility(View.VISIBLE);   //googlepay可用
            // Removal changes the shared list in place: for example [google, paypal] becomes
            // [paypal]; building this view again without refreshing the list will not find Google.
            PayManager.getInstance().payTypeList.remove(indexgooglepay); //移除

        }


    }


    private void initListeners() {


        paypalPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the single-method payment screen rather than starting a payment
                // here.
                MainActivitys.getInstance().createFragmentForDialog("paythirdone");
            }

        });

        googlePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.log(TAG, TAG + "thirdpay ----> google pay");
                PayManager.getInstance().openPayCenter();
                // The activity closes right after the pay center is opened.
                context.finish();

            }

        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without reporting any pay result.
                context.finish();
            }

        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before initViews; when initViews finds no list, the activity is
        // finished anyway.
        initListeners();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context, ResUtils.getLayoutId(context, "mulayout_fragment_pay_choose"), null);
        mActivity = getActivity();
        googlePay = (Button) getView("eg_new_choose_payment_google_pay_btn");
        paypalPay = (Button) getView("eg_new_choose_payment_paypal_btn");
        backBtn = (ImageButton) getView("imgbtn_pay_choose_back_img");
        imgbtn_paytype_mu = (ImageButton) getView("imgbtn_paytype_mu");
        eg_new_googlepay = (LinearLayout) getView("eg_new_googlepay");

        return view;
    }

}

/*
 * Shows a one-tap checkout for the first remaining payment type of PayManager's pending order,
 * with original and discounted prices. initviews removes types 1 and 110 from the shared
 * payTypeList, checks that something is left, and then renders entry 0: its name, its icon and a
 * price derived from its sale factor. Tapping the entry starts PayPalPay with that type's id and
 * closes; "more" opens the "paythirdAll" list, which reads the same trimmed list; back reports
 * result 1 and closes. onActivityCreated attaches listeners before initviews runs.
 */
package com.alex.haier.fragment;

import app.pay.paypal.PayPalPay;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.PayTypeName;

import java.math.BigDecimal;

/**
 * 官方自定义的支付页面
 *
 *
 */
public class PaymentOfficalFragment extends BaseFragment {
    public static String TAG = "officialpayment";
    public Activity mActivity;
    public View view;
    public ImageButton backBtn;
    public ImageButton imgbtn_paytype_mu;
    public Button btn_pay_more_type_mu;
    public Button btn_pre_price_mu;
    public Button btn_pay_price_sale_mu;
    public Button btn_pay_third_goodname_mu;
    public TextView eg_new_btn_one_pay;
    public Button eg_new_pre__sale;
    public RelativeLayout eg_new_one_pay;
    public View view_line_mu;

    private View getView(String id) {
        return view.findViewById(ResUtils.getViewId(mActivity, id));
    }

    private void initviews() {
        // Google Play and card are not paid here: removed first, so the one shown is the one paid
        if (PayManager.getInstance().payTypeList != null) {
            // The second index is looked up after the first removal, so its position is valid in
            // the already-shortened list.
            int indexgooglepay = CommonUtil.findPayTypeIndex(PayManager.getInstance().payTypeList, 1); //Googlepay index
            if (indexgooglepay != -1) {
                PayManager.getInstance().payTypeList.remove(indexgooglepay); //移除googlepay

            }
            // Type 110 is removed in the same way as type 1.
            int indexcradpay = CommonUtil.findPayTypeIndex(PayManager.getInstance().payTypeList, 110);
            if (indexcradpay != -1) {
                PayManager.getInstance().payTypeList.remove(indexcradpay);
            }
        }
        // These checks run after the removals, so a list holding only types 1 and 110 counts as
        // empty and reports result 2.
        if (PayManager.getInstance().orderParams.get("payliststr") == null
                || PayManager.getInstance().orderParams.get("payliststr")
                .equals("not") || PayManager.getInstance
                ().payTypeList == null //payListStr 是否存在
                || PayManager.getInstance().payTypeList.size() == 0) {    //payList不存在

            CommonUtil.log(TAG, "not thirdpay list");
            PayManager.getInstance().payListener
                    .onPayResult(2);
            context.finish();
            return;
        }

        // In the discount branch this must parse as a BigDecimal; a null or non-numeric price
        // throws there.
        String price = PayManager.getInstance().orderParams
                .get("pre_goods_price");  //原价
        // Only entry 0 is shown and paid by the one-tap button.
        PayTypeName name = PayManager.getInstance().payTypeList.get(0);
        // The sale value is a price multiplier; 1 means no discount, so the original price,
        // discount label and strike line are hidden and the full price is shown as the pay price.
        if (name.getSale() == 1) {
            btn_pre_price_mu.setVisibility(View.INVISIBLE);
            eg_new_pre__sale.setVisibility(View.INVISIBLE);
            view_line_mu.setVisibility(View.INVISIBLE);
            btn_pay_price_sale_mu.setText("$" + price);
        } else {
            // For example price "9.99" with sale 0.8 gives 7.992, truncated by ROUND_DOWN to 7.99.
            String payprice = new BigDecimal(price).multiply(BigDecimal.valueOf(name.getSale())).setScale(2, BigDecimal.ROUND_DOWN).toString();
            // Rounding to the nearest whole percent absorbs floating-point error in factor×100;
            // 0.8 gives 80, so the label reads "(20% OFF )".
            int sale = (int) Math.round(name.getSale() * 100);
            btn_pre_price_mu.setVisibility(View.VISIBLE);
            eg_new_pre__sale.setVisibility(View.VISIBLE);
            view_line_mu.setVisibility(View.VISIBLE);
            eg_new_pre__sale.setText("(" + (100 - sale) + "% OFF )");
            btn_pre_price_mu.setText("$" + price);
            btn_pay_price_sale_mu.setText("$" + payprice);
        }
        btn_pay_third_goodname_mu.setText(PayManager.getInstance().orderParams.get("pre_goods_name"));
        // The icon loads asynchronously and is applied on the UI thread only while the fragment is
        // still attached.
        LoginManager2.getInstance().loadBitmap(name.icon, new LoginManager2.BitmapCallback() {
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

        eg_new_btn_one_pay.setText(name.getName());

    }

    private void initListeners() {

        //多按钮
        btn_pay_more_type_mu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the full list of payment types.
                MainActivitys.getInstance().createFragmentForDialog("paythirdAll");
            }
        });

        eg_new_one_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type id is read from entry 0 at click time; concatenating with "" turns it
                // into the String that startPayment takes.
                PayPalPay.getInstance().startPayment(PayManager.getInstance().payTypeList.get(0)
                        .getPaytype_id() + "");
                context.finish();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {     //back按钮
            @Override
            public void onClick(View v) {
                // Back reports result 1, and only when a listener is set, unlike the no-list case,
                // which reports 2.
                if (PayManager.getInstance().payListener != null) {
                    PayManager.getInstance().payListener.onPayResult(1);

                }
                context.finish();
            }


        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        initviews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context,
                ResUtils.getLayoutId(context, "mulayout_fragemt_paythird"),
                null);
        mActivity = getActivity();

        //初始化布局文件中的view
        backBtn = (ImageButton) getView("imgbtn_pay_choose_back_img");  //返回按钮
        imgbtn_paytype_mu = (ImageButton) getView("imgbtn_paytype_mu");  //相关支付
        btn_pay_more_type_mu = (Button) getView("btn_pay_more_type_mu");  //多种方式按钮
        btn_pre_price_mu = (Button) getView("btn_pre_price_mu");           //原价
        btn_pay_price_sale_mu = (Button) getView("btn_pay_price_sale_mu");  //折扣价
        btn_pay_third_goodname_mu = (Button) getView("btn_pay_third_goodname_mu");  //商品名称
        eg_new_btn_one_pay = (TextView) getView("eg_new_btn_one_pay");  //一种支付方式
        eg_new_pre__sale = (Button) getView("eg_new_pre__sale");      //折扣
        eg_new_one_pay = (RelativeLayout) getView("eg_new_one_pay");    //可点击支付按钮
        view_line_mu = getView("view_line_mu");   //中划线view

        return view;
    }
}

/*
 * Lists every type in PayManager's payTypeList for the pending order and starts a PayPalPay
 * payment for the tapped row. initViews holds a reference to the shared list, reports result 2 and
 * closes if payliststr is missing or "not" or the list is empty, and otherwise installs an adapter
 * that builds one row per entry with its name, icon and discount badge. A row click uses its
 * position to pick the type id from the same list and then finishes; back returns to
 * "paythirdone". Entries removed earlier by the other payment fragments are therefore absent here.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.haier.activity.MainActivitys;
import com.alex.haier.bean.PayTypeName;

import java.util.ArrayList;

/**
 * 多条数据页面，支付列表
 *
 *
 */
public class PaymentThirdAllFragment extends BaseFragment {
    public static String TAG = "PaymentAll";
    public ArrayList<PayTypeName> list;
    public Activity mActivity;
    public View view;
    public ImageButton backBtn;
    public ListView lv_list_all_third_pay_mu;

    private View getView(String id) {
        return view.findViewById(ResUtils.getViewId(mActivity, id));
    }

    private void initViews() {
        // The field refers to the same ArrayList object that PayManager holds, so the adapter
        // reflects earlier removals.
        list = PayManager.getInstance().payTypeList;
        if (PayManager.getInstance().orderParams.get("payliststr") == null
                || PayManager.getInstance().orderParams.get("payliststr")
                .equals("not") || list == null
                || list.size() == 0) {
            CommonUtil.log(TAG, "not thirdpay list");
            PayManager.getInstance().payListener
                    .onPayResult(2);
            context.finish();
            return;
        }
        // The adapter is installed only after validation, so getCount never sees a null list.
        lv_list_all_third_pay_mu.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem always returns null; rows and clicks read list by position directly.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so each call inflates a new row and starts a new icon
                // load.
                View v = View.inflate(
                        context,
                        ResUtils.getLayoutId(context, "gugeitems_pay_type"),
                        null);
                final ImageView imgbtn_paytype_mu = (ImageView) v
                        .findViewById(ResUtils.getViewId(context,
                                "imgbtn_paytype_mu"));
                ImageView saleimg = (ImageView) v.findViewById(ResUtils.getViewId(context,
                        "imgbtn_paytype_sale_mu"));
                TextView eg_new_btn_one_pay = (TextView) v
                        .findViewById(ResUtils.getViewId(context,
                                "eg_new_btn_one_pay"));
                TextView tv_sale_now_mu = (TextView) v
                        .findViewById(ResUtils.getViewId(context,
                                "tv_sale_now_mu"));
                final PayTypeName name = list.get(position);
                // A factor of 1 hides the badge; for example 0.75 rounds to 75 and shows "25%
                // OFF".
                if (name.getSale() == 1) {
                    tv_sale_now_mu.setVisibility(View.INVISIBLE);
                    saleimg.setVisibility(View.INVISIBLE);

                } else {
                    tv_sale_now_mu.setVisibility(View.VISIBLE);
                    saleimg.setVisibility(View.VISIBLE);
                    tv_sale_now_mu.setText((100 - (int) Math.round(name.getSale() * 100)) + "% OFF");
                }

                // The callback updates the image view of the row that started the load, and only
                // while the fragment is attached.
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
                return v;
            }

        });
    }


    private void initListeners() {


        lv_list_all_third_pay_mu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonUtil.log(TAG, "onItemClick-------------------------");
                // The position indexes payTypeList directly, which lines up with the rows because
                // the adapter reads the same list.
                PayPalPay.getInstance().startPayment(PayManager.getInstance().payTypeList.get(position).getPaytype_id() + "");
                context.finish();

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back returns to the one-tap screen instead of closing the activity, and reports
                // no result.
                MainActivitys.getInstance().createFragmentForDialog("paythirdone");
            }

        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached before initViews; if initViews bails out, the activity is
        // finished anyway.
        initListeners();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(context, ResUtils.getLayoutId(context, "mulayout_fragment_pay_all_chose_types"), null);
        mActivity = getActivity();
        backBtn = (ImageButton) getView("imgbtn_pay_choose_back_img");  //返回按钮
        lv_list_all_third_pay_mu = (ListView) getView("lv_list_all_third_pay_mu"); //列表
        return view;
    }

}

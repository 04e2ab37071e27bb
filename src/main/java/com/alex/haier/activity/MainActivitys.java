/*
 * Hosts the account dialogs (login, binding and payment choices) as fragments inside one
 * fixed-size frame. onCreate sizes the frame, hands this activity to the Facebook and Google
 * helpers and, on first creation, shows the fragment named by the intent's Action extra.
 * createFragmentForDialog maps names to fragment codes, switchDialog builds the fragment and
 * updates a back stack, and goBack walks that stack. Lifecycle callbacks and activity results are
 * forwarded to the helpers, and onDestroy hands them back to the host context.
 */
package com.alex.haier.activity;

import app.core.CommonUtil;
import app.core.ResUtils;
import app.login.BindManager;
import app.login.FragmentFactory;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.Gp;
import com.alex.haier.fragment.BaseFragment;
import com.alex.haier.instance.InstanceHelper;

import java.util.Stack;

public class MainActivitys extends FragmentActivity {
	public static final String TAG = "AllFragemntCollectionActivity";
    /**
     * Static handle returned by getInstance; it is set in onCreate and not cleared here.
     */
    public static MainActivitys mInstance;
    /**
     * Fragments that goBack can return to. switchDialog decides what is pushed, and onDestroy sets
     * the stack to null.
     */
    public Stack<BaseFragment> stack = null;
    public FragmentManager fragmentManager;
    public BaseFragment mLastFrag;

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so the host is told the user cancelled.
		InstanceHelper.getInstance().setUserCancelCallback();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        setContentView(ResUtils.getLayoutId(this, "layout_fragment_all_fragments"));
        mInstance = this;
        //track activity
        BindManager.getInstance().trackActivity(mInstance);

        stack = new Stack<BaseFragment>();
        fragmentManager = getSupportFragmentManager();

        changeDialogSize();

        /***********************fb and google login init***************/
        CommonUtil.log(TAG,"AllFragemntCollectionActivity--------->fb and google init "+"");
        Fb.getInstance().setActivity(this);
        Gp.getInstance().setActivity(this);
        Gp.getInstance().init(mInstance);
		/*********************fb and google login init end************/

        if(savedInstanceState == null) {
            parseIntent(getIntent());
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		Gp.getInstance().onStart();
	}

	@Override
	public void onStop() {
		Gp.getInstance().onStop();
		super.onStop();
	}

	private void parseIntent(Intent intent){
        String action = intent.getStringExtra("Action");
        createFragmentForDialog(action);
    }

    public void createFragmentForDialog(String fragmentName){
        CommonUtil.log(TAG,"AllFragemntCollectionActivity--------->"+fragmentName);
        // A null name falls back to Login; a name not listed below leaves the current fragment
        // unchanged.
        if(fragmentName == null){
            createFragmentForDialog("Login");
        }else{
        	switch (fragmentName){
        	case "Loginentry":
        		switchDialog(101,0);
	            break;
	        case "Login":
	            switchDialog(102, 0);
	            break;
	        case "GooglePay":
	        	switchDialog(2101, 0);
	            break;
	        case "BandingSuccess":
	        	switchDialog(2103, 0);
	            break;
	        case "BindAccount":
	        	switchDialog(2106, 1);
	            break;
	        case "BindEmail":
	        	switchDialog(2107,0);
	        	break;
	        case "BindTips":
				switchDialog(1104, 1);
				 break;
	        case "BindAll":
				switchDialog(1105, 2);
				 break;
	        case "paythirdone":
				switchDialog(2108, 2);
				 break;
	        case "paythirdAll":
				switchDialog(2109, 2);
				 break;
        	}
        }
    }

    public void createFragmentForDialog(String fragmentName, boolean clearstack){
    	if(clearstack){
    		stack.clear();
    	}
    	createFragmentForDialog(fragmentName);
    }

    private void updateAllFragment(BaseFragment fragment){
        //commit
	    FragmentTransaction ft = fragmentManager.beginTransaction();
	    // The previous fragment is removed explicitly as well as replaced, and a null fragment
	    // only removes the old one. commitAllowingStateLoss lets the switch happen even after
	    // state has been saved.
	    if(mLastFrag != null){
			ft.remove(mLastFrag);
	    }
	    mLastFrag = fragment;
	    if(mLastFrag!=null){
	        ft.replace(ResUtils.getViewId(mInstance, "eg_new_account_login_frame"),fragment);
	    }
        ft.commitAllowingStateLoss();
    }

    public void goBack(){
        // Needs at least two entries: it pops the current fragment and shows the one below, so [A,
        // B] becomes [A] showing A. With one entry or none it does nothing.
        if(stack.size()>=2){
            stack.pop();
            updateAllFragment(stack.peek());
        }
    }

    @Override
    public void onDestroy() {
    	if(stack != null) {
    		stack = null;
    	}
    	// hand the login helpers back to the host context
        Fb.getInstance().setActivity(InstanceHelper.getInstance().getContext());
        Gp.getInstance().setActivity(InstanceHelper.getInstance().getContext());
        super.onDestroy();
    }

    public static MainActivitys getInstance(){
        return mInstance;
    }

    public void switchDialog(int frag,int type){
        BaseFragment newFrag = FragmentFactory.createFragment(frag);
	    // Type 0 shows the fragment without stacking it, type 1 pushes only the new one, and type
	    // 2 first pushes the fragment being replaced. For example, switchDialog(1105, 2) over A
	    // leaves [..., A, new].
	    if(type>1) stack.add(mLastFrag);
        if(type>0) stack.add(newFrag);
        updateAllFragment(newFrag);
    }

    private boolean isPortrait(){
		int orientation = this.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void changeDialogSize(){
		LinearLayout linear = (LinearLayout)findViewById(ResUtils.getViewId(mInstance,"linear_account_login_all"));
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linear.getLayoutParams();

		float desity = getDensity();

		// Converts 320dp to pixels with rounding: at density 2.0, 320 * 2.0 + 0.5 = 640.5, which
		// truncates to 640. The width is the same in either orientation.
		layoutParams.height = (int) (320 * desity + 0.5f);
		if (isPortrait()){
			layoutParams.width = (int) (320 * desity + 0.5f);
		} else {
			layoutParams.width = (int) (320 * desity + 0.5f);
		}
		linear.setLayoutParams(layoutParams);
	}

	private float getDensity(){
		DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
    	return metric.density;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both helpers.
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
		Gp.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}

/*
 * Static helpers that show toasts, progress dialogs and alert dialogs for an Activity, and dismiss
 * them again. Every helper except showToast first returns early when isActivityInvalid reports a
 * null, finishing or destroyed activity. Most helpers move their work onto the UI thread with
 * runOnUiThread. Progress dialogs share two pieces of static state: currentDialog holds the most
 * recently shown one and dialogs collects each one shown, so dismissDialogs can close them
 * together. showLoading and showProgress both lead to showProgressDialog, and
 * showGoogleServiceAlert leads to showFinishableAlert.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

import app.login.BindManager;
import app.login.GuestBinder;

import java.util.ArrayList;
import java.util.ListIterator;

public class DialogUtils {
	/**
	 * Most recently shown progress dialog; dismissDialogs sets it back to null.
	 */
	public static Dialog currentDialog;
	/**
	 * Every progress dialog that showProgressDialog has shown, kept until dismissDialogs removes
	 * it.
	 */
	public static ArrayList<Dialog> dialogs=new ArrayList<Dialog>();
	
	/**
	 * Only a null activity is rejected here, not a finishing one. The toast is posted to the UI
	 * thread, so this may be called from any thread.
	 */
	public static void showToast(final Activity activity,final String message){
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void showLoading(Activity activity){
		if(isActivityInvalid(activity)){
			return;
		}
		showProgress(activity,ResUtils.getString2(activity, "islogin_loading_now_guge"));
	}
	
	public static void showProgressDialog(final Activity activity,final String message, final boolean cancelable){
		if(isActivityInvalid(activity)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Theme, layout and text view are all looked up by resource name at run time
				// rather than through generated ids.
				int eg_theme_id = activity.getResources().getIdentifier("EGThemeDialog", "style", activity.getPackageName());
				setCurrentDialog(new Dialog(activity, eg_theme_id));
				CommonUtil.log("UiUtil", "------------------"+getCurrentDialog().toString()+"");
                getCurrentDialog().setContentView(activity.getResources().getIdentifier("eg_progress_dialog", "layout", activity.getPackageName()));
                TextView tv = (TextView) getCurrentDialog().findViewById(activity.getResources().getIdentifier("progress_tv_guge","id",activity.getPackageName()));
                tv.setText(message);
                tv.setTextColor(Color.WHITE);
                getCurrentDialog().setCancelable(cancelable);
                // Registering the dialog before showing it lets dismissDialogs still find it after
                // currentDialog has been replaced by a newer one.
                getDialogs().add(getCurrentDialog());
                getCurrentDialog().show();
                
            }
		});
	}
	
	public static void showGoogleServiceAlert(Activity activity){
		showFinishableAlert(activity, ResUtils.getString2(activity, "not_connect_google_service_mu") , true);
	}

	public static void showProgress(Activity activity,String message){
		if(isActivityInvalid(activity)){
			return;
		}
		showProgressDialog(activity, message, true);
	}
	
	public static boolean isActivityInvalid(Activity activity){
		return (activity==null||activity.isFinishing() || activity.isDestroyed());
	}
	
	public static void dismissDialogs(final Activity activity){
		if(isActivityInvalid(activity)){
			return;
		}
		try {
			// Nothing is dismissed unless currentDialog exists and is showing. The dismissal
			// itself is posted to the UI thread, where currentDialog is read again because it may
			// have changed in between.
			if(currentDialog!=null && currentDialog.isShowing()){
				CommonUtil.log("UiUtil", "-----------dismiss-------"+currentDialog.toString()+"");
				activity.runOnUiThread(new Runnable(){
		    		public void run(){
		    			if(getCurrentDialog()!=null){
		    				getCurrentDialog().dismiss();
		    				getDialogs().remove(getCurrentDialog());
		    			}
			    		setCurrentDialog(null);
			    		// A second pass closes older tracked dialogs that are still showing. The
			    		// ListIterator's remove avoids a ConcurrentModificationException while
			    		// removing during iteration. Dialogs that are already hidden stay in the
			    		// list.
			    		if(getDialogs().size()>0){
				    		ListIterator<Dialog> iter = getDialogs().listIterator();
				    		while(iter.hasNext()){
				    			Dialog dialog = iter.next();
				    			if(dialog!=null && dialog.isShowing()){
				    				dialog.dismiss();
				    				iter.remove();
				    			}
				    		}
			    		}
		    		}
		    	});
			}
		} catch (Exception e) {
		}
	}
	
	public static void showAlertDialog(final Activity activity, final String message) {
		if(isActivityInvalid(activity)){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")).setMessage(message).setPositiveButton(ResUtils.getString2(activity, "alter_tips_confirm_mu"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirm reopens the login entry when the guest binder flags a
						// non-visitor login; otherwise it just closes the alert.
						if (GuestBinder.getInstance().nonVisitorLogin) {
							BindManager.getInstance().startLoginEntry();
						}
						else {
							dialog.dismiss();
						}
					}
				}).create().show();
			}
		});
	}

	public static Dialog getCurrentDialog() {
		return currentDialog;
	}

	public static Dialog setCurrentDialog(Dialog currentDialog) {
		DialogUtils.currentDialog = currentDialog;
		return DialogUtils.currentDialog;
	}

	public static ArrayList getDialogs() {
		return dialogs;
	}
	
	public static void showFinishableAlert(final Activity activity,String msg,final boolean doFinish) {
		if(isActivityInvalid(activity)){
			return;
		}
		// Unlike showAlertDialog, this builds and shows the dialog on the calling thread, so it
		// must be called from the UI thread. When doFinish is true, confirming also finishes the
		// activity.
		new AlertDialog.Builder(activity, ResUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")).setMessage(msg).setPositiveButton(ResUtils.getString2(activity, "alter_tips_confirm_mu"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				if(doFinish){
					CommonUtil.log("UiUtil","know the google play acc not availe...");
					activity.finish();
				}else{
					CommonUtil.log("UiUtil","know the remove bound tips...");
				}
			}
		}).create().show();
	}
}

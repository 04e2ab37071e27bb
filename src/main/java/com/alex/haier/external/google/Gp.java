/*
 * Wraps Google sign-in for one host activity through a lazily created shared instance. init stores
 * the activity and builds a GoogleApiClient that asks for an ID token for the server client id and
 * for the email; onStart and onStop connect and disconnect it along with the activity. login
 * records the silent flag and callback, then launches the sign-in screen under request code 9002.
 * The host must forward onActivityResult, which parses the result, fills the static GpUserInfo
 * fields and reports to the callback through notifyResult.
 */
package com.alex.haier.external.google;

import app.login.LoginManager3;
import app.core.CommonUtil;
import app.core.ResUtils;
import app.core.DialogUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alex.haier.external.facebook.Fb;
import com.alex.haier.external.google.basegameutils.BaseGameUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;

/**
 * Google Login Helper class
 *
 */

public class Gp implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks{

    public static interface GpLoginCallback{
        /**
         * 
         * @param user the signed-in user, or null on failure
         * @param errCode 0 on success, -1 on failure
         */
        public void OnLoginResult(GpUserInfo user, int errCode);


    }
    /**
     * Read from the string resource "server_client_id" in init and passed to requestIdToken, so
     * the token in the sign-in result is issued for that client id.
     */
    public static String clientId;
    public static final String TAG = "google";

    public boolean mResolvingConnectionFailure = false;

    // Client for the Google sign-in API
    public GoogleApiClient client;

    // Current Google Play Games player
    public Player currentPlayer;

    /**
     * Overwritten by notifyResult on every result, so it becomes null after a failed sign-in.
     */
    public GpUserInfo mLastUser;

    /**
     * Replaced on each login call, so only the latest callback receives results.
     */
    public GpLoginCallback mLoginCallback;


    public Activity mActivity;
    public static Gp mGp;


    /**
     * Must differ from 9001, which is used for connection resolution, because onActivityResult
     * tells the two flows apart by request code alone.
     */
    private static final int RC_SIGN_IN = 9002;
    /**
     * When false, getGpAccount shows a "Loading" progress dialog, which onActivityResult
     * dismisses.
     */
    public boolean mSlient = true;

    /**
     * Returns the same instance after the first call; init must still run on it before login,
     * because getGpAccount uses client and mActivity.
     */
    public static Gp getInstance(){
        if(mGp==null)
            mGp = new Gp();
        return mGp;
    }


    /**
     * Each call builds a new client bound to the given activity, while setActivity only changes
     * where screens and dialogs are shown.
     */
    public void init(Activity act){
        this.mActivity = act;
        clientId = ResUtils.getString2(mActivity,"server_client_id");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        client = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void login(boolean slient , GpLoginCallback loginCallback){
        mSlient = slient;
        mLoginCallback = loginCallback;
        getGpAccount();
    }


    /**
     * The result does not come back here but through the host's onActivityResult under RC_SIGN_IN.
     */
    private void getGpAccount() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        if(!mSlient){
            if(mActivity!=null){
                DialogUtils.showProgress(mActivity, "Loading");
            }
        }
    }

    /**
     * A null or unsuccessful result reports -1. On success the name, id and token go into static
     * fields of GpUserInfo, so every GpUserInfo instance, earlier ones included, reads the latest
     * values; if the account is null those fields keep what an earlier sign-in stored, yet 0 is
     * still reported.
     */
    private void handleSiginResult(GoogleSignInResult result) {
        if(result == null ||!result.isSuccess()){
            notifyResult(null, -1);
        }else{
            GoogleSignInAccount acct = result.getSignInAccount();
            mLastUser = new GpUserInfo();
            try{
                if(acct !=null){
                    GpUserInfo.Name = acct.getDisplayName();
                    GpUserInfo.UserId = acct.getId();
                    GpUserInfo.Idtoken = acct.getIdToken();
                }
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
            notifyResult(mLastUser, 0);
        }
    }

    /**
     * A null user always reaches the callback with -1, whatever status was passed; a non-null user
     * carries status through unchanged. Nothing is delivered when no callback is set.
     */
    private void notifyResult(GpUserInfo user, int status) {
        CommonUtil.log(TAG, "notifyResult:" + status + " user:" + user );
        mLastUser = user;
        if(user==null){
            if(mLoginCallback!=null){
                CommonUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(user, -1);
            }
        }else{
            if(mLoginCallback!=null){
                CommonUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(user, status);
            }
        }
    }

    /**
     * Both lifecycle methods do nothing until init has built the client.
     */
    public void onStart() {
        if(client != null) client.connect();
    }

    public void onStop() {
        if(client!=null)  client.disconnect();
    }

    public void onActivityResult(int requestCode, int responseCode,
            Intent intent){
        // Dialogs are dismissed for every request code, so the progress dialog from a non-silent
        // login closes even when the result belongs to another flow.
        CommonUtil.log(TAG, "onActivityResult"+requestCode+responseCode);
        if(mActivity!=null){
            DialogUtils.dismissDialogs(mActivity);
        }

        if(requestCode == RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSiginResult(result);
        }else if(requestCode==9001){
            // Ends the resolution started in onConnectionFailed, so the next failure can try
            // again.
            mResolvingConnectionFailure = false;
            CommonUtil.log(TAG, "onActivityResult 1 "+requestCode+responseCode);

        }else if(requestCode == 5001 ){
            // For request code 5001 only response 10001 disconnects the client; other responses
            // are ignored.
            if(responseCode == 10001){
                if(client!=null)
                    client.disconnect();
            }
        }else if((mActivity !=null)&&(client!=null)
                &&(LoginManager3.getInstance().getLoginType()==4)){
            // Any other request code shows an error only while LoginManager3 reports login type 4
            // and the Facebook helper has no FEED or REQUEST action pending, so results from those
            // Facebook flows pass without an error.
            if((Fb.getInstance().pendingAction != Fb.PendingAction.FEED)&&(Fb.getInstance().pendingAction != Fb.PendingAction.REQUEST))
                BaseGameUtils.showActivityResultError(mActivity,requestCode, responseCode,ResUtils.getStringId(mActivity, "signin_other_error"));
        }
    }

    public void setActivity(Activity act){
        mActivity = act;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        client.connect();

    };
    @Override
    public void onConnectionSuspended(int cause) {
        client.connect();

    };

    /**
     * Tries to resolve a failed connection through BaseGameUtils;
     * if a resolution is already in progress, nothing more is done.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        /* A resolution is already in progress: wait for it; onStart connects again when its screen closes */
        if (mResolvingConnectionFailure) {
            return;
        }

        // Set before resolving so that a failure reported while a resolution runs takes the wait
        // branch above instead of starting a second one. It is cleared here when nothing was
        // started, otherwise when the result for request code 9001 arrives.
        mResolvingConnectionFailure = true;
        // Attempt to resolve the connection failure using BaseGameUtils.
        if(mActivity!=null && (client!=null)){
            if (!BaseGameUtils.resolveConnectionFailure(mActivity,
                    client, result,
                    9001, "There was an issue with sign-in, please try again later.")) {
                mResolvingConnectionFailure = false;
            }
        }
    }
    /**
     * The three fields are static, so all instances share one set of values and only give access
     * to it; Name has no getter and is read directly.
     */
    public static class GpUserInfo{
        public static String Name;
        public static String UserId;
        public static String Idtoken;
        public String getId(){
            return UserId;
        }
        public String getIdtoken(){
            return Idtoken;
        }
    }
    
    /**
     * revoke the access for current app.
     * 
     */
    public void revokeAccess(){
        // Revocation runs only while connected and otherwise does nothing; its outcome is only
        // logged, and an IllegalStateException from the call is printed, not rethrown.
        if(client!=null && client.isConnected()){
            try{
                Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.d(TAG, "revokeAccess:onResult:" + status);
                            }
                        });
            }catch (IllegalStateException ise){
                ise.printStackTrace();
            }

        }
    }
}

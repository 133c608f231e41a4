/*
 * Wraps a GoogleApiClient with the Plus profile and Games APIs and reports sign-in results to the
 * Unity object "GameManager" as JSON through runNativeCallback. onStart connects the client and
 * onStop disconnects it. login sets mIsReqLogin, and the next onConnected, onConnectionFailed or
 * cancelled resolution in onActivityResult sends one result and clears the flag. A failed
 * connection keeps its ConnectionResult, which a later login uses to start the resolution screen.
 * The host activity must pass its results to onActivityResult so that a RESULT_OK reconnects.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "tag GoogleLogin";
	private GoogleApiClient  mGoogleApiClient;
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;
	/**
	 * Passed with the achievements screen; onActivityResult does not act on this code.
	 */
	private static final int REQUEST_ACHIEVEMENTS = 5001;
	private Activity mActivity = null;
	private Context mContext = null;
	/**
	 * Last failure from onConnectionFailed, used by login to start a resolution.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * True from a login call until one callback reports its outcome; callbacks from the connects
	 * in onStart, logout or onConnectionSuspended send nothing while it is false.
	 */
	private boolean mIsReqLogin = false;
	
	public GoogleLogin(Activity activity, Context context){
		mActivity = activity;
		mContext = context;
	    // Built but not connected; connecting starts in onStart.
	    mGoogleApiClient = new GoogleApiClient.Builder(mContext)
	            .addConnectionCallbacks(this)
	            .addOnConnectionFailedListener(this)
	            .addApi(Plus.API)
	            .addScope(Plus.SCOPE_PLUS_PROFILE)
	            .addApi(Games.API)
	            .build();
	}

	public void login() {
		Log.d(TAG, "login");
		mIsReqLogin = true;
		
		if(mGoogleApiClient.isConnected()){
			Log.e(TAG,"isConnected");
			// Answers the pending login at once with result 0 and the account name.
			onConnected(null);
		}else if(mGoogleApiClient.isConnecting()){
			// Nothing is started; the pending flag lets the coming onConnected or
			// onConnectionFailed report.
			Log.e(TAG,"isConnecting");
		}else{
			int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext); 
			   if (available != ConnectionResult.SUCCESS) {
				   Log.e(TAG,"available = " + available);
				   mIsReqLogin = false;
				   // The availability code itself is sent, so a code of 9 gives {"result":9}.
				   runNativeCallback("Login","GooglePlayCallback","{\"result\":" + available + "}");
			   }else if(mConnectionResult != null){
				   
				   Log.e(TAG,"ToConnect");
				   try {  
					   // Shows the resolution screen, whose outcome returns through
					   // onActivityResult. If no failure was stored, nothing starts here and the
					   // request stays pending until a later connection callback.
					   mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);  
					   } catch (IntentSender.SendIntentException e) {  
						   // Try connecting again.  
						   mGoogleApiClient.connect();  
				   }
			   }
		}
	}
	
	public void logout(){
		Log.d(TAG, "logout");
		//注销时断开重连
		if (mGoogleApiClient.isConnected()) {  
		    // The default account is cleared before reconnecting, so the new connection does not
		    // keep the signed-in account.
		    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);  
		    mGoogleApiClient.disconnect();
		    mGoogleApiClient.connect();
		}  
		// connect is asynchronous, so this usually logs false.
		Log.d(TAG, "logout: isConnected = " + mGoogleApiClient.isConnected());
		
		JSONObject jsonObj = new JSONObject();
		try {
			// LOGOUT is sent even when no connection existed.
			jsonObj.accumulate("result", "LOGOUT");
			runNativeCallback("Login","GooglePlayCallback",jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void revokeAccess(){
		if (mGoogleApiClient.isConnected()) {  
		    // Asynchronous. The callback sends 0 on success and 16 otherwise under the "Logout"
		    // name, which reaches the same GameManager method as "Login".
		    Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)  
		            .setResultCallback(new ResultCallback<Status>() {  
	            
		                @Override  
		                public void onResult(Status status) {  
		                	Log.d(TAG, "revokeAccess: " + status.getStatusMessage());
		                	int retCode = 16;
		                	if (status.isSuccess()) {  
		                		retCode = 0;
		                    } 
		                	
		                	try {
		                		JSONObject jsonObj = new JSONObject();
		                		jsonObj.accumulate("result",retCode);
		                		runNativeCallback("Logout","GooglePlayCallback",jsonObj.toString());
		                	} catch (JSONException e) {
		                		e.printStackTrace();
		                	}
		                	
		                	//重连
		                    mGoogleApiClient.disconnect();
		                    // Reconnects after the revoke, which left the client disconnected.
		                    mGoogleApiClient.connect();
		                    Log.d(TAG, "isConnected = " + mGoogleApiClient.isConnected());
		                }  
		            }); 
		} else {  
			Log.e(TAG, "revokeAccess: isConnected = " + mGoogleApiClient.isConnected());  
		}  
	}
	
	/** 
	 * 当前是否已经连接 
	 * @return 
	 */  
	private boolean isSignedIn(){
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();  
	}
	
	/** 
	 * 显示成就界面 
	 */  
	public  void showAchievements(){  
		if (isSignedIn()) {  
			// Opens the achievements screen only while connected.
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);   
		}else {  
			Log.e(TAG, "showAchievements error: apiclient no connection");  
	    }  
	}  
	  
	/** 
	 * 解锁成就 
	 * @param achievementId 
	 */  
	public void unlockAchievement(String achievementId){
		Log.d(TAG, "unlockAchievement id = " + achievementId);
		if (isSignedIn()) {  
			// Nothing is sent back; failures are only logged.
			Games.Achievements.unlock(mGoogleApiClient, achievementId);  
		}else {  
			Log.e(TAG, "unlockAchievement error: apiclient no connection");  
		}  
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "onConnectionFailed: errorCode = " + result.getErrorCode());
		// Stored even when no login is pending, for the next login call.
		mConnectionResult = result;
		if(mIsReqLogin){
			mIsReqLogin = false;
			
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.accumulate("result", result.getErrorCode());
				
				runNativeCallback("Login","GooglePlayCallback",jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.e(TAG, "onConnected");
		// May return null; the name is used only for logging.
		Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		String currentPersonName = currentPerson != null ? currentPerson.getDisplayName() : "Unknown";
		Log.d(TAG, "currentPersonName = " + currentPersonName);
		
		//登录成功
		if(mIsReqLogin){
			mIsReqLogin = false;
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.accumulate("result", 0);
				// A success looks like {"result":0,"data":<account name>}.
				jsonObj.accumulate("data", Plus.AccountApi.getAccountName(mGoogleApiClient));
				Log.d(TAG, jsonObj.toString());
				
				runNativeCallback("Login","GooglePlayCallback",jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int errorCode) {
		Log.d(TAG, "onConnectionSuspended");
		
		// A pending login stays pending and is answered by the reconnect's callback.
		mGoogleApiClient.connect();
	}
	
	public void onActivityResult(int requestCode, int responseCode,Intent intent) {
		if(requestCode == REQUEST_CODE_SIGN_IN || requestCode == REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			if(responseCode == Activity.RESULT_CANCELED){
				Log.d(TAG, "Signed out");
				
				if(mIsReqLogin){
					mIsReqLogin = false;
					
					try {
						JSONObject jsonObj = new JSONObject();
						// A cancelled resolution is reported as 13.
						jsonObj.accumulate("result", 13);
						
						runNativeCallback("Login","GooglePlayCallback",jsonObj.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
            } else if (responseCode == Activity.RESULT_OK) {
            	// The resulting onConnected answers the pending login.
            	if(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()){
            		mGoogleApiClient.connect();
            	}
            }  
		}
	}
	
	public static void runNativeCallback(final String strRecvObjName,final String strRecvFun,final String strRecvMsg) {
		// Both names go to the same receiver and method; any other name is dropped.
		switch(strRecvObjName){
		case "Login":
			UnityPlayer.UnitySendMessage("GameManager", strRecvFun, strRecvMsg);
			break;
		case "Logout":
			UnityPlayer.UnitySendMessage("GameManager", strRecvFun, strRecvMsg);
			break;
		default:
			break;
		}
	}
	
	public void onStart(){
		mGoogleApiClient.connect();
	}
	
	public void onStop(){
		mGoogleApiClient.disconnect();
	}
}

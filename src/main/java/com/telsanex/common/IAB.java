package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.telsanex.common.IAButil.IabHelper;
import com.telsanex.common.IAButil.IabResult;
import com.telsanex.common.IAButil.Inventory;
import com.telsanex.common.IAButil.Purchase;
import com.telsanex.common.IAButil.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IAB{
	
	Activity mActivity;
	Context mContext;
	// The helper object
	IabHelper mHelper;
	Boolean mIsInBilling = false;
	// Developer payload sent with the current purchase flow
	String mPayload = null;
	
	// Request code for the purchase flow
	static final int RC_REQUEST = 10001;

	static Handler mHandler;
	// Debug tag, for logging
	static final String TAG = "tag IAB";
	
	static final String mBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	public IAB(Activity activity, Context context, Handler handler) {
		mActivity = activity;
		mContext = context;
		mHandler = handler;
		// Create the helper
		debug("Creating IAB helper.");
		mHelper = new IabHelper(context, mBase64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		debug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				debug("Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					complain("mHelper is null !");
					return;
				}

				debug("Setup successful. Querying inventory.");
			}
		});
	}
	
	public static void launchPurchaseFlow(String productID) {
		Message msg = new Message();
		msg.what = 11001;
		msg.obj = productID;
		mHandler.sendMessage(msg);
	}
	
	public static void queryInventory() {
		mHandler.sendEmptyMessage(11002);
	}
	
	public void startLaunchPurchaseFlow(String _msg) {
		String[] split_msg = _msg.split("\\|");
		if(split_msg.length < 2)
		{
			return;
		}
		String sku = split_msg[0];
		
		debug("Launching purchase flow for " + sku);
		
		// Check the Freedom's installation
		if(isFreedomInstalled()){
			complain("error code = -1021");
			nativeIABConsumeResult("Other", -1021, sku);
			return;
		}
			
		// Check the helper status
		if(mHelper == null)
		{
			complain("error code = -1022");
			nativeIABConsumeResult("Other", -1022, sku);
			return;
		}
		else if(!mHelper.isSetupDone())
		{
			complain("error code = -1023");
			nativeIABConsumeResult("Other", -1023, sku);
			return;
		}
		else if(mHelper.isAsyncInProcess())
		{
			complain("error code = -1024");
			nativeIABConsumeResult("Other", -1024, sku);
			return;
		}
		else if(mIsInBilling == true)
		{
			complain("error code = -1025");
			nativeIABConsumeResult("Other", -1025, sku);
			return;
		}
		
		setIsInAppBilling(true);
		
		// The payload comes from the script, after the '|'
		String payload = split_msg[1];
		mPayload = payload;
		mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST, mPurchaseFinishedListener, payload);
	}
	
	public void startQueryInventory() {
		debug("queryInventory");
		// Check the Freedom's installation
		if(isFreedomInstalled()){
			complain("error code = -1021");
			nativeIABConsumeResult("Other", -1021, "");
			return;
		}
		
		// Check the helper status
		if(mHelper == null)
		{
			complain("error code = -1022");
			nativeIABConsumeResult("Other", -1022, "");
			return;
		}
		else if(!mHelper.isSetupDone())
		{
			complain("error code = -1023");
			nativeIABConsumeResult("Other", -1023, "");
			return;
		}
		else if(mHelper.isAsyncInProcess())
		{
			complain("error code = -1024");
			nativeIABConsumeResult("Other", -1024, "");
			return;
		}
		else if(mIsInBilling == true)
		{
			complain("error code = -1025");
			nativeIABConsumeResult("Other", -1025, "");
			return;
		}
		
		setIsInAppBilling(true);
		
		mHelper.queryInventoryAsync(mGotInventoryListener);
	}

	void setIsInAppBilling(boolean _flag) {
		debug("setIsInAppBilling = " + _flag);
		mIsInBilling = _flag;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			
			if (mHelper == null) {
				complain("mHelper is null");
				setIsInAppBilling(false);
				nativeIABConsumeResult("Other", -1022, "");
				return;
			}
			
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				setIsInAppBilling(false);
				nativeIABConsumeResult("Other", result.getResponse(), "");
				return;
			}

			debug("Query inventory was successful.");

			List<Purchase> listPurchase = inventory.getAllPurchases();
			int nCount = 0;
			for (int i = 0; i < listPurchase.size(); i++) {

				Purchase item = listPurchase.get(i);
				String sku = item.getSku();
				Log.d(TAG, "queryInventory sku = " + sku);

				// Consume owned in-app (non-subscription) items
				if (inventory.hasDetails(sku)) {
					SkuDetails info = inventory.getSkuDetails(sku);
					
					if (info.getType().equals("inapp")) {
						debug("We have " + sku + ". Consuming it.");
						mHelper.consumeAsync(item, mConsumeFinishedListener);
						nCount++;
					}
				}
			}

			debug("Initial inventory query finished: count = " + nCount);
			if (nCount == 0) {
				setIsInAppBilling(false);
			}

		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			debug("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				complain("mHelper is null !");
				nativeIABConsumeResult("Other", -1022, "");
				return;
			}

			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setIsInAppBilling(false);

				// Item already owned: query the inventory to consume it
				if (result.getResponse() == 7) {
					startQueryInventory();
				}
				return;
			}
			
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setIsInAppBilling(false);
				nativeIABConsumeResult("Other", -1027, purchase.getSku());
				return;
			}
			
			debug("Purchase successful.");
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			debug("Consumption finished. Purchase: " + purchase
					+ ", result: " + result);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				complain("mHelper is null !");
				nativeIABConsumeResult("Other", -1022, "");
				return;
			}
			
			if (result.isSuccess()) {
				// provision the in-game currency to the user's account.
				debug("Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}
			setIsInAppBilling(false);
			debug("End consumption flow.");

			JSONObject jsonObj = new JSONObject();
			try
			{
				jsonObj.put("purchaseData", mHelper.getPurchaseData());
				jsonObj.put("dataSignature", mHelper.getDataSignature());
				nativeIABConsumeResult("Success", result.getResponse(), jsonObj.toString());
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public static native void nativeIABInBilling(boolean inbilling);

	void complain(String message) {
		Log.e(TAG, "**** Error: " + message);
	}
	
	void debug(String message) {
		Log.d(TAG, "**** Debug: " + message);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null)
			return;

		if (mHelper.handleActivityResult(requestCode, resultCode, data))
			debug("onActivityResult handled by IABUtil.");	
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * Verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return payload != null && payload.equals(mPayload);
	}
	
	public void onDestroy()
	{
		// Dispose of the helper
		debug("Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}
	
	boolean isFreedomInstalled() {
		boolean result = false;
		List<ApplicationInfo> packages;
		PackageManager pm;
		
		pm = mContext.getPackageManager();
		//get a list of installed apps.
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.compareToIgnoreCase("cc.cz.madkite.freedom") == 0 || packageInfo.packageName.compareToIgnoreCase("cc.madkite.freedom") == 0) {
			   result = true;
			   break;
			}
		 }

		return result;
	}
	
	public static void nativeIABConsumeResult(final String strValue,int nResult,final String strMsg) {
		switch(strValue) {
		case "Success":
			UnityPlayer.UnitySendMessage("GameManager", "GooglePlayIABSuccess", strMsg);
			break;
		case "Other":
			UnityPlayer.UnitySendMessage("GameManager", "GooglePlayIABOther", String.valueOf(nResult));
			break;
		default:
			break;
		}
	}
}

/*
 * Binds to the Play billing service, checks that "inapp" billing is supported, and then runs
 * purchases, inventory queries and consumptions against it. startSetup must finish with success
 * before the other calls, because they use mService directly. A purchase starts the service's buy
 * screen with launchPurchaseFlow, and its answer returns through handleActivityResult, matched by
 * mRequestCode and mPurchaseListener. Queries and consumptions run in order on one executor thread
 * and then post their listener call to the main thread. mAsyncCount counts them while they run.
 * dispose unbinds and shuts the executor down.
 */
package com.telsanex.common.IAButil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Talks to the Play billing service (in-app billing v3, "inapp" items). Queries and consumptions
 * run one after another on a background thread and answer on the main thread.
 */
public class IabHelper {

	/**
	 * Codes from the billing service are 0 or greater. The helper's own codes are negative, so the
	 * two sets never overlap.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	// The app's public key
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * Set true only when isBillingSupported answers 0. dispose sets it back to false.
	 */
	boolean mSetupDone = false;
	// Queries and consumptions started and not yet answered
	int mAsyncCount = 0;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The request code of the purchase flow that was started last. handleActivityResult ignores
	 * every other code.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Set only by a consumption that succeeds.
	 */
	String mPurchaseData;
	String mDataSignature;
	final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a single thread, a query and a consumption never overlap. Tasks run in the order they
	 * were submitted.
	 */
	final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept so the helper does not hold on to an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When no service answers the bind intent, the listener is called at once with code 3, and
		// no binding is attempted.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Android calls onServiceConnected on the main thread, so the setup listener also
				// runs there.
				mService = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup.");
				}
				// The listener gets a result on success, on an unsupported answer and on a remote
				// exception alike.
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// The service connects asynchronously, so the listener runs only after onServiceConnected.
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public boolean isAsyncInProcess() {
		return mAsyncCount > 0;
	}

	/**
	 * After mExecutor.shutdown, queued tasks still run, but execute rejects new ones. Neither
	 * async method may be called after dispose.
	 */
	public void dispose() {
		mSetupDone = false;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mPurchaseListener = null;
		mExecutor.shutdown();
	}

	/**
	 * getBuyIntent runs synchronously on the calling thread. The listener is called directly only
	 * on failure. On success it waits for handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Both fields are set before the screen starts, so the answer can be matched when it
			// arrives.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during purchase."), null);
		}
	}

	// Reads the purchase screen's answer; false when the request is not the purchase flow's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A second result with the same code returns false, because the listener was cleared when
		// the first result was handled.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// The listener is taken and cleared before it is called, so a new purchase can start from
		// inside the callback.
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// A missing Intent counts as a bad response (-1002).
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		IabResult result;
		Purchase purchase = null;
		// A cancel is reported as a user cancel even when the extras say OK.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// The service's nonzero code is passed on as it is. A code of 0 with no purchase data
			// becomes -1002.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// mService is read once here, so the task uses the binding as it was when the call was
		// made.
		final IInAppBillingService service = mService;
		mAsyncCount++;
		mExecutor.execute(() -> {
			Inventory inv = new Inventory();
			IabResult result;
			try {
				// Item details are asked for only when listing the purchases succeeded.
				int response = queryPurchases(service, inv);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					response = querySkuDetails(service, inv);
				}
				// The code comes from whichever step failed, or is 0. The listener gets inv in
				// every case, and it may be partly filled.
				result = new IabResult(response, "Inventory refresh");
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during query.");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory JSON.");
			}
			final IabResult answer = result;
			mMainHandler.post(() -> {
				mAsyncCount--;
				listener.onQueryInventoryFinished(answer, inv);
			});
		});
	}

	/**
	 * Reads owned purchases page by page. Each page's continuation token asks for the next page,
	 * and the loop stops at a null or empty token. For example, a first page with a token and a
	 * second page without one make two calls. The first nonzero code ends the loop and is
	 * returned. A JSONException from Purchase is passed to the caller.
	 */
	int queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Either list missing makes the answer -1002, even with code 0.
			if (purchaseDataList == null || signatureList == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseDataList.size(); i++) {
				// The two lists are paired by index. Purchases are stored by SKU, so a later
				// purchase of the same SKU replaces the earlier one.
				inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	int querySkuDetails(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		// Details are asked for only for SKUs already owned. With none owned, the service is not
		// called and the answer is 0.
		ArrayList<String> skuList = new ArrayList<>(inv.mPurchaseMap.keySet());
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		if (responseList == null) {
			int response = getResponseCode(skuDetails);
			// A missing details list passes on a nonzero code. Otherwise it becomes -1002.
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String thisResponse : responseList) {
			inv.addSkuDetails(new SkuDetails(thisResponse));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Like queryInventoryAsync, this captures mService, runs on the executor and answers on the
	 * main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IInAppBillingService service = mService;
		mAsyncCount++;
		mExecutor.execute(() -> {
			IabResult result;
			try {
				int response = service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
			} catch (RemoteException e) {
				result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during consume of " + purchase.getSku());
			}
			final IabResult answer = result;
			mMainHandler.post(() -> {
				mAsyncCount--;
				// The data and signature are recorded on the main thread before the listener runs,
				// so the listener can read them through the getters.
				if (answer.isSuccess()) {
					mPurchaseData = purchase.getOriginalJson();
					mDataSignature = purchase.getSignature();
				}
				listener.onConsumeFinished(purchase, answer);
			});
		});
	}

	// The purchase data JSON and signature of the purchase last consumed
	public String getPurchaseData() {
		return mPurchaseData;
	}

	public String getDataSignature() {
		return mDataSignature;
	}

	// The service gives the code as an Integer or a Long, and leaves it out when it is 0
	static int getResponseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}

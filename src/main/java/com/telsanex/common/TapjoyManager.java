/*
 * Bridges game messages to the Tapjoy SDK: init connects with logging enabled, and onHandleMessage
 * sends each message code to placement display, purchase tracking or user-property updates, each
 * taking its parameters as a string from msg.obj. Static fields hold the activity, the context,
 * the last user id and a flag that allows one placement request at a time. When an offerwall or
 * video placement is dismissed, a JSON result with the stored user id goes to Unity's GameManager
 * object. onStart and onStop use the activity stored by init, so init must run first.
 */
package com.telsanex.common;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TapjoyManager {
    private static final String TAG = "tag Tapjoy";

    /**
     * Tapjoy SDK Key.
     */
    private static final String mTapjoySDKKey = "YOUR_TAPJOY_SDK_KEY";

    /**
     * A String with the Google Cloud Messaging Sender ID.
     */
    private static final String mSenderId = "YOUR_GCM_SENDER_ID";
    
    /**
     * Stays null until init runs, and onStart and onStop pass it to Tapjoy as is.
     */
    private static Activity mActivity = null;
    private static Context mContext = null;
    /**
     * Set only when a user-id property arrives in trackUserProperties, and sent as uid in award
     * callbacks.
     */
    private static String  mUserId = "";
    
	/**
	 * Set before a content request and cleared on no content, request failure or dismissal, so
	 * while it is set, show requests are dropped rather than queued.
	 */
	private static boolean mIsInShowPlacement = false;
	
	public static void init(Activity activity, Context context) {
		Log.d(TAG, "init");
		mActivity = activity;
		mContext = context;

        // Optional Tapjoy connect flags can be set and sent as a Hashtable here
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        Tapjoy.setGcmSender(mSenderId);

        // Connect with the Tapjoy Server.
        Tapjoy.connect(context, mTapjoySDKKey, connectFlags, new TJConnectListener() {
			public void onConnectSuccess() {
				connectSuccess();
			}
			public void onConnectFailure() {
				connectFail();
			}
        });
	}
	
	private static void connectSuccess() {
		Log.d(TAG, "connectSuccess");		
	}
	
	private static void connectFail() {
        Log.e(TAG, "connectFail");        
	}
	
    
    /**
     * msg.obj must be non-null, because its toString() supplies the parameters; unknown codes are
     * ignored.
     */
    public static void onHandleMessage(Message msg) {
        switch (msg.what) {
            case TapjoyDefine.EVENT_SHOW_PLACEMENT:
            	// show placement, only one at a time
            	if (!mIsInShowPlacement) {
            		setIsInShowPlacement(true);
            		showPlacement(msg.obj.toString());
            	}
                break;
                
            case TapjoyDefine.EVENT_TRACK_PURCHASE:
                trackPurchase(msg.obj.toString());
                break;
            case TapjoyDefine.EVENT_TRACK_USERPROPERTIES:
                trackUserProperties(msg.obj.toString());
                break;
            default:
                break;
        }
    }
    
    private static void setIsInShowPlacement(boolean b) {
    	mIsInShowPlacement = b;
    }
    
    /**
     * Builds a new placement for each call; the listener below shows the content and clears the
     * busy flag.
     */
    private static void showPlacement(String placementName) {
        // Initialize the Tapjoy Placements
		TJPlacement mPlacement = new TJPlacement(mContext, placementName, new TJPlacementListener(){
			public void onRequestSuccess(TJPlacement placement) {
			    Log.d(TAG, "onRequestSuccess: " + placement.getName());
			    // Nothing will be shown in this case, so the flag is cleared here or later show
			    // requests would stay blocked.
			    if(!placement.isContentAvailable()) {
			        Log.d(TAG, "No content available for placement: " + placement.getName());
			        setIsInShowPlacement(false);
			    }
				
			}
			public void onRequestFailure(TJPlacement placement, TJError error) {
				Log.d(TAG, "onRequestFailure: " + placement.getName());
				setIsInShowPlacement(false);
			}
			public void onContentReady(TJPlacement placement) {
			    Log.d(TAG, "onContentReady: " + placement.getName());
			    placement.showContent();
			}
			public void onContentShow(TJPlacement placement) {
				Log.d(TAG, "onContentShow: " + placement.getName());
			}
			public void onContentDismiss(TJPlacement placement) {
				Log.d(TAG, "onContentDismiss: " + placement.getName());
				// Only these two placements report to the game, for example
				// {"result":0,"data":{"appname":"DragonBlitz","uid":"","placement":<name>}} before
				// any user id is set.
				if (placement.getName().equals(TapjoyDefine.PLACEMENT_OFFERWALL) || placement.getName().equals(TapjoyDefine.PLACEMENT_AD_VIDEO)) {
					JSONObject jobject = new JSONObject();
					JSONObject jdata = new JSONObject();
					try {
						jobject.put("result", 0);
						jdata.put("appname", "DragonBlitz");
						jdata.put("uid", mUserId);
						jdata.put("placement", placement.getName());
						jobject.put("data", jdata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					runNativeCallback(TapjoyDefine.EVENT_AD_AWARD, "TapjoyCallBack", jobject.toString());
				}
				
				// Cleared for every dismissed placement, whether it reported to the game or not.
				setIsInShowPlacement(false);
			}
			public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
				Log.d(TAG, "onPurchaseRequest: " + placement.getName());
				
			}
			public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
				Log.d(TAG, "onRewardRequest: " + placement.getName());
				
			}
		});
        mPlacement.requestContent();

    }
    
    /**
     * Only the award event is forwarded; it calls the method named by callback on the GameManager
     * object with msg.
     */
    public static void runNativeCallback(String eventType, String callback, String msg) {
        switch (eventType) {
            case TapjoyDefine.EVENT_AD_AWARD:
                UnityPlayer.UnitySendMessage("GameManager", callback, msg);
                break;
            default : break;
        }
    }

    private static void trackPurchase(String params) {
        Log.d(TAG, "trackPurchase: " + params);
        // params: "productId|priceInCents"
        String[] arr = params.split("\\|");
        if (arr.length > 1) {
           
            double price = Double.parseDouble(arr[1]);

            Tapjoy.trackPurchase(arr[0], "USD", (price/100.0f), null);
        } else {
            Log.e(TAG, "trackPurchase params error !");
        }
        
    }
    
    private static void trackUserProperties(String params) {
        Log.d(TAG, "trackUserProperties: " + params);           
        if (params == null || params.equals("")) {
            Log.e(TAG, "setUserProperties params error !");
        }
        
        // params: "propertyIndex|value"; -1 is the user id, 0 the user level, others cohort variables
        String[] arr = params.split("\\|");
        if (arr.length < 2) {
            Log.e(TAG, "setUserProperties params error !");
        } else {
            int t = Integer.parseInt(arr[0]);
            String v = arr[1];
            switch (t) {
            case TapjoyDefine.TRACK_USERPROPERTIES_LEVEL:
                // A non-integer level throws NumberFormatException to the caller.
                Tapjoy.setUserLevel(Integer.parseInt(v));
                break;
            case TapjoyDefine.TRACK_USERPROPERTIES_UID:
            	Tapjoy.setUserID(v);
            	mUserId = v;
            	break;
            default:
                Tapjoy.setUserCohortVariable(t, arr[1]);
                break;
            }
        }
    }
    
    /**
     * Forwards the activity lifecycle to Tapjoy and is meant to be called from the host activity's
     * own onStart.
     */
    public static void onStart() {
    	Tapjoy.onActivityStart(mActivity);
    }
    
    public static void onStop() {
    	Tapjoy.onActivityStop(mActivity);
    }
}

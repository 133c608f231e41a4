/*
 * Puts a UnityPlayer in as the whole content view and routes the game scripts' events to the
 * billing, sign-in and Tapjoy bridges. sendEvent wraps an event code and its string argument in a
 * Message and posts it to the static mHandler. onCreate builds mHandler on the main looper, so
 * onHandleMessage runs on the main thread, one message at a time, in the order the messages were
 * posted. Start, stop, activity results and destroy are passed on to the bridges.
 */
package com.elnera.dbb.en.androidgp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telsanex.common.GoogleLogin;
import com.telsanex.common.GoogleLoginDefine;
import com.telsanex.common.IAB;
import com.telsanex.common.TapjoyDefine;
import com.telsanex.common.TapjoyManager;
import com.unity3d.player.UnityPlayer;

/** Hosts the Unity player and the bridges that the game's scripts call, through mHandler. */
public class UnityPlayerNativeActivity extends Activity {

	protected UnityPlayer mUnityPlayer;
	/**
	 * Static so that sendEvent can reach it without an instance. It stays null until onCreate
	 * runs, so sendEvent must not be called before then.
	 */
	static Handler mHandler;
	IAB mIAB;
	GoogleLogin mGoogleLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);

		// Binding to the main looper means sendEvent may be called from any thread, while every
		// bridge call still happens on the main thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onHandleMessage(msg);
			}
		};
		// IAB is given the same handler.
		mIAB = new IAB(this, this, mHandler);
		mGoogleLogin = new GoogleLogin(this, this);
		TapjoyManager.init(this, this);
	}

	/** The game's scripts post a GoogleLoginDefine or TapjoyDefine event with its argument. */
	public static void sendEvent(int event, String param) {
		Message msg = new Message();
		msg.what = event;
		msg.obj = param;
		mHandler.sendMessage(msg);
	}

	void onHandleMessage(Message msg) {
		switch (msg.what) {
		case 11001:
			mIAB.startLaunchPurchaseFlow((String) msg.obj);
			break;
		case 11002:
			mIAB.startQueryInventory();
			break;
		case GoogleLoginDefine.EVENT_LOGIN:
			mGoogleLogin.login();
			break;
		case GoogleLoginDefine.EVENT_LOGOUT:
			mGoogleLogin.logout();
			break;
		case GoogleLoginDefine.EVENT_CANCEL_ASSOCIATION:
			mGoogleLogin.revokeAccess();
			break;
		case GoogleLoginDefine.EVENT_SHOW_ACHIEVEMENTS:
			mGoogleLogin.showAchievements();
			break;
		case GoogleLoginDefine.EVENT_UNLOCK_ACHIEVEMENT:
			mGoogleLogin.unlockAchievement((String) msg.obj);
			break;
		case TapjoyDefine.EVENT_SHOW_PLACEMENT:
		case TapjoyDefine.EVENT_TRACK_PURCHASE:
		case TapjoyDefine.EVENT_TRACK_USERPROPERTIES:
			TapjoyManager.onHandleMessage(msg);
			break;
		// Codes that match no case are dropped without any reply.
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleLogin.onStart();
		TapjoyManager.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleLogin.onStop();
		TapjoyManager.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to billing first and then to sign-in.
		mIAB.onActivityResult(requestCode, resultCode, data);
		mGoogleLogin.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Billing is torn down before the activity's own teardown.
		mIAB.onDestroy();
		super.onDestroy();
	}
}

/*
 * Declares the activity class under the app package, inheriting all behavior from
 * UnityPlayerNativeActivity.
 */
package com.elnera.dbb.en.androidgp;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}

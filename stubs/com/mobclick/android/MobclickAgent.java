/*
 * Stand-in for the analytics SDK's MobclickAgent, which no package registry serves. It holds only
 * the members the app calls; each call logs one line and sends nothing anywhere.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getSimpleName());
	}

	public static void update(Context context) {
		Log.i(TAG, "update " + context.getClass().getSimpleName());
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.i(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}
}

/*
 * Stand-in for the feedback SDK's UMFeedbackService, which no package registry serves. It holds
 * only the members the app calls; each call logs one line and sends nothing anywhere.
 */
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK " + context.getClass().getSimpleName());
	}
}

/*
 * Stand-in for the MoPub ad SDK (an ad service, not rebuilt): starting it only reports that it
 * has started, on the main thread.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {

	public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationFinished();
			}
		});
	}
}

/*
 * Answers whether the device has a connected network, through one shared instance created lazily
 * under a class lock.
 */
package com.nordarex.renridex.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检测
 */
public class ConnectionDetector {
	private static ConnectionDetector detector;
	private Context context;

	private ConnectionDetector(Context context) {
		this.context = context;
	}

	public static synchronized ConnectionDetector getConnectionDetector(Context context) {
		if (detector == null) {
			// Keeps the application context, so the shared instance does not hold the first
			// caller's activity; contexts passed by later callers are not used.
			detector = new ConnectionDetector(context.getApplicationContext());
		}
		return detector;
	}

	/**
	 * 当前是否有可用的网络连接
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as not connected.
		return info != null && info.isConnected();
	}
}

/*
 * Reports whether a mobile-data or Wi-Fi network is connected or connecting, asking
 * ConnectivityManager for that network type; if no network of that type exists, it counts as not
 * connected.
 */
package net.teldemex.tg.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class NetworkHelper {
	    private static String TAG = "NetWorkHelper";
	    public static Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");

	    public static boolean isMobileConnected(Context context) {
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
		NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(
	    			ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnectedOrConnecting();
	    }

	    public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(
	    			ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnectedOrConnecting();
	    }

}

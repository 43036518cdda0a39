/* Stand-in for the 99bill (快钱) SDK's helpers: dialogs and a network check; no session, nothing is launched. */
package com.brilavia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brilavia.net.pay.PayRequest;
import com.brilavia.net.query.QueryRequest;
import com.brilavia.net.query.QueryResponse;

public class PayUtil {
    public static AlertDialog createAlertDialog(Activity activity, String title, String message,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener).create();
    }

    public static ProgressDialog createProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        return dialog;
    }

    public static boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The bank list is fetched without placing an order first. */
    public static boolean isOrderRequired(Activity activity) {
        return false;
    }

    /** No payment session here: does nothing. */
    public static void initSession(Activity activity) {
    }

    /** Nothing is sent, so there is no header to fill: does nothing. */
    public static void fillRequestHeader(Activity activity, String messageType, PayRequest request) {
    }

    /** Nothing is sent, so there is no header to fill: does nothing. */
    public static void fillRequestHeader(Activity activity, String messageType, QueryRequest request) {
    }

    /** No bank list comes back here: does nothing. */
    public static void saveQueryResult(QueryResponse response) {
    }

    /** No payment screen here: starts nothing. */
    public static void launchPayment(Activity activity, PayContext.PayInfo payInfo, String queryMac) {
    }

    /** No payment state to refresh: does nothing. */
    public static void refreshState() {
    }
}

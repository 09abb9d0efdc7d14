/*
 * Answers network questions from the active network that ConnectivityManager reports, and tells
 * whether a string is an http or https link with a host. The three connection checks share one
 * lookup and differ only in the network type they require.
 */
package com.rentara.ecgapplication.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * The state of the device's network, and whether a text is a web link.
 */
public class NetWorkUtils {

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True only when the active network is connected and of mobile type; a connected mobile link
     * that is not the active one is not seen here.
     */
    public static boolean is3gConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the text is an http or https link with a host.
     */
    public static boolean isLinkAvailable(String text) {
        if (text == null) {
            return false;
        }
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives null, which every caller reads as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

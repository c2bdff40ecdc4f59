/*
 * Network helpers: one checks whether an active connected network exists, and the others resolve
 * host names. Resolution failures are logged and turned into an empty array or null instead of
 * being thrown.
 */
package com.example.datapipelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * @return the addresses of host, an empty array when it can not be resolved
     */
    public static InetAddress[] getAllAddressByName(String host) {
        try {
            return InetAddress.getAllByName(host);
        } catch (UnknownHostException | SecurityException e) {
            LogUtils.e("getAllAddressByName failed : " + host);
            // An empty array, never null, so callers can loop over the result without a null
            // check.
            return new InetAddress[0];
        }
    }

    public static InetAddress getAddressByName(String host) {
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            LogUtils.e("getAddressByName failed : " + host);
            // Callers must handle null here, because unlike getAllAddressByName this method has no
            // empty fallback.
            return null;
        }
    }
}

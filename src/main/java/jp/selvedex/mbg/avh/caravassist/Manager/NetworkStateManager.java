package jp.selvedex.mbg.avh.caravassist.Manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The state of the phone's internet connection.
 */
public class NetworkStateManager {

    public enum NetworkStatus {
        UNCONNECTED,
        WIFI,
        MOBILE      // any other validated network (cellular, ...)
    }

    /**
     * @return UNCONNECTED unless the active network has validated internet access
     */
    public static NetworkStatus getCurrentNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, or unknown capabilities, the result is null and is treated as
        // unconnected.
        NetworkCapabilities nwc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // A connected network without validated internet access, such as one behind a captive
        // portal, also counts as UNCONNECTED.
        if (nwc == null || !nwc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return NetworkStatus.UNCONNECTED;
        }
        // Wi-Fi is checked first, so a network with Wi-Fi among its transports reports WIFI. Any
        // other validated transport reports MOBILE.
        if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return NetworkStatus.WIFI;
        }
        return NetworkStatus.MOBILE;
    }
}

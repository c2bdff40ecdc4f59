package standin;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the part of Android's Wi-Fi and connectivity services that joins an access point for an app, on top of
 * Robolectric's shadows (registered in src/test/resources/robolectric.properties):
 * - Connectivity answers ConnectivityManager.requestNetwork with a WifiNetworkSpecifier as Android does once the user
 *   has picked the network: if an access point that is up matches the specifier's SSID, BSSID and passphrase, the
 *   phone leaves any other Wi-Fi, joins it (a Wi-Fi Network with its link: the address the access point hands out, a
 *   route through the access point) and the app's callback gets onAvailable, onCapabilitiesChanged and
 *   onLinkPropertiesChanged; with no such access point it gets onUnavailable when the request times out;
 * - Wifi reports the joined network in WifiManager.getConnectionInfo (SSID, BSSID, IP address), for every WifiManager
 *   of the process, as Wi-Fi state is the system's and not one object's.
 * - Wifi also reports the phone's own hotspot (getWifiApState), which the user switches with hotspot(on).
 * Access points come up with up(...) (the head unit's, see HeadUnitDataPipe); all are on this machine's loopback.
 */
public class WifiShadows {

    private static final int NET_ID = 100;
    private static final List<AccessPoint> ACCESS_POINTS = new ArrayList<>();
    private static volatile WifiInfo joined;

    /** An access point that is up: its SSID, BSSID, WPA passphrase, the address it gives the phone and its own. */
    public static class AccessPoint {
        final String ssid;
        final String bssid;
        final String passphrase;
        final String clientAddress;
        final String gateway;

        AccessPoint(String ssid, String bssid, String passphrase, String clientAddress, String gateway) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.passphrase = passphrase;
            this.clientAddress = clientAddress;
            this.gateway = gateway;
        }
    }

    /** Brings an access point up. */
    public static void up(String ssid, String bssid, String passphrase, String clientAddress, String gateway) {
        synchronized (ACCESS_POINTS) {
            ACCESS_POINTS.add(new AccessPoint(ssid, bssid, passphrase, clientAddress, gateway));
        }
    }

    /** The Wi-Fi the phone is on, or null. */
    public static WifiInfo joined() {
        return joined;
    }

    private static AccessPoint find(WifiNetworkSpecifier specifier) {
        String passphrase = specifier.wifiConfiguration.preSharedKey;
        synchronized (ACCESS_POINTS) {
            for (AccessPoint ap : ACCESS_POINTS) {
                boolean ssid = specifier.ssidPatternMatcher.match(ap.ssid);
                // Only the specifier's BSSID address is compared, and the match must be exact; the
                // mask is ignored here, whereas Android applies it, so a masked BSSID pattern
                // never matches in this stub.
                boolean bssid = specifier.bssidPatternMatcher.first.equals(android.net.MacAddress.fromString(ap.bssid));
                if (ssid && bssid && ("\"" + ap.passphrase + "\"").equals(passphrase)) {
                    return ap;
                }
            }
        }
        return null;
    }

    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {

        @Override
        @Implementation
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback, int timeoutMs) {
            super.requestNetwork(request, callback, timeoutMs);
            Handler handler = new Handler(Looper.getMainLooper());
            if (!(request.getNetworkSpecifier() instanceof WifiNetworkSpecifier)) {
                return;
            }
            AccessPoint ap = find((WifiNetworkSpecifier) request.getNetworkSpecifier());
            if (ap == null) {
                handler.postDelayed(callback::onUnavailable, timeoutMs);
                return;
            }
            // association and DHCP take a moment
            handler.postDelayed(() -> join(ap, callback), 300);
        }

        private void join(AccessPoint ap, ConnectivityManager.NetworkCallback callback) {
            for (Network network : getAllNetworks()) {
                NetworkCapabilities caps = getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    removeNetwork(network);
                }
            }
            Network network = ShadowNetwork.newInstance(NET_ID);
            addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            setNetworkCapabilities(network, caps);
            LinkProperties link = new LinkProperties();
            link.setInterfaceName("wlan0");
            try {
                InetAddress client = InetAddress.getByName(ap.clientAddress);
                InetAddress gateway = InetAddress.getByName(ap.gateway);
                link.addLinkAddress(new LinkAddress(client, 8));
                link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), gateway, "wlan0"));
                WifiInfo info = new WifiInfo.Builder()
                        .setSsid(ap.ssid.getBytes(StandardCharsets.UTF_8))
                        .setBssid(ap.bssid)
                        .setNetworkId(NET_ID)
                        .build();
                info.setInetAddress(client);
                joined = info;
            } catch (UnknownHostException e) {
                throw new IllegalStateException(e);
            }
            setLinkProperties(network, link);
            callback.onAvailable(network);
            callback.onCapabilitiesChanged(network, caps);
            callback.onLinkPropertiesChanged(network, link);
        }

        @Resetter
        public static void reset() {
            ShadowConnectivityManager.reset();
            joined = null;
            synchronized (ACCESS_POINTS) {
                ACCESS_POINTS.clear();
            }
        }
    }

    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {
        private static volatile int apState = 11; // WIFI_AP_STATE_DISABLED

        /**
         * The user switches the phone's Wi-Fi hotspot on or off in the system settings: WifiManager.getWifiApState
         * reports it and the system sends android.net.wifi.WIFI_AP_STATE_CHANGED (wifi_state 13 on, 11 off).
         */
        public static void hotspot(boolean on) {
            apState = on ? 13 : 11;
            // Only wifi_state is put in the intent; Android's broadcast also carries the previous
            // state as previous_wifi_state, so a receiver reading that extra gets its default
            // here.
            org.robolectric.RuntimeEnvironment.getApplication().sendStickyBroadcast(
                    new android.content.Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", apState));
        }

        @Implementation
        protected int getWifiApState() {
            return apState;
        }

        @Resetter
        public static void resetHotspot() {
            apState = 11;
        }

        @Override
        @Implementation
        protected WifiInfo getConnectionInfo() {
            WifiInfo info = joined;
            return info != null ? info : super.getConnectionInfo();
        }
    }
}

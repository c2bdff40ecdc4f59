/*
 * Wraps Android's WifiManager and ConnectivityManager to read WiFi state and addresses, scan,
 * switch WiFi and the hotspot, and join a given network. Below Android Q, connectWifi adds a
 * WifiConfiguration and enables it. From Q on, it skips the request when isConnectToHu finds the
 * fixed gateway, and otherwise WiFiConnectOverOS10 files a NetworkRequest with a
 * WifiNetworkSpecifier. The shared mNetworkCallback reports the outcome to the
 * WifiConnectStateListener as codes 1, 3 and 4. The callback also keeps the public isRequesting
 * and isConnectWifi flags and the cached wifiInfo field that getCurrentWifiInfo returns above API
 * 30.
 */
package com.example.datapipelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.text.format.Formatter;

import com.example.datapipelibrary.listener.WifiConnectStateListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WifiUtils {

    /**
     * Values for the cipherType argument of connectWifi and WiFiConnectOverOS10; on the pre-Q path
     * WPA, WPA2, WPAWPA2 and WPA2WPA3 all end up as a quoted preSharedKey.
     */
    public static final int WIFICIPHER_NOPASS=0x00;
    public static final int WIFICIPHER_WEP=0x01;
    public static final int WIFICIPHER_WPA=0x02;
    public static final int WIFICIPHER_WPA2=0x03;
    public static final int WIFICIPHER_WPAWPA2=0x04;
    public static final int WIFICIPHER_WPA3=0x05;
    public static final int WIFICIPHER_WPA2WPA3=0x06;

    public interface CallBack {
        void connnectResult(boolean isSuccess);
    }

    private String mSecurityType="";
    private Context mContext;
    private WifiManager mWifiManager;
    private ConnectivityManager mConnectivityManager;

    private WifiConnectStateListener wifiConnectStateListener=null;

    /**
     * Set true when a Q+ connect starts and set false again only inside mNetworkCallback, by
     * onAvailable, onLost or onUnavailable.
     */
    public boolean isRequesting = false;
    /**
     * Set true in onAvailable and false in onLost or onUnavailable, so it follows the callback,
     * not a live query; isConnectWifi() is the live check.
     */
    public boolean isConnectWifi = false;

    /**
     * Both system services are fetched once here and reused by every method; the listener is
     * called from connectWifi and mNetworkCallback without a null check, so it must be non-null.
     */
    public WifiUtils(Context context, WifiConnectStateListener listener){
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiConnectStateListener=listener;
    }

    public void setSecurityType(String securityType) {
        mSecurityType = securityType;
    }

    //网络连接的时间
    public static final int WIFI_CONNECT_WAIT_TIME = 20*1000;

    //Wifi Error Code
    public static final String WIFI_ERROR_CODE_NO = "000";
    public static final String WIFI_ERROR_CODE_LOCATION = "009";
    public static final String WIFI_ERROR_CODE_CONNECT = "010";
    public static final String WIFI_ERROR_CODE_IP = "011";
    public static final String WIFI_ERROR_CODE_DISCONNECT = "015";

    //*****************************WifiAdmin********************************
    /**
     * 判断设备是否连接WiFi网络
     * Android Q以下通过NetworkInfo判断, 以上通过是否存在WiFi传输的网络判断
     */
    public boolean isConnectWifi() {
        // Below API 29 the result needs both the WiFi-type NetworkInfo in CONNECTED state and an
        // available active network; from 29 on it is true as soon as any non-P2P WiFi network
        // exists.
        boolean flag = false;
        if (Build.VERSION.SDK_INT < 29) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            LogUtils.d("wifi State = " + wifi);
            if (networkInfo!=null){
                LogUtils.d("wifi isAvailable = " +  networkInfo.isAvailable());
            }
            if (networkInfo != null && networkInfo.isAvailable() && wifi == NetworkInfo.State.CONNECTED) {
                LogUtils.d("wifi is connected.");
                return true;
            }
            LogUtils.d("wifi is not connected.");
            return false;
        }else {
            return isTransportWifi();
        }
    }

    /**
     * 获取wifi的MAC 地址
     */
    public String getNewMACAddress(){
        try {
            // Only the interface named "wlan0" is read; if none exists, the loop ends and the
            // method returns null.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return null;
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two upper-case hex digits plus a colon, e.g. {0x02,
                        // 0x1A} gives "02:1A:" before the trailing colon is dropped below.
                        res1.append(String.format("%02X:",b));
                    }
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    return res1.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取Wifi连接的路由ip地址
     */
    public String getWifiRouteIPAddress() {
        String str = "";
        DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
        // The DHCP gateway is a packed int; Formatter turns it into dotted text.
        str = Formatter.formatIpAddress(dhcpInfo.gateway);
        return str;
    }

    /**
     * 获取Wifi IP
     */
    public String getIp() {
        int ip = 0;
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            ip = wifiInfo.getIpAddress();
        } else {
            LogUtils.d("cannot get WifiInfo");
        }
        String wifiIp = intToIp(ip);
        LogUtils.d("Wifi ip = "+wifiIp);
        return wifiIp;
    }
    private String intToIp(int paramInt) {
        return (paramInt & 0xFF) + "." + ((paramInt >> 8) & 0xFF) + "."
                + ((paramInt >> 16) & 0xFF) + "." + (paramInt >> 24 & 0xFF);
    }

    /**
     * 获取当前的WifiInfo
     */
    public WifiInfo getCurrentWifiInfo() {
        // Up to API 30 the info comes straight from WifiManager; above that it is the copy cached
        // by onCapabilitiesChanged, which is null until that callback fires and again after
        // onLost.
        if(Build.VERSION.SDK_INT <=30){
            return mWifiManager.getConnectionInfo();
        }else {
            return wifiInfo;
        }
    }

    /**
     * 扫描并获取Wifi可用的wifi列表
     */
    public List<ScanResult> getScanWifiResult() {
        // WiFi is switched on before scanning; startScan only triggers a scan, so getScanResults
        // returns whatever results the system currently holds.
        mWifiManager.setWifiEnabled(true);
        mWifiManager.startScan();
        List<ScanResult> resultList = mWifiManager.getScanResults();
        LogUtils.d("resultList = "+resultList);
        return resultList;
    }

    /**
     * 是否开启WiFi
     */
    public boolean getWifiEnable() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * 打开/关闭wifi
     * @param isOn
     */
    public void setWifiEnable(boolean isOn) {
        mWifiManager.setWifiEnabled(isOn);
    }

    /**
     * 手动打开 wifi 开关
     */
    public void wifiSettingOn(){
        if(!mWifiManager.isWifiEnabled()){
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 是否打开热点
     */
    public boolean getWifiHotspotStatus() {
        int state = -1;
        try {
            // getWifiApState is looked up by name through reflection; any of the caught reflection
            // failures makes the method return false.
            final Method method = mWifiManager.getClass().getMethod("getWifiApState");
            Object tmp = method.invoke(mWifiManager);
            state = ((Integer) tmp).intValue();
            LogUtils.d("ap mode state = "+state+"; WIFI_AP_STATE_ENABLED = "+ WIFI_AP_STATE_ENABLED);
            // Only state 13 (WIFI_AP_STATE_ENABLED) counts as on; enabling, disabling and failed
            // states all give false.
            return state == WIFI_AP_STATE_ENABLED;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hotspot states as compared against the int returned by the reflective getWifiApState call.
     */
    public static final int WIFI_AP_STATE_DISABLING = 10;
    public static final int WIFI_AP_STATE_DISABLED = 11;
    public static final int WIFI_AP_STATE_ENABLING = 12;
    public static final int WIFI_AP_STATE_ENABLED = 13;
    public static final int WIFI_AP_STATE_FAILED = 14;

    /*关闭热点*/
    public void closeWifiHotspot() {
        try {
            final Method method = mWifiManager.getClass().getMethod("getWifiApConfiguration");
            // The current hotspot configuration is read first because setWifiApEnabled below takes
            // it together with the on/off flag.
            final WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);

            // 获得WifiManager的getWifiApState()方法
            final Method method2 = mWifiManager.getClass().getMethod("getWifiApState");
            // 调用WifiManager的getWifiApState()方法获得当前wifi热点的状态
            int state = (Integer) method2.invoke(mWifiManager);
            LogUtils.d("ap mode state = "+state);
            // The hotspot is only switched off when it is fully enabled; in any other state the
            // method does nothing.
            if (state == WIFI_AP_STATE_ENABLED) {
                // 获得WifiManager的setWifiApEnabled()方法
                final Method method3 = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                // 调用WifiManager的setWifiApEnabled()方法关闭热点
                method3.invoke(mWifiManager, config, false);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
    /**
     * 连接wifi
     *
     * Android Q以下通过WifiConfiguration添加并启用网络,
     * Android Q及以上在未连接HU时通过WifiNetworkSpecifier请求网络。
     */
    public void connectWifi(String ssid,String bssid,String psd,int cipherType){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }

            // WifiConfiguration expects SSID and passphrase wrapped in double quotes, e.g. MyNet
            // becomes "MyNet".
            String targetSsid = "\"" + ssid + "\"";
            String targetPsd = "\"" + psd + "\"";
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = targetSsid;
            LogUtils.d("connect Wifi enc = " + cipherType);

            switch (cipherType) {
                case WIFICIPHER_NOPASS: {// no pass
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;
                }
                case WIFICIPHER_WEP: {//WEP
                    config.wepKeys[0] = targetPsd;
                    config.wepTxKeyIndex = 0;
                    config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    break;
                }
                case WIFICIPHER_WPA:
                case WIFICIPHER_WPA2:
                case WIFICIPHER_WPAWPA2:
                case WIFICIPHER_WPA2WPA3: {
                    config.preSharedKey = targetPsd;
                    break;
                }
                case WIFICIPHER_WPA3: {
                    LogUtils.d("connect Wifi Android9 by WPA3");
                    config.preSharedKey = targetPsd;
                    break;
                }
                // An unknown cipherType leaves the configuration with no key management or key
                // set.
                default:
                    break;
            }

            try {
                LogUtils.d("targetSsid = "+ssid);
                // addNetwork returns the new network id, or -1 on failure, in which case
                // enableNetwork is skipped and enable stays false.
                int intAddSuccess = mWifiManager.addNetwork(config);
                LogUtils.d("addSuccess = " + intAddSuccess);

                // The current link is dropped before enabling the new id, and reconnect then makes
                // the device join it; the listener gets code 1 before reconnect whether or not
                // enableNetwork succeeded.
                mWifiManager.disconnect();
                boolean enable = false;
                if (intAddSuccess != -1) {
                    enable = mWifiManager.enableNetwork(intAddSuccess, true);
                }
                LogUtils.d("enableNetwork enable = " + enable);

                wifiConnectStateListener.onNotificationWifiState(1);
                mWifiManager.reconnect();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }else {
            // Set before the gateway check; when that check is true no request is made and nothing
            // in this method clears the flag.
            isRequesting = true;
            String targetSsid = ssid;
            String targetBssid = bssid;
            String targetPsd = psd;
            LogUtils.d("targetSsid = "+targetSsid);
            LogUtils.d("targetBssid = "+targetBssid);

            /*判断hu是否接入*/
            boolean isTransportWifi = isConnectToHu();
            // A request is filed only while no WiFi route has the fixed gateway that isConnectToHu
            // looks for.
            if(!isTransportWifi) {
                WiFiConnectOverOS10(targetSsid,targetBssid,targetPsd,cipherType);
            }
        }
    }

    public void WiFiConnectOverOS10(String ssid,String bssid,String password,int cipherType) {
        LogUtils.d(String.format(Locale.US, "ssid = %s, bssid = %s",ssid,bssid));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier networkSpecifier;
            LogUtils.d("connect Wifi enc = " + cipherType);
            // WPA3 and WPA2WPA3 use a WPA3 passphrase only if the device reports SAE, Suite-B or
            // enhanced-open support; otherwise they fall back to WPA2.
            if(cipherType == WIFICIPHER_WPA3 || cipherType == WIFICIPHER_WPA2WPA3){
                LogUtils.d("connect Wifi Android10 by WPA3" + "  isWpa3SaeSupported:" + mWifiManager.isWpa3SaeSupported());
                LogUtils.d("connect Wifi Android10 by WPA3" + "  isWpa3SuiteBSupported:" + mWifiManager.isWpa3SuiteBSupported());
                LogUtils.d("connect Wifi Android10 by WPA3" + "  isEnhancedOpenSupported:" + mWifiManager.isEnhancedOpenSupported());
                if(mWifiManager.isWpa3SaeSupported() || mWifiManager.isWpa3SuiteBSupported() || mWifiManager.isEnhancedOpenSupported()){
                    LogUtils.d("connect Wifi Android10 by WPA3");
                    networkSpecifier = new WifiNetworkSpecifier.Builder()
                            .setSsid(ssid)
                            .setBssid(macAddrFromString(bssid))
                            .setWpa3Passphrase(password)
                            .build();
                }else {
                    LogUtils.d("connect Wifi Android10 by WPA2");
                    networkSpecifier = new WifiNetworkSpecifier.Builder()
                            .setSsid(ssid)
                            .setBssid(macAddrFromString(bssid))
                            .setWpa2Passphrase(password)
                            .build();
                }
            }else{
                LogUtils.d("connect Wifi Android10 by WPA2");
                WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                        .setSsid(ssid)
                        .setBssid(macAddrFromString(bssid));
                // Every other non-open type gets a WPA2 passphrase; NOPASS builds a specifier with
                // only SSID and BSSID, i.e. an open network.
                if (cipherType != WIFICIPHER_NOPASS) {
                    specifierBuilder.setWpa2Passphrase(password);
                }
                networkSpecifier = specifierBuilder.build();
            }

            // Removing NET_CAPABILITY_INTERNET lets a network without internet access satisfy the
            // request, and the specifier pins it to the given SSID and BSSID.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(networkSpecifier)
                    .build();

            LogUtils.d(String.format("requestNetwork [%s]", request.toString()));
            // mNetworkCallback is shared with registerCallback and earlier requests, and
            // ConnectivityManager rejects a callback that is already registered, so it is
            // unregistered before reuse.
            unregisterCallback();
            // Timeout is 20,000 ms × 5 = 100,000 ms; if no matching network appears in that time,
            // onUnavailable fires and the listener gets code 3.
            mConnectivityManager.requestNetwork(request, mNetworkCallback, WIFI_CONNECT_WAIT_TIME*5);
        }
    }

    /**
     * Returns true on success; on a duplicate status it removes the same list and retries by
     * calling itself; any other status gives false.
     */
    private boolean addNetworkInfo(List<WifiNetworkSuggestion> list){
        boolean bConnect = false;

        int status = mWifiManager.addNetworkSuggestions(list);
        LogUtils.d("addNetworkSuggestions status = " + status);
        if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS){
            bConnect = true;
        }else if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE){
            // 重复添加时先移除再重新添加
            int status2 = mWifiManager.removeNetworkSuggestions(list);
            LogUtils.d("removeNetworkSuggestions status = " + status2);
            bConnect = addNetworkInfo(list);
        }else {
            bConnect = false;
        }
        return bConnect;
    }

    public boolean isTransportWifi(){
        Network aWifiNetwork = getWifiNetwork();
        boolean bWifi = (aWifiNetwork != null);
        LogUtils.d("isTransportWifi [" + bWifi + "]");
        return bWifi;
    }

    /**
     * Returns the first network from getAllNetworks that has WiFi transport and lacks the WIFI_P2P
     * capability, so WiFi Direct links are ignored; null if there is none.
     */
    public Network getWifiNetwork() {
        Network[] allNetworks = mConnectivityManager.getAllNetworks();
        for (Network network : allNetworks) {
            NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_WIFI_P2P)) {
                LogUtils.d(String.format("getWifiNetwork [network = %s, capabilities = %s", network, networkCapabilities));
                return network;
            }
        }
        return null;
    }

    //-----------------------------Wifi Network------------------------------------------------------------------------------------
    public void registerCallback() {
        LogUtils.d("registerCallback");
        // Listens to every WiFi network with the same callback object that WiFiConnectOverOS10
        // passes to requestNetwork.
        NetworkRequest.Builder networkBuilder = new NetworkRequest.Builder();
        networkBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        mConnectivityManager.registerNetworkCallback(networkBuilder.build(), mNetworkCallback);
    }

    public void unregisterCallback() {
        LogUtils.d("unregisterCallback");
        try {
            // Unregistering a callback that is not registered throws IllegalArgumentException,
            // which is caught here so the method can be called at any time.
            mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    /**
     * One callback instance serves both the passive listen and the connect request; it turns
     * system events into the listener codes and the two public flags.
     */
    ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            LogUtils.d("onAvailable [network = " + network.toString() + "]");
            super.onAvailable(network);
            // Success path: marks WiFi connected, reports code 1 and ends the pending request.
            isConnectWifi = true;
            wifiConnectStateListener.onNotificationWifiState(1);
            isRequesting = false;
        }

        @Override
        public void onLost(Network network) {
            LogUtils.d("onLost [network = " + network.toString() + "]");
            super.onLost(network);
            isRequesting = false;
            isConnectWifi = false;
            // The cached info is dropped so getCurrentWifiInfo returns null above API 30 until the
            // next capabilities change; no listener code is sent on loss.
            wifiInfo = null;
        }

        @Override
        public void onUnavailable() {
            LogUtils.d("onUnavailable");
            super.onUnavailable();
            wifiConnectStateListener.onNotificationWifiState(3);
            isRequesting = false;
            isConnectWifi = false;

        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            LogUtils.d("onCapabilitiesChanged [network =" + network.toString() + ", capabilities=" + networkCapabilities.toString() + "]");
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Above API 30 the WifiInfo is only available as the transport info of the
            // capabilities, so it is cached here for getCurrentWifiInfo.
            if (Build.VERSION.SDK_INT > 30 && networkCapabilities.getTransportInfo() instanceof WifiInfo) {
                wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
            }
            // Code 4 is sent on every capabilities change, even when no WifiInfo was cached.
            wifiConnectStateListener.onNotificationWifiState(4);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            LogUtils.d("LinkProperties = "+linkProperties.toString());
        }

    };

    private static MacAddress macAddrFromString(String mac){
        MacAddress result;
        try{
            // MacAddress.fromString throws IllegalArgumentException for a malformed string; the
            // builder then gets a fixed all-zero address instead of an exception.
            result = MacAddress.fromString(mac);
        }catch (IllegalArgumentException e){
            LogUtils.e(e.getMessage());
            result = MacAddress.fromString("0:0:0:0:0:0");
        }
        return result;
    }

    /**
     * Written by onCapabilitiesChanged, cleared by onLost, read by getCurrentWifiInfo.
     */
    private WifiInfo wifiInfo = null;

    /**
     * 通过WiFi网络路由的网关地址判断是否已连接HU
     */
    public boolean isConnectToHu() {
        boolean isConnectToHu = false;

        Network aNetwork = getWifiNetwork();
        if (aNetwork != null){
            LinkProperties linkProperties = mConnectivityManager.getLinkProperties(aNetwork);
            if (linkProperties != null) {
                List<RouteInfo> linkRoutes = linkProperties.getRoutes();
                // Only routes that have a gateway are checked, and the first one whose gateway
                // text equals the fixed address returns true.
                for (RouteInfo route : linkRoutes) {
                    if(route.hasGateway()) {
                        String hostAddress = "";
                        try {
                            hostAddress = route.getGateway().getHostAddress();
                            LogUtils.d("hostAddress = " + hostAddress);
                            if (hostAddress.equals("192.168.193.1")) {
                                LogUtils.d("isConnectToHu[True]");
                                isConnectToHu = true;
                                return isConnectToHu;
                            }
                        } catch (NullPointerException e) {
                            // A route whose getGateway is null throws here; it is skipped and the
                            // loop continues with the next route.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{
            LogUtils.d("has not wifi network");
        }

        // Reached when there is no WiFi network, no link properties, or no route with the fixed
        // gateway.
        LogUtils.d("isConnectToHu[False]");
        return isConnectToHu;
    }
}

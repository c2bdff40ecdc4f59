/*
 * One callback that reports a WiFi state change as an integer code.
 */
package com.example.datapipelibrary.listener;

public interface WifiConnectStateListener {

    void onNotificationWifiState(int state);
}

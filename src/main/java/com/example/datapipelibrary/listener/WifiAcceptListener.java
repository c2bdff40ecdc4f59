package com.example.datapipelibrary.listener;

/**
 * Both callbacks carry the same int id, so one listener can serve several connections.
 */
public interface WifiAcceptListener {

    /**
     * Parsing WiFi Received Data
     *
     * @param id
     * @param data
     */
    void onWiFiReadData(int id, byte[] data);

    /**
     * WiFi Connected State
     * @param id
     * @param isConnected
     */
    void onConnected(int id, boolean isConnected);
}

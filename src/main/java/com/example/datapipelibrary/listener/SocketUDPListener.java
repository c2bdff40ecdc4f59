/*
 * Callbacks delivering UDP data and connection state, per IP and sequence string.
 */
package com.example.datapipelibrary.listener;

public interface SocketUDPListener {

    void onUDPReadData(String ip, String sequence, byte[] data);

    void onUDPConnected(String ip, String sequence, boolean isConnected);
}

/*
 * Callbacks delivering TCP data and connection state, per IP and sequence string.
 */
package com.example.datapipelibrary.listener;

public interface SocketTCPListener {

    void onTCPReadData(String ip, byte[] data, String sequence);

    void onTCPConnected(String ip, String sequence, boolean isConnected);
}

package com.example.datapipelibrary.listener;

/**
 * Receives SPP payload bytes and connection-state changes through two separate callbacks.
 */
public interface SPPAcceptListener {

    /**
     * Parse data received via SPP
     *
     * @param data
     */
    void onSPPReadData(byte[] data);

    /**
     * Monitor Connection status
     *
     * @param isConnected
     */
    void onConnected(boolean isConnected);

}

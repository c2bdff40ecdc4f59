package com.example.datapipelibrary;

/**
 * Callback from DataPipe to its host: the frames to write to SPP and the tethering status
 */
public interface DataPipeCallBack {

    /**
     * @param bytes the frame to write to the HU over SPP
     */
    void onWriteData(byte[] bytes);

    /**
     * @param status TETHER_CON_STATUE_CONNECTED / READY / NOTCONNECTED
     */
    void onTetheringConnectStatus(int status);
}

/*
 * Holds tables of socket request beans keyed by string ID for four protocols, plus matching tables
 * of Runnables, in one shared instance. dataMapStorage takes a buffer that starts with a frame
 * (one type byte, a ten-digit decimal payload length, then the payload). It hands the whole buffer
 * to a StringUtils converter chosen by protocolID, which fills the matching bean map. It then
 * returns the bytes after the frame, so the caller can pass them back in. The maps are
 * ConcurrentHashMaps, so several threads can read and update them.
 */
package com.example.datapipelibrary.manager;

import com.example.datapipelibrary.beans.ReqNTPBean;
import com.example.datapipelibrary.beans.ReqSIPBean;
import com.example.datapipelibrary.beans.ReqSTUNBean;
import com.example.datapipelibrary.beans.ReqTCPBean;
import com.example.datapipelibrary.utils.LogUtils;
import com.example.datapipelibrary.utils.StringUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketDataManager {

    /**
     * Protocol IDs map to tables as follows: "I" to NTP, "C" to STUN, "H" to SIP, "J" to TCP; this
     * class only hands the Runnable maps out through getters.
     */
    private Map<String, ReqNTPBean> ntpSocketIdMap = new ConcurrentHashMap<>();
    private Map<String, Runnable> ntpSocketThreadMap = new ConcurrentHashMap<>();

    private Map<String, ReqSTUNBean> stunSocketIdMap = new ConcurrentHashMap<>();
    private Map<String, Runnable> stunSocketThreadMap = new ConcurrentHashMap<>();

    private Map<String, ReqSIPBean> sipSocketIdMap = new ConcurrentHashMap<>();
    private Map<String, Runnable> sipSocketThreadMap = new ConcurrentHashMap<>();

    private Map<String, ReqTCPBean> tcpSocketIdMap = new ConcurrentHashMap<>();
    private Map<String, Runnable> tcpSocketThreadMap = new ConcurrentHashMap<>();

    private static SocketDataManager socketDataManager;

    private SocketDataManager() {
    }

    /**
     * Double-checked lazy creation, so all callers share the same maps.
     */
    public static SocketDataManager getInstance() {
        if (socketDataManager == null) {
            synchronized (SocketDataManager.class) {
                if (socketDataManager == null) {
                    socketDataManager = new SocketDataManager();
                }
            }
        }
        return socketDataManager;
    }

    /**
     * Returns the input unchanged when it is too short, incomplete or unparsable, and otherwise
     * returns the bytes left after one frame, or an empty array when nothing follows.
     */
    public byte[] dataMapStorage(String protocolID, byte[] data) {
        LogUtils.d("protocolID = " + protocolID + "; data.length =  " + data.length);
        // Eleven bytes or fewer hold at most the header, with no payload.
        if (data.length <= 11) {
            return data;
        }
        try {
            byte[] typeByteArr = Arrays.copyOfRange(data, 1, 11);
            // Bytes 1 to 10 are the decimal payload length, e.g. "0000000012" gives 12; non-digit
            // text throws and is caught below.
            int dataLength = Integer.parseInt(new String(typeByteArr));
            LogUtils.d("payload dataLength =  " + dataLength);
            // A length that is negative or larger than the bytes present means the frame is not
            // complete yet, so the caller keeps the data to append to.
            if (dataLength < 0 || dataLength > data.length - 1 - 10) {
                return data;
            }
            switch (protocolID) {
                case "I":
                    StringUtils.changeByteToReqNTPBean(data, ntpSocketIdMap);
                    break;
                case "C":
                    StringUtils.changeByteToReqSTUNBean(data, stunSocketIdMap);
                    break;
                case "H":
                    StringUtils.changeByteToReqSIPBean(data, sipSocketIdMap);
                    break;
                case "J":
                    StringUtils.changeByteToReqTCPBean(data, tcpSocketIdMap);
                    break;
                default:
                    LogUtils.e("protocolID is error.");
                    break;
            }
            // E.g. 30 bytes with a length of 12 consume 23, and the remaining 7 bytes are
            // returned.
            if (data.length > 1 + 10 + dataLength) {
                LogUtils.d("socket data is mixed with other data");
                data = StringUtils.getRemainData(data, 1 + 10 + dataLength);
            } else {
                data = "".getBytes();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            LogUtils.d("This is not finished before type.");
        }
        return data;
    }

    /**
     * Only "I", "C" and "H" map to a table here; any other ID, "J" included, is logged and returns
     * null, so the TCP table comes from getTCPSocketIdMap.
     */
    public Map<String, ?> getSocketIdMap(String protocolID) {
        switch (protocolID) {
            case "I":
                return ntpSocketIdMap;
            case "C":
                return stunSocketIdMap;
            case "H":
                return sipSocketIdMap;
            default:
                LogUtils.e("protocolID is error.");
                break;
        }
        return null;
    }

    public Map<String, ReqNTPBean> getNtpSocketIdMap() {
        return ntpSocketIdMap;
    }

    public Map<String, Runnable> getNtpSocketThreadMap() {
        return ntpSocketThreadMap;
    }

    public Map<String, ReqSTUNBean> getStunSocketIdMap() {
        return stunSocketIdMap;
    }

    public Map<String, Runnable> getStunSocketThreadMap() {
        return stunSocketThreadMap;
    }

    public Map<String, ReqSIPBean> getSipSocketIdMap() {
        return sipSocketIdMap;
    }

    public Map<String, Runnable> getSipSocketThreadMap() {
        return sipSocketThreadMap;
    }

    public Map<String, ReqTCPBean> getTCPSocketIdMap() {
        return tcpSocketIdMap;
    }

    public Map<String, Runnable> getTCPSocketThreadMap() {
        return tcpSocketThreadMap;
    }
}

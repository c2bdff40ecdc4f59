/*
 * Reassembles frames that arrive over a byte stream in chunks of any size and decodes them into
 * one shared state. setReceByteData scans each chunk for the eight-character preamble ABABCACA
 * with preambleDetector, starts or extends the pending buffer curReceData, and calls
 * dataMapStorage. dataMapStorage reads a one-character type and a ten-digit decimal length and,
 * once the whole payload is present, stores its fields and ORs a flag into dataType. Bytes after a
 * decoded frame stay in curReceData for the next call. Callers read results through the getters
 * and reset them with initData or setDataType.
 */
package com.example.datapipelibrary.manager;

import com.example.datapipelibrary.utils.LogUtils;
import com.example.datapipelibrary.utils.StringUtils;

import java.util.ArrayList;

public class SPPDataManager {

    private static SPPDataManager sppDataManager;
    /**
     * Pending bytes not yet consumed as a frame; null at first and again after initData.
     */
    private byte[] curReceData;
    /**
     * Accumulates type 0 payloads: each new frame is appended, so it grows until replaced by
     * setCarAVAssistData or emptied by initData.
     */
    private byte[] carAVAssistData = new byte[0];
    private boolean huTetheringStatus = false;
    /**
     * Defaults to 2 and is overwritten by the single cipher digit of a successful type 4 frame.
     */
    private int wifiCipherType = 2;
    private String wifiSsid = "";
    private String wifiBssid = "";
    private String wifiPW = "";
    private String wifiIPAddress = "";
    /**
     * Bit flags ORed into dataType, one per frame kind; each is a distinct power of two, so
     * several can be pending at once. dataMapStorage never sets the ping, HTTP request or HTTP
     * response flags.
     */
    public static int REQUEST_CARAVASSIST_STATE = 1;
    public static int REQUEST_PING_STATE = 2;
    public static int REQUEST_HTTP_STATE = 4;
    public static int RESPONSE_HTTP_STATE = 8;
    public static int REQUEST_SSID_PW_STATE = 16;
    public static int REQUEST_IP_STATE = 32;
    public static int REQUEST_SET_SYNC_STATE = 64;
    public static int KEEP_ALIVE_STATE = 256;
    public static int RESPONSE_SET_SYNC_STATE = 128;
    /**
     * Bitmask of frame kinds decoded so far; decoding only adds bits, so it is cleared only
     * through setDataType or initData.
     */
    private int dataType = 0;
    /**
     * Three-character code from the latest type 4 or type 5 frame; only "000" lets the fields
     * after it be parsed.
     */
    private String comErrorCode = "000";
    private String keepAliveErrorCode = "000";

    private SPPDataManager() {
    }

    /**
     * Double-checked lazy creation, so all callers share one buffer and one decoded state.
     */
    public static SPPDataManager getInstance() {
        if (sppDataManager == null) {
            synchronized (HttpDataManager.class) {
                if (sppDataManager == null) {
                    sppDataManager = new SPPDataManager();
                }
            }
        }
        return sppDataManager;
    }

    /**
     * Chunks shorter than 8 bytes cannot hold a full preamble, so they are appended to the pending
     * buffer as a continuation.
     */
    public void setReceByteData(byte[] data){
        LogUtils.d("data.length ： " + data.length);
        if(data.length >= 8){

            ArrayList<Integer> preambleEndPosList= new ArrayList<>();
            // Detector state carries from byte to byte and resets to 0 after each complete match,
            // so one chunk can yield several preambles.
            int preamBleStatus = 0;
            for (int i = 0; i < data.length; i++) {
                preamBleStatus = preambleDetector((char) data[i], preamBleStatus);
                if (preamBleStatus == 8) {
                    // Records the index just after the final 'A', where the frame header begins; a
                    // chunk that starts with the preamble gives 8.
                    preambleEndPosList.add(i + 1);
                    LogUtils.d("preambleEndPosList ： " + preambleEndPosList);
                    preamBleStatus = 0;
                }
            }

            // The chunk begins with a preamble, so each preamble starts a fresh buffer and earlier
            // pending bytes are dropped.
            if(preambleEndPosList.size() > 0 && preambleEndPosList.get(0) == 8){
                for(int itemPos : preambleEndPosList){
                    // The copy runs to the end of the chunk and so includes any later preambles;
                    // dataMapStorage consumes at most one frame, and the next iteration replaces
                    // the buffer.
                    int realityDataLength = data.length - itemPos;
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    curReceData = new byte[realityDataLength];
                    System.arraycopy(data, itemPos, curReceData, 0, realityDataLength);
                    dataMapStorage();
                }
            }else if(preambleEndPosList.size() > 0 && preambleEndPosList.get(0) > 8){
                curReceData = StringUtils.byteMergerAll(curReceData, data);
                dataMapStorage();

                for(int itemPos : preambleEndPosList){
                    int realityDataLength = data.length - itemPos;
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    curReceData = new byte[realityDataLength];
                    System.arraycopy(data, itemPos, curReceData, 0, realityDataLength);
                    dataMapStorage();
                }
            }else {
                // No preamble in the chunk, so all of it continues the pending frame.
                curReceData = StringUtils.byteMergerAll(curReceData, data);
                dataMapStorage();
            }
        }else{
            curReceData = StringUtils.byteMergerAll(curReceData, data);
            dataMapStorage();
        }
    }

    /**
     * Decodes at most one frame from the start of curReceData, then trims the bytes it consumed.
     */
    private void dataMapStorage(){
        String curReceDataStr = new String(curReceData);
        LogUtils.d("curReceData length ： " + curReceData.length);

        // preamble
        if(curReceDataStr.length() > 8 && curReceDataStr.substring(0, 8).equals("ABABCACA")){
            byte[] curReceDataNew = new byte[curReceData.length - 8];
            LogUtils.d("preamble delete before curReceData length ： " + curReceData.length);
            System.arraycopy(curReceData, 8, curReceDataNew, 0, curReceDataNew.length);
            curReceData = curReceDataNew;
            curReceDataStr = new String(curReceData);

            LogUtils.d("preamble delete after curReceData length ： " + curReceData.length);
        }

        try{
            int type;
            // "G" maps to type 8; any other non-digit throws NumberFormatException, which is
            // caught below and leaves the buffer untouched.
            String typeStr = curReceDataStr.substring(0, 1);
            if(typeStr.equals("G")){
                type = 8;
            }else{
                type = Integer.parseInt(typeStr);
            }
            LogUtils.d("type ： " + type);
            // Characters 1 to 10 give the payload length in decimal, e.g. "0000000005" gives 5.
            int dataLength = Integer.parseInt(curReceDataStr.substring(1, 11));
            LogUtils.d("dataLength ： " + dataLength);
            // Bytes after the 11-byte header (one type character plus ten length digits).
            int realCurReceDataLen = curReceData.length - 1 - 10;
            LogUtils.d("realCurReceDataLen ： " + realCurReceDataLen);
            // Incomplete frame: return without consuming anything so the next chunk can be
            // appended; e.g. a length of 5 with only 3 payload bytes waits here.
            if(dataLength < 0 || dataLength > realCurReceDataLen){
                return;
            }
            switch (type){
                case 0: {
                    LogUtils.d("before carAVAssistData length = " + carAVAssistData.length);
                    // Appends to the stored data when some already exists, otherwise copies the
                    // payload into a new array.
                    if(carAVAssistData.length > 0){
                        byte[] curReceDataNew = new byte[dataLength];
                        System.arraycopy(curReceData, 11, curReceDataNew, 0, curReceDataNew.length);
                        carAVAssistData = StringUtils.byteMergerAll(carAVAssistData, curReceDataNew);
                    }else{
                        carAVAssistData = new byte[dataLength];
                        System.arraycopy(curReceData, 11, carAVAssistData, 0, carAVAssistData.length);
                    }
                    dataType |= REQUEST_CARAVASSIST_STATE;
                }
                    break;
                case 1:
                    LogUtils.e("data type is ping request.");
                    break;
                case 2:
                    LogUtils.e("data type is http request.");
                    break;
                case 3:
                    LogUtils.e("data type is http response.");
                    break;
                case 4:{
                    // Type 4 layout after the header: a three-character error code, one cipher
                    // digit, then SSID, password and BSSID, each preceded by a two-digit length.
                    String ssidErrorCodeStr = curReceDataStr.substring(11, 14);
                    LogUtils.d("ssidErrorCodeStr = " + ssidErrorCodeStr);
                    comErrorCode = ssidErrorCodeStr;
                    if(ssidErrorCodeStr.equals("000")){
                        wifiCipherType = Integer.parseInt(curReceDataStr.substring(14, 15));
                        LogUtils.d("wifiCipherType = " + wifiCipherType);

                        // E.g. "04" followed by "home" gives wifiSsid "home" from index 17 to 21,
                        // and the password length is read at 21 to 22.
                        int curReceDataLen = Integer.parseInt(curReceDataStr.substring(15, 17));
                        wifiSsid = curReceDataStr.substring(17, curReceDataLen + 17);
                        LogUtils.d("wifiSsid = " + wifiSsid);

                        int curReceDataLen2 = Integer.parseInt(curReceDataStr.substring(17 + curReceDataLen, 17 + curReceDataLen + 2));
                        wifiPW = curReceDataStr.substring(17 + curReceDataLen + 2, 17 + curReceDataLen + 2 + curReceDataLen2);
                        LogUtils.d("wifiPW length = " + wifiPW.length());

                        int curReceDataLen3 = Integer.parseInt(curReceDataStr.substring(17 + curReceDataLen + 2 + curReceDataLen2, 17 + curReceDataLen + 2 + curReceDataLen2 + 2));
                        wifiBssid = curReceDataStr.substring(17 + curReceDataLen + 2 + curReceDataLen2 + 2, 17 + curReceDataLen + 2 + curReceDataLen2 + 2 + curReceDataLen3);
                        LogUtils.d("wifiBssid = " + wifiBssid);

                        dataType |= REQUEST_SSID_PW_STATE;
                    }else{
                        LogUtils.e("data type ssid is error response.");
                    }
                }
                    break;
                case 5:{
                    // Type 5 layout: a three-character error code, then a two-digit length and the
                    // IP address text starting at index 16.
                    String ipErrorCodeStr = curReceDataStr.substring(11, 14);
                    LogUtils.d("ipErrorCodeStr = " + ipErrorCodeStr);
                    comErrorCode = ipErrorCodeStr;
                    if(ipErrorCodeStr.equals("000")){
                        int curReceData5Len1 = Integer.parseInt(curReceDataStr.substring(14, 16));
                        LogUtils.d("ipLength = " + curReceData5Len1);
                        wifiIPAddress = curReceDataStr.substring(16, curReceData5Len1+16);
                        LogUtils.d("wifiIPAddress = " + wifiIPAddress);
                        dataType |= REQUEST_IP_STATE;
                    }else{
                        LogUtils.e("data type ip is error response.");
                    }
                }
                    break;
                case 6:{
                    // Only the digit 1 means true; any other digit sets false.
                    int huTetheringState = Integer.parseInt(curReceDataStr.substring(11, 12));
                    if(huTetheringState == 1){
                        huTetheringStatus = true;
                    }else{
                        huTetheringStatus = false;
                    }
                    LogUtils.d("huTetheringStatus = " + huTetheringStatus);
                    dataType |= REQUEST_SET_SYNC_STATE;
                }
                    break;
                case 7:{
                    // The state digit is read only when the code is "000", but the response flag
                    // is set either way.
                    String syncErrorCodeStr = curReceDataStr.substring(11, 14);
                    if(syncErrorCodeStr.equals("000")){
                        int huTetheringState = Integer.parseInt(curReceDataStr.substring(14, 15));
                        if(huTetheringState == 1){
                            huTetheringStatus = true;
                        }else{
                            huTetheringStatus = false;
                        }
                        LogUtils.d("huTetheringStatus = " + huTetheringStatus);
                    }
                    dataType |= RESPONSE_SET_SYNC_STATE;
                }
                    break;
                case 8:{
                    // Type 8 carries only a three-character error code, which is stored whether or
                    // not it is "000".
                    String keepAliveErrorCodeStr = curReceDataStr.substring(11, 14);
                    LogUtils.d("keepAliveErrorCodeStr = " + keepAliveErrorCodeStr);
                    keepAliveErrorCode = keepAliveErrorCodeStr;
                    dataType |= KEEP_ALIVE_STATE;
                }
                    break;
            }
            LogUtils.d("dataType = " + dataType);
            // Consumes 11 plus dataLength bytes; e.g. a 20-byte buffer with dataLength 5 has 9
            // payload bytes, so the 4 bytes from index 16 are kept.
            if(dataLength == realCurReceDataLen){
                curReceData = "".getBytes();
            }else{
                int leftCurReceDataLen = realCurReceDataLen - dataLength;
                byte[] leftCurReceData = new byte[leftCurReceDataLen];
                LogUtils.d("before change curReceData = " + new String(curReceData));
                System.arraycopy(curReceData, 1 + 10 + dataLength, leftCurReceData, 0, leftCurReceData.length);
                curReceData = leftCurReceData;
                LogUtils.d("after change curReceData = " + new String(curReceData));
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
            LogUtils.e("Number Format Exception.");
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            LogUtils.e("String Index Out Of Bounds Exception.");
        }
    }

    /**
     * State n counts how many preamble characters have matched so far, and 8 means the full match.
     * A mismatch returns 0 without re-testing the current character, except in state 4, where 'A'
     * returns 3 because "ABA" may begin again. For example, "ABABABCACA" reaches 8 on its last
     * byte.
     */
    private int preambleDetector(char preambleData, int preambleStatus) {
        switch (preambleStatus) {
            case 0:
                if ('A' == preambleData) {
                    return 1;
                }
                break;
            case 1:
                if ('B' == preambleData) {
                    return 2;
                }
                break;
            case 2:
                if ('A' == preambleData) {
                    return 3;
                }
                break;
            case 3:
                if ('B' == preambleData) {
                    return 4;
                }
                break;
            case 4:
                if ('C' == preambleData) {
                    return 5;
                }

                if ('A' == preambleData) {
                    return 3;
                }
                break;
            case 5:
                if ('A' == preambleData) {
                    return 6;
                }
                break;
            case 6:
                if ('C' == preambleData) {
                    return 7;
                }
                break;
            case 7:
                if ('A' == preambleData) {
                    return 8;
                }
                break;
            default:
                return preambleStatus;
        }
        return 0;
    }

    /**
     * The next type 0 frame appends to the array given here if it is not empty.
     */
    public void setCarAVAssistData(byte[] carAVAssistData) {
        this.carAVAssistData = carAVAssistData;
    }

    public void setHuTetheringStatus(boolean huTetheringStatus) {
        this.huTetheringStatus = huTetheringStatus;
    }

    public void setWifiCipherType(int wifiCipherType) {
        this.wifiCipherType = wifiCipherType;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public void setWifiPW(String wifiPW) {
        this.wifiPW = wifiPW;
    }

    public void setWifiIPAddress(String wifiIPAddress) {
        this.wifiIPAddress = wifiIPAddress;
    }

    public void setKeepAliveErrorCode(String keepAliveErrorCode) {
        this.keepAliveErrorCode = keepAliveErrorCode;
    }

    public String getKeepAliveErrorCode() {
        return keepAliveErrorCode;
    }

    public String getComErrorCode() {
        return comErrorCode;
    }

    /**
     * Besides initData, this is the only way to clear decoded flags.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public byte[] getCarAVAssistData() {
        return carAVAssistData;
    }

    public boolean getHuTetheringStatus() {
        return huTetheringStatus;
    }

    public int getWifiCipherType() {
        return wifiCipherType;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public String getWifiPW() {
        return wifiPW;
    }

    public String getWifiIPAddress() {
        return wifiIPAddress;
    }

    public int getDataType() {
        return dataType;
    }

    /**
     * Resets the pending buffer and all decoded fields, but leaves comErrorCode and
     * keepAliveErrorCode as they are.
     */
    public void initData(){
        curReceData = null;
        carAVAssistData = new byte[0];
        huTetheringStatus = false;
        wifiCipherType = 2;
        wifiSsid = "";
        wifiBssid = "";
        wifiPW = "";
        wifiIPAddress = "";
        dataType = 0;
    }
}

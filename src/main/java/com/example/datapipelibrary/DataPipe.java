package com.example.datapipelibrary;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.example.datapipelibrary.beans.ReqBodyBean;
import com.example.datapipelibrary.beans.ReqDNSBean;
import com.example.datapipelibrary.beans.ReqHeaderBean;
import com.example.datapipelibrary.beans.ReqNTPBean;
import com.example.datapipelibrary.beans.ReqSIPBean;
import com.example.datapipelibrary.beans.ReqSTUNBean;
import com.example.datapipelibrary.beans.ReqTCPBean;
import com.example.datapipelibrary.beans.ResBodyBean;
import com.example.datapipelibrary.beans.ResHeaderBean;
import com.example.datapipelibrary.listener.SocketTCPListener;
import com.example.datapipelibrary.listener.SocketUDPListener;
import com.example.datapipelibrary.listener.WifiAcceptListener;
import com.example.datapipelibrary.listener.WifiConnectStateListener;
import com.example.datapipelibrary.manager.HttpDataManager;
import com.example.datapipelibrary.manager.SPPDataManager;
import com.example.datapipelibrary.manager.SocketDataManager;
import com.example.datapipelibrary.thread.ConnectThread;
import com.example.datapipelibrary.thread.SocketTCPThread;
import com.example.datapipelibrary.thread.SocketUDPThread;
import com.example.datapipelibrary.thread.WifiAcceptThread;
import com.example.datapipelibrary.utils.InetUtils;
import com.example.datapipelibrary.utils.LogUtils;
import com.example.datapipelibrary.utils.OKHttpUtils;
import com.example.datapipelibrary.utils.ProcessUtils;
import com.example.datapipelibrary.utils.StringUtils;
import com.example.datapipelibrary.utils.WifiUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing essential information regarding Data manager
 */
public class DataPipe implements
        WifiAcceptListener,
        SocketUDPListener,
        SocketTCPListener,
        WifiConnectStateListener
{
    /**
     * Connect states kept in each protocol bean. The request methods switch on them: DISCONNECT
     * opens a socket thread, CONNECTING waits, and CONNECTED flushes queued commands. FAILED is
     * set only by the connect callbacks and has no case in those switches, so a failed entry is
     * skipped until a reset clears the maps.
     */
    public static final int CONNECT_STATUS_DISCONNECT = 0;
    public static final int CONNECT_STATUS_CONNECTING = 1;
    public static final int CONNECT_STATUS_CONNECTED = 2;
    public static final int CONNECT_STATUS_FAILED = 3;

    /**
     * Values reported through mCallBack.onTetheringConnectStatus. CONNECTED requires both the
     * phone setting and the HU tethering flag to be on. READY means the link passed its checks but
     * one side is off. NOTCONNECTED is the value before the link is up and after it is lost.
     */
    public static final int TETHER_CON_STATUE_CONNECTED = 1;
    public static final int TETHER_CON_STATUE_READY = 2;
    public static final int TETHER_CON_STATUE_NOTCONNECTED = 3;


    /**
     * Kept static so that getInstance(Context) can set the context before initialize runs and so
     * that the helper threads can reach system services.
     */
    private static DataPipe dataPipeManager = null;
    private static Context mContext = null;
    /**
     * Assigned in initialize; transferSPPData and the helper threads dereference it, so initialize
     * has to run before any SPP data arrives.
     */
    private SPPDataManager sppDataManager = null;

    private WifiUtils mWifiUtil = null;
    /**
     * Every state change and every SPP reply goes through this callback, so setSPPConnectStatus
     * and setTetheringSettingStatus depend on initialize having set it.
     */
    private DataPipeCallBack mCallBack = null;
    /**
     * Last value passed to setSPPConnectStatus. autoConnectWiFiThread polls only while it is true,
     * and the Wi-Fi failure handlers retry only while it is true.
     */
    private boolean mSppConnectStatus = false;
    /**
     * The phone-side tethering setting. It is sent in sync requests and responses and, together
     * with the HU flag, decides between CONNECTED and READY.
     */
    private boolean mTetheringSettingStatus = false;

    /**
     * Leftover bytes from earlier reads on each inbound channel. parseReceByteData appends new
     * reads to this buffer when a read does not begin with a preamble, and replaces it with
     * whatever checkDataType leaves unconsumed.
     */
    private byte[] curReceTCPData;
    private byte[] curReceUDPData;
    /**
     * Holds a private copy of the car AV assist payload so the copy can be returned after the
     * manager's buffer has been cleared.
     */
    private byte[] tempCarAVAssistData;
    /**
     * Starts at NOTCONNECTED and moves only through the sync handlers, the conduction checks, the
     * setters and the Wi-Fi failure callbacks.
     */
    private int mTetheringConnectStatus = TETHER_CON_STATUE_NOTCONNECTED;


    /**
     * The app listens on 30000 and 31000 for data from the HU and connects out to the HU on 42000
     * and 43000. Both outbound links, including the one named UDP, are opened as java.net.Socket
     * stream connections in socketConnect.
     */
    private static final int HU_TO_APP_TCP_PORT = 30000;
    private static final int HU_TO_APP_UDP_PORT = 31000;
    private static final int APP_TO_HU_TCP_PORT = 42000;
    private static final int APP_TO_HU_UDP_PORT = 43000;
    /**
     * Inbound listeners; null means none is running. onWiFiReadData tells the two apart only by
     * port.
     */
    private WifiAcceptThread receFromHUThreadTCP = null;
    private WifiAcceptThread receFromHUThreadUDP = null;
    /**
     * Outbound links that carry every reply to the HU. They stay null until socketConnect
     * succeeds, and socketConnect skips creating one that is already set, so each failure path
     * nulls them after wifiReset.
     */
    private ConnectThread sendToHUThreadTCP = null;
    private ConnectThread sendToHUThreadUDP = null;
    /**
     * Cached pool that runs socket connects and system DNS lookups off the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Bit masks in a fixed order. transferSPPData walks this list from the last index to the first
     * and switches on the index, so reordering or inserting entries changes which handler runs for
     * a bit.
     */
    private ArrayList<Integer> processStateList = new ArrayList<>();

    /**
     * Guards against starting a second listener on the same port when two IP_GET runs overlap
     * before the listener field has been set. Failure and disconnect paths clear the guards so the
     * listeners can be recreated.
     */
    private boolean isCreatingServerSocketforTCP = false;
    private boolean isCreatingServerSocketforUDP = false;

    /**
     * Counts status-3 retries. With the limit of 4 and the <= test, retries happen at counts 0 to
     * 4, which is five SSID retries; the sixth failure sends code "010" instead.
     */
    private int mWifiConnectRetryCount = 0;
    private static final int REQ_WIFI_CONNECT_RETRY_NUM = 4;

    /**
     * Set by both Wi-Fi failure statuses and cleared on Wi-Fi success. While it is set, an IP
     * message from the HU is answered with code "015" and no sockets are opened.
     */
    private boolean isNeedToIgnoreForWAAP = false;

    /**
     * Armed when status 2 reports a lost link. If it is still true when the 20 s timer fires, the
     * timer sends "010" and resets HTTP and TCP. A new IP report, Wi-Fi success or teardown clears
     * it first.
     */
    private boolean duringKeepWifiConnectedState = false;

    /**
     * Selects how executeDNSCheck resolves names. It switches to doh after a system lookup returns
     * no IPv4 address, and returns to normal when a doh answer is empty or unparsable, or when SPP
     * disconnects.
     */
    private dnsType mDnsType = dnsType.normal;

    /**
     * normal uses the system resolver through InetUtils; doh uses OKHttpUtils.asyncDohRequest and
     * parses a JSON answer.
     */
    enum dnsType{
        normal,doh
    }




    /**
     * Values of processStep. processSubThread picks its branch from the value at the moment it
     * starts, and each retry loop ends once the value moves on. NONE, READY and FINISH have no
     * branch, so a run started with them only logs an error.
     */
    private static final int PROCESS_STEP_NONE = 0;
    private static final int PROCESS_STEP_SYNC = 1;
    private static final int PROCESS_STEP_SSID = 2;
    private static final int PROCESS_STEP_IP_GET = 3;
    private static final int PROCESS_STEP_IP_WAIT = 4;
    private static final int PROCESS_STEP_CONDUCTION = 5;
    private static final int PROCESS_STEP_READY = 6;
    private static final int PROCESS_STEP_FINISH = 7;

    /**
     * Sleep periods in milliseconds. The sync and IP-wait loops resend every 10 s, the SSID loop
     * every 3 s, and the conduction loop pings every 30 s.
     */
    private static final int REQ_SYNC_ADDRESS_TIMEOUT = 10000;
    private static final int REQ_IP_WAIT_TIMEOUT = 10000;
    private static final int REQ_CONDUCTION_PING_TIMEOUT = 30000;
    private static final int REQ_SSID_PW_TIMEOUT = 3000;


    /**
     * GET_IP_ADDRESS_TIMEOUT_NUM is the number of one-second IP polls, 15, made before the IP_GET
     * branch gives up.
     */
    private static final int REQ_SYNC_ADDRESS_TIMEOUT_NUM = 3;
    private static final int GET_IP_ADDRESS_TIMEOUT_NUM = 15;
    private static final int REQ_IP_WAIT_TIMEOUT_NUM = 3;
    private static final int REQ_CONDUCTION_TIMEOUT_NUM = 3;
    private static final int REQ_SSID_PW_TIMEOUT_NUM = 3;

    /**
     * Wait of 60 s in the IP_GET branch before asking again for SSID and password, taken only when
     * the keep-alive error code is "015".
     */
    private static final int REQ_KEEP_ALIVE_AP_TIMEOUT = 60000;
    private int processStep = PROCESS_STEP_NONE;

    /**
     * Fills processStateList in the index order that the switch in transferSPPData expects, with
     * index 0 for car AV assist data and index 8 for keep alive.
     */
    private DataPipe()
    {
        processStateList.add(SPPDataManager.REQUEST_CARAVASSIST_STATE);
        processStateList.add(SPPDataManager.REQUEST_PING_STATE);
        processStateList.add(SPPDataManager.REQUEST_HTTP_STATE);
        processStateList.add(SPPDataManager.RESPONSE_HTTP_STATE);
        processStateList.add(SPPDataManager.REQUEST_SSID_PW_STATE);
        processStateList.add(SPPDataManager.REQUEST_IP_STATE);
        processStateList.add(SPPDataManager.REQUEST_SET_SYNC_STATE);
        processStateList.add(SPPDataManager.RESPONSE_SET_SYNC_STATE);
        processStateList.add(SPPDataManager.KEEP_ALIVE_STATE);

    }

    /**
     * Lazily creates the single instance. This overload never sets mContext, so a context has to
     * come from the other overload or from initialize.
     */
    public static DataPipe getInstance()
    {
        if(dataPipeManager == null){
            synchronized (DataPipe.class){
                if(dataPipeManager == null){
                    dataPipeManager = new DataPipe();
                }
            }
        }
        return dataPipeManager;
    }
    /**
     * The context is stored only when this call creates the instance; a later call with a
     * different context leaves mContext unchanged.
     */
    public static DataPipe getInstance(Context context)
    {
        if(dataPipeManager == null){
            synchronized (DataPipe.class){
                if(dataPipeManager == null){
                    dataPipeManager = new DataPipe();
                    mContext = context;
                }
            }
        }
        return dataPipeManager;
    }

    /**
     * Sets the context and callback, creates WifiUtils once with this object as its listener, and
     * forgets the four HU links without disconnecting them. It also clears the receive buffers and
     * resets the SPP and HTTP managers, so it has to run before the SPP connection is reported.
     */
    public void initialize(Context context, DataPipeCallBack callBack) {
        LogUtils.d("initialize called.");
        mContext = context;
        mCallBack = callBack;
        if(mWifiUtil == null){
            mWifiUtil = new WifiUtils(mContext,this);
        }
        sendToHUThreadTCP = null;
        sendToHUThreadUDP = null;
        receFromHUThreadTCP = null;
        receFromHUThreadUDP = null;

        curReceTCPData = null;
        curReceUDPData = null;
        sppDataManager = SPPDataManager.getInstance();
        sppDataManager.initData();
        HttpDataManager.getInstance().initData();

    }
    public void setSPPConnectStatus(boolean connect) {

        LogUtils.d("mSppConnectStatus = " + mSppConnectStatus);
        LogUtils.d("set spp connect status = " + connect);
        // On connect, and only while tethering is NOTCONNECTED, sends a sync request carrying the
        // phone setting, enters SYNC and starts the retry loop. That loop resends at 10 s and 20 s
        // and stops at 30 s unless a sync message moves processStep first.
        if(connect){
            if(mTetheringConnectStatus == TETHER_CON_STATUE_NOTCONNECTED){
                mCallBack.onWriteData(StringUtils.changeToSyncReqFormat(mTetheringSettingStatus));
                processStep = PROCESS_STEP_SYNC;
                new Thread(processSubThread).start();
            }else{
                LogUtils.e("error spp connect status is "+mTetheringConnectStatus);
            }
        }else {
            mTetheringConnectStatus = TETHER_CON_STATUE_NOTCONNECTED;
            mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
            mWifiUtil.isRequesting = false;
            isCreatingServerSocketforTCP = false;
            isCreatingServerSocketforUDP = false;
            processStep = PROCESS_STEP_NONE;
            new Thread(destroyThread).start();
            HttpDataManager.getInstance().initData();
            mDnsType = dnsType.normal;
        }
        mSppConnectStatus = connect;
    }
    /**
     * Acts only while SPP is connected. Every change is announced with a new sync request and
     * retry loop. Switching on promotes READY to CONNECTED only if the HU has already reported its
     * tethering flag as on. Switching off drops CONNECTED to READY and runs resetThread. The field
     * is stored last, so the immediate sync message uses the argument, while later resends read
     * the stored value.
     */
    public void setTetheringSettingStatus(boolean on) {
        LogUtils.d("mSppConnectStatus = " + mSppConnectStatus);
        LogUtils.d("set tether setting status = " + on);
        LogUtils.d("mTetheringConnectStatus = " + mTetheringConnectStatus);
        if (mSppConnectStatus) {
            mCallBack.onWriteData(StringUtils.changeToSyncReqFormat(on));
            processStep = PROCESS_STEP_SYNC;
            new Thread(processSubThread).start();
            LogUtils.d("mTetheringConnectStatus = " + mTetheringConnectStatus);
            if (on) {
                if (mTetheringConnectStatus == TETHER_CON_STATUE_READY) {
                    if (sppDataManager.getHuTetheringStatus()) {
                        mTetheringConnectStatus = TETHER_CON_STATUE_CONNECTED;
                        mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                    }
                }
            } else {
                if (mTetheringConnectStatus == TETHER_CON_STATUE_CONNECTED) {
                    mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                    mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                    new Thread(resetThread).start();
                }
                isCreatingServerSocketforTCP = false;
                isCreatingServerSocketforUDP = false;
            }
        }
        mTetheringSettingStatus = on;
    }

    /**
     * Gives the bytes to sppDataManager, which sets bits in its data type. Each set bit is handled
     * from index 8 down to 0 and then cleared. For example, a message carrying both IP and SSID
     * bits handles index 5 before index 4. The method returns an empty array unless the car AV
     * assist bit is set.
     */
    public byte[] transferSPPData(byte[] bytes) {
        byte[] returnData = new byte[0];
        sppDataManager.setReceByteData(bytes);
        LogUtils.d("get dataType = " + sppDataManager.getDataType() );
        for(int i = processStateList.size() - 1; i >= 0; i--){
            LogUtils.d("i = "  + i + ";" + " result = " + (sppDataManager.getDataType() & (processStateList.get(i))));
            if((sppDataManager.getDataType() & (processStateList.get(i)))>0){
                switch (i){
                    case 0:
                        LogUtils.d("data type is caravassist data.");

                        // Index 0 is visited last, so every other bit has already been handled.
                        // Returning here skips clearing this bit. The manager's buffer is emptied
                        // so the next call does not return the same payload.
                        tempCarAVAssistData = new byte[sppDataManager.getCarAVAssistData().length];
                        System.arraycopy(sppDataManager.getCarAVAssistData(),0,tempCarAVAssistData,0,sppDataManager.getCarAVAssistData().length);
                        sppDataManager.setCarAVAssistData("".getBytes());
                        return tempCarAVAssistData;
                    case 1:
                        LogUtils.e("data type is ping request.");
                        break;
                    case 2:
                        LogUtils.e("data type is http request.");
                        break;
                    case 3:
                        LogUtils.e("data type is http response.");
                        break;

                    case 4:
                        LogUtils.d("data type is ssid and pw.");
                        // Code "000" moves the process to IP_GET and starts the Wi-Fi connect
                        // thread. That thread reads the SSID, BSSID, password and cipher from
                        // sppDataManager itself, and the arguments passed here are not read. Any
                        // other code stops the process.
                        if(sppDataManager.getComErrorCode().equals("000")){
                            processStep = PROCESS_STEP_IP_GET;
                            autoConnectWiFi(sppDataManager.getWifiSsid(),sppDataManager.getWifiPW(),sppDataManager.getWifiCipherType());
                        }else {
                            processStep = PROCESS_STEP_NONE;
                        }
                        break;
                    case 5:
                        LogUtils.d("data type is ip request.");

                        // With code "000" and no Wi-Fi failure flagged, opens outbound links to
                        // the HU address and enters CONDUCTION. When a failure is flagged, the
                        // method answers "015" and leaves processStep unchanged.
                        if(sppDataManager.getComErrorCode().equals("000")) {
                            if (!isNeedToIgnoreForWAAP) {
                                processStep = PROCESS_STEP_CONDUCTION;
                                socketConnect(sppDataManager.getWifiIPAddress());
                            } else {
                                mCallBack.onWriteData(StringUtils.changeToIpFormat("", "015"));
                            }
                        }else {
                            processStep = PROCESS_STEP_NONE;
                        }
                        break;
                    case 6:
                        // A sync request from the HU. From NOTCONNECTED with the HU flag on, the
                        // method answers with the phone setting, asks for SSID and password, and
                        // starts the 3 s SSID loop; with the flag off it stays in SYNC without
                        // answering. From READY with both sides on it becomes CONNECTED. Any other
                        // case goes to READY, and a CONNECTED link drops to READY and runs
                        // resetThread.
                        LogUtils.d("data type is setting sync request.");
                        if(mTetheringConnectStatus == TETHER_CON_STATUE_NOTCONNECTED){
                            if(sppDataManager.getHuTetheringStatus()){
                                mCallBack.onWriteData(StringUtils.changeToSyncResFormat(mTetheringSettingStatus));
                                processStep = PROCESS_STEP_SSID;
                                mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                                new Thread(processSubThread).start();
                            }else {
                                processStep = PROCESS_STEP_SYNC;
                            }
                        }else if(mTetheringConnectStatus == TETHER_CON_STATUE_READY
                                && sppDataManager.getHuTetheringStatus() && mTetheringSettingStatus){
                            mTetheringConnectStatus = TETHER_CON_STATUE_CONNECTED;
                            mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                            processStep = PROCESS_STEP_FINISH;
                        }else {
                            processStep = PROCESS_STEP_READY;
                            if(mTetheringConnectStatus == TETHER_CON_STATUE_CONNECTED){
                                mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                                mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                                new Thread(resetThread).start();
                            }
                        }
                        break;
                    case 7:
                        // Same decisions as the sync request, but the method writes no answer and
                        // never downgrades a CONNECTED link.
                        LogUtils.d("data type setting sync response.");
                        if(mTetheringConnectStatus == TETHER_CON_STATUE_NOTCONNECTED){
                            if(sppDataManager.getHuTetheringStatus()){
                                processStep = PROCESS_STEP_SSID;
                                mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                                new Thread(processSubThread).start();
                            }else {
                                processStep = PROCESS_STEP_SYNC;
                            }
                        }else if(mTetheringConnectStatus == TETHER_CON_STATUE_READY
                                && sppDataManager.getHuTetheringStatus() && mTetheringSettingStatus){
                            mTetheringConnectStatus = TETHER_CON_STATUE_CONNECTED;
                            mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                            processStep = PROCESS_STEP_FINISH;
                        }else {
                            processStep = PROCESS_STEP_READY;
                        }
                        break;
                    case 8:
                        LogUtils.e("data type is keep alive.");
                        break;
                    default:
                        break;
                }
                // Clears only the bit just handled, so unhandled bits stay set in the manager.
                sppDataManager.setDataType(sppDataManager.getDataType() & (~(processStateList.get(i))));
            }
        }
        return returnData;
    }

    /**
     * Passes the bytes to StringUtils.dataToFormatChange with a fixed second argument of 0.
     */
    public byte[] changeFormatData(byte[] data) {
        return StringUtils.dataToFormatChange(data, 0);
    }

    public int getTetheringConnectStatus() {
        return mTetheringConnectStatus;
    }

    public boolean getTetheringSettingStatus() {
        return mTetheringSettingStatus;
    }

    private void sipReset() {
        // Copies the ids before disconnecting so that shutting threads down does not happen while
        // the map's key set is being iterated. An id with no registered thread raises
        // NullPointerException, which is caught. Both maps are then emptied.
        Iterator<String> iterator = SocketDataManager.getInstance().getSipSocketIdMap().keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            SocketTCPThread sipTCPThread = (SocketTCPThread) SocketDataManager.getInstance().getSipSocketThreadMap().get(socketId);
            try {
                sipTCPThread.disconnect();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        SocketDataManager.getInstance().getSipSocketThreadMap().clear();
        SocketDataManager.getInstance().getSipSocketIdMap().clear();
    }

    private void tcpReset() {
        // Same teardown as sipReset, applied to the general TCP socket maps. The size log shows
        // how many sockets were open.
        Iterator<String> iterator = SocketDataManager.getInstance().getTCPSocketIdMap().keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        LogUtils.d("socketIdList.size() : " + socketIdList.size());
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            SocketTCPThread TCPThread = (SocketTCPThread) SocketDataManager.getInstance().getTCPSocketThreadMap().get(socketId);
            try {
                TCPThread.disconnect();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        SocketDataManager.getInstance().getTCPSocketThreadMap().clear();
        SocketDataManager.getInstance().getTCPSocketIdMap().clear();
    }

    private void ntpReset() {
        // Same teardown, applied to the NTP socket maps. resetThread calls this one alone, so NTP
        // sockets are also dropped on a tethering downgrade.
        Iterator<String> iterator = SocketDataManager.getInstance().getNtpSocketIdMap().keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            SocketUDPThread ntpThread = (SocketUDPThread) SocketDataManager.getInstance().getNtpSocketThreadMap().get(socketId);
            try {
                ntpThread.disconnect();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        SocketDataManager.getInstance().getNtpSocketThreadMap().clear();
        SocketDataManager.getInstance().getNtpSocketIdMap().clear();
    }

    private void stunReset() {
        // Same teardown, applied to the STUN socket maps. It runs only from destroyThread.
        Iterator<String> iterator = SocketDataManager.getInstance().getStunSocketIdMap().keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            SocketUDPThread stunThread = (SocketUDPThread) SocketDataManager.getInstance().getStunSocketThreadMap().get(socketId);
            try {
                stunThread.disconnect();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        SocketDataManager.getInstance().getStunSocketThreadMap().clear();
        SocketDataManager.getInstance().getStunSocketIdMap().clear();
    }

    /**
     * Used only as a Runnable: each new Thread(resetThread) runs this body on a fresh thread. It
     * is a partial reset for a CONNECTED to READY downgrade that drops NTP sockets and HTTP state
     * but keeps the HU links and the TCP, SIP and STUN sockets.
     */
    private Thread resetThread = new Thread(){

        @Override
        public void run() {
            mWifiConnectRetryCount = 0;
            ntpReset();
            LogUtils.d("============== HTTP Reset ===============");

            if(OKHttpUtils.getInstance() != null)
                OKHttpUtils.getInstance().reset();
            mWifiUtil.isRequesting = false;

        }
    };
    /**
     * Full teardown run on SPP disconnect. It clears the retry and failure flags, disconnects and
     * forgets all four HU links, empties all four protocol socket maps, and resets the HTTP
     * client.
     */
    private Thread destroyThread = new Thread(){

        @Override
        public void run() {
            LogUtils.d("destroy  called");
            mWifiConnectRetryCount = 0;
            isNeedToIgnoreForWAAP = false;
            duringKeepWifiConnectedState = false;
            if(receFromHUThreadTCP != null)
                receFromHUThreadTCP.disconnect();
            if(receFromHUThreadUDP != null)
                receFromHUThreadUDP.disconnect();
            if(sendToHUThreadTCP != null)
                sendToHUThreadTCP.disconnect();
            if(sendToHUThreadUDP != null)
                sendToHUThreadUDP.disconnect();
            receFromHUThreadTCP = null;
            receFromHUThreadUDP = null;
            sendToHUThreadTCP = null;
            sendToHUThreadUDP = null;
            sipReset();
            ntpReset();
            stunReset();
            tcpReset();
            LogUtils.d("============== HTTP Reset ===============");
            if(OKHttpUtils.getInstance() != null)
                OKHttpUtils.getInstance().reset();
        }
    };

    /**
     * Waits 3 s, then polls every second while SPP stays connected until Wi-Fi is enabled, and
     * makes one attempt. If the phone is not yet on the HU network and no request is pending, it
     * asks WifiUtils to connect. If it is already connected, it clears the failure state and
     * starts processSubThread, which is then in IP_GET. The loop ends after that first pass, or
     * without any attempt if SPP disconnects while waiting.
     */
    private Thread autoConnectWiFiThread = new Thread(){

        @Override
        public void run() {
            try {
                LogUtils.d("autoConnectWiFiThread sleep start");
                Thread.sleep(3000);
                LogUtils.d("autoConnectWiFiThread sleep end");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (mSppConnectStatus) {
                if (!((WifiManager) Objects.requireNonNull(mContext.getSystemService(Context.WIFI_SERVICE))).isWifiEnabled()) {
                    try {
                        Thread.sleep(1000);
                        LogUtils.e("Wifi setting is disable.");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!mWifiUtil.isConnectToHu()) {
                        if (!mWifiUtil.isRequesting) {
                            mWifiUtil.connectWifi(sppDataManager.getWifiSsid(), sppDataManager.getWifiBssid(), sppDataManager.getWifiPW(), sppDataManager.getWifiCipherType());
                        }
                    } else {
                        LogUtils.d("Wifi Connected.");
                        isNeedToIgnoreForWAAP = false;
                        mWifiConnectRetryCount = 0;
                        new Thread(processSubThread).start();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Used only as a Runnable, so several runs can be active at once. Each run chooses its branch
     * once from processStep. The counter i starts at 1 and the test i < 3 allows two resends: for
     * SYNC, resends go out at 10 s and 20 s and the loop exits at 30 s. For SSID, the same happens
     * at 3 s, 6 s and 9 s.
     */
    private Thread processSubThread = new Thread(){

        @Override
        public void run() {
            int i =  1;
            int k = 0;
            if(processStep == PROCESS_STEP_SYNC){
                LogUtils.d("sync process do start.");
                while (processStep == PROCESS_STEP_SYNC){
                    try {
                        Thread.sleep(REQ_SYNC_ADDRESS_TIMEOUT);
                        if(i < 3 && processStep == PROCESS_STEP_SYNC) {
                            LogUtils.d("10s retry sync process.");
                            boolean huTetheringStatus = mTetheringSettingStatus;
                            mCallBack.onWriteData(StringUtils.changeToSyncReqFormat(huTetheringStatus));
                            i++;
                        }else {
                            LogUtils.d("sync process exit.");
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else if(processStep == PROCESS_STEP_SSID){
                LogUtils.d("ssid process do start.");
                while (processStep == PROCESS_STEP_SSID){
                    try {
                        Thread.sleep(REQ_SSID_PW_TIMEOUT);
                        if(i < 3 && processStep == PROCESS_STEP_SSID) {
                            LogUtils.d("10s retry ssid process.");
                            mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                            i++;
                        }else {
                            LogUtils.d("ssid process exit.");
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else if(processStep == PROCESS_STEP_IP_GET){
                LogUtils.d("ip process do start.");
                while (processStep == PROCESS_STEP_IP_GET){
                    try {
                        LogUtils.d("ipNum = "+k);
                        if(k >= GET_IP_ADDRESS_TIMEOUT_NUM){
                            if(mWifiUtil.getCurrentWifiInfo() != null){
                                if(!mWifiUtil.isConnectToHu()) {
                                    LogUtils.e("get ip address is failure.");
                                    String ip = "";
                                    processStep = PROCESS_STEP_NONE;
                                    mCallBack.onWriteData(StringUtils.changeToIpFormat(ip, "011"));
                                    duringKeepWifiConnectedState = false;
                                    LogUtils.d("============== HTTP Reset ===============");

                                    if(OKHttpUtils.getInstance() != null)
                                        OKHttpUtils.getInstance().reset();
                                    break;
                                }else {
                                    LogUtils.e("WiFi connect is failure.");

                                    if(sppDataManager.getKeepAliveErrorCode().equals("015")){
                                        LogUtils.d("Waiting for 60 seconds.");
                                        Thread.sleep(REQ_KEEP_ALIVE_AP_TIMEOUT);
                                        // Only a single SSID and password request is sent here. No
                                        // retry run is started, and the loop exits through the
                                        // break that follows.
                                        processStep = PROCESS_STEP_SSID;
                                        LogUtils.d("Get AP info after waiting 60 seconds.");
                                        mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                                        // Any other value makes a later timeout take the "010"
                                        // path unless the keep-alive code becomes "015" again.
                                        sppDataManager.setKeepAliveErrorCode("100"); //set unused value  for waiting keep alive response.
                                    }else {
                                        processStep = PROCESS_STEP_NONE;
                                        LogUtils.d("Notify HU of WiFi connection failure.");
                                        String ip = "";
                                        mCallBack.onWriteData(StringUtils.changeToIpFormat(ip, "010"));
                                        duringKeepWifiConnectedState = false;
                                        LogUtils.d("============== HTTP Reset ===============");


                                        if(OKHttpUtils.getInstance() != null)
                                            OKHttpUtils.getInstance().reset();
                                    }
                                        break;
                                }
                            }else {
                                LogUtils.e("WiFi connect is failure.");

                                if(sppDataManager.getKeepAliveErrorCode().equals("015")){
                                    LogUtils.d("Waiting for 60 seconds.");
                                    Thread.sleep(REQ_KEEP_ALIVE_AP_TIMEOUT);
                                    processStep = PROCESS_STEP_SSID;
                                    LogUtils.d("Get AP info after waiting 60 seconds.");
                                    mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                                    sppDataManager.setKeepAliveErrorCode("100"); //set unused value  for waiting keep alive response.
                                }else {
                                    processStep = PROCESS_STEP_NONE;
                                    LogUtils.d("Notify HU of WiFi connection failure.");
                                    String ip = "";
                                    mCallBack.onWriteData(StringUtils.changeToIpFormat(ip, "010"));
                                    duringKeepWifiConnectedState = false;
                                    LogUtils.d("============== HTTP Reset ===============");


                                    if(OKHttpUtils.getInstance() != null)
                                        OKHttpUtils.getInstance().reset();
                                }
                                    break;

                            }
                        }
                        Thread.sleep(1000);
                        k++;
                        if (!mWifiUtil.getIp().equals("0.0.0.0")) {
                            LogUtils.d("connect WiFi is success.");
                            LogUtils.d("receFromHUThreadTCP = " + receFromHUThreadTCP);
                            LogUtils.d("receFromHUThreadUDP = " + receFromHUThreadUDP);
                            // Starts each inbound listener at most once. The guard flag is set
                            // before the thread starts so an overlapping IP_GET run cannot create
                            // a duplicate listener on the same port.
                            if (receFromHUThreadTCP == null) {
                                if (!isCreatingServerSocketforTCP) {
                                    isCreatingServerSocketforTCP = true;
                                    receFromHUThreadTCP = new WifiAcceptThread(DataPipe.this, HU_TO_APP_TCP_PORT);
                                    receFromHUThreadTCP.start();
                                }
                            }

                            if (receFromHUThreadUDP == null) {
                                if (!isCreatingServerSocketforUDP) {
                                    isCreatingServerSocketforUDP = true;
                                    receFromHUThreadUDP = new WifiAcceptThread(DataPipe.this, HU_TO_APP_UDP_PORT);
                                    receFromHUThreadUDP.start();
                                }
                            }

                            LogUtils.d("smart ip address = " + mWifiUtil.getIp());
                            // Reports the address with "000", moves to IP_WAIT and starts a new
                            // run. That run resends the current address at 10 s and 20 s until the
                            // HU's IP message moves processStep to CONDUCTION.
                            mCallBack.onWriteData(StringUtils.changeToIpFormat(mWifiUtil.getIp(), "000"));
                            duringKeepWifiConnectedState = false;
                            processStep = PROCESS_STEP_IP_WAIT;
                            new Thread(processSubThread).start();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else if(processStep == PROCESS_STEP_IP_WAIT){
                LogUtils.d("ip wait process do start.");
                while (processStep == PROCESS_STEP_IP_WAIT){
                    try {
                        Thread.sleep(REQ_IP_WAIT_TIMEOUT);
                        if(i < 3 && processStep == PROCESS_STEP_IP_WAIT) {
                            LogUtils.d("10s retry ip wait process.");
                            String ip = mWifiUtil.getIp();
                            mCallBack.onWriteData(StringUtils.changeToIpFormat(ip, "000"));
                            duringKeepWifiConnectedState = false;
                            i++;
                        }else {
                            LogUtils.d("ip wait process exit.");
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }else if(processStep == PROCESS_STEP_CONDUCTION){
                LogUtils.d("conduction process do start.");
                while (processStep == PROCESS_STEP_CONDUCTION){
                    try {
                        Thread.sleep(REQ_CONDUCTION_PING_TIMEOUT);
                        if(processStep != PROCESS_STEP_CONDUCTION){
                            LogUtils.d("conduction process exit.");
                            break;
                        }
                        LogUtils.d("30s retry conduction process. conductionNum = " + i);
                        i++;
                        if (pingConduction()) {
                            if (mTetheringSettingStatus) {
                                if (sppDataManager.getHuTetheringStatus()) {
                                    mTetheringConnectStatus = TETHER_CON_STATUE_CONNECTED;
                                    processStep = PROCESS_STEP_FINISH;
                                } else {
                                    mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                                    processStep = PROCESS_STEP_READY;
                                }
                            } else {
                                mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                                processStep = PROCESS_STEP_READY;
                            }
                            sendToHUThreadTCP.sendData(StringUtils.changeToConductionFormat("1", "000"));
                            mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }else {
                LogUtils.e("error process step = " +processStep);
            }
        }
    };

    /**
     * Disconnects the four HU links but leaves the fields set. Every caller nulls them afterwards,
     * and socketConnect depends on that because it only opens a link whose field is null.
     */
    public void wifiReset(){
        LogUtils.d("wifiReset  called");
        if(receFromHUThreadTCP != null)
            receFromHUThreadTCP.disconnect();
        if(receFromHUThreadUDP != null)
            receFromHUThreadUDP.disconnect();
        if(sendToHUThreadTCP != null)
            sendToHUThreadTCP.disconnect();
        if(sendToHUThreadUDP != null)
            sendToHUThreadUDP.disconnect();

    }


    /**
     * Starts autoConnectWiFiThread on a fresh thread; the parameters are not read.
     */
    private void autoConnectWiFi(String ssid,String password, int cipher) {

        new Thread(autoConnectWiFiThread).start();

    }


    /**
     * Opens the two outbound HU links over the Wi-Fi network. With no Wi-Fi network, below Android
     * Q it reports through onConnected and from Q onward as status 3. The connect itself runs on
     * the executor, so this method returns before the links exist.
     */
    public void socketConnect(final String huIpAddress) {

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {

            LogUtils.d("huIpAddress = " + huIpAddress + " ]");

            final Network network = mWifiUtil.getWifiNetwork();
            if (network == null) {
                LogUtils.d("wifi network is not connected");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    onConnected(HU_TO_APP_TCP_PORT, false);
                }else {
                    onNotificationWifiState(3);
                }

                return;
            }
            LogUtils.d("try getActiveNetwork"
                    + " [ " + "network = " + network
                    + " ]");

            // Each new socket is bound to the Wi-Fi Network before connecting so its traffic goes
            // over that network. Each connect waits up to 5000 ms. A failure on the first link
            // returns before the second link is tried, and links already set are kept.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (sendToHUThreadTCP == null) {
                        Socket tcpSocket  = new Socket();
                            try {
                                    network.bindSocket(tcpSocket);
                                    tcpSocket.connect(new InetSocketAddress(huIpAddress, APP_TO_HU_TCP_PORT), 5000);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        onConnected(HU_TO_APP_TCP_PORT, false);
                                    }else {
                                        onNotificationWifiState(2);
                                    }
                                    return;
                                }
                            LogUtils.d("connected tcpSocket = " + tcpSocket);
                            LogUtils.d("sendToHUThreadTCP = " + sendToHUThreadTCP);
                            // The ConnectThread gets this object as its listener, so link failures
                            // come back through onConnected.
                            sendToHUThreadTCP = new ConnectThread(tcpSocket, DataPipe.this);
                    } else {
                        LogUtils.d("[TCP]already Connected socket to HU");
                    }
                    if (sendToHUThreadUDP == null) {
                        Socket udpsocket = new Socket();
                            try {
                                    network.bindSocket(udpsocket);
                                    udpsocket.connect(new InetSocketAddress(huIpAddress, APP_TO_HU_UDP_PORT), 5000);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        // Reports the failure under port 30000 because onConnected
                                        // acts only on 30000 or 31000. From Q onward the failure
                                        // goes through status 2 instead.
                                        onConnected(HU_TO_APP_TCP_PORT, false);
                                    }else {
                                        onNotificationWifiState(2);
                                    }
                                    return;
                                }
                            LogUtils.d("connected udpSocket = " + udpsocket);
                            LogUtils.d("sendToHUThreadUDP = " + sendToHUThreadUDP);
                            sendToHUThreadUDP = new ConnectThread(udpsocket, DataPipe.this);
                    } else {
                        LogUtils.d("[TCP]already Connected socket to HU");
                    }
                }
            });

        } catch (NullPointerException e) {
            LogUtils.e("can not connect network ");
        }
    }


    /**
     * Runs a one-packet ping as a shell command through ProcessUtils with a 5000 ms limit, and
     * counts exit result 0 as success. It blocks its caller, which can be processSubThread, the
     * inbound reader thread or httpRequestCallback.
     */
    private boolean pingConduction() {
        String command = "ping -c 1 www.google.co.jp";
        LogUtils.d("command ： " + command);
        int pingResult = ProcessUtils.executeCommand(command, (long) 5000);
        LogUtils.d("pingResult ： " + pingResult);
        return (pingResult == 0);
    }


    @Override
    public void onWiFiReadData(int port, byte[] readbytes) {
        // A null read is ignored. Any port other than 30000 is treated as the UDP channel, and
        // each channel keeps its own leftover buffer.
        if(readbytes != null)
        if (port == HU_TO_APP_TCP_PORT) {
            curReceTCPData = parseReceByteData(readbytes,curReceTCPData);
        } else {    //received data from socket server.
            //UDP
            curReceUDPData = parseReceByteData(readbytes,curReceUDPData);
        }
    }

    /**
     * Runs only while tethering is CONNECTED. Stored HTTP parts are not dropped while it waits,
     * and every later call walks all stored sequences again. Each response chunk is forwarded over
     * the TCP link.
     */
    private void httpRequest() {
        if (mTetheringConnectStatus != TETHER_CON_STATUE_CONNECTED) {
            LogUtils.e("error mTetheringConnectStatus = " + mTetheringConnectStatus);
            return;
        }
        httpRequestCallback(responseData -> {
            try {
                if (sendToHUThreadTCP != null) {
                    sendToHUThreadTCP.sendData(responseData);
                } else {
                    LogUtils.e("sendToHUThreadTCP is null");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Answers a DNS request from a doh lookup and sends it over the UDP link with the request's
     * transaction ID. An empty or unparsable answer, or one with no entries, gives an empty
     * address list with code "100" and switches later lookups back to normal.
     */
    private void dohRequest(final ReqDNSBean reqDNSBean) {
        if (mTetheringConnectStatus != TETHER_CON_STATUE_CONNECTED) {
            LogUtils.e("error mTetheringConnectStatus = " + mTetheringConnectStatus);
            return;
        }
        asyncDohRequest(responsedata -> {
            try {
                if (sendToHUThreadUDP != null) {
                    InetAddress[] addresses = null;
                    String errorCode;
                    if(responsedata == null || responsedata.equals("")){
                        addresses = new InetAddress[0];
                        mDnsType = dnsType.normal;
                        errorCode = "100";
                    } else {
                        String[] stripv4adrrs = parseJsonForDns(responsedata);
                        if (stripv4adrrs != null){
                            addresses = new InetAddress[stripv4adrrs.length];
                            for ( int i = 0; i < stripv4adrrs.length; i++) {
                                InetAddress addr = InetUtils.getAddressByName(stripv4adrrs[i]);
                                addresses[i] = addr;
                            }
                            LogUtils.d("addresses length = " + addresses.length);
                        }
                        if (addresses != null) {
                            if (addresses.length > 0) {
                                errorCode = "000";
                                for (InetAddress addr : addresses) {
                                    LogUtils.d("addr = " + addr.getHostAddress());
                                }
                            } else {
                                addresses = new InetAddress[0];
                                mDnsType = dnsType.normal;
                                errorCode = "100";
                            }
                        } else {
                            addresses = new InetAddress[0];
                            mDnsType = dnsType.normal;
                            errorCode = "100";
                        }
                    }
                    LogUtils.d("errorCode ： " + errorCode);
                    byte[] data = StringUtils.changeToDNSFormat(addresses, errorCode,reqDNSBean.getTransactionID());
                    try {
                        sendToHUThreadUDP.sendData(data);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.e("sendToHUThreadUDP is null");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }, reqDNSBean.getHostName());

    }


    /**
     * Reads the "Answer" array and collects each element's "data" string in order; for example,
     * {"Answer":[{"data":"x"}]} gives ["x"]. A missing array, a missing field or malformed JSON
     * makes it return null.
     */
    private String[]  parseJsonForDns(String responsedata) {
        try {
            JSONObject responseobj = new JSONObject(responsedata);
            JSONArray jArry = responseobj.getJSONArray("Answer");
            String[] stripv4addrs = new String[jArry.length()];
            for (int i = 0; i < jArry.length(); i++) {
                JSONObject jObj = jArry.getJSONObject(i);
                stripv4addrs[i] = jObj.getString("data");
                LogUtils.d("stripv4adrr["+i+"] ： " + stripv4addrs[i]);
            }
            return stripv4addrs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }


    }

    // Steps through the "ABABCACA" preamble; returns 8 once it is complete.
    private int preambleDetector(char temp, int preambleStep)
    {
        // Each step counts matched preamble characters, and most mismatches restart at 0. An 'A'
        // at step 1 stays at 1. An 'A' at step 4 returns to 3 because "ABABA" still ends in "ABA".
        // Step 8 is sticky, so callers reset to 0 themselves. For example, "XABABCACA" reaches 8
        // on its ninth byte.
        switch(preambleStep) {
            case 0:
                if('A'==temp){
                    preambleStep++;
                }
                break;

            case 1:
                if('B'==temp){
                    preambleStep++;
                }else if('A'==temp){
                    preambleStep=1;
                }else{
                    preambleStep=0;
                }
                break;
            case 2:
                if('A'==temp){
                    preambleStep++;
                }else{
                    preambleStep=0;
                }
                break;
            case 3:
                if('B'==temp){
                    preambleStep++;
                }else{
                    preambleStep=0;
                }
                break;
            case 4:
                if('C'==temp){
                    preambleStep++;
                }else if('A'==temp){
                    preambleStep=3;
                }else{
                    preambleStep=0;
                }
                break;
            case 5:
                if('A'==temp){
                    preambleStep++;
                }else{
                    preambleStep=0;
                }
                break;
            case 6:
                if('C'==temp){
                    preambleStep++;
                }else{
                    preambleStep=0;
                }
                break;
            case 7:
                if('A'==temp){
                    preambleStep++;
                }else {
                    preambleStep = 0;
                }
                break;
            case 8:
                preambleStep=8;
                break;
            default:
                break;
        }
        return preambleStep;
    }

    /**
     * Records the offset just past each complete preamble. If the first one ends at offset 8, the
     * old leftover is dropped and each segment from a preamble end to the end of the read is
     * checked in turn. If the first one ends later, leftover plus the whole read is checked first,
     * then each segment. Without a preamble, or with fewer than 8 bytes, the read is appended to
     * the leftover.
     */
    private byte[] parseReceByteData(byte[] originalData, byte[] currentData) {
        LogUtils.d("originalData.length ： " + originalData.length);
        int preambleDetector = 0;
        if(originalData.length >= 8){
            ArrayList<Integer> preambleEndPosList = new ArrayList<Integer>();
            for(int i = 0; i < originalData.length; i++){
                preambleDetector = preambleDetector((char) originalData[i], preambleDetector);
                // Resetting after each match keeps preambles from overlapping. For example, a
                // 20-byte read with preambles ending at 8 and 16 yields segments of 12 and 4
                // bytes, and the 12-byte one also contains the second preamble.
                if(preambleDetector == 8){
                    preambleEndPosList.add(i + 1);
                    LogUtils.d("preambleEndPosList ： " + preambleEndPosList);
                    preambleDetector = 0;
                }
            }
            if(preambleEndPosList.size() > 0 && preambleEndPosList.get(0) == 8){
                for(int preStartpos : preambleEndPosList){
                    int realityDataLength = originalData.length - preStartpos;
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    byte[] realCurReceTcpData = new byte[realityDataLength];
                    System.arraycopy(originalData,preStartpos,realCurReceTcpData,0,realityDataLength);
                    // Each segment overwrites currentData, so only what the last segment leaves
                    // unconsumed becomes the new leftover.
                    currentData = checkDataType(realCurReceTcpData);
                }
            }else if(preambleEndPosList.size() > 0 && preambleEndPosList.get(0) > 8){
                currentData = checkDataType(StringUtils.byteMergerAll(currentData,originalData));
                for(int preStartpos : preambleEndPosList){
                    int realityDataLength = originalData.length - preStartpos;
                    LogUtils.d("realityDataLength ： " + realityDataLength);
                    byte[] realCurReceTcpData = new byte[realityDataLength];
                    System.arraycopy(originalData,preStartpos,realCurReceTcpData,0,realityDataLength);
                    currentData = checkDataType(realCurReceTcpData);
                }
            }else {
                currentData = checkDataType(StringUtils.byteMergerAll(currentData,originalData));
            }
        }else {
            currentData = checkDataType(StringUtils.byteMergerAll(currentData,originalData));
        }
        return currentData;
    }

    /**
     * Strips a leading preamble, dispatches on the first character and returns the unconsumed
     * bytes as the new leftover. Empty input throws StringIndexOutOfBoundsException, which is
     * caught, and the bytes are kept to wait for more data. Types "1", "A" and unknown types are
     * only logged and returned unchanged.
     */
    private byte[] checkDataType(byte[] curReceData) {
        String checkDataFormat = new String(curReceData);
        if(checkDataFormat.length() > 8){
            if(checkDataFormat.substring(0,8).equals("ABABCACA")){
                curReceData = StringUtils.getRemainData(curReceData,8);
            }
        }
        try{
            String dataType  = new String(curReceData).substring(0,1);

            LogUtils.d("dataType ： " + dataType);
            switch (dataType){
                case "2":  //http request
                    curReceData = HttpDataManager.getInstance().dataMapStorage(curReceData);
                    httpRequest();
                    break;
                case "1":  //ping request
                    LogUtils.d("data type is ping request.");
                    break;
                case "8":  //conduction request
                    LogUtils.d("data type is conduction request . sendToHUThreadTCP = " + sendToHUThreadTCP);
                    if(sendToHUThreadTCP != null){
                        executeConductionCheck(curReceData);
                        // A conduction message is 11 bytes, and only the bytes after it are kept.
                        // With no TCP link to the HU the message is neither answered nor removed.
                        if(curReceData.length > 11) {
                            curReceData = StringUtils.getRemainData(curReceData, 11);
                        }
                    }
                    break;
                case "9":  //DNS request
                    ReqDNSBean requestDNSBean = StringUtils.byteToReqDNSBean(curReceData);
                    LogUtils.d("reqDNSBean : " + requestDNSBean.toString());
                    // A DNS message is its payload length plus 11 header bytes. Only bytes beyond
                    // that are cut, so a buffer holding exactly one message is returned unchanged.
                    if(curReceData.length > requestDNSBean.getPayloadLength() + 11 ) {
                        LogUtils.d("dns data is mixed with other data");
                        curReceData = StringUtils.getRemainData(curReceData, requestDNSBean.getPayloadLength() + 11);
                    }
                    executeDNSCheck(requestDNSBean);
                    break;
                case "J":  //TCP request
                    curReceData = SocketDataManager.getInstance().dataMapStorage(dataType,curReceData);
                    tcpRequest();
                    break;
                case "C":      //STUN request
                    curReceData = SocketDataManager.getInstance().dataMapStorage(dataType,curReceData);
                    stunRequest();
                    break;
                case "H":  //SIP request
                    curReceData = SocketDataManager.getInstance().dataMapStorage(dataType,curReceData);
                    sipRequest();
                    break;
                case "I":  //NTP request
                    curReceData = SocketDataManager.getInstance().dataMapStorage(dataType,curReceData);
                    ntpRequest();
                    break;
                case "A":  //MQTT request
                    LogUtils.e("mqtt type data.");
                    break;
            }
        }catch (StringIndexOutOfBoundsException e){
            e.printStackTrace();
            LogUtils.e("This is not finished before type.");
        }


        return curReceData;
    }

    /**
     * Walks every STUN entry. A disconnected entry is marked CONNECTING, gets a SocketUDPThread
     * tagged "C", and is registered. A connected entry sends its queued commands in order and
     * clears the queue. The connect callback calls this method again so commands queued while
     * connecting are flushed.
     */
    private synchronized void stunRequest() {
        Map<String, ReqSTUNBean> stunSocketIdMap = SocketDataManager.getInstance().getStunSocketIdMap();
        Iterator<String> iterator = stunSocketIdMap.keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            LogUtils.d("socketId : " + socketId);
            ReqSTUNBean reqSTUNBean = stunSocketIdMap.get(socketId);
            try {
                switch (reqSTUNBean.getConnectStatus()){
                    case CONNECT_STATUS_DISCONNECT:   //socket connect start
                        LogUtils.d("Not connected. Start the connection process.  socketID =" + socketId);
                        reqSTUNBean.setConnectStatus(CONNECT_STATUS_CONNECTING);
                        SocketUDPThread connectUDPThread = new SocketUDPThread("C",socketId,reqSTUNBean.getDestIP(),reqSTUNBean.getDestPort(),this);
                        new Thread(connectUDPThread).start();
                        SocketDataManager.getInstance().getStunSocketThreadMap().put(socketId,connectUDPThread);
                        break;
                    case CONNECT_STATUS_CONNECTED:    //socket connect finish
                        LogUtils.d("Already connected! socketID =" + socketId);
                        int remainNum = reqSTUNBean.getCommandList().size();
                        LogUtils.d("remainNum : " + remainNum);
                        int count = 0;
                        // The thread is looked up on every pass. IndexOutOfBoundsException stops
                        // sending if the command list shrinks while it is being read, and the list
                        // is still cleared afterwards.
                        for(int j = 0; j < remainNum; j++){
                            SocketUDPThread stunThread = (SocketUDPThread) SocketDataManager.getInstance().getStunSocketThreadMap().get(socketId);
                            try{
                                stunThread.sendData((byte[]) reqSTUNBean.getCommandList().get(j));
                                count++;
                            }catch (IndexOutOfBoundsException e){
                                LogUtils.e("IndexOutOfBoundsException [count: "+count+"]");
                                break;
                            }
                        }
                        LogUtils.d("count of send data from commandList: "+count);
                        reqSTUNBean.getCommandList().clear();
                        break;
                    case CONNECT_STATUS_CONNECTING:   //Waiting for socket connection to complete
                        LogUtils.d("Waiting for connection completion! socketID =" + socketId);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lifecycle as stunRequest for NTP entries, with threads tagged "I". Here a missing
     * thread or command raises NullPointerException, which ends processing of that entry only.
     */
    private synchronized void ntpRequest() {
        Map<String, ReqNTPBean> ntpSocketIdMap = SocketDataManager.getInstance().getNtpSocketIdMap();
        Iterator<String> iterator = ntpSocketIdMap.keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            LogUtils.d("socketId : " + socketId);
            ReqNTPBean reqNTPBean = ntpSocketIdMap.get(socketId);
            try {
                switch (reqNTPBean.getConnectStatus()){
                    case CONNECT_STATUS_DISCONNECT:   //socket connect start
                        LogUtils.d("Not connected. Start the connection process.  socketID =" + socketId);
                        reqNTPBean.setConnectStatus(CONNECT_STATUS_CONNECTING);
                        SocketUDPThread connectUDPThread = new SocketUDPThread("I",socketId,reqNTPBean.getDestIP(),reqNTPBean.getDestPort(),this);
                        new Thread(connectUDPThread).start();
                        SocketDataManager.getInstance().getNtpSocketThreadMap().put(socketId,connectUDPThread);
                        break;
                    case CONNECT_STATUS_CONNECTED:    //socket connect finish
                        LogUtils.d("Already connected! socketID =" + socketId);
                        int remainNum = reqNTPBean.getCommandList().size();
                        LogUtils.d("remainNum : " + remainNum);
                        int count = 0;
                        for(int j = 0; j < remainNum; j++){
                            SocketUDPThread ntpThread = (SocketUDPThread) SocketDataManager.getInstance().getNtpSocketThreadMap().get(socketId);
                            ntpThread.sendData((byte[]) reqNTPBean.getCommandList().get(j));
                            count++;
                        }
                        LogUtils.d("count of send data from commandList: "+count);
                        reqNTPBean.getCommandList().clear();
                        break;
                    case CONNECT_STATUS_CONNECTING:   //Waiting for socket connection to complete
                        LogUtils.d("Waiting for connection completion! socketID =" + socketId);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lifecycle for SIP entries, except that the connection uses the bean's destination URL
     * instead of an IP and runs on a SocketTCPThread tagged "H".
     */
    private synchronized void sipRequest() {
        Map<String, ReqSIPBean> sipSocketIdMap = SocketDataManager.getInstance().getSipSocketIdMap();
        Iterator<String> iterator = sipSocketIdMap.keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()){
            socketIdList.add(iterator.next());
        }
        for(int i = 0; i < socketIdList.size(); i++){
            String socketId = socketIdList.get(i);
            LogUtils.d("socketId : " + socketId);
            ReqSIPBean reqSIPBean = sipSocketIdMap.get(socketId);
            try {
                switch (reqSIPBean.getConnectStatus()){
                    case CONNECT_STATUS_DISCONNECT:   //socket connect start
                        reqSIPBean.setConnectStatus(CONNECT_STATUS_CONNECTING);
                        SocketTCPThread sipTCPThread = new SocketTCPThread(socketId, reqSIPBean.getDestUrl(), reqSIPBean.getDestPort(), this,"H");
                        new Thread(sipTCPThread).start();
                        SocketDataManager.getInstance().getSipSocketThreadMap().put(socketId,sipTCPThread);
                        break;
                    case CONNECT_STATUS_CONNECTED:    //socket connected
                        LogUtils.d("Already connected! socketID =" + socketId);
                        int remainNum = reqSIPBean.getCommandList().size();
                        LogUtils.d("remainNum : " + remainNum);
                        int count = 0;
                        for(int j = 0; j < remainNum; j++){
                            SocketTCPThread connectedSipThread = (SocketTCPThread) SocketDataManager.getInstance().getSipSocketThreadMap().get(socketId);
                            connectedSipThread.sendData((byte[]) reqSIPBean.getCommandList().get(j));
                            count++;
                        }
                        LogUtils.d("count of send data from commandList: "+count);
                        reqSIPBean.getCommandList().clear();
                        break;
                    case CONNECT_STATUS_CONNECTING:   //Waiting for socket connection to complete
                        LogUtils.d("Waiting for connection completion! socketID =" + socketId);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * TCP entries are only connected when their error code is "000"; any other code removes the
     * entry before connecting. For a connected entry whose code has changed, the socket is closed
     * and both map entries are removed on the first queued command. The loop then breaks, and the
     * removed bean's queue is cleared.
     */
    private synchronized void tcpRequest() {
        Map<String, ReqTCPBean> tcpSocketIdMap = SocketDataManager.getInstance().getTCPSocketIdMap();
        Iterator<String> iterator = tcpSocketIdMap.keySet().iterator();
        List<String> socketIdList = new ArrayList<>();
        while (iterator.hasNext()) {
            socketIdList.add(iterator.next());
        }
        LogUtils.d("socketIdList.size() : " + socketIdList.size());
        for (int i = 0; i < socketIdList.size(); i++) {
            String socketId = socketIdList.get(i);
            ReqTCPBean reqTCPBean = tcpSocketIdMap.get(socketId);
            try {
                int connectStatus = reqTCPBean.getConnectStatus();
                LogUtils.d("socketId : " + socketId + "; connectStatus : " + connectStatus);
                switch (connectStatus) {
                    case CONNECT_STATUS_DISCONNECT:   //socket connect start
                        if (reqTCPBean.getErrorCode().equals("000")) {
                            reqTCPBean.setConnectStatus(CONNECT_STATUS_CONNECTING);
                            SocketTCPThread TCPThread = new SocketTCPThread(socketId, reqTCPBean.getDestIP(), reqTCPBean.getDestPort(), this,"J");
                            new Thread(TCPThread).start();
                            SocketDataManager.getInstance().getTCPSocketThreadMap().put(socketId, TCPThread);
                        } else {
                            LogUtils.d("invalid socketID =" + socketId);
                            tcpSocketIdMap.remove(socketId, reqTCPBean);
                        }
                        break;
                    case CONNECT_STATUS_CONNECTED:    //socket connected
                        int listSize = reqTCPBean.getCommandList().size();
                        if (listSize > 0) {
                            LogUtils.d("Already connected! socketID = " + socketId + ", remainNum = " + listSize);
                            for (int j = 0; j < listSize; j++) {
                                Map<String, Runnable> tcpSocketThreadMap = SocketDataManager.getInstance().getTCPSocketThreadMap();
                                SocketTCPThread TCPThread = (SocketTCPThread) tcpSocketThreadMap.get(socketId);
                                if (reqTCPBean.getErrorCode().equals("000")) {
                                    TCPThread.sendData((byte[]) reqTCPBean.getCommandList().get(j));
                                } else {
                                    LogUtils.d("disconnect! socketID =" + socketId);
                                    TCPThread.disconnect();
                                    tcpSocketIdMap.remove(socketId, reqTCPBean);
                                    tcpSocketThreadMap.remove(socketId, TCPThread);
                                    break;
                                }
                            }
                            reqTCPBean.getCommandList().clear();
                        }
                        break;
                    case CONNECT_STATUS_CONNECTING:   //Waiting for socket connection to complete
                        if (!reqTCPBean.getErrorCode().equals("000")) {
                            LogUtils.e("invalid socketID =" + socketId);
                        }
                        LogUtils.d("Waiting for connection completion! socketID =" + socketId);
                        break;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Data read from an outbound socket is wrapped per protocol, "J" as TCP and anything else as
     * SIP, and sent to the HU over the TCP link. With no link the NullPointerException is caught
     * and the data is dropped.
     */
    @Override
    public void onTCPReadData(String socketId, byte[] readbytes, String protocolId) {
        LogUtils.d("sockedID = " + socketId + "; dataSize = " + readbytes.length
                + "; protocolID = " + protocolId);
        if("J".equals(protocolId)){
            try {
                byte[] reBytes = StringUtils.changeToTCPServerFormat(socketId,readbytes);
                sendToHUThreadTCP.sendToHU(reBytes);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }else {
            try {
                byte[] reBytes = StringUtils.changeToSIPServerFormat(socketId,readbytes);
                sendToHUThreadTCP.sendToHU(reBytes);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Any protocol other than "J" is handled as SIP.
     */
    @Override
    public void onTCPConnected(String protocolID, String sockedID, boolean state) {
        LogUtils.d("protocolID = " + protocolID + "; sockedID = " + sockedID
                + "; state = " + state);
        if("J".equals(protocolID)){
            tcpSocketConnectedCallback(sockedID, state);
        }else {
            sipSocketConnectedCallback(sockedID, state);
        }
    }

    /**
     * STUN replies are wrapped by socket id. NTP replies are wrapped using the stored NTP bean, so
     * a reply for an id already removed by ntpReset reaches the formatter with a null bean.
     */
    @Override
    public void onUDPReadData(String protocolID, String sockedID, byte[] readbytes) {
        LogUtils.d("protocolID = " + protocolID + "; sockedID = " + sockedID);
        try{
            if("C".equals(protocolID)){
                byte[] reBytes = StringUtils.changeToSTUNServerFormat(sockedID,readbytes);
                sendToHUThreadUDP.sendToHU(reBytes);
            }else if("I".equals(protocolID)){
                byte[] reBytes = StringUtils.changeToNTPServerFormat(SocketDataManager.getInstance().getNtpSocketIdMap().get(sockedID), readbytes);
                sendToHUThreadUDP.sendToHU(reBytes);
            }else {
                LogUtils.e("protocolID is error.");
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Only "C" and "I" are valid; other ids are logged and ignored.
     */
    @Override
    public void onUDPConnected(String protocolID, String sockedID, boolean state) {
        LogUtils.d("protocolID = " + protocolID + "; sockedID = " + sockedID
                + "; state = " + state);
        if("C".equals(protocolID)){
            stunSocketConnectedCallback(sockedID, state);
        }else if("I".equals(protocolID)){
            ntpSocketConnectedCallback(sockedID, state);
        }else {
            LogUtils.e("protocolID is error.");
        }
    }

    /**
     * On success, marks the entry CONNECTED and calls ntpRequest to flush commands queued while
     * connecting. On failure, marks it FAILED and keeps the entry, which later ntpRequest calls
     * then skip.
     */
    private void ntpSocketConnectedCallback(String sockedID, boolean callbackState) {
        if (callbackState) {
            try {
                SocketDataManager.getInstance().getNtpSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_CONNECTED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            ntpRequest();
        }else {
            try {
                SocketDataManager.getInstance().getNtpSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_FAILED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            LogUtils.d("disconnection.");
        }
    }

    /**
     * Same pattern as the NTP callback. STUN entries stay in the map as FAILED after a failed
     * connect.
     */
    private void stunSocketConnectedCallback(String sockedID, boolean callbackState) {
        if (callbackState) {
            try {
                SocketDataManager.getInstance().getStunSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_CONNECTED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            stunRequest();
        }else {
            try {
                SocketDataManager.getInstance().getStunSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_FAILED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern for SIP. A failed SIP entry keeps its map slots until sipReset clears them.
     */
    private void sipSocketConnectedCallback(String sockedID, boolean callbackState) {
        if (callbackState) {
            try {
                SocketDataManager.getInstance().getSipSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_CONNECTED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            sipRequest();
        }else {
            try {
                SocketDataManager.getInstance().getSipSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_FAILED);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, marks the entry CONNECTED and flushes its queue. On failure, sends the HU a TCP
     * server message built with no data for that socket id, then removes the entry from both maps.
     * Unlike the other protocols, a failed TCP entry does not linger.
     */
    private void tcpSocketConnectedCallback(String sockedID, boolean callbackState){
        try {
            if (callbackState) {
                SocketDataManager.getInstance().getTCPSocketIdMap().get(sockedID).setConnectStatus(CONNECT_STATUS_CONNECTED);
                tcpRequest();
            } else {
                byte[] reBytes = StringUtils.changeToTCPServerFormat(sockedID,null);
                sendToHUThreadTCP.sendToHU(reBytes);
                Map<String, ReqTCPBean> tcpSocketIdMap = SocketDataManager.getInstance().getTCPSocketIdMap();
                ReqTCPBean reqTCPBean = tcpSocketIdMap.get(sockedID);
                tcpSocketIdMap.remove(sockedID,reqTCPBean);

                Map<String, Runnable> tcpSocketThreadMap = SocketDataManager.getInstance().getTCPSocketThreadMap();
                Runnable runnable = tcpSocketThreadMap.get(sockedID);
                tcpSocketThreadMap.remove(sockedID,runnable);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the ping on the calling reader thread. On success it sets tethering from both flags,
     * answers "1" with "000" and reports the state. On failure it answers "0" with "000", enters
     * CONDUCTION and starts the 30 s ping loop. Trailing bytes after the 11-byte message are saved
     * to curReceTCPData.
     */
    private void executeConductionCheck(byte[] curReceData) {
        if(curReceData.length > 11) {
            LogUtils.d("conduction data is mixed with other data");
            this.curReceTCPData = StringUtils.getRemainData(curReceData, 11);
        }
        try{
            if(pingConduction()){
                if(mTetheringSettingStatus){
                    if(sppDataManager.getHuTetheringStatus()){
                        mTetheringConnectStatus = TETHER_CON_STATUE_CONNECTED;
                        processStep = PROCESS_STEP_FINISH;
                    }else {
                        mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                        processStep = PROCESS_STEP_READY;
                    }
                }else {
                    mTetheringConnectStatus = TETHER_CON_STATUE_READY;
                    processStep = PROCESS_STEP_READY;
                }
                sendToHUThreadTCP.sendData(StringUtils.changeToConductionFormat("1","000"));
                mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
            }else {
                sendToHUThreadTCP.sendData(StringUtils.changeToConductionFormat("0","000"));
                processStep = PROCESS_STEP_CONDUCTION;
                new Thread(processSubThread).start();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Resolves on the executor. With no network the reply is an empty list with code "014". In
     * normal mode the system lookup keeps only IPv4 results in order; for example, [v6, v4a, v4b]
     * gives [v4a, v4b] with "000". No IPv4 result switches to doh and hands over; in doh mode
     * every request goes there directly.
     */
    private void executeDNSCheck(ReqDNSBean reqDNSBean) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = InetUtils.isNetworkConnected(mContext);
                String errorCode;
                InetAddress[] addresses = null;
                if(isConnected){
                    LogUtils.d("mDnsType =  "+mDnsType);
                    switch (mDnsType){
                        case normal:
                            InetAddress[] _addresses = InetUtils.getAllAddressByName(reqDNSBean.getHostName());
                            boolean isNull = (_addresses == null);
                            LogUtils.d("addresses is null =  "+isNull);
                            LogUtils.d("addresses size=  "+_addresses.length);
                            int size = 0;
                            for (InetAddress addr : _addresses) {
                                if (addr instanceof Inet4Address ) {
                                    size++;
                                }
                            }
                            addresses = new InetAddress[size];
                            int j = 0;
                            for (InetAddress addr : _addresses) {
                                if (addr instanceof Inet4Address ) {
                                    addresses[j] = addr;
                                    j++;
                                }
                            }
                            LogUtils.d("addresses length = " + size);
                            errorCode = "000";
                            if(size > 0){
                                for (InetAddress addr : addresses) {
                                    LogUtils.d("addr = " + addr.getHostAddress());
                                }
                            }else {
                                mDnsType = dnsType.doh;
                                dohRequest(reqDNSBean);
                                return;
                            }
                            break;
                        case doh:
                            dohRequest(reqDNSBean);
                            return;
                        default:
                            addresses = null;
                            errorCode = "000";
                            break;
                    }
                }else {
                    addresses = new InetAddress[0];
                    errorCode = "014";
                }
                LogUtils.d("errorCode ： " + errorCode);
                byte[] data = StringUtils.changeToDNSFormat(addresses, errorCode,reqDNSBean.getTransactionID());
                try {
                    sendToHUThreadUDP.sendData(data);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Processes only sequence numbers present in both the header and body maps, in header key
     * order. A sequence with no chunk progress is dispatched by part type. A progress value of -1
     * means the streaming writer has finished, so all records for that sequence are removed; any
     * other value means it is still streaming.
     */
    private void httpRequestCallback(DataPipeCallBackLocal dataPipeCallBack) {

        Map<String, ReqHeaderBean> headerDataMap = HttpDataManager.getInstance().getHeaderDataMap();
        Iterator<String> iterator = headerDataMap.keySet().iterator();
        List<String> headerSequenceNoList = new ArrayList<>();
        while (iterator.hasNext()){
            headerSequenceNoList.add(iterator.next());
        }

        Map<String, ReqBodyBean> bodyDataMap = HttpDataManager.getInstance().getBodyDataMap();
        Iterator<String> iterator1 = bodyDataMap.keySet().iterator();
        List<String> bodySequenceNoList = new ArrayList<>();
        while (iterator1.hasNext()){
            bodySequenceNoList.add(iterator1.next());
        }
        LogUtils.d("headerSequenceNoList ： " + headerSequenceNoList);
        LogUtils.d("bodySequenceNoList ： " + bodySequenceNoList);
        ArrayList<String> comSequenceNoList = new ArrayList<>();

        for(String sequenceNo : headerSequenceNoList){
            if(bodySequenceNoList.contains(sequenceNo)){
                comSequenceNoList.add(sequenceNo);
            }
        }

        try{
            for(String comSequenceNo : comSequenceNoList){
                LogUtils.d("comSequenceNo ： " + comSequenceNo);
                Integer integer = (Integer) HttpDataManager.getInstance().getBodyChunkMap().get(comSequenceNo);

                if(integer == null){
                    ReqHeaderBean requestHeaderBean = headerDataMap.get(comSequenceNo);
                    String requestType = requestHeaderBean.getPartType();

                    // For types "4" and "5" the header's part type is used; otherwise the body's
                    // part type decides.
                    if(requestType.equals("4") || requestType.equals("5"))
                    {
                        requestType = requestHeaderBean.getPartType();
                    }else {
                        ReqBodyBean requestBodyBean = bodyDataMap.get(comSequenceNo);
                        requestType = requestBodyBean.getPartType();
                    }

                    LogUtils.d("requestType ： " + requestType);
                    // The codes are mapped to indices 0 to 3. An unknown type leaves -1, so
                    // nothing happens and the sequence is seen again on the next call.
                    int i = -1;
                    switch (requestType){
                        case "2":
                            //chunk start
                            i = 0;
                            break;
                        case "3":
                            //chunk finish
                            i = 1;
                            break;
                        case "4":
                            //cancel
                            i = 2;
                            break;
                        case "5":
                            //conduction
                            i = 3;
                            break;
                    }
                    switch (i){
                        case 0:
                            // The sequence list lets each number start only one streaming request,
                            // even when later body parts trigger this method again.
                            if(!HttpDataManager.getInstance().getSequenceNoList().contains(comSequenceNo)){
                                LogUtils.d("chunk start comSequenceNo ： " + comSequenceNo);
                                HttpDataManager.getInstance().getSequenceNoList().add(comSequenceNo);
                                RequestBody requestBody = createRequestBody(requestHeaderBean.getContentType(),comSequenceNo);
                                asyncHttpRequest(headerDataMap, bodyDataMap, comSequenceNo, requestBody, dataPipeCallBack);
                            }
                            break;
                        case 1:
                            ReqBodyBean bodyFinish = bodyDataMap.get(comSequenceNo);
                            ArrayList<?> bodySequenceSubNoList = bodyFinish.getSequenceSubNoList();
                            LogUtils.d("comSequenceNo : " + comSequenceNo + ", finish body sequenceSubNoList ： " + bodySequenceSubNoList);
                            // A finish for a sequence already streaming with sub-parts is left to
                            // the RequestBody writer, which ends on part type "3". Otherwise the
                            // whole request is sent now without a streaming body, and the records
                            // are removed afterwards because the call reads them first.
                            if(bodySequenceSubNoList.size() > 0 && HttpDataManager.getInstance().getSequenceNoList().contains(comSequenceNo)){
                                LogUtils.d("sequenceNo = " + comSequenceNo + " chunk transfer data is finished.");
                            }else {
                                asyncHttpRequest(headerDataMap,bodyDataMap,comSequenceNo,null,dataPipeCallBack);
                                HttpDataManager.getInstance().getHeaderDataMap().remove(comSequenceNo);
                                HttpDataManager.getInstance().getBodyDataMap().remove(comSequenceNo);
                            }
                            break;
                        case 2:
                            // Listing the number as cancelled makes asyncHttpRequest drop any body
                            // callbacks that still arrive for it.
                            HttpDataManager.getInstance().getCancelSequenceNoList().add(comSequenceNo);
                            OKHttpUtils.getInstance().cancelRequest(comSequenceNo, null);
                            HttpDataManager.getInstance().getHeaderDataMap().remove(comSequenceNo);
                            HttpDataManager.getInstance().getBodyDataMap().remove(comSequenceNo);
                            break;
                        case 3:
                            // Answers with the header's sequence number as an int and error 0 if
                            // the ping succeeds or 7 if it fails. A non-numeric number throws
                            // NumberFormatException, which is caught outside the loop, so the
                            // remaining sequences wait for the next call.
                            int startPos = Integer.parseInt(headerDataMap.get(comSequenceNo).getSequenceNo());
                            int requestType1 = Integer.parseInt("5");
                            boolean pingConductin = pingConduction();
                            int errorCode = pingConductin ? 0 : 7;
                            byte[] resBytes = StringUtils.resHeaderBeanToByteForPing(startPos,0,errorCode,requestType1);
                            dataPipeCallBack.onResponseData(resBytes);
                            HttpDataManager.getInstance().getHeaderDataMap().remove(comSequenceNo);
                            HttpDataManager.getInstance().getBodyDataMap().remove(comSequenceNo);
                            break;
                    }
                }else {
                    if(integer == -1){
                        HttpDataManager.getInstance().getHeaderDataMap().remove(comSequenceNo);
                        HttpDataManager.getInstance().getBodyDataMap().remove(comSequenceNo);
                        HttpDataManager.getInstance().getBodyChunkMap().remove(comSequenceNo);
                        HttpDataManager.getInstance().getSequenceNoList().remove(comSequenceNo);
                    }else {
                        LogUtils.d("comSequenceNo ： " + comSequenceNo + " is chunking.");
                    }
                }
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * Sends only when both header and body exist for the number. Header callbacks are always
     * forwarded. Body callbacks for cancelled numbers are dropped, and a null conversion result is
     * never forwarded.
     */
    private void asyncHttpRequest(Map<String, ReqHeaderBean> headerDataMap, Map<String, ReqBodyBean> bodyDataMap, String comSequenceNo, RequestBody requestBody, DataPipeCallBackLocal dataPipeCallBack) {
        if(headerDataMap.get(comSequenceNo) != null && bodyDataMap.get(comSequenceNo) != null ){
            try{
                OKHttpUtils.getInstance().asyncRequest(headerDataMap.get(comSequenceNo),
                        bodyDataMap.get(comSequenceNo).getPostField(),
                        new OKHttpUtils.OkhttpCallBack() {
                            @Override
                            public void onResponse(ResHeaderBean resHeaderBean,
                                                    ResBodyBean resBodyBean,
                                                    boolean isHeader) {
                                if(isHeader){
                                    LogUtils.d(resHeaderBean.toString());
                                    byte[] resBytes = StringUtils.resHeaderBeanToByte(resHeaderBean);
                                    if(resBytes != null)
                                    dataPipeCallBack.onResponseData(resBytes);
                                }else {
                                    if (!HttpDataManager.getInstance().getCancelSequenceNoList().
                                            contains(resBodyBean.getSequenceNo()) )
                                    {
                                        LogUtils.d(resBodyBean.toString());
                                        byte[] resBytes = StringUtils.resBodyBeanToByte(resBodyBean);
                                        if(resBytes != null)
                                        dataPipeCallBack.onResponseData(resBytes);
                                    }
                                    else {
                                        LogUtils.d("SequenceNo ="
                                                + resBodyBean.getSequenceNo()
                                                + ", SequenceSubNo ="
                                                + resBodyBean.getSequenceSubNo()
                                                + " is not need to be send."
                                        );
                                    }
                                }
                            }
                        },
                        requestBody);
            }catch (NullPointerException e){
                LogUtils.e("can't getPostField");
            }
        }else {
            if(headerDataMap.get(comSequenceNo) == null)
                LogUtils.e("headerDataMap.get(comSequenceNo) is null");
            if(bodyDataMap.get(comSequenceNo) == null)
                LogUtils.e("can't bodyDataMap.get(comSequenceNo)  is null");
        }
    }

    /**
     * A null response is passed on as an empty string, which dohRequest answers with code "100". A
     * null host name sends no request and no answer.
     */
    private void asyncDohRequest(DataPipeCallBackLocalByString dataPipeCallBack, String hostname) {
        if( hostname != null  ){
            try{
                OKHttpUtils.getInstance().asyncDohRequest(
                        new OKHttpUtils.OkhttpCallBackForDNS() {
                            @Override
                            public void onResponse(String responseData) {
                                if(responseData != null)
                                dataPipeCallBack.onResponseData(responseData);
                                else
                                    dataPipeCallBack.onResponseData("");
                            }
                        },hostname
                );
            }catch (NullPointerException e){
                LogUtils.e("can't getPostField");
            }
        }else {
            LogUtils.e("host is null");
        }
    }

    /**
     * Streams a request body whose length is reported as -1, meaning unknown to OkHttp. writeTo
     * resumes from the chunk index saved in bodyChunkMap and writes each new post-field part as it
     * arrives. For example, with parts 0 and 1 at type "2" it writes both and waits; when part 2
     * arrives at type "3", index 3 reaches size 3, so it ends and stores -1.
     */
    private RequestBody createRequestBody(final String contentTypeStr,final String sequenceNo) {

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(contentTypeStr);
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                LogUtils.d("sequenceNo = "+sequenceNo+" chunk transfer start.");
                boolean isCont = true;
                int chunkNum = 0;
                Object o = HttpDataManager.getInstance().getBodyChunkMap().get(sequenceNo);
                if(o != null){
                    try {
                        Integer i = (Integer) HttpDataManager.getInstance().getBodyChunkMap().get(sequenceNo);
                        chunkNum = i;
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        isCont = false;
                    }
                }
                while (isCont) {
                    ReqBodyBean reqBodyBean = HttpDataManager.getInstance().getBodyDataMap().get(sequenceNo);
                    if(reqBodyBean != null){
                        if(reqBodyBean.getPostFieldList() != null){
                            if (chunkNum < reqBodyBean.getPostFieldList().size()){
                                try {
                                    reqBodyBean.getPostFieldList().get(chunkNum);
                                }catch (ArrayIndexOutOfBoundsException e){
                                    e.printStackTrace();
                                    break;
                                }
                                byte[] chunkPostField = (byte[]) reqBodyBean.getPostFieldList().get(chunkNum);
                                bufferedSink.write(chunkPostField);
                                bufferedSink.flush();
                                LogUtils.d("chunkingSequenceNo = " + sequenceNo
                                        + "; chunkNum = " + chunkNum
                                        + "; chunkPostFieldSize = " + chunkPostField.length);
                                chunkNum++;
                                // Progress is saved after every part so httpRequestCallback can
                                // tell that this sequence is still streaming.
                                HttpDataManager.getInstance().getBodyChunkMap().put(sequenceNo,chunkNum);
                            }
                        } else {
                            LogUtils.e("reqBodyBean.getPostFieldList() == null");
                        }
                    } else {
                        LogUtils.e("reqBodyBean is null");
                        isCont = false;
                    }
                    try{
                        // A body removed from the map leaves reqBodyBean null, and the
                        // NullPointerException caught here ends the loop.
                        if(reqBodyBean.getPartType().equals("3")){
                            if(chunkNum >= reqBodyBean.getPostFieldList().size()){
                                isCont = false;
                                LogUtils.d("sequenceNo = " + sequenceNo + "; request body finish.");
                                HttpDataManager.getInstance().getBodyChunkMap().put(sequenceNo,-1);
                            }
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        break;
                    }

                    try {
                        // The 10 ms pause keeps the loop from spinning while it waits for the HU's
                        // next body part.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.d("sequenceNo = "+sequenceNo+" chunk transfer end.");
            }

            @Override
            public long contentLength() {
                return -1;
            }
        };
    }

    public void checkLocationPermission(Activity a){}

    public void transferDataPipe(byte[] data, DataPipeCallBackLocal callBackLocal){}

    /**
     * Acts only on a failure from port 30000 or 31000. Below Android Q it clears the listener
     * guards; if the link was up and SPP is connected, it reports NOTCONNECTED, sends "015" and a
     * new SSID request, and restarts the SSID loop. It always drops the four HU links. From Q
     * onward the failure is handled as Wi-Fi status 2.
     */
    @Override
    public void onConnected(int tcpPort, boolean isConnected) {
        LogUtils.d(
                "wifi socket connect state = " + isConnected
                        + ", " + "mTetheringConnectStatus = " + mTetheringConnectStatus
                        + ", " + "mSppConnectStatus =" + mSppConnectStatus
                        + ", " + "port =" + tcpPort
        );
        if(!isConnected && (tcpPort == 30000 || tcpPort == 31000 )){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                isCreatingServerSocketforTCP = false;
                isCreatingServerSocketforUDP = false;
                if (mTetheringConnectStatus != TETHER_CON_STATUE_NOTCONNECTED) {
                    if (mSppConnectStatus) {
                        mTetheringConnectStatus = TETHER_CON_STATUE_NOTCONNECTED;
                        mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                        processStep = PROCESS_STEP_SSID;
                        mCallBack.onWriteData(StringUtils.changeToIpFormat("", "015"));
                        mCallBack.onWriteData(StringUtils.changeToSSIDPWFormat());
                        new Thread(processSubThread).start();
                    }
                }
                wifiReset();
                receFromHUThreadTCP = null;
                receFromHUThreadUDP = null;
                sendToHUThreadTCP = null;
                sendToHUThreadUDP = null;
            }else {
                onNotificationWifiState(2);
            }

        }


    }

    /**
     * Status 3 unavailable, 2 failure and 1 success are the only handled values. Both failure
     * statuses unregister the Wi-Fi callback on Q and later when no request is pending, flag the
     * failure, and drop the HU links before deciding whether to retry.
     */
    @Override
    public void onNotificationWifiState(int status) {
        LogUtils.d("Wifi status = " + status);
        switch (status){
            case 3:     //WiFi unavailable
                LogUtils.e("connect WiFi is UNAVAILABLE.");
                if (!mWifiUtil.isRequesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mWifiUtil.unregisterCallback();
                }
                isCreatingServerSocketforTCP = false;
                isCreatingServerSocketforUDP = false;
                isNeedToIgnoreForWAAP = true;
                wifiReset();
                receFromHUThreadTCP = null;
                receFromHUThreadUDP = null;
                sendToHUThreadTCP = null;
                sendToHUThreadUDP = null;
                LogUtils.d("mSppConnectStatus = " + mSppConnectStatus
                        + "; " + "mWifiConnectRetryCount =" + mWifiConnectRetryCount
                );
                // Retries while SPP is connected, five times in all. No SSID request is written
                // here, so the first one goes out after the loop's first 3 s sleep. Past the limit
                // the HU gets "010".
                if (mSppConnectStatus && mWifiConnectRetryCount <= REQ_WIFI_CONNECT_RETRY_NUM) {
                    mTetheringConnectStatus = TETHER_CON_STATUE_NOTCONNECTED;
                    mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                    processStep = PROCESS_STEP_SSID;
                    new Thread(processSubThread).start();

                    mWifiConnectRetryCount++;
                } else {
                    mCallBack.onWriteData(StringUtils.changeToIpFormat("","010"));
                    duringKeepWifiConnectedState = false;
                    LogUtils.d("============== HTTP Reset ===============");

                    if(OKHttpUtils.getInstance() != null)
                        OKHttpUtils.getInstance().reset();

                }
                break;
            case 2:     //WiFi connection failure
                LogUtils.e("connect WiFi is failure.");
                if (!mWifiUtil.isRequesting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mWifiUtil.unregisterCallback();
                }
                isCreatingServerSocketforTCP = false;
                isCreatingServerSocketforUDP = false;
                isNeedToIgnoreForWAAP = true;
                wifiReset();
                receFromHUThreadTCP = null;
                receFromHUThreadUDP = null;
                sendToHUThreadTCP = null;
                sendToHUThreadUDP = null;
                LogUtils.d("mTetheringConnectStatus = " + mTetheringConnectStatus);
                // A lost link that was up starts a 20 s grace period and asks for SSID and
                // password again. If nothing clears the flag in time, the timer sends "010" and
                // resets HTTP and TCP sockets. The state is reported as NOTCONNECTED in every
                // case.
                if (mTetheringConnectStatus != TETHER_CON_STATUE_NOTCONNECTED) {
                    if (mSppConnectStatus) {
                        duringKeepWifiConnectedState = true;
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                LogUtils.d("duringKeepWifiConnectedState = " + duringKeepWifiConnectedState);
                                if(duringKeepWifiConnectedState){
                                    mCallBack.onWriteData(StringUtils.changeToIpFormat("","010"));
                                    duringKeepWifiConnectedState = false;
                                    LogUtils.d("============== HTTP Reset ===============");

                                    if(OKHttpUtils.getInstance() != null)
                                        OKHttpUtils.getInstance().reset();
                                    tcpReset();
                                }
                            }
                        };
                        new Timer().schedule(task, 20000);
                        processStep = PROCESS_STEP_SSID;
                        mCallBack.onWriteData(StringUtils.changeToIpFormat("","015"));
                        new Thread(processSubThread).start();
                    }
                }
                mTetheringConnectStatus = TETHER_CON_STATUE_NOTCONNECTED;
                mCallBack.onTetheringConnectStatus(mTetheringConnectStatus);
                break;
            case 1:     //WiFi connection success
                LogUtils.e("connect WiFi is success.");
                // Success clears the retry and failure state and starts the one-second IP_GET
                // polling.
                mWifiConnectRetryCount = 0;
                duringKeepWifiConnectedState = false;
                isNeedToIgnoreForWAAP = false;

                processStep = PROCESS_STEP_IP_GET;
                new Thread(processSubThread).start();
                return;
            default:
                break;
        }

    }

    /**
     * Receives raw response bytes. httpRequest forwards them to the HU over the TCP link.
     */
    public interface DataPipeCallBackLocal
    {
        void onResponseData(byte[] data);
    }
    /**
     * Receives the doh response body as text, or an empty string when there is none.
     */
    public interface DataPipeCallBackLocalByString
    {
        void onResponseData(String data);
    }
}

/*
 * Finds a head unit on the local network over UDP and checks its protocol version. The constructor
 * starts one background thread running startUdp. In each round, startUdp checks hotspot or
 * tethering state, sends an address query to every broadcast address, then calls receiveDatagram,
 * which waits for the address reply and then for a protocol-version reply. Every outcome is posted
 * to the caller's Handler as one of the RESULT_ codes. The mIsRetry flag is shared by the thread,
 * receiveDatagram and StopBroadcastThread, and clearing it ends the loop.
 */
package jp.selvedex.mbg.avh.caravassist.Connection;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.example.datapipelibrary.DataPipe;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.WifiAPManagerUtil;

/**
 * Results reach the caller only through the Handler, so getHUAddress and getHUProtocolVersion give
 * useful values only after RESULT_GET_HU_PROVER_OK has been posted.
 */
public class WifiConnectHU {

    /**
     * Posted as Message.what with an empty-string obj, so the code alone carries the result.
     */
    public final static int RESULT_GET_IP_ADDRESS_FAIL = 100;
    public final static int RESULT_DEVICE_NOT_RESPOND = 101;
    public final static int RESULT_WIFI_AP_DISABLED = 102;
    public final static int RESULT_GET_HU_IP_OK = 103;
    public final static int RESULT_GET_HU_PROVER_OK = 104;
    public final static int RESULT_GET_HU_PROVER_ERROR = 105;
    public final static int RESULT_GET_HU_IP_ERROR = 106;
    public final static int RESULT_WIFI_RIA_DISABLED = 107;

    /**
     * Replies are received on the phone port; queries are sent to the device port, from sockets
     * bound to that same port.
     */
    public static final int mUdpPhonePort = 10101;
    public static final int mUdpDevicePort = 10102;
    /**
     * startUdp runs at most three rounds, and each receive waits up to RETRY_TICK ms. With two
     * broadcast addresses and a silent network, that is 3 × 2 × 10 s, or about 60 s, before
     * RESULT_DEVICE_NOT_RESPOND.
     */
    private static final int RETRY_COUNT_MAX = 3;
    private static final int RETRY_TICK = 10 * 1000;
    private static final String TAG = "WifiConnectHU";
    private final String phoneInfo = "Pioneer_CompanionApp_getIPAddr";
    /**
     * Request name and version are separated by a comma; receiveDatagram expects the reply in the
     * same layout, "<name>_Reply,<version or error>".
     */
    private final String protocolVersion = "Pioneer_CompanionApp_verifyProtocolVersion,1.0";
    private String mProVer;
    /**
     * Loop condition of startUdp; cleared on any definitive reply, on reaching the retry limit,
     * and by StopBroadcastThread.
     */
    private boolean mIsRetry = true;
    private String mdeviceAddress;
    private Thread mUdpThread = null;
    private Handler mHandler = null;
    private Context mContext = null;
    private WifiManager mWifiManager = null;
    /**
     * mSendProVer and mGetProVer are reset by every receiveDatagram call and set together once the
     * version request is sent, which moves the receive loop into its second phase.
     */
    private boolean mSendProVer = false;
    private boolean mGetProVer = false;
    /**
     * Reset on each receiveDatagram call, so only the last receive decides whether the final round
     * reports no response.
     */
    private boolean isUdpSuccess = false;
    // the HU's LAN (hotspot 192.168.43.x, tethering 192.168.193.255) is this address when the system property is set:
    // a run on one machine points it at a loopback address where the stand-in HU listens
    private static final String HU_LAN_PROPERTY = "caravassist.hu.lan";

    /**
     * Discovery starts immediately, so the Handler must be ready for messages before this
     * constructor returns.
     */
    public WifiConnectHU(Context context, Handler handler) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mHandler = handler;
        mIsRetry = true;
        SendBroadcastThread();
    }

    private class UdpThread extends Thread {
        @Override
        public void run() {
            startUdp();
        }
    }

    /**
     *  send udp broadcast from phone to HU
     *  query HU ip address
     *  compare HU protocol version
     */
    private void startUdp() {
        DatagramSocket ds = null;
        int retry = 0;

        while (mIsRetry) {
            // Check the Wi-Fi and Wi-Fi AP status.
            if(((Double.compare(Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()), 1.8) == 1) || BaseApplication.getHu().getModelNumber().equals("KB045")||BaseApplication.getHu().getModelNumber().equals("KB045D"))){
                // Newer firmware and KB045 models need tethering or the Wi-Fi AP
                if (!isTethering() && !WifiAPManagerUtil.isWifiApEnabled()) {
                    mHandler.obtainMessage(RESULT_WIFI_RIA_DISABLED, "").sendToTarget();
                    break;
                }
            }else {
                // Otherwise only the hotspot counts. For example, firmware "1.10" parses to 1.1,
                // which is not above 1.8, so it lands here unless the model matches.
                if (!WifiAPManagerUtil.isWifiApEnabled()){
                    mHandler.obtainMessage(RESULT_WIFI_AP_DISABLED, "").sendToTarget();
                    break;
                }
            }
            // An IOException anywhere in a round counts as a failed round, the same as getting no
            // reply.
            try {
                // Get all broadcast addresses.
                List<InetAddress> addresses = getBroadcastAddress();
                // With no broadcast address at all, the loop stops at once and does not retry.
                if (addresses == null || addresses.size() == 0) {
                    LogUtil.ELog(TAG, "Failed to get broadcast address.");
                    mHandler.obtainMessage(RESULT_GET_IP_ADDRESS_FAIL, "").sendToTarget();
                    break;
                }
                LogUtil.ELog(TAG," getCurrentLoginVersion = "+BaseApplication.getCurrentLoginVersion());
                // The block below only writes log output.
                if(BaseApplication.getHu()!= null){
                    LogUtil.DLog(TAG,"23MID-DA対応 1.15 onHintDialogConfirmClick   BaseApplication.getHu() != null");
                    if(BaseApplication.getHu().getModelNumber() != null){
                        LogUtil.DLog(TAG,"23MID-DA対応 1.15 onHintDialogConfirmClick  BaseApplication.getHu().getModelNumber() = "+BaseApplication.getHu().getModelNumber());
                    }
                }
                // Only keep the 192.168.43.x broadcast addresses
                if("OTA1".equals(BaseApplication.getCurrentLoginVersion())&&BaseApplication.getHu() != null&&BaseApplication.getHu().getModelNumber() != null&&!BaseApplication.getHu().getModelNumber().equals("KB045")){
                    // Applies only for that login version with other models: each address whose
                    // text lacks the prefix (the property value, by default the hotspot subnet) is
                    // removed. The i-- undoes the index shift after a removal. If every address is
                    // removed, nothing is sent, but the round still counts.
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).getHostAddress().indexOf(System.getProperty(HU_LAN_PROPERTY, "192.168.43")) == -1) {
                            addresses.remove(i);
                            i--;
                        }
                    }
                }
                for (InetAddress address : addresses) {
                    // SO_REUSEADDR lets later rounds rebind the device port; the broadcast flag is
                    // required to send to a broadcast address. receiveDatagram then blocks for up
                    // to RETRY_TICK before the next address is tried.
                    ds = new DatagramSocket(null);
                    ds.setReuseAddress(true);
                    ds.setBroadcast(true);
                    ds.bind(new InetSocketAddress(mUdpDevicePort));
		    // The query is plain ASCII, so its character count equals its byte count.
		    ds.send(new DatagramPacket(phoneInfo.getBytes(), phoneInfo.length(), address, mUdpDevicePort));
                    LogUtil.DLog(TAG,"~~~udp_step1,send udp getIPAddr:"+phoneInfo);
                    receiveDatagram();
                }
                // A definitive reply already cleared mIsRetry, so an error reply ends the loop
                // without RESULT_DEVICE_NOT_RESPOND.
                retry++;
                if (retry >= RETRY_COUNT_MAX) {
                    if (!isUdpSuccess) {
                        mHandler.obtainMessage(RESULT_DEVICE_NOT_RESPOND, "").sendToTarget();
                        LogUtil.ELog(TAG, "Failed to receive device response.");
                    }
                    mIsRetry = false;
                }
                continue;
            } catch (IOException e) {
                LogUtil.ELog(TAG, "Failed to send broadcast. e:" + e.toString());
                retry++;
                if (retry >= RETRY_COUNT_MAX) {
                    mHandler.obtainMessage(RESULT_DEVICE_NOT_RESPOND, "").sendToTarget();
                    mIsRetry = false;
                }
            } finally {
                // Closing here frees the device port so the next round can bind it again.
                if (ds != null && !ds.isClosed()) {
                    ds.close();
                }
            }
        }
    }

    /**
     * start the thread that queries the HU by udp
     */
    public void SendBroadcastThread() {
        // Repeated calls start no second thread while mUdpThread holds one.
        if (null == mUdpThread) {
            mUdpThread = new UdpThread();
            mUdpThread.start();
        }
    }

    /**
     * stop send udp
     */
    public void StopBroadcastThread() {
        // The thread is not interrupted. The loop ends only after the current receive returns or
        // times out, which can take up to RETRY_TICK.
        if (mUdpThread != null && mUdpThread.isAlive()) {
            mIsRetry = false;
            mUdpThread = null;
        }
    }

    /**
     * receive HU replies and verify the protocol version
     */
    private void receiveDatagram() {
        DatagramSocket dsRecv = null;
        DatagramSocket ds = null;
        mSendProVer = false;
        mGetProVer = false;
        isUdpSuccess = false;
        try {
            dsRecv = new DatagramSocket(null);
            dsRecv.setReuseAddress(true);
            // A timeout raises SocketTimeoutException, an IOException, so the catch below ends
            // this call quietly with isUdpSuccess still false.
            dsRecv.setSoTimeout(RETRY_TICK);
            dsRecv.bind(new InetSocketAddress(mUdpPhonePort));
            // A datagram longer than 256 bytes is cut to 256 bytes.
            byte[] buf = new byte[256];
            DatagramPacket packetRecv = new DatagramPacket(buf, buf.length);
            while (true) {
                dsRecv.receive(packetRecv);
                String data = packetRecv.getAddress().getHostAddress();
                String msg = new String(packetRecv.getData(), 0, packetRecv.getLength(), "utf-8");
                LogUtil.DLog(TAG, "~~~~~~Udp Received:" + data + msg);
                // Packets whose sender text equals getDefaultGatewayIpAddress are skipped, and the
                // loop waits for another one.
                if (!data.equals(getDefaultGatewayIpAddress())) {
                    if (mGetProVer) {
                        // With no comma, indexOf gives -1, so tmpStr is "" and the packet is
                        // treated as a wrong reply.
                        String tmpStr = msg.substring(0, msg.indexOf(",") < 0 ? 0 : msg.indexOf(","));
                        if (tmpStr.equals("Pioneer_CompanionApp_verifyProtocolVersion_Reply")) {
                            // For "..._Reply,1.0" the version is "1.0"; the text "error" after the
                            // comma reports RESULT_GET_HU_PROVER_ERROR instead.
                            String strHUProVer = msg.substring(msg.indexOf(",") + 1);
                            if (strHUProVer.equals("error")) {
                                mHandler.obtainMessage(RESULT_GET_HU_PROVER_ERROR, "").sendToTarget();
                                LogUtil.DLog(TAG, "Received ProtocolVersion_Reply_ERROR strHUProVer:" + strHUProVer);
                            } else {
                                setHUProtocolVersion(strHUProVer);
                                mHandler.obtainMessage(RESULT_GET_HU_PROVER_OK, "").sendToTarget();
                                LogUtil.DLog(TAG, "~~~udp_step4,Received ProtocolVersion_Reply:" + strHUProVer);
                                isUdpSuccess = true;
                            }
                            // A version reply of either kind ends all further rounds.
                            mIsRetry = false;
                            break;
                        } else {
                            mHandler.obtainMessage(RESULT_GET_HU_PROVER_ERROR, "").sendToTarget();
                            LogUtil.DLog(TAG, "Received ProtocolVersion_Reply_ERROR tmpStr:" + tmpStr);
                            mIsRetry = false;
                            break;
                        }
                    }
                    // First phase: only the exact address-reply text is accepted, and its sender
                    // becomes the HU address. Any other text ends discovery with
                    // RESULT_GET_HU_IP_ERROR.
                    if (!mSendProVer) {
                        if (msg.equals("Pioneer_CompanionApp_getIPAddr_Reply")) {
                            LogUtil.DLog(TAG, "~~~udp_step2,Receive HU IP address is :" + data);
                            setHUAddress(data);
                            DatagramPacket packetSend;
                            // When tethering, the version request goes to a broadcast address (the
                            // property value if set, else the fixed one) from a socket bound to
                            // the device port. Otherwise it is sent directly to the host that
                            // replied.
                            if (isTethering()) {
                                // Broadcast to the tethering subnet 192.168.193.255
                                InetAddress broadcastAddress = System.getProperty(HU_LAN_PROPERTY) != null ? InetAddress.getByName(System.getProperty(HU_LAN_PROPERTY))
                                        : InetAddress.getByAddress(new byte[]{(byte) 0xc0, (byte) 0xa8, (byte) 0xc1, (byte) 0xff});
                                ds = new DatagramSocket(null);
                                ds.setReuseAddress(true);
                                ds.setBroadcast(true);
                                ds.bind(new InetSocketAddress(mUdpDevicePort));
                                LogUtil.DLog(TAG, "~~~udp_step1,send udp broadcastAddress:" + broadcastAddress);
                                packetSend = new DatagramPacket(protocolVersion.getBytes(), protocolVersion.length(), broadcastAddress, mUdpDevicePort);
                                ds.send(packetSend);
                            } else {
                                ds = new DatagramSocket(null);
                                ds.setSoTimeout(RETRY_TICK);
                                packetSend = new DatagramPacket(protocolVersion.getBytes(), protocolVersion.length(),
                                        packetRecv.getAddress(), mUdpDevicePort);
                                ds.send(packetSend);
                            }
                            LogUtil.DLog(TAG, "~~~udp_step3,send udp protocolVersion:" + protocolVersion);
                            // Setting both flags sends the next packet into the version branch;
                            // continue keeps the same receive socket and its timeout.
                            mSendProVer = true;
                            mGetProVer = true;
                            continue;
                        } else {
                            mHandler.obtainMessage(RESULT_GET_HU_IP_ERROR, "").sendToTarget();
                            LogUtil.DLog(TAG, "Received IP error:" + msg);
                            mIsRetry = false;
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // A timeout or socket error ends only this call; startUdp then moves on to the next
            // address or round.
            LogUtil.DLog(TAG, "Failed to receive datagram. e:" + e.toString());
        } finally {
            // Both sockets are closed so their ports can be bound again later.
            if (dsRecv != null && !dsRecv.isClosed()) {
                dsRecv.close();
            }
            if (ds != null && !ds.isClosed()) {
                ds.close();
            }
        }
    }

    /**
     * @return default gateway address of smart phone
     */
    private String getDefaultGatewayIpAddress() {
        // If DHCP info is missing or its gateway field is zero or negative, a fixed fallback is
        // returned. Otherwise the result is the decimal text of the int field.
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.gateway <= 0) {
            return "192.168.43.1";
        }
        return String.valueOf(dhcp.gateway);
    }

    /**
     * @return current connected broadcast IP list
     */
    private List<InetAddress> getBroadcastAddress() {
        List<InetAddress> listIpAddress = getIpAddress();
        List<InetAddress> listBroadcast = new ArrayList<InetAddress>();
        InetAddress broadcast = null;
        // When the property is set, interfaces are ignored and only that address is used. If the
        // value cannot be resolved, the error is logged and the list comes back empty, which makes
        // the caller report RESULT_GET_IP_ADDRESS_FAIL.
        if (System.getProperty(HU_LAN_PROPERTY) != null) {
            try {
                listBroadcast.add(InetAddress.getByName(System.getProperty(HU_LAN_PROPERTY)));
            } catch (IOException e) {
                LogUtil.ELog(TAG, "getBroadcast" + e.getMessage());
            }
            return listBroadcast;
        }
        // broadcast is declared outside the loop, so an address whose interface has no IPv4
        // broadcast adds the value kept from the previous iteration.
        for (InetAddress ipAddress : listIpAddress) {
            try {
                NetworkInterface temp = NetworkInterface.getByInetAddress(ipAddress);
                List<InterfaceAddress> pp = temp.getInterfaceAddresses();
                for (InterfaceAddress inetAddress : pp) {
                    // Keep the IPv4 broadcast address of the interface
                    if(inetAddress.getBroadcast() instanceof Inet4Address){
                        broadcast = inetAddress.getBroadcast();
                    }
                }
                listBroadcast.add(broadcast);
            } catch (SocketException e) {
                LogUtil.ELog(TAG, "getBroadcast" + e.getMessage());
            } catch (NullPointerException e) {
                LogUtil.ELog(TAG, "getBroadcast" + e.getMessage());
            }
        }
        return listBroadcast;
    }

    /**
     * @return current connected IP address list
     */
    private List<InetAddress> getIpAddress() {
        // Keeps non-loopback site-local addresses whose interface has a site-local IPv4 broadcast.
        // An address is added once per qualifying interface address, so duplicates can occur, and
        // each one triggers its own query.
        List<InetAddress> listAddress = new ArrayList<InetAddress>();
        try {
            // A SocketException ends the whole scan and returns what has been collected so far.
            for (Enumeration<NetworkInterface> mIE = NetworkInterface.getNetworkInterfaces(); mIE.hasMoreElements(); ) {
                NetworkInterface mII = mIE.nextElement();
                Enumeration enumIpAddr = mII.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress tempIpAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!tempIpAddress.isLoopbackAddress() && tempIpAddress.isSiteLocalAddress()) {
                        NetworkInterface temp = NetworkInterface.getByInetAddress(tempIpAddress);
                        List<InterfaceAddress> pp = temp.getInterfaceAddresses();
                        for (InterfaceAddress inetAddress : pp) {
                            if (inetAddress.getBroadcast() == null) {
                                continue;
                            }
                            if (inetAddress.getBroadcast().isLoopbackAddress()) {
                                continue;
                            }
                            if (!inetAddress.getBroadcast().isSiteLocalAddress()) {
                                continue;
                            }
                            if(inetAddress.getBroadcast() instanceof Inet4Address){
                                listAddress.add(tempIpAddress);
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            LogUtil.ELog(TAG, e.toString());
        }
        return listAddress;
    }

    public String getHUAddress() {
        // Before an address reply has been received, mdeviceAddress is null and this returns
        // "null:10002".
        return mdeviceAddress + ":10002";
    }

    private void setHUAddress(String address) {
        mdeviceAddress = address;
    }

    public String getHUProtocolVersion() {
        // Stays null until a version reply other than "error" arrives.
        return mProVer;
    }

    private void setHUProtocolVersion(String prover) {
        mProVer = prover;
    }
    private void sendProtocolVersion(){
    }
    private boolean isTethering(){
        LogUtil.DLog(TAG,"HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) = "+HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()));
        LogUtil.DLog(TAG,"DataPipe.getInstance().getTetheringConnectStatus() = "+DataPipe.getInstance().getTetheringConnectStatus());
        // True only when the stored HU record says tethering and the DataPipe status is 1 or 2.
        // The logs above query both sources a second time.
        return HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) && (DataPipe.getInstance().getTetheringConnectStatus() == 1 || DataPipe.getInstance().getTetheringConnectStatus() == 2);
    }

    public enum NetworkStatus {
        UNCONNECTED,
        WIFI,
        MOBILE
    }
}

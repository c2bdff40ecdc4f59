/*
 * Builds and parses the frames of a link protocol that mixes text and binary fields. The frames
 * built here begin with the 8-character preamble, a type code and a 10-digit zero-padded decimal
 * length, followed by a payload whose layout depends on the type. The parsers expect input that
 * starts at the type character, so the length sits at offsets 1-10. getTransferStatus checks a raw
 * buffer's preamble and declared length, and getPartDataType reads the common header; per-type
 * parsers fill HTTP, DNS, STUN, TCP, SIP and NTP beans. The socket parsers key beans in a
 * caller-owned map by a socket ID string, which the matching server formatters split apart again
 * to rebuild the reply header.
 */
package com.example.datapipelibrary.utils;

import com.example.datapipelibrary.beans.ReqBodyBean;
import com.example.datapipelibrary.beans.ReqComBean;
import com.example.datapipelibrary.beans.ReqDNSBean;
import com.example.datapipelibrary.beans.ReqHeaderBean;
import com.example.datapipelibrary.beans.ReqNTPBean;
import com.example.datapipelibrary.beans.ReqSIPBean;
import com.example.datapipelibrary.beans.ReqSTUNBean;
import com.example.datapipelibrary.beans.ReqTCPBean;
import com.example.datapipelibrary.beans.ResBodyBean;
import com.example.datapipelibrary.beans.ResHeaderBean;
import com.example.datapipelibrary.beans.ResponseBean;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds only static members: protocol constants, parsers that read fields at fixed or
 * length-prefixed offsets, and builders that join fields with byteMergerAll. Nothing is kept
 * between calls, so any shared state lives in the beans and maps that callers pass in.
 */
public class StringUtils {

    /**
     * Type codes written into or compared with the type field. Some values repeat across names
     * ("1" and "2" each appear twice), so a code alone does not tell which constant produced it.
     */
    public static final String TYPE_REQUEST_NONE = "0";
    public static final String TYPE_REQUEST_HEADER = "1";
    public static final String TYPE_REQUEST_BODY_CONTINUE = "2";
    public static final String TYPE_REQUEST_BODY_FINISH = "3";
    public static final String TYPE_REQUEST_CANCEL = "4";
    public static final String TYPE_REQUEST_HTTP_PING = "5";
    public static final String TYPE_KEEP_ALIVE_STR = "G";
    public static final String TYPE_REQUEST_CONDUCTION_STR = "8";
    public static final String TYPE_REQUEST_DNS_STR = "9";
    public static final String TYPE_REQUEST_SIP_STR = "H";
    public static final String TYPE_REQUEST_MQTT_STR = "A";
    public static final String TYPE_RESPONSE_MQTT_STR = "B";
    public static final String TYPE_REQUEST_NTP_STR = "I";
    public static final String TYPE_REQUEST_TCP_STR = "J";
    public static final String TYPE_REQUEST_HTTP_STR = "2";
    public static final String TYPE_REQUEST_PING_STR = "1";
    public static final String TYPE_REQUEST_STUN_STR = "C";
    public static final String TYPE_RESPONSE_STUN_STR = "D";

    /**
     * getPostFieldPosition returns the EXCEPTION values, and getTransferStatus returns the SPP
     * values plus EXCEPTION_STRING_INDEX_OUTOF_BOUNDS. The numbers overlap: -1 is both
     * EXCEPTION_NUMBER_FORMAT and SPP_RECE_ALL_FINISH, and -2 is both
     * EXCEPTION_STRING_INDEX_OUTOF_BOUNDS and SPP_RECE_PART_FINISH, so a caller must know which
     * method produced a value. The error codes have three digits to fill a three-character field.
     */
    public static final int EXCEPTION_NUMBER_FORMAT = -1;
    public static final int EXCEPTION_STRING_INDEX_OUTOF_BOUNDS = -2;
    public static final int SPP_RECE_ALL_FINISH = -1;
    public static final int SPP_RECE_PART_FINISH = -2;
    public static final int SPP_RECE_UNFINISH = -3;
    public static final String COMMON_ERROR_CODE_NO = "000";
    public static final String COMMON_ERROR_CODE_UNKNOWN = "100";

    /**
     * changeToNAKFormat writes COMMON_RESPONSE_DATEPIPE_NAK as the first byte of its two-byte
     * body.
     */
    public static final byte COMMON_RESPONSE_SERVER = 4;
    public static final byte COMMON_RESPONSE_DATEPIPE_NAK = 5;
    /**
     * Integer type codes are written as decimal text with String.valueOf, so each must stay a
     * single digit to fit the one-character type field. The chain gives CARAVASSIST 0, PING 1,
     * HTTP 2, RESPONSE_HTTP 3 and SSID_PW 4, and the explicit values take 5 to 8.
     */
    public static final int TYPE_REQUEST_CARAVASSIST = 0;
    public static final int TYPE_REQUEST_PING = TYPE_REQUEST_CARAVASSIST + 1;
    public static final int TYPE_REQUEST_HTTP = TYPE_REQUEST_PING + 1;
    public static final int TYPE_RESPONSE_HTTP = TYPE_REQUEST_HTTP + 1;
    public static final int TYPE_REQUEST_SSID_PW = TYPE_RESPONSE_HTTP + 1;
    public static final int TYPE_KEEP_ALIVE = 8;
    public static final int TYPE_REQUEST_SET_SYNC = 6;
    public static final int TYPE_RESPONSE_SET_SYNC = TYPE_REQUEST_SET_SYNC + 1;
    public static final int TYPE_REQUEST_IP = 5;

    /**
     * Eight-character marker at the start of each frame built here; getTransferStatus compares a
     * buffer's first eight characters with it.
     */
    public static final String COMMON_PREAMBLE_STR = "ABABCACA";
    public static final String COMMON_COMMA = ",";
    public static final String COMMON_SEMICOLON = ":";
    public static final String COMMON_IS_TCP_DIRECT = "1";

    /**
     * Ten-digit sub-sequence numbers, matching the COMMON_CUT_OFF_SUBSEQUENCE_NO width.
     */
    public static final String COMMON_SEQUENCE_SUB_NO_BODY_1 = "0000000001";
    public static final String COMMON_SEQUENCE_SUB_NO_BODY_2 = "0000000002";
    public static final String COMMON_SEQUENCE_SUB_NO_HEADER = "0000000000";


    /**
     * The type (1), length (10), sequence (4) and sub-sequence (10) widths sum to the offsets 0,
     * 1, 11, 15 and 25 that getPartDataType and the request parsers hard-code. The part type
     * follows at 25 and the payload starts at 26.
     */
    public static final int COMMON_CUT_OFF_TYPE = 1;
    public static final int COMMON_CUT_OFF_DATA_LENGTH = 10;
    public static final int COMMON_CUT_OFF_SEQUENCE_NO = 4;
    public static final int COMMON_CUT_OFF_SUBSEQUENCE_NO = 10;
    public static final int COMMON_CUT_OFF_ERROR_CODE = 3;
    public static final int COMMON_CUT_OFF_DATA_TYPE = 1;


    /**
     * Status values numbered 1 to 4 by chaining from AVAILABLE.
     */
    public static final int WIFI_CONNECTION_STATUS_WITH_HU_AVAILABLE = 1;
    public static final int WIFI_CONNECTION_STATUS_WITH_HU_LOST = WIFI_CONNECTION_STATUS_WITH_HU_AVAILABLE + 1;
    public static final int WIFI_CONNECTION_STATUS_WITH_HU_UNAVAILABLE = WIFI_CONNECTION_STATUS_WITH_HU_LOST + 1;
    public static final int WIFI_CONNECTION_STATUS_WITH_HU_CAPABILITIESCHANGED = WIFI_CONNECTION_STATUS_WITH_HU_UNAVAILABLE + 1;
    public static final int WIFI_CUT_OFF_DATA_SSID_LENGTH = 2;
    public static final int WIFI_CUT_OFF_DATA_PW_LENGTH = 2;
    public static final int WIFI_CUT_OFF_DATA_BSSID_LENGTH = 2;
    public static final int WIFI_CUT_OFF_DATA_IP_LENGTH = 2;
    public static final int WIFI_CUT_OFF_DATA_SECURITY_TYPE = 1;
    public static final int MQTT_CUT_OFF_TYPE_LENGTH = 1;
    public static final int MQTT_CUT_OFF_REMAINING_LENGTH = 1;
    public static final int MQTT_CUT_OFF_COMMON_LENGTH = 2;
    public static final int MQTT_CUT_OFF_CONNECT_PROTOCOL_ID_LENGTH = 2;
    public static final int MQTT_CUT_OFF_CONNECT_PROTOCOL_VERSION = 1;
    public static final int MQTT_CUT_OFF_CONNECT_FLAG = 1;
    public static final int MQTT_CUT_OFF_CONNECT_KEEP_ALIVE = 2;
    public static final int MQTT_CUT_OFF_CONNECT_LENGTH = 1;
    public static final int MQTT_CUT_OFF_SUBSCRIBE_QOS = 1;
    public static final int MQTT_CUT_OFF_DATA_USE_TLS = 1;
    public static final int MQTT_CUT_OFF_DATA_IP_LENGTH = 4;
    public static final int MQTT_CUT_OFF_DATA_PORT = 2;
    public static final int MQTT_CUT_OFF_DATA_SOCKET_ID = 1;
    public static final int MQTT_CUT_OFF_DATA_PAYLOAD_SIZE = 4;
    public static final int MQTT_CUT_OFF_DATA_REQUEST_ID = 1;
    public static final int SYNC_CUT_OFF_DATA_TETHERING = 1;
    /**
     * Widths used by byteToReqDNSBean: a 2-byte transaction ID at offset 11, a 4-digit ASCII
     * hostname length at 13, the hostname, then a 2-byte type and a 2-byte class. ANSWER_NUM and
     * IP_ADDRESS match the 2-byte count and the 4-byte entries that changeToDNSFormat writes.
     */
    public static final int DNS_CUT_OFF_DATA_TRANSACTION_ID = 2;
    public static final int DNS_CUT_OFF_DATA_CLASS = 2;
    public static final int DNS_CUT_OFF_DATA_TYPE = 2;
    public static final int DNS_CUT_OFF_DATA_HOSTNAME_LENGTH = 4;
    public static final int DNS_CUT_OFF_DATA_ANSWER_NUM = 2;
    public static final int DNS_CUT_OFF_DATA_IP_ADDRESS = 4;

    /**
     * After the 3-byte error code at offset 11, TCP frames carry a source port (2), an IPv4
     * address (4) and a destination port (2). So 14 + 2 + 4 + 2 puts the 4-byte payload size at 22
     * and the payload at 26, which the command readers write as 14 + 12.
     */
    public static final int TCP_CUT_OFF_DATA_DEST_PORT = 2;
    public static final int TCP_CUT_OFF_DATA_SRC_PORT = 2;
    public static final int TCP_CUT_OFF_DATA_DEST_IP = 4;
    public static final int TCP_CUT_OFF_DATA_ERROR_CODE = 3;
    public static final int TCP_CUT_OFF_DATA_PAYLOAD_SIZE = 4;

    /**
     * Same widths as the TCP block; the STUN parser and formatter use the same offsets as the TCP
     * ones.
     */
    public static final int STUN_CUT_OFF_DATA_DEST_PORT = 2;
    public static final int STUN_CUT_OFF_DATA_SRC_PORT = 2;
    public static final int STUN_CUT_OFF_DATA_DEST_IP = 4;
    public static final int STUN_CUT_OFF_DATA_ERROR_CODE = 3;
    public static final int STUN_CUT_OFF_DATA_PAYLOAD_SIZE = 4;

    /**
     * NTP frames have no error code: a 4-byte socket descriptor starts at 11, so the source port
     * begins at 15. Then 15 + 2 + 4 + 2 puts the payload size at 23 and the payload at 27.
     */
    public static final int NTP_CUT_OFF_DATA_SOCK_DISC = 4;
    public static final int NTP_CUT_OFF_DATA_SRC_PORT = 2;
    public static final int NTP_CUT_OFF_DATA_DEST_IP = 4;
    public static final int NTP_CUT_OFF_DATA_DEST_PORT = 2;
    public static final int NTP_CUT_OFF_DATA_DATA_SIZE = 4;

    /**
     * SIP layout after offset 11: error code (3), little-endian socket descriptor (4), a 4-digit
     * ASCII URL length and the URL itself, then a big-endian port (2) and payload size (4). The
     * URL's length shifts every field after it.
     */
    public static final int SIP_CUT_OFF_DATA_SOCK_DISC = 4;
    public static final int SIP_CUT_OFF_DATA_ERROR_CODE = 3;
    public static final int SIP_CUT_OFF_DATA_PAYLOAD_SIZE = 4;
    public static final int SIP_CUT_OFF_DATA_DEST_URL_LENGTH = 4;
    public static final int SIP_CUT_OFF_DATA_DEST_PORT = 2;


    /**
     * Widths of the fixed request-header fields, read in this order by stringToReqHeaderBean. The
     * twelve fixed widths from REQ_TYPE to LOWSPEEDTIME sum to 49, so starting at 26 the first
     * length prefix sits at 75. The LENGTH entries are 4-digit prefixes giving the size of the
     * text that follows; POSTFIELD_LENGTH matches the 12 digits at 26-37 in byteToReqBodyBean.
     */
    public static final int REQUEST_CUT_OFF_REQ_TYPE = 1;
    public static final int REQUEST_CUT_OFF_REDIRECT = 1;
    public static final int REQUEST_CUT_OFF_REDIRECTMAX = 2;
    public static final int REQUEST_CUT_OFF_SSLVERIFYPEER = 1;
    public static final int REQUEST_CUT_OFF_CAINFO = 1;
    public static final int REQUEST_CUT_OFF_SSLVERIFYHOST = 1;
    public static final int REQUEST_CUT_OFF_HTTPVERSION = 3;
    public static final int REQUEST_CUT_OFF_HTTPAUTH = 1;
    public static final int REQUEST_CUT_OFF_MAXFILESIZE = 12;
    public static final int REQUEST_CUT_OFF_TIMEOUTMS = 10;
    public static final int REQUEST_CUT_OFF_LOWSPEEDLIMIT = 12;
    public static final int REQUEST_CUT_OFF_LOWSPEEDTIME = 4;
    public static final int REQUEST_CUT_OFF_ACCEPTENCODING_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_USERAGENT_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_CONTENTTYPE_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_HEADEROPTION_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_URL_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_RANGE_LENGTH = 4;
    public static final int REQUEST_CUT_OFF_POSTFIELD_LENGTH = 12;

    /**
     * Response field widths. The builders below write the same widths through format patterns such
     * as %06d and %010d and count them as literals in their length sums.
     */
    public static final int RESPONSE_CUT_OFF_ERROR_CODE = 3;
    public static final int RESPONSE_CUT_OFF_HEADER_LENGTH = 6;
    public static final int RESPONSE_CUT_OFF_RESPONSE_CODE = 3;
    public static final int RESPONSE_CUT_OFF_CONTENT_LENGTH = 10;
    public static final int RESPONSE_CUT_OFF_CONTENT_TYPE_LENGTH = 4;
    public static final int RESPONSE_CUT_OFF_BODY_LENGTH = 10;

    public static final int ALEXA_TRUNK_SIZE_320 = 320;


    /**
     * Largest buffer getTransferStatus treats as one complete receive; subtracting the
     * 19-character frame header leaves 971 for the declared length.
     */
    public static final int SPP_MAX_RECE_SIZE = 990;

    /**
     * 1-based positions of each letter in the preamble: A at 1, 3, 6 and 8, B at 2 and 4, C at 5
     * and 7.
     */
    public static final int PREAMBLE_PART_POS_A_1 = 1;
    public static final int PREAMBLE_PART_POS_A_3 = 3;
    public static final int PREAMBLE_PART_POS_A_6 = 6;
    public static final int PREAMBLE_PART_POS_A_8 = 8;

    public static final int PREAMBLE_PART_POS_B_2 = 2;
    public static final int PREAMBLE_PART_POS_B_4 = 4;

    public static final int PREAMBLE_PART_POS_C_5 = 5;
    public static final int PREAMBLE_PART_POS_C_7 = 7;



    /**
     * Reads the common header from input that starts at the type character: type at 0, ten-digit
     * length at 1, sequence at 11, sub-sequence at 15 and part type at 25. Fields are set one by
     * one, so after a failure the bean keeps those read before it. Input shorter than 26
     * characters gets part type "0", while a non-numeric length leaves every field after the type
     * unset.
     */
    public static ReqComBean getPartDataType(String rece) {
        String dataType;
        int dataLength;
        String sequenceNo;
        String sequenceSubNo;
        String partType;

        ReqComBean reqComBean = new ReqComBean();

        try {
            dataType = rece.substring(0,1);
            reqComBean.setDataType(dataType);
            // parseInt accepts any text that forms a valid int: "0000000128" gives 128, and ten
            // digits above Integer.MAX_VALUE throw NumberFormatException.
            dataLength = Integer.parseInt(rece.substring(1, 11));
            reqComBean.setDataLength(dataLength);
            sequenceNo = rece.substring(11, 15);
            reqComBean.setSequenceNo(sequenceNo);
            sequenceSubNo = rece.substring(15, 25);
            reqComBean.setSequenceSubNo(sequenceSubNo);
            partType = rece.substring(25,26);
            reqComBean.setPartType(partType);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (StringIndexOutOfBoundsException ste) {
            ste.printStackTrace();
            // Marks the bean as incomplete when the string ends before the part type.
            reqComBean.setPartType("0");
            LogUtils.d("This is not finished before type.");
        }

        return reqComBean;
    }

    public static void socketOpenByteToReqSTUNBean(byte[] bytes, ReqSTUNBean reqSTUNBean) {
        String response = new String(bytes);
    }

    public static void changeByteToReqSTUNBean(byte[] bytes, Map<String, ReqSTUNBean> reqStunMap) {
        byte[] errorCodeBytes = Arrays.copyOfRange(bytes, 11, 14);
        String errorCode = new String(errorCodeBytes);

        int srcPort = (bytes[14] & 0xff) * 256 + (bytes[15] & 0xff);
        int destPort = (bytes[20] & 0xff) * 256 + (bytes[21] & 0xff);
        String destIP = String.format("%d.%d.%d.%d", (bytes[16] & 0xff), (bytes[17] & 0xff), (bytes[18] & 0xff), (bytes[19] & 0xff));

        String socketID = srcPort + "+" + destIP + "+" + destPort;
        LogUtils.d("socketID =  " + socketID);



        // An existing bean for the same socket keeps its earlier commands, so repeated frames for
        // one socket build up the command list in arrival order.
        ReqSTUNBean reqSTUNBean = reqStunMap.get(socketID);
        if (reqSTUNBean == null) {
            reqSTUNBean = new ReqSTUNBean();
            reqSTUNBean.setErrorCode(errorCode);
            reqSTUNBean.setSrcPort(srcPort);
            reqSTUNBean.setDestPort(destPort);
            reqSTUNBean.setDestIP(destIP);
        }
        LogUtils.d("before reqSTUNBean =  " + reqSTUNBean.toString());
        // Overwrites the error code even on a reused bean, so the code always reflects the latest
        // frame.
        reqSTUNBean.setErrorCode(errorCode);
        // If the payload range exceeds the array, checkRange throws out of this method before the
        // put. A new bean is then not stored, while a reused bean already in the map keeps its
        // updated error code.
        stunCommandByteToReqSTUNBean(bytes,reqSTUNBean);
        LogUtils.d("after ReqSTUNBean =  " + reqSTUNBean.toString());
        reqStunMap.put(socketID,reqSTUNBean);
    }

    /**
     * Parses one SIP frame and merges it into the caller's map under a key of descriptor, URL and
     * port joined by "+". The descriptor is little-endian (bytesToInt), while the port and payload
     * size are big-endian. The URL length is four ASCII digits: "0011" places the URL at 22-32 and
     * the port at 33-34, and leaves sipCommandByteToReqSIPBean to read the size at 35.
     */
    public static void changeByteToReqSIPBean(byte[] bytes, Map<String, ReqSIPBean> reqSipMap) {
        byte[] errorCodeBytes = Arrays.copyOfRange(bytes, 11, 14);
        String errorCode = new String(errorCodeBytes);

        byte[] sockDiscBytes = new byte[4];
        System.arraycopy(bytes, 14, sockDiscBytes, 0, 4);
        int sockDisc = bytesToInt(sockDiscBytes);

        byte[] destURLLengthBytes = Arrays.copyOfRange(bytes, 18, 22);
        String destURLLengthStr = new String(destURLLengthBytes);
        // A non-digit in the length field throws NumberFormatException to the caller; nothing here
        // catches it.
        int destURLLength = Integer.parseInt(destURLLengthStr);

        // Works out to 22 + destURLLength: the end of the URL and the start of the port.
        int cutOffDestURL = 11 + SIP_CUT_OFF_DATA_ERROR_CODE + SIP_CUT_OFF_DATA_SOCK_DISC
                + SIP_CUT_OFF_DATA_DEST_URL_LENGTH + destURLLength;
        byte[] destURLBytes = Arrays.copyOfRange(bytes, 22, cutOffDestURL);
        String destURL = new String(destURLBytes);

        byte[] destPortBytes = new byte[2];
        System.arraycopy(bytes, cutOffDestURL, destPortBytes, 0, 2);
        // Masking with 0xffff turns the signed short into an unsigned port: 0xC4 0x13 gives 50195
        // rather than -15341.
        int destPort = byteToShort(destPortBytes) & 0xffff;

        String socketID = sockDisc + "+" + destURL + "+" + destPort;
        LogUtils.d("socketID =  " + socketID);



        ReqSIPBean reqSIPBean = reqSipMap.get(socketID);
        if (reqSIPBean == null) {
            reqSIPBean = new ReqSIPBean();
            reqSIPBean.setErrorCode(errorCode);
            reqSIPBean.setSockDisc(sockDisc);
            reqSIPBean.setDestPort(destPort);
            reqSIPBean.setDestUrl(destURL);
        }
        LogUtils.d("before reqSIPBean =  " + reqSIPBean.toString());
        reqSIPBean.setErrorCode(errorCode);
        // destURLLength is passed on because the payload offset depends on it.
        sipCommandByteToReqSIPBean(bytes,reqSIPBean,destURLLength);
        LogUtils.d("after ReqSIPBean =  " + reqSIPBean.toString());
        reqSipMap.put(socketID, reqSIPBean);
    }

    /**
     * Parses one NTP frame keyed by the socket descriptor alone, read big-endian from bytes 11-14,
     * so two frames with the same descriptor share one bean whatever their ports. The source port
     * is stored as its raw two bytes, which changeToNTPServerFormat writes back unchanged. The
     * destination port is converted to an unsigned int.
     */
    public static void changeByteToReqNTPBean(byte[] bytes, Map<String, ReqNTPBean> reqNtpMap) {
        byte[] sockDiscBytes = Arrays.copyOfRange(bytes, 11, 15);
        int sockDisc = byteToInt(sockDiscBytes);

        LogUtils.d("srcPort[1] =  " + (bytes[15] & 0xff));
        LogUtils.d("srcPort[2] =  " + (bytes[16] & 0xff));
        byte[] srcPort = Arrays.copyOfRange(bytes, 15, 17);
        String destIP = String.format("%d.%d.%d.%d", (bytes[17] & 0xff), (bytes[18] & 0xff), (bytes[19] & 0xff), (bytes[20] & 0xff));
        LogUtils.d("destPort[1] =  " + (bytes[21] & 0xff));
        LogUtils.d("destPort[2] =  " + (bytes[22] & 0xff));
        int destPort = byteToShort(Arrays.copyOfRange(bytes, 21, 23)) & 0xffff;

        String socketID = ""+sockDisc;
        LogUtils.d("socketID =  " + socketID);



        // Only a new bean takes the address fields; a reused bean keeps those from the first frame
        // with its descriptor.
        ReqNTPBean reqNTPBean = reqNtpMap.get(socketID);
        if (reqNTPBean == null) {
            reqNTPBean = new ReqNTPBean();
            reqNTPBean.setSockDisc(sockDisc);
            reqNTPBean.setSrcPort(srcPort);
            reqNTPBean.setDestPort(destPort);
            reqNTPBean.setDestIP(destIP);
        }
        LogUtils.d("before reqNTPBean =  " + reqNTPBean.toString());
        // NTP frames have no error-code field, so only the command list changes on a reused bean.
        ntpCommandByteToReqNTPBean(bytes,reqNTPBean);
        LogUtils.d("after reqNTPBean =  " + reqNTPBean.toString());
        reqNtpMap.put(socketID,reqNTPBean);
    }

    /**
     * Same layout and socket ID as the STUN parser: error code at 11-13, and big-endian ports at
     * 14-15 and 20-21 around the IPv4 address at 16-19. changeToTCPServerFormat parses this ID
     * format to rebuild the reply header.
     */
    public static void changeByteToReqTCPBean(byte[] bytes, Map<String, ReqTCPBean> reqTcpMap) {
        byte[] errorCodeBytes = Arrays.copyOfRange(bytes, 11, 14);
        String errorCode = new String(errorCodeBytes);

        int srcPort = (bytes[14] & 0xff) * 256 + (bytes[15] & 0xff);
        int destPort = (bytes[20] & 0xff) * 256 + (bytes[21] & 0xff);
        String destIP = String.format("%d.%d.%d.%d", (bytes[16] & 0xff), (bytes[17] & 0xff), (bytes[18] & 0xff), (bytes[19] & 0xff));

        String socketID = srcPort + "+" + destIP + "+" + destPort;
        LogUtils.d("socketID =  " + socketID);



        ReqTCPBean reqTCPBean = reqTcpMap.get(socketID);
        if (reqTCPBean == null) {
            reqTCPBean = new ReqTCPBean();
            reqTCPBean.setErrorCode(errorCode);
            reqTCPBean.setSrcPort(srcPort);
            reqTCPBean.setDestPort(destPort);
            reqTCPBean.setDestIP(destIP);
        }
        // Refreshes the error code from the newest frame, also on a bean reused from the map.
        reqTCPBean.setErrorCode(errorCode);
        // The append happens before the put, so a payload that fails checkRange leaves a new bean
        // out of the map.
        tcpCommandByteToReqTCPBean(bytes,reqTCPBean);
        LogUtils.d("after ReqTCPBean =  " + reqTCPBean.toString());
        reqTcpMap.put(socketID,reqTCPBean);
    }

    /**
     * Reads the big-endian payload size at 15 + 2 + 4 + 2 = 23 and copies that many bytes from 27
     * as one new entry on the bean's command list. A size of 0 adds an empty array. A size that
     * runs past the array, or is negative because its top bit is set, makes checkRange throw
     * ArrayIndexOutOfBoundsException before any copy.
     */
    public static void ntpCommandByteToReqNTPBean(byte[] bytes,ReqNTPBean reqNTPBean) {

        byte[] payloadSizeBytes = new byte[4];
        System.arraycopy(bytes, 15 + NTP_CUT_OFF_DATA_SRC_PORT + NTP_CUT_OFF_DATA_DEST_IP + NTP_CUT_OFF_DATA_DEST_PORT, payloadSizeBytes, 0, 4);
        int commandLength = byteToInt(payloadSizeBytes);
        LogUtils.d("payloadSize =  " + commandLength);
        checkRange(bytes, 15 + 12, commandLength);
        byte[] commandBodyBytes = new byte[commandLength];
        System.arraycopy(bytes, 15 + 12, commandBodyBytes, 0, commandLength);
        reqNTPBean.getCommandList().add(commandBodyBytes);
    }

    /**
     * Reads the big-endian payload size at 22 and appends that many bytes, starting at 26, to the
     * command list as one new array. Size bytes 00 00 00 14 append the 20 bytes at 26-45.
     * checkRange rejects negative sizes and sizes past the end before the allocation.
     */
    public static void stunCommandByteToReqSTUNBean(byte[] bytes,ReqSTUNBean reqSTUNBean) {

        byte[] payloadSizeBytes = new byte[4];
        System.arraycopy(bytes, 14 + STUN_CUT_OFF_DATA_SRC_PORT + STUN_CUT_OFF_DATA_DEST_IP + STUN_CUT_OFF_DATA_DEST_PORT, payloadSizeBytes, 0, 4);
        int commandLength = byteToInt(payloadSizeBytes);
        LogUtils.d("payloadSize =  " + commandLength);
        checkRange(bytes, 14 + 12, commandLength);
        byte[] commandBodyBytes = new byte[commandLength];
        System.arraycopy(bytes, 14 + 12, commandBodyBytes, 0, commandLength);
        reqSTUNBean.getCommandList().add(commandBodyBytes);
    }

    /**
     * Same offsets as the STUN reader: size at 22, payload at 26. Each call appends exactly one
     * array, an empty one for size 0, so the list length counts the frames merged for the socket.
     */
    public static void tcpCommandByteToReqTCPBean(byte[] bytes,ReqTCPBean reqTCPBean) {

        byte[] payloadSizeBytes = new byte[4];
        System.arraycopy(bytes, 14 + TCP_CUT_OFF_DATA_SRC_PORT + TCP_CUT_OFF_DATA_DEST_IP + TCP_CUT_OFF_DATA_DEST_PORT, payloadSizeBytes, 0, 4);
        int commandLength = byteToInt(payloadSizeBytes);
        LogUtils.d("payloadSize =  " + commandLength);
        checkRange(bytes, 14 + 12, commandLength);
        byte[] commandBodyBytes = new byte[commandLength];
        System.arraycopy(bytes, 14 + 12, commandBodyBytes, 0, commandLength);
        reqTCPBean.getCommandList().add(commandBodyBytes);
    }

    /**
     * The offset follows the variable-length URL: 11 + 3 + 4 + 4 + destURLLength + 2 = 24 +
     * destURLLength, which is 35 for an 11-byte URL. The payload starts four bytes later. Size and
     * range checks work as in the other command readers.
     */
    public static void sipCommandByteToReqSIPBean(byte[] bytes,ReqSIPBean reqSIPBean, int destURLLength) {

        int cutOffParam = 11 + SIP_CUT_OFF_DATA_ERROR_CODE + SIP_CUT_OFF_DATA_SOCK_DISC + SIP_CUT_OFF_DATA_DEST_URL_LENGTH
                + destURLLength + SIP_CUT_OFF_DATA_DEST_PORT;

        byte[] payloadSizeBytes = new byte[4];
        System.arraycopy(bytes, cutOffParam, payloadSizeBytes, 0, 4);
        int commandLength = byteToInt(payloadSizeBytes);
        LogUtils.d("payloadSize =  " + commandLength);
        checkRange(bytes, cutOffParam + 4, commandLength);
        byte[] commandBodyBytes = new byte[commandLength];
        System.arraycopy(bytes, cutOffParam + 4, commandBodyBytes, 0, commandLength);
        reqSIPBean.getCommandList().add(commandBodyBytes);
    }

    /**
     * Merges one body part into a bean the caller keeps across parts. The header fields are read
     * as characters from a default-charset decode, but the post field is copied from the raw bytes
     * at offset 38. So the first 38 bytes must decode to one character each for the two offsets to
     * line up. A zero length in the twelve digits at 26-37 updates only the sequence number and
     * part type.
     */
    public static ReqBodyBean byteToReqBodyBean(byte[] bytes, ReqBodyBean reqBodyBean) {

        String response = new String(bytes);

        String dataType;
        int dataLength;
        String sequenceNo;
        String sequenceSubNo;
        String partType;

        try {
            dataType = response.substring(0,1);
            dataLength = Integer.parseInt(response.substring(1, 11));
            sequenceNo = response.substring(11, 15);
            reqBodyBean.setSequenceNo(sequenceNo);
            sequenceSubNo = response.substring(15, 25);
            partType = response.substring(25,26);
            reqBodyBean.setPartType(partType);
            int postFieldLength = Integer.parseInt(response.substring(26, 38));
            // Each nonzero part records its sub-sequence number, is appended to the post-field
            // list, and is concatenated onto the running post field: a stored 5-byte field plus a
            // 3-byte part becomes 8 bytes.
            if (postFieldLength != 0) {
                ArrayList<String> arrayList = reqBodyBean.getSequenceSubNoList();
                arrayList.add(sequenceSubNo);
                reqBodyBean.setSequenceSubNoList(arrayList);

                byte[] postFieldBytes = reqBodyBean.getPostField();
                // checkRange's ArrayIndexOutOfBoundsException is not among the caught types, so an
                // over-long declared length leaves this method. The sequence number and part type
                // are already set by then.
                checkRange(bytes, 38, postFieldLength);
                byte[] currentData = new byte[postFieldLength];
                System.arraycopy(bytes, 38, currentData, 0, postFieldLength);
                if (postFieldBytes != null) {
                    reqBodyBean.setPostField(byteMergerAll(postFieldBytes, currentData));
                } else {
                    reqBodyBean.setPostField(currentData);
                }
                reqBodyBean.getPostFieldList().add(currentData);
            }

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (StringIndexOutOfBoundsException ste) {
            ste.printStackTrace();
            reqBodyBean.setPartType("0");
            LogUtils.d("This is not finished before type.");
        }

        return reqBodyBean;
    }

    /**
     * Parses an HTTP request header by moving a cursor through the string. Each substring call
     * also advances cutOffPosi by the field width, so the order of the statements is the wire
     * order and must not change. The fixed fields run from 26 to 75, then five text fields each
     * follow a 4-digit length. If the string ends early the part type becomes "0" and fields
     * already read stay set; a non-numeric field stops parsing and keeps what was read.
     */
    public static ReqHeaderBean stringToReqHeaderBean(String rece) {

        String dataType;
        int dataLength;
        String sequenceNo;
        String sequenceSubNo;
        String partType;
        int reqType;
        boolean redirect;
        int redirectMax;
        boolean sslVerifyPeer;
        boolean caInfo;
        boolean sslVerifyHost;
        String httpVersion;
        int httpAuth;
        long maxFileSize;
        int timeoutMs;
        long lowSpeedLimit;
        int lowSpeedTime;
        String acceptEncoding;
        String userAgent;
        String contentType;
        String headerOption;
        String url;
        String range;
        ReqHeaderBean reqHeaderBean = new ReqHeaderBean();

        try {
            dataType = rece.substring(0,1);
            dataLength = Integer.parseInt(rece.substring(1, 11));
            sequenceNo = rece.substring(11, 15);
            reqHeaderBean.setSequenceNo(sequenceNo);
            sequenceSubNo = rece.substring(15, 25);
            reqHeaderBean.setSequenceSubNo(sequenceSubNo);
            partType = rece.substring(25,26);
            reqHeaderBean.setPartType(partType);
            // Part types "4" and "5" (the values of TYPE_REQUEST_CANCEL and
            // TYPE_REQUEST_HTTP_PING) carry no request fields, so parsing stops after the common
            // header.
            if(reqHeaderBean.getPartType().equals("4") || reqHeaderBean.getPartType().equals("5")){
                return reqHeaderBean;
            }
            int cutOffPosi = 26;
            // The start argument is evaluated before cutOffPosi += width, so one call both slices
            // the field and moves past it. At 26 with width 1 it reads [26, 27) and leaves the
            // cursor at 27.
            reqType = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REQ_TYPE));
            reqHeaderBean.setReqType(reqType);
            // Any character other than "0" counts as true, including non-digits; parseBoolean only
            // ever sees the literal "false" or "true".
            redirect = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REDIRECT).equals("0") ? "false" : "true");
            reqHeaderBean.setRedirect(redirect);
            redirectMax = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REDIRECTMAX));
            reqHeaderBean.setRedirectMax(redirectMax);
            sslVerifyPeer = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_SSLVERIFYPEER).equals("0") ? "false" : "true");
            reqHeaderBean.setSslVerifyPeer(sslVerifyPeer);
            caInfo = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_CAINFO).equals("0") ? "false" : "true");
            reqHeaderBean.setCaInfo(caInfo);
            sslVerifyHost = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_SSLVERIFYHOST).equals("0") ? "false" : "true");
            reqHeaderBean.setSslVerifyHost(sslVerifyHost);
            httpVersion = rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HTTPVERSION);
            reqHeaderBean.setHttpVersion(httpVersion);
            httpAuth = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HTTPAUTH));
            reqHeaderBean.setHttpAuth(httpAuth);
            maxFileSize = Long.parseLong(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_MAXFILESIZE));
            reqHeaderBean.setMaxFileSize(maxFileSize);
            timeoutMs = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_TIMEOUTMS));
            reqHeaderBean.setTimeoutMs(timeoutMs);
            lowSpeedLimit = Long.parseLong(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_LOWSPEEDLIMIT));
            reqHeaderBean.setLowSpeedLimit(lowSpeedLimit);
            lowSpeedTime = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_LOWSPEEDTIME));
            reqHeaderBean.setLowSpeedTime(lowSpeedTime);
            // With the cursor at 75, "0004gzip" reads length 4 from 75-78 and "gzip" from 79-82,
            // leaving the cursor at 83. A zero length leaves acceptEncoding unset on the bean.
            int len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_ACCEPTENCODING_LENGTH));
            if (len != 0) {
                acceptEncoding = rece.substring(cutOffPosi, cutOffPosi += len);
                reqHeaderBean.setAcceptEncoding(acceptEncoding);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_USERAGENT_LENGTH));
            if (len != 0) {
                userAgent = rece.substring(cutOffPosi, cutOffPosi += len);
                reqHeaderBean.setUserAgent(userAgent);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_CONTENTTYPE_LENGTH));
            // Unlike the optional text fields, content type is set even for a zero length, as the
            // empty string; the URL below is handled the same way.
            contentType = rece.substring(cutOffPosi, cutOffPosi += len);
            reqHeaderBean.setContentType(contentType);
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HEADEROPTION_LENGTH));
            if (len != 0) {
                headerOption = rece.substring(cutOffPosi, cutOffPosi += len);
                reqHeaderBean.setHeaderOption(headerOption);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_URL_LENGTH));
            url = rece.substring(cutOffPosi, cutOffPosi += len);
            reqHeaderBean.setUrl(url);
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_RANGE_LENGTH));
            if (len != 0) {
                range = rece.substring(cutOffPosi, cutOffPosi += len);
                reqHeaderBean.setRange(range);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (StringIndexOutOfBoundsException ste) {
            ste.printStackTrace();
            reqHeaderBean.setPartType("0");
            LogUtils.d("This is not finished before type.");
        }

        return reqHeaderBean;
    }

    /**
     * Parses a DNS query from input that begins at the type byte, reading the declared length as
     * text from 1-10. Then come the 2-byte transaction ID at 11, a 4-digit ASCII hostname length
     * at 13, the hostname at 17, and a 2-byte type and class. With length "0011" the hostname is
     * 17-27, the type 28-29 and the class 30-31. Parse and range failures are logged and the
     * partly filled bean is returned, with fields after the failure left at their defaults.
     */
    public static ReqDNSBean byteToReqDNSBean(byte[] bytes) {

        String response = new String(bytes);

        ReqDNSBean reqDNSBean = new ReqDNSBean();

        int payloadLength;
        byte[] transactionIDBytes = new byte[2];
        byte[] hostNameLengthBytes = new byte[4];
        int hostNameLength = 0;
        byte[] hostNameBytes;
        byte[] dnsTypeBytes = new byte[2];
        byte[] dnsClassBytes = new byte[2];

        try {
            payloadLength = Integer.parseInt(response.substring(1, 11));
            reqDNSBean.setPayloadLength(payloadLength);

            System.arraycopy(bytes, 11, transactionIDBytes, 0, 2);
            reqDNSBean.setTransactionID(transactionIDBytes);

            int cutOffParam = 11 + DNS_CUT_OFF_DATA_TRANSACTION_ID;

            System.arraycopy(bytes, cutOffParam, hostNameLengthBytes, 0, 4);

            hostNameLength = Integer.parseInt(new String(hostNameLengthBytes));
            LogUtils.d("hostNameLength = " + hostNameLength);
            // A zero length skips the hostname, leaving it unset, and the type and class are then
            // read directly from offset 17.
            if(hostNameLength != 0){
                checkRange(bytes, cutOffParam + 4, hostNameLength);
                hostNameBytes = new byte[hostNameLength];
                System.arraycopy(bytes,cutOffParam + 4,hostNameBytes,0,hostNameLength);
                reqDNSBean.setHostName(new String(hostNameBytes));
            }

            // Steps past the four-byte prefix and the hostname, even when the hostname was
            // skipped, because the prefix itself still takes four bytes.
            cutOffParam += DNS_CUT_OFF_DATA_HOSTNAME_LENGTH + hostNameLength;

            System.arraycopy(bytes, cutOffParam, dnsTypeBytes, 0, 2);
            reqDNSBean.setDnsType(dnsTypeBytes);

            System.arraycopy(bytes, cutOffParam + DNS_CUT_OFF_DATA_TYPE, dnsClassBytes, 0, 2);
            reqDNSBean.setDnsClass(dnsClassBytes);

        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (StringIndexOutOfBoundsException ste) {
            ste.printStackTrace();
            LogUtils.d("This is not finished before type.(String)");
        } catch (ArrayIndexOutOfBoundsException ae) {
            ae.printStackTrace();
            LogUtils.d("This is not finished before type(Array).");
        }
        return reqDNSBean;
    }

    /**
     * Parses a request that has no sequence sub-number or part type. The numeric type at 0 and the
     * length at 1-10 come before the sequence number at 11-14, and the cursor starts at 15 instead
     * of 26, so each later field sits 11 positions earlier than in stringToReqHeaderBean. Only
     * NumberFormatException is caught here; a string that ends early throws
     * StringIndexOutOfBoundsException to the caller. The field walk and the flag rules match
     * stringToReqHeaderBean.
     */
    public static ReqHeaderBean stringToRequestBean(String rece) {

        int dataType;
        int dataLength;
        String sequenceNo;
        int reqType;
        boolean redirect;
        int redirectMax;
        boolean sslVerifyPeer;
        boolean caInfo;
        boolean sslVerifyHost;
        String httpVersion;
        int httpAuth;
        long maxFileSize;
        int timeoutMs;
        long lowSpeedLimit;
        int lowSpeedTime;
        String acceptEncoding;
        String userAgent;
        String contentType;
        String headerOption;
        String url;
        String range;
        ReqHeaderBean requestBean = new ReqHeaderBean();

        try {
            // The type must be a digit here, so a letter code such as "G" fails before any field
            // is set.
            dataType = Integer.parseInt(rece.substring(0,1));
            requestBean.setDataType(dataType);
            dataLength = Integer.parseInt(rece.substring(1, 11));
            sequenceNo = rece.substring(11, 15);
            requestBean.setSequenceNo(sequenceNo);
            int cutOffPosi = 15;
            reqType = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REQ_TYPE));
            requestBean.setReqType(reqType);
            redirect = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REDIRECT).equals("0") ? "false" : "true");
            requestBean.setRedirect(redirect);
            redirectMax = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_REDIRECTMAX));
            requestBean.setRedirectMax(redirectMax);
            sslVerifyPeer = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_SSLVERIFYPEER).equals("0") ? "false" : "true");
            requestBean.setSslVerifyPeer(sslVerifyPeer);
            caInfo = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_CAINFO).equals("0") ? "false" : "true");
            requestBean.setCaInfo(caInfo);
            sslVerifyHost = Boolean.parseBoolean(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_SSLVERIFYHOST).equals("0") ? "false" : "true");
            requestBean.setSslVerifyHost(sslVerifyHost);
            httpVersion = rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HTTPVERSION);
            requestBean.setHttpVersion(httpVersion);
            httpAuth = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HTTPAUTH));
            requestBean.setHttpAuth(httpAuth);
            maxFileSize = Long.parseLong(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_MAXFILESIZE));
            requestBean.setMaxFileSize(maxFileSize);
            timeoutMs = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_TIMEOUTMS));
            requestBean.setTimeoutMs(timeoutMs);
            lowSpeedLimit = Long.parseLong(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_LOWSPEEDLIMIT));
            requestBean.setLowSpeedLimit(lowSpeedLimit);
            lowSpeedTime = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_LOWSPEEDTIME));
            requestBean.setLowSpeedTime(lowSpeedTime);
            int len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_ACCEPTENCODING_LENGTH));
            if (len != 0) {
                acceptEncoding = rece.substring(cutOffPosi, cutOffPosi += len);
                requestBean.setAcceptEncoding(acceptEncoding);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_USERAGENT_LENGTH));
            if (len != 0) {
                userAgent = rece.substring(cutOffPosi, cutOffPosi += len);
                requestBean.setUserAgent(userAgent);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_CONTENTTYPE_LENGTH));
            contentType = rece.substring(cutOffPosi, cutOffPosi += len);
            requestBean.setContentType(contentType);
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_HEADEROPTION_LENGTH));
            if (len != 0) {
                headerOption = rece.substring(cutOffPosi, cutOffPosi += len);
                requestBean.setHeaderOption(headerOption);
            }
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_URL_LENGTH));
            url = rece.substring(cutOffPosi, cutOffPosi += len);
            requestBean.setUrl(url);
            len = Integer.parseInt(rece.substring(cutOffPosi, cutOffPosi += REQUEST_CUT_OFF_RANGE_LENGTH));
            if (len != 0) {
                range = rece.substring(cutOffPosi, cutOffPosi += len);
                requestBean.setRange(range);
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        }

        return requestBean;
    }


    // Returns the offset right after the range field, or a negative error code.
    public static int getPostFieldPosition(String rece) {
        // Starts from a 4-digit length prefix at 72 and, for each of the six text fields in order,
        // adds the 4-character prefix plus the length it declares. Prefixes "0004", "0000",
        // "0009", "0000", "0020", "0000" give 72 + 24 + 33 = 129.
        int ret = 0;
        try {
            ret = 72 + REQUEST_CUT_OFF_ACCEPTENCODING_LENGTH +
                    Integer.parseInt(rece.substring(72, 76));
            ret = ret + REQUEST_CUT_OFF_USERAGENT_LENGTH +
                    Integer.parseInt(rece.substring(ret, ret + REQUEST_CUT_OFF_USERAGENT_LENGTH));
            ret = ret + REQUEST_CUT_OFF_CONTENTTYPE_LENGTH +
                    Integer.parseInt(rece.substring(ret, ret + REQUEST_CUT_OFF_CONTENTTYPE_LENGTH));
            ret = ret + REQUEST_CUT_OFF_HEADEROPTION_LENGTH +
                    Integer.parseInt(rece.substring(ret, ret + REQUEST_CUT_OFF_HEADEROPTION_LENGTH));
            ret = ret + REQUEST_CUT_OFF_URL_LENGTH +
                    Integer.parseInt(rece.substring(ret, ret + REQUEST_CUT_OFF_URL_LENGTH));
            ret = ret + REQUEST_CUT_OFF_RANGE_LENGTH +
                    Integer.parseInt(rece.substring(ret, ret + REQUEST_CUT_OFF_RANGE_LENGTH));

            // The last field's declared text is never sliced, so an overshoot there raises no
            // exception; this comparison reports it as EXCEPTION_STRING_INDEX_OUTOF_BOUNDS
            // instead.
            if (ret > rece.length()) {
                ret = EXCEPTION_STRING_INDEX_OUTOF_BOUNDS;
            }

        } catch (NumberFormatException nfe) {
            ret = EXCEPTION_NUMBER_FORMAT;
            nfe.printStackTrace();
            LogUtils.e("data type is Wrong.");
        } catch (StringIndexOutOfBoundsException ste) {
            ret = EXCEPTION_STRING_INDEX_OUTOF_BOUNDS;
            ste.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds an HTTP response body frame of type 3: sequence number, sub-sequence number, error
     * code, part type, a ten-digit body length and the body. The declared 10 + 4 + 14 = 28 counts
     * the fixed fields as 4 + 10 + 3 + 1 + 10 characters, so the bean's strings must have exactly
     * those widths. A 100-byte body declares 128.
     */
    public static  byte[] resBodyBeanToByte(ResBodyBean resBodyBean) {
        // A null body is replaced on the bean itself with an empty array, so the frame then
        // declares 28 and ends with the length field 0000000000.
        if (resBodyBean.getBodyResponse() == null){
            resBodyBean.setBodyResponse("".getBytes());
        }
        int resBodyBeanLength = 10 + 4 + 14 + resBodyBean.getBodyResponse().length;
        byte[] newDataType = String.valueOf(TYPE_RESPONSE_HTTP).getBytes();
        byte[] resBodyBeanByte = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(),newDataType,String.format("%010d",resBodyBeanLength).getBytes(),
                resBodyBean.getSequenceNo().getBytes(),resBodyBean.getSequenceSubNo().getBytes(),
                resBodyBean.getErrorCode().getBytes(),resBodyBean.getType().getBytes(),
                String.format("%010d",resBodyBean.getBodyResponse().length).getBytes(), resBodyBean.getBodyResponse());
        return resBodyBeanByte;
    }

    /**
     * Builds the HTTP response header frame. The 41 fixed characters are sequence (4),
     * sub-sequence (10), error code (3), part type (1), a 6-digit header length, the 3-character
     * HTTP response, a 10-digit content length and a 4-digit content-type length. The header and
     * content type add their own lengths, taken from String.length(), while the frame writes
     * getBytes(); they agree only for text that encodes to one byte per character. A non-numeric
     * content length throws NumberFormatException.
     */
    public static  byte[] resHeaderBeanToByte(ResHeaderBean resHeaderBean) {
        int resHeaderBeanLength = 10 + 4 + 3 + 1 + 6 + 3 + 10 + 4 + resHeaderBean.getHeaderResponse().length() +
                resHeaderBean.getContentType().length();
        byte[] newDataType = String.valueOf(TYPE_RESPONSE_HTTP).getBytes();
        byte[] resHeaderBeanByte = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(),newDataType,String.format("%010d",resHeaderBeanLength).getBytes(),
                resHeaderBean.getSequenceNo().getBytes(),resHeaderBean.getSequenceSubNo().getBytes(),
                resHeaderBean.getErrorCode().getBytes(),resHeaderBean.getType().getBytes(),
                String.format("%06d",resHeaderBean.getHeaderResponse().length()).getBytes(),resHeaderBean.getHeaderResponse().getBytes(),
                resHeaderBean.getHttpResponse().getBytes(),String.format("%010d",Long.parseLong(resHeaderBean.getContentLength())).getBytes(),
                String.format("%04d",resHeaderBean.getContentType().length()).getBytes(), resHeaderBean.getContentType().getBytes());
        return resHeaderBeanByte;
    }

    /**
     * Builds a type-3 frame with a fixed declared length of 18: the ping count in 4 digits, the
     * received size in 10, the client error code in 3 and the payload type in 1, for 37 bytes in
     * all.
     */
    public static  byte[] resHeaderBeanToByteForPing(int pingTimes, int pingReceSize, int clientErrorCode,int payloadType) {
        int resHeaderBeanLength = 10 + 4 + 3 + 1;
        byte[] resHeaderBeanByte = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(),String.valueOf(TYPE_RESPONSE_HTTP).getBytes(),String.format("%010d",resHeaderBeanLength).getBytes(),
                String.format("%04d",pingTimes).getBytes(), String.format("%010d",pingReceSize).getBytes(), String.format("%03d",clientErrorCode).getBytes(),
                String.format("%01d",payloadType).getBytes());
        return resHeaderBeanByte;
    }


    /**
     * Wraps any payload in the common frame header: the preamble, the type as decimal text and the
     * payload size as ten digits. A 5-byte payload with type 9 yields 8 + 1 + 10 + 5 = 24 bytes. A
     * null or empty payload returns an empty array rather than a header with length zero.
     */
    public static byte[] dataToFormatChange(byte[] responseData, int type) {
        if(responseData == null || responseData.length <= 0){
            return new byte[0];
        }else{
            int sendSize = responseData.length;
            byte[] header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(type).getBytes(),
                    String.format("%010d", sendSize).getBytes());
            byte[] returnBytes = byteMergerAll(header, responseData);
            return returnBytes;
        }
    }

    /**
     * Header-only frame of type 4 declaring length 0, 19 bytes long.
     */
    public static byte[] changeToSSIDPWFormat() {
        byte[] header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_REQUEST_SSID_PW).getBytes(),
                String.format("%010d", 0).getBytes());
        return header;
    }

    /**
     * Type-6 frame with a one-byte payload, "1" for success and "0" otherwise; both branches
     * declare size 1.
     */
    public static byte[] changeToSyncReqFormat(boolean syncSuccess) {
        String commandContentSync;
        int sendSize;
        if (syncSuccess) {
            commandContentSync = "1";
            sendSize = 1;
        } else {
            commandContentSync = "0";
            sendSize = 1;
        }

        byte[] header;
        byte[] commandContentByte = commandContentSync.getBytes();
        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_REQUEST_SET_SYNC).getBytes(),
                String.format("%010d", sendSize).getBytes(),
                commandContentByte);
        return header;
    }

    /**
     * Type-7 reply whose payload is the "000" error code followed by the flag, so the declared
     * length is 1 + 3 = 4.
     */
    public static byte[] changeToSyncResFormat(boolean syncSuccess) {
        String commandContentSync;
        int sendSize;
        if (syncSuccess) {
            commandContentSync = "1";
            sendSize = 1;
        } else {
            commandContentSync = "0";
            sendSize = 1;
        }

        byte[] header;
        byte[] commandContentByte = commandContentSync.getBytes();
        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_RESPONSE_SET_SYNC).getBytes(),
                String.format("%010d", sendSize + 3).getBytes(),
                COMMON_ERROR_CODE_NO.getBytes(),
                commandContentByte);
        return header;
    }

    public static byte[] changeToIpFormat(String ipAddress, String error_code) {
        if (ipAddress == null) {
            LogUtils.e("ipAddress is null.");
            ipAddress = "";
            error_code = "011";
        }
        byte[] header;
        int sendSize = ipAddress.length();
        byte[] ipAddressLength = String.format("%02d", sendSize).getBytes();
        byte[] ipStatus = error_code.getBytes();
        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(5).getBytes(),
                String.format("%010d", sendSize + error_code.length() + 2).getBytes(),
                ipStatus,
                ipAddressLength,
                ipAddress.getBytes());
        return header;
    }

    /**
     * Type-8 frame carrying the socket ID, the content and a trailing "1" with no separators, so
     * the frame does not mark where the ID ends. The declared length sums the three byte counts: a
     * 5-byte ID with 10 bytes of content declares 5 + 1 + 10 = 16.
     */
    public static byte[] changeToConductionFormat(String stringToConduction, String socketID) {
        byte[] header;
        byte[] finishFlag = "1".getBytes();
        byte[] socketIDBytes = socketID.getBytes();
        byte[] contentToConductionBytes = stringToConduction.getBytes();


        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_CONDUCTION_STR.getBytes(),
                String.format("%010d", socketIDBytes.length + finishFlag.length + contentToConductionBytes.length).getBytes(),
                socketIDBytes,
                contentToConductionBytes,finishFlag);
        return header;
    }

    /**
     * Builds the type-9 DNS reply: transaction ID, error code, a big-endian two-byte address count
     * and four bytes per IPv4 address. Addresses are read only when the error code is "000", and
     * IPv6 entries are logged but neither counted nor written. A 2-byte ID, "000" and two IPv4
     * addresses declare 2 + 3 + 2 + 8 = 15.
     */
    public static byte[] changeToDNSFormat(InetAddress[] addresses, String error_code, byte[] transactionID) {
        byte[] header;
        byte[] ipStatus = error_code.getBytes();
        short ipCount = 0;
        byte[] ipBytes = new byte[0];
        if(error_code.equals(COMMON_ERROR_CODE_NO)){
            for (InetAddress inetAddress : addresses) {
                if (inetAddress instanceof Inet4Address) {
                    LogUtils.d("addr = " + inetAddress.getHostAddress());
                    // Appends each address's four bytes in input order, keeping the count and the
                    // bytes in step.
                    ipBytes = byteMergerAll(ipBytes,inetAddress.getAddress());
                    ipCount++;
                }
                if (inetAddress instanceof Inet6Address) {
                    LogUtils.d("v6 addr = " + inetAddress.getHostAddress());
                }
            }
        }

        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_DNS_STR.getBytes(),
                String.format("%010d", transactionID.length + error_code.length() + 2 + ipCount * 4).getBytes(),
                transactionID,
                ipStatus,
                shortToByte(ipCount),
                ipBytes);
        return header;
    }

    /**
     * Builds the type-I reply from the stored bean: error "000", the descriptor as four big-endian
     * bytes (ByteBuffer's default order, the order the parser read it in), the raw source port,
     * and a big-endian payload size. The length uses the stored port array's size, two bytes when
     * changeByteToReqNTPBean set it, so a 48-byte reply declares 3 + 4 + 2 + 4 + 48 = 61.
     */
    public static byte[] changeToNTPServerFormat(ReqNTPBean reqNTPBean, byte[] resData) {

        byte[] errorCode = COMMON_ERROR_CODE_NO.getBytes();
        byte[] sockDisc = ByteBuffer.allocate(4).putInt(reqNTPBean.getSockDisc()).array();
        byte[] srcPort = reqNTPBean.getSrcPort();
        byte[] payloadSize = ByteBuffer.allocate(4).putInt(resData.length).array();

        int length = errorCode.length + sockDisc.length + srcPort.length + payloadSize.length + resData.length;

        byte[] respHeader = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_NTP_STR.getBytes(),
                String.format("%010d", length).getBytes(),
                errorCode,sockDisc,srcPort,payloadSize,resData);
        return respHeader;
    }

    public static byte[] changeToSTUNServerFormat(String socketID, byte[] resData) {

        byte[] resHeaderByte = new byte[11];
        byte[] errorCodeBytes = COMMON_ERROR_CODE_NO.getBytes();

        String[] split = socketID.split("\\+");
        System.arraycopy(errorCodeBytes, 0, resHeaderByte, 0, 3);


        byte[] srcPort = new byte[2];
        srcPort[0] = (byte) ((Integer.parseInt(split[0]) >> 8) & 0xFF);
        srcPort[1] = (byte) (Integer.parseInt(split[0]) & 0xFF);
        System.arraycopy(srcPort, 0, resHeaderByte, 3, 2);

        // Pattern.quote is needed because split takes a regex, where an unquoted dot would match
        // every character.
        String[] ipSplit = split[1].split(Pattern.quote("."));
        byte[] destURL = new byte[4];
        destURL[0] = (byte) (Integer.parseInt(ipSplit[0]) & 0xFF);
        destURL[1] = (byte) (Integer.parseInt(ipSplit[1]) & 0xFF);
        destURL[2] = (byte) (Integer.parseInt(ipSplit[2]) & 0xFF);
        destURL[3] = (byte) (Integer.parseInt(ipSplit[3]) & 0xFF);
        System.arraycopy(destURL, 0, resHeaderByte, 5, 4);

        byte[] destPort = new byte[2];
        destPort[0] = (byte) ((Integer.parseInt(split[2]) >> 8) & 0xFF);
        destPort[1] = (byte) (Integer.parseInt(split[2]) & 0xFF);
        System.arraycopy(destPort, 0, resHeaderByte, 9, 2);

        byte[] payloadSize = ByteBuffer.allocate(4).putInt(resData.length).array();

        int length = resHeaderByte.length + payloadSize.length + resData.length;

        byte[] respHeader = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_RESPONSE_STUN_STR.getBytes(),
                String.format("%010d", length).getBytes(),
                resHeaderByte,payloadSize,resData);
        return respHeader;

    }

    /**
     * Same header rebuild as the STUN formatter, sent as type J. With data, the frame declares 11
     * + 4 + n bytes and carries a big-endian size. With null data, the error field becomes "007"
     * and four ASCII zeros take the size field's place with no payload, declaring 15.
     */
    public static byte[] changeToTCPServerFormat(String socketID, byte[] resData) {

        byte[] resHeaderByte = new byte[11];
        byte[] errorCodeBytes = COMMON_ERROR_CODE_NO.getBytes();

        String[] split = socketID.split("\\+");
        System.arraycopy(errorCodeBytes, 0, resHeaderByte, 0, 3);


        byte[] srcPort = new byte[2];
        srcPort[0] = (byte) ((Integer.parseInt(split[0]) >> 8) & 0xFF);
        srcPort[1] = (byte) (Integer.parseInt(split[0]) & 0xFF);
        System.arraycopy(srcPort, 0, resHeaderByte, 3, 2);

        String[] ipSplit = split[1].split(Pattern.quote("."));
        byte[] destURL = new byte[4];
        destURL[0] = (byte) (Integer.parseInt(ipSplit[0]) & 0xFF);
        destURL[1] = (byte) (Integer.parseInt(ipSplit[1]) & 0xFF);
        destURL[2] = (byte) (Integer.parseInt(ipSplit[2]) & 0xFF);
        destURL[3] = (byte) (Integer.parseInt(ipSplit[3]) & 0xFF);
        System.arraycopy(destURL, 0, resHeaderByte, 5, 4);

        byte[] destPort = new byte[2];
        destPort[0] = (byte) ((Integer.parseInt(split[2]) >> 8) & 0xFF);
        destPort[1] = (byte) (Integer.parseInt(split[2]) & 0xFF);
        System.arraycopy(destPort, 0, resHeaderByte, 9, 2);

        byte[] respBody;
        byte[] respHeader;
        if (resData == null) {
            LogUtils.d("response is null.");
            errorCodeBytes = "007".getBytes();
            // Overwrites the "000" copied above, since the header array was filled before resData
            // was checked.
            System.arraycopy(errorCodeBytes, 0, resHeaderByte, 0, 3);
            respBody = "0000".getBytes();

            respHeader = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_TCP_STR.getBytes(),
                    String.format("%010d", resHeaderByte.length + respBody.length).getBytes(),
                    resHeaderByte,respBody);
        } else {
            byte[] payloadSize = ByteBuffer.allocate(4).putInt(resData.length).array();

            int length = resHeaderByte.length + payloadSize.length + resData.length;

            respHeader = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_TCP_STR.getBytes(),
                    String.format("%010d", length).getBytes(),
                    resHeaderByte,payloadSize,resData);
        }
        return respHeader;
    }

    /**
     * Only the descriptor, the first "+" part of the socket ID, is used. It is written
     * little-endian with intToBytes to match bytesToInt in the parser, while the payload size is
     * big-endian. A 100-byte reply declares 3 + 4 + 4 + 100 = 111 and goes out as type H.
     */
    public static byte[] changeToSIPServerFormat(String socketID, byte[] resData) {

        byte[] errorCode = COMMON_ERROR_CODE_NO.getBytes();
        String[] split = socketID.split("\\+");
        LogUtils.d("split0 = "+split[0]);
        byte[] sockDisc = intToBytes(Integer.parseInt(split[0]));
        byte[] payloadSize = ByteBuffer.allocate(4).putInt(resData.length).array();

        int length = errorCode.length + sockDisc.length + payloadSize.length + resData.length;

        byte[] respHeader = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), TYPE_REQUEST_SIP_STR.getBytes(),
                String.format("%010d", length).getBytes(),
                errorCode,sockDisc,payloadSize,resData);
        return respHeader;
    }

    /**
     * Builds a NAK frame with the caller's type string, a two-byte body of the NAK marker and the
     * rejected request type, then the error code. The declared length is 2 plus the error code's
     * length, 5 for "100". The type string is written as given, so a longer one moves the length
     * field.
     */
    public static byte[] changeToNAKFormat(String type, byte requestType, String errorCode) {
        byte[] header;
        byte[] nakBody = new byte[2];
        nakBody[0] = COMMON_RESPONSE_DATEPIPE_NAK;
        nakBody[1] = requestType;
        int length = 2 + errorCode.length();
        header = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), type.getBytes(),
                String.format("%010d",length).getBytes(),
                nakBody, errorCode.getBytes());
        return header;
    }

    /**
     * Returns a copy of the bytes after the first bytesRead. Reading all 10 of 10 yields an empty
     * array, and a bytesRead above the length gives a negative size and a
     * NegativeArraySizeException.
     */
    public static byte[] getRemainData(byte[] data, int bytesRead) {
        int remainderLength = data.length - bytesRead;

        byte[] remainData = new byte[remainderLength];

        System.arraycopy(data,bytesRead,remainData,0,remainderLength);

        return remainData;

    }

    /**
     * Serializes a response in one of three shapes. With error "000" and a body it writes sequence
     * (4), HTTP response (3), error (3), a 10-digit content length, a 4-digit content-type length
     * with its text, a 6-digit header length with its text, then a 10-digit body length and the
     * body. Without a body, the body-length field comes from getBodyLength() and no body bytes
     * follow. Any other error code writes only the fixed fields, with zero lengths, declaring 40.
     */
    public static byte[] responseBeanToByte(ResponseBean responseBean) {
        byte[] bytes = new byte[0];
        // The error code is tested before the body, so a failing response never reaches the body
        // getters. Content type "text/html" (9), a 120-character header and a 500-byte body
        // declare 40 + 629 = 669.
        if (responseBean.getErrorCode().equals(COMMON_ERROR_CODE_NO) && responseBean.getBodyResponse() != null) {
            int bodyDataLength = 4 + 3 + 3 + 10 + 4 + 6 + 10 + responseBean.getContentType().length() +
                    responseBean.getHeaderResponse().length() + responseBean.getBodyResponse().length;
            bytes = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_RESPONSE_HTTP).getBytes(), String.format("%010d", bodyDataLength).getBytes(),
                    responseBean.getSequenceNo().getBytes(),
                    responseBean.getHttpResponse().getBytes(),
                    responseBean.getErrorCode().getBytes(),
                    String.format("%010d", Long.parseLong(responseBean.getContentLength())).getBytes(),
                    String.format("%04d", responseBean.getContentType().length()).getBytes(),
                    responseBean.getContentType().getBytes(),
                    String.format("%06d", responseBean.getHeaderResponse().length()).getBytes(),
                    responseBean.getHeaderResponse().getBytes(),
                    String.format("%010d", responseBean.getBodyResponse().length).getBytes(),
                    responseBean.getBodyResponse());
        }else if(responseBean.getErrorCode().equals(COMMON_ERROR_CODE_NO) && responseBean.getBodyResponse() == null){
            int bodyDataLength = 4 + 3 + 3 + 10 + 4 + 6 + 10 + responseBean.getContentType().length() +
                    responseBean.getHeaderResponse().length();
            bytes = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_RESPONSE_HTTP).getBytes(), String.format("%010d", bodyDataLength).getBytes(),
                    responseBean.getSequenceNo().getBytes(),
                    responseBean.getHttpResponse().getBytes(),
                    responseBean.getErrorCode().getBytes(),
                    String.format("%010d", Long.parseLong(responseBean.getContentLength())).getBytes(),
                    String.format("%04d", responseBean.getContentType().length()).getBytes(),
                    responseBean.getContentType().getBytes(),
                    String.format("%06d", responseBean.getHeaderResponse().length()).getBytes(),
                    responseBean.getHeaderResponse().getBytes(),
                    String.format("%010d", responseBean.getBodyLength()).getBytes());
        }else{
            int bodyDataLength = 4 + 3 + 3 + 10 + 4 + 6 + 10;
            bytes = byteMergerAll(COMMON_PREAMBLE_STR.getBytes(), String.valueOf(TYPE_RESPONSE_HTTP).getBytes(), String.format("%010d", bodyDataLength).getBytes(),
                    responseBean.getSequenceNo().getBytes(),
                    responseBean.getHttpResponse().getBytes(),
                    responseBean.getErrorCode().getBytes(),
                    String.format("%010d", 0).getBytes(),
                    String.format("%04d", 0).getBytes(),
                    String.format("%06d", 0).getBytes(),
                    String.format("%010d", 0).getBytes());
        }
        return bytes;
    }

    /**
     * String form of the response frame, branching on whether the HTTP response field equals "000"
     * rather than on the error code. That branch declares a fixed 26 = 4 + 3 + 3 + 6 + 10 with an
     * empty header and body. Otherwise the header and body lengths are added, and the body's byte
     * count is declared before its default-charset decode is appended.
     */
    public static String responseBeanToString(ResponseBean responseBean) {

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(COMMON_PREAMBLE_STR);
        // TYPE_RESPONSE_HTTP is an int, so append writes its decimal digit "3".
        stringBuffer.append(TYPE_RESPONSE_HTTP);
        if(responseBean.getHttpResponse().equals(COMMON_ERROR_CODE_NO)){
            stringBuffer.append(String.format("%010d", 26));
            stringBuffer.append(responseBean.getSequenceNo());
            stringBuffer.append(responseBean.getHttpResponse());
            stringBuffer.append(responseBean.getErrorCode());
            stringBuffer.append(String.format("%06d", 0));
            stringBuffer.append(String.format("%010d", 0));
        }else{
            stringBuffer.append(String.format("%010d",26 +
                    responseBean.getHeaderResponse().length() + responseBean.getBodyResponse().length));
            stringBuffer.append(responseBean.getSequenceNo());
            stringBuffer.append(responseBean.getHttpResponse());
            stringBuffer.append(responseBean.getErrorCode());
            stringBuffer.append(String.format("%06d", responseBean.getHeaderResponse().length()));
            stringBuffer.append(responseBean.getHeaderResponse());
            stringBuffer.append(String.format("%010d", responseBean.getBodyResponse().length));
            stringBuffer.append(new String(responseBean.getBodyResponse()));
        }

        return stringBuffer.toString();
    }

    /**
     * Classifies a receive buffer by its header only. Fewer than eight characters, or a wrong
     * preamble in a longer buffer, returns EXCEPTION_STRING_INDEX_OUTOF_BOUNDS. A wrong preamble
     * in exactly eight characters, or a correct one without the full type and length, returns
     * SPP_RECE_UNFINISH. Otherwise the declared length alone decides, without comparing it to the
     * buffer's actual size; a non-digit length throws NumberFormatException to the caller.
     */
    public static int getTransferStatus(String rece) {

        int ret = EXCEPTION_STRING_INDEX_OUTOF_BOUNDS;
        String preamble;
        String type;
        int dataLength = 0;
        String dataLengthStr;
        int index = 0;

        if (rece.length() < COMMON_PREAMBLE_STR.length()) {
            return ret;
        }

        preamble = rece.substring(0, COMMON_PREAMBLE_STR.length());

        LogUtils.d("preamble ： " + preamble);

        index += preamble.length();

        if(!preamble.equals(COMMON_PREAMBLE_STR)){
            if(rece.length() == COMMON_PREAMBLE_STR.length()){
                return SPP_RECE_UNFINISH;
            }else{
                return EXCEPTION_STRING_INDEX_OUTOF_BOUNDS;
            }
        }


        // 8 + 1 + 10 = 19 characters are needed before the length can be read.
        if (rece.length() < index + COMMON_CUT_OFF_TYPE + COMMON_CUT_OFF_DATA_LENGTH) {
            return SPP_RECE_UNFINISH;
        }

        type = rece.substring(index, index += COMMON_CUT_OFF_TYPE);

        LogUtils.d("dataType ： " + type);

        dataLengthStr = rece.substring(index, index += COMMON_CUT_OFF_DATA_LENGTH);

        LogUtils.d("dataLengthStr ： " + dataLengthStr);

        dataLength = Integer.parseInt(dataLengthStr);

        LogUtils.d("dataLength ： " + dataLength);

        // More than one SPP packet can carry means the data is still incomplete.
        if (dataLength > StringUtils.SPP_MAX_RECE_SIZE - (COMMON_PREAMBLE_STR.length() + COMMON_CUT_OFF_TYPE + COMMON_CUT_OFF_DATA_LENGTH)) {
            // The threshold is 990 - 19 = 971: a declared length of 971 is reported finished, 972
            // unfinished.
            ret = StringUtils.SPP_RECE_UNFINISH;
        } else {
            ret = StringUtils.SPP_RECE_ALL_FINISH;
        }

        return ret;
    }

    /**
     * Returns size characters of ASCII '0' (byte 0x30), decoded with the default charset, so 5
     * gives "00000". A negative size throws NegativeArraySizeException.
     */
    public static String createString(int size) {
        LogUtils.d("new size = "+size);
        byte[] tmpByte = new byte[size];

        Arrays.fill(tmpByte, (byte) 0x30);

        return new String(tmpByte);

    }
    /**
     * Joins the arrays in argument order in two passes, summing the lengths first so the result is
     * allocated once. No arguments give an empty array, and a null argument throws
     * NullPointerException. The byte frame builders above rely on this order to lay out their
     * fields.
     */
    public static byte[] byteMergerAll(byte[]... values) {
        int length_byte = 0;
        for (int i = 0; i < values.length; i++) {
            length_byte += values[i].length;
        }
        byte[] all_byte = new byte[length_byte];
        int countLength = 0;
        for (int i = 0; i < values.length; i++) {
            byte[] b = values[i];
            System.arraycopy(b, 0, all_byte, countLength, b.length);
            countLength += b.length;
        }
        return all_byte;
    }
    /**
     * Divides in float and formats to exactly three decimals with the default locale's symbols, so
     * 1500 and 1000f give "1.500". Rounding follows DecimalFormat's HALF_EVEN default.
     */
    public static String txfloat(long num, float dem){
        double sum = num/dem;
        return new DecimalFormat("0.000").format(sum);
    }

    /**
     * Decodes as UTF-8, turning malformed bytes into replacement characters. The decoder's backing
     * array can be longer than the decoded text, so only position to limit is copied.
     */
    public static char[] byteArrayToChars(byte[] buff) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(buff.length);
        bb.put(buff);
        ((Buffer) bb).flip();
        CharBuffer cb = cs.decode(bb);
        return Arrays.copyOfRange(cb.array(), cb.position(), cb.limit());
    }

    /**
     * Writes two lowercase hex digits per byte, padding single digits with 0: {0x0A, 0xFF} gives
     * "0aff".
     */
    public static String byteArrayToHex(byte[] array) {

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < array.length; i++) {
            String tmp = Integer.toHexString(array[i] & 0xff);
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp);
        }
        return sb.toString();
    }


    /**
     * Converts pairs of hex digits to bytes. An odd length is padded with a leading 0, so "abc"
     * becomes "0abc" and then {0x0A, 0xBC}. Invalid digits throw NumberFormatException from
     * hexToByte.
     */
    public static byte[] hexToByteArray(String hexStr) {
        byte[] byteArrResult;
        int hexStringLength = hexStr.length();
        if (hexStringLength % 2 == 1) {
            byteArrResult = new byte[((hexStringLength + 1) / 2)];
            hexStr = "0" + hexStr;
            hexStringLength += 1;
        } else {
            byteArrResult = new byte[(hexStringLength / 2)];
        }
        int i = 0;
        for (int j = 0; j < hexStringLength; j += 2) {
            byteArrResult[i] = (byte) hexToByte(hexStr.substring(j, j + 2));
            i++;
        }
        return byteArrResult;
    }


    /**
     * Parses an int in base 16 and keeps the low eight bits, so "ff" and "1ff" both give -1.
     */
    public static byte hexToByte(String hexStr) {
        return (byte) Integer.parseInt(hexStr, 16);
    }


    /**
     * Lowercase hex without padding. Negatives appear as eight-digit two's complement, so -1 gives
     * "ffffffff", and a null Integer fails on unboxing.
     */
    public static String encodeHEX(Integer integer) {
        return Integer.toHexString(integer);
    }

    /**
     * BigInteger accepts any length and intValue keeps the low 32 bits: "ffffffff" gives -1 and
     * "100000000" gives 0.
     */
    public static int decodeHEX(String hexStr) {
        BigInteger bigInteger = new BigInteger(hexStr, 16);
        return bigInteger.intValue();
    }

    // Big-endian.
    public static byte[] shortToByte(short data) {
        // Shifts by 8 then by 0, so 0x1234 gives {0x12, 0x34}; changeToDNSFormat writes the
        // address count this way.
        byte[] array = new byte[2];
        for (int i = 0; i < 2; i++) {
            int offset = (array.length- 1 - i) * 8;
            array[i] = (byte) ((data >> offset) & 0xff);
        }
        return array;
    }

    // Big-endian.
    public static short byteToShort(byte[] b) {
        // Masking each byte first keeps sign bits out of the combine, but the short result is
        // signed: {0xFF, 0xFE} gives -2, which callers mask with 0xffff to get 65534.
        short s = 0;
        short s0 = (short) (b[0] & 0xff);
        short s1 = (short) (b[1] & 0xff);
        s0 <<= 8;
        s = (short) (s0 | s1);
        return s;
    }

    // Big-endian.
    public static int byteToInt(byte[] bytes) {
        // Shifts in four bytes, most significant first: {0, 0, 1, 0} gives 256. The short cast
        // followed by & 0xff yields 0-255 per byte; only the first four bytes are read, and a
        // shorter array throws.
        int ret = 0;
        for (int i=0; i<4; i++) {
            ret <<= 8;
            ret |= (short)bytes[i] & 0xff;
        }
        return ret;
    }


    // Little-endian.
    static public int bytesToInt(byte[] bytes) {
        // {0, 1, 0, 0} gives 256; this pairs with intToBytes and decodes the SIP descriptor.
        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
    }


    /**
     * Most significant bit first: 0x05 gives "00000101" and -1 gives "11111111".
     */
    public static String byteToBitString(byte b) {
        return "" + (int) ((b >> 7) & 0x1) +
                (int) ((b >> 6) & 0x1) +
                (int) ((b >> 5) & 0x1) +
                (int) ((b >> 4) & 0x1) +
                (int) ((b >> 3) & 0x1) +
                (int) ((b >> 2) & 0x1) +
                (int) ((b >> 1) & 0x1) +
                (int) ((b >> 0) & 0x1);

    }

    /**
     * Places the value in the high nibble, so 3 gives 0x30; bits above the low four are shifted
     * out of the byte.
     */
    public static byte getByteFromType(int type) {
        byte types = (byte) type;
        return (byte) (types << 4);
    }

    /**
     * Combines the type in the high nibble, 8 when requestId is set, and retain shifted left by
     * one. Type 3, true and retain 1 give 0x30 | 0x08 | 0x02 = 0x3A.
     */
    public static byte getPublishByteFromBean(int type, boolean requestId, int retain) {
        byte types = (byte)type;
        byte firByte = (byte)(types << 4);
        byte request = (byte) (requestId ? 8:0);
        byte retainFlag = (byte) retain;
        byte fouByte = (byte) (firByte | request);
        return (byte) (fouByte | (byte)(retainFlag<<1));
    }

    /**
     * The arithmetic shift moves the high nibble down with sign extension, but the loop adds only
     * bits 0-3, so the result is the high nibble as 0-15: 0xA5 gives 10.
     */
    public static int getTypeFromByte(byte type) {
        type = (byte)(type >> 4);
        int result=0,len;
        byte shift;
        for (len=0,result=0,shift=1;len<4;len++) {
            result+=(type &shift);
            shift<<=1;
        }
        return result;
    }

    /**
     * Least significant byte first, the inverse of bytesToInt: 256 gives {0, 1, 0, 0}.
     */
    public static byte[] intToBytes(int num)
    {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (num & 0xff);
        bytes[1] = (byte) ((num >> 8) & 0xff);
        bytes[2] = (byte) ((num >> 16) & 0xff);
        bytes[3] = (byte) ((num >> 24) & 0xff);
        return bytes;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException, naming offset, length and size, unless [offset,
     * offset + length) lies inside the array. Comparing length with bytes.length - offset avoids
     * int overflow of offset + length, and a length of 0 at an offset equal to the size passes.
     */
    private static void checkRange(byte[] bytes, int offset, int length) {
        if (length < 0 || offset < 0 || offset > bytes.length || length > bytes.length - offset) {
            throw new ArrayIndexOutOfBoundsException("offset = " + offset + ", length = " + length
                    + ", size = " + bytes.length);
        }
    }
}

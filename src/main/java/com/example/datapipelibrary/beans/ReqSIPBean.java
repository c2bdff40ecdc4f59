/*
 * Mutable holder for one socket request: a destination URL and port, the sockDisc number, an error
 * code, a connection status and a list of byte-array commands. getCommandList and toString lock on
 * the bean itself. getSocketID joins three of the fields into a key string.
 */
package com.example.datapipelibrary.beans;

import java.util.ArrayList;

public class ReqSIPBean {

    /**
     * connectStatus is a plain int that these four codes are meant for; its initial 0 equals
     * CONNECT_STATUS_DISCONNECT.
     */
    public static final int CONNECT_STATUS_CONNECTED = 2;//已连接
    public static final int CONNECT_STATUS_CONNECTING = 1;//连接中
    public static final int CONNECT_STATUS_DISCONNECT = 0;//未连接
    public static final int CONNECT_STATUS_FAILED = 3;//连接失败

    private ArrayList<byte[]> commandList= new ArrayList<>();
    private int connectStatus=0;
    public int getConnectStatus() {
        return connectStatus;
    }
    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }
    private String errorCode;
    private int destPort;
    private String destUrl;
    private int sockDisc;
    public void setSockDisc(int sockDisc) {
        this.sockDisc = sockDisc;
    }
    public void setDestPort(int destPort) {
        this.destPort = destPort;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getDestUrl() {
        return destUrl;
    }

    public void setDestUrl(String destUrl) {
        this.destUrl = destUrl;
    }

    public void setDestPort(short destPort) {
        this.destPort = destPort;
    }
    /**
     * Returns the live list, not a copy, so commands added through it show up in later calls and
     * in toString.
     */
    public synchronized ArrayList<byte[]> getCommandList() {
        return commandList;
    }
    public void setCommandList(ArrayList<byte[]> commandList) {
        this.commandList = commandList;
    }
    public int getSockDisc() {
        return sockDisc;
    }
    public int getDestPort() {
        return destPort;
    }
    @Override
    public synchronized String toString() {
       // ArrayList.toString prints each byte[] as its type and hash code rather than its bytes, so
       // the log shows the commands' count, not their content.
       return "\n[ReqSIPBean],\n"+
               " errorCode ： "+ errorCode+",\n"+
               " sockDisc ： "+ sockDisc+",\n"+
               " destIP ： "+ destUrl+",\n"+
               " destPort ： "+ destPort+",\n"+
               " commandListSize ： "+ commandList.size()+",\n"+
               " commandList ： "+ commandList+"\n"+
               "/---------------------------------------------------/\n";
    }

    public String getSocketID() {
        return sockDisc + "+"+destUrl+"+"+ destPort;
    }
}

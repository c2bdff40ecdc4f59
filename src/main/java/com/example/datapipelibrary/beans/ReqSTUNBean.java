/*
 * Mutable holder for one request from a local source port to a destination IP and port, with an
 * error code, a connection status and a list of byte-array commands. Unlike the sibling beans it
 * defines no status constants, so connectStatus starts at 0 with no named meaning here.
 */
package com.example.datapipelibrary.beans;

import java.util.ArrayList;

public class ReqSTUNBean {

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
    private int srcPort;
    private String destIP;

    public void setSrcPort(int srcPort) {
        this.srcPort = srcPort;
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

    public String getDestIP() {
        return destIP;
    }

    public void setDestIP(String destIP) {
        this.destIP = destIP;
    }

    /**
     * The short overload writes the same int field; the value is widened and keeps its sign.
     */
    public void setDestPort(short destPort) {
        this.destPort = destPort;
    }
    /**
     * Hands out the list itself, so callers append commands to it directly.
     */
    public synchronized ArrayList<byte[]> getCommandList() {
        return commandList;
    }
    public void setCommandList(ArrayList<byte[]> commandList) {
        this.commandList = commandList;
    }
    public int getSrcPort() {
        return srcPort;
    }
    public int getDestPort() {
        return destPort;
    }
    @Override
    public synchronized String toString() {
       return "\n[ReqSTUNBean],\n"+
               " errorCode ： "+ errorCode+",\n"+
               " srcPort ： "+ srcPort+",\n"+
               " destIP ： "+ destIP+",\n"+
               " destPort ： "+ destPort+",\n"+
               " commandListSize ： "+ commandList.size()+",\n"+
               " commandList ： "+ commandList+"\n"+
               "/---------------------------------------------------/\n";
    }
    public String getSocketID() {
        return this.srcPort + "+"+this.destIP+"+"+ this.destPort;
    }
}

/*
 * Holds the state of one connection request: a queue of command byte arrays, a connect status that
 * starts at 0, a sockDisc number, the source port bytes, and the destination IP and port. The list
 * accessor and toString are synchronized on the bean, but only the scalar fields have plain
 * unsynchronized accessors.
 */
package com.example.datapipelibrary.beans;

import java.util.ArrayList;
import java.util.Arrays;

public class ReqNTPBean {

    private ArrayList<byte[]> commandList = new ArrayList<>();
    private int connectStatus = 0;
    private int sockDisc;
    private byte[] srcPort;
    private String destIP;
    private int destPort;

    public int getConnectStatus() { return connectStatus; }
    public void setConnectStatus(int connectStatus) { this.connectStatus = connectStatus; }
    public int getSockDisc() { return sockDisc; }
    public void setSockDisc(int sockDisc) { this.sockDisc = sockDisc; }
    public byte[] getSrcPort() { return srcPort; }
    public void setSrcPort(byte[] srcPort) { this.srcPort = srcPort; }
    public String getDestIP() { return destIP; }
    public void setDestIP(String destIP) { this.destIP = destIP; }
    public int getDestPort() { return destPort; }
    public void setDestPort(int destPort) { this.destPort = destPort; }
    /**
     * Hands out the same list object, not a copy, and holds the lock only while returning it, so
     * any changes a caller makes happen outside the lock.
     */
    public synchronized ArrayList<byte[]> getCommandList() { return commandList; }

    @Override
    public synchronized String toString() {
        return "\n[ReqNTPBean],\n" +
                " sockDisc ： " + sockDisc + ",\n" +
                " srcPort ： " + Arrays.toString(srcPort) + ",\n" +
                " destIP ： " + destIP + ",\n" +
                " destPort ： " + destPort + ",\n" +
                " commandListSize ： " + commandList.size() + "\n" +
                "/---------------------------------------------------/\n";
    }
}

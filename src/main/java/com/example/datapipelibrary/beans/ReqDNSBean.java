/*
 * Holds the fields of one DNS query: payload length, transaction ID bytes, host name, and the type
 * and class bytes. Type and class have setters only and are read nowhere except toString. toString
 * prints arrays through Arrays.toString, so it shows their contents, and an unset array prints as
 * "null".
 */
package com.example.datapipelibrary.beans;

import java.util.Arrays;

public class ReqDNSBean {

    private int payloadLength;
    private byte[] transactionID;
    private String hostName;
    private byte[] dnsType;
    private byte[] dnsClass;

    public int getPayloadLength() { return payloadLength; }
    public void setPayloadLength(int payloadLength) { this.payloadLength = payloadLength; }
    public byte[] getTransactionID() { return transactionID; }
    public void setTransactionID(byte[] transactionID) { this.transactionID = transactionID; }
    public String getHostName() { return hostName; }
    public void setHostName(String hostName) { this.hostName = hostName; }
    public void setDnsType(byte[] dnsType) { this.dnsType = dnsType; }
    public void setDnsClass(byte[] dnsClass) { this.dnsClass = dnsClass; }

    @Override
    public String toString() {
        return "\n[ReqDNSBean]\n" +
                " payloadLength ： " + payloadLength + ",\n" +
                " transactionID ： " + Arrays.toString(transactionID) + ",\n" +
                " hostName ： " + hostName + ",\n" +
                " dnsType ： " + Arrays.toString(dnsType) + ",\n" +
                " dnsClass ： " + Arrays.toString(dnsClass) + "\n/---------------------------------------------------/\n";
    }
}

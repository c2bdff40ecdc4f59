/*
 * Holds the header fields parsed for one request: data type, payload length, sequence number,
 * sub-number and part type. Every field can be set, but only the length, sequence number and part
 * type have getters. dataLength stays 0 until it is set, and toString prints every field.
 */
package com.example.datapipelibrary.beans;

public class ReqComBean {

    private String dataType;
    private int dataLength = 0;
    private String sequenceNo;
    private String sequenceSubNo;
    private String partType;

    public void setDataType(String dataType) { this.dataType = dataType; }
    public void setDataLength(int dataLength) { this.dataLength = dataLength; }
    public void setSequenceNo(String sequenceNo) { this.sequenceNo = sequenceNo; }
    public void setSequenceSubNo(String sequenceSubNo) { this.sequenceSubNo = sequenceSubNo; }
    public void setPartType(String partType) { this.partType = partType; }

    public int getDataLength() { return dataLength; }
    public String getSequenceNo() { return sequenceNo; }
    public String getPartType() { return partType; }

    @Override
    public String toString() {
        return "\n[ReqComBean]\n" +
                " dataType ： " + dataType + ",\n" +
                " dataLength ： " + dataLength + ",\n" +
                " sequenceNo ： " + sequenceNo + ",\n" +
                " sequenceSubNo ： " + sequenceSubNo + ",\n" +
                " partType ： " + partType + "\n/---------------------------------------------------/\n";
    }
}

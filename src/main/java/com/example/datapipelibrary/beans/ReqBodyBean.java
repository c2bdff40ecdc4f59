/*
 * Carries one request body: its sequence number, part type, a single byte array, and a growing
 * list of byte chunks with the sub-numbers that go with them. toString reports only sizes, never
 * the bytes.
 */
package com.example.datapipelibrary.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReqBodyBean {

    private String sequenceNo;
    private String partType;
    private byte[] postField;
    // Wi-Fi 接收线程追加, OkHttp 发送线程读取
    private List<byte[]> postFieldList = new CopyOnWriteArrayList<>();
    /**
     * Unlike postFieldList, this is a plain ArrayList, and the setter swaps out the whole list
     * object.
     */
    private ArrayList<String> sequenceSubNoList = new ArrayList<>();

    public String getSequenceNo() { return sequenceNo; }
    public void setSequenceNo(String sequenceNo) { this.sequenceNo = sequenceNo; }
    public String getPartType() { return partType; }
    public void setPartType(String partType) { this.partType = partType; }
    public byte[] getPostField() { return postField; }
    public void setPostField(byte[] postField) { this.postField = postField; }
    /**
     * Returns the live list rather than a copy, so whatever a caller appends is what later readers
     * of this bean see.
     */
    public List<byte[]> getPostFieldList() { return postFieldList; }
    public ArrayList<String> getSequenceSubNoList() { return sequenceSubNoList; }
    public void setSequenceSubNoList(ArrayList<String> sequenceSubNoList) { this.sequenceSubNoList = sequenceSubNoList; }

    @Override
    public String toString() {
        // A null postField is logged as length 0.
        return "\n[ReqBodyBean]\n" +
                " sequenceNo ： " + sequenceNo + ",\n" +
                " partType ： " + partType + ",\n" +
                " sequenceSubNoList ： " + sequenceSubNoList + ",\n" +
                " postFieldLength ： " + (postField == null ? 0 : postField.length) + ",\n" +
                " postFieldListSize ： " + postFieldList.size() + "\n/---------------------------------------------------/\n";
    }
}

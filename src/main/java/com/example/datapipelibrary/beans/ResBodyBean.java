/*
 * Serializable holder for one piece of response body: the sequence numbers that tie it to its
 * request, an error code, a type string and the raw body bytes. Every field is set and read
 * through plain accessors with no checks.
 */
package com.example.datapipelibrary.beans;

import java.io.Serializable;

public class ResBodyBean implements Serializable{
    private String sequenceNo;
    private String sequenceSubNo;
    private String errorCode;
    private String type;
    private byte[] bodyResponse;

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getSequenceSubNo() {
        return sequenceSubNo;
    }


    public String getErrorCode() {
        return errorCode;
    }

    public String getType() {
        return type;
    }


    /**
     * Returns the stored array itself, so a caller's changes to it show up in this bean.
     */
    public byte[] getBodyResponse() {
        return bodyResponse;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setSequenceSubNo(String sequenceSubNo) {
        this.sequenceSubNo = sequenceSubNo;
    }


    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Stores the caller's array by reference; null is accepted.
     */
    public void setBodyResponse(byte[] bodyResponse) {
        this.bodyResponse = bodyResponse;
    }

    @Override
    public String toString() {
        // The body bytes are left out of the log text; only the four string fields are printed.
        return "\n[ResBodyBean],\n"+
                " sequenceNo ： "+ sequenceNo+",\n"+
                " sequenceSubNo ： "+ sequenceSubNo+",\n"+
                " errorCode ： "+ errorCode+",\n"+
                " type ： "+ type+"\n"+
                "/---------------------------------------------------/\n";
    }
}

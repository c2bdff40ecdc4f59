/*
 * Serializable holder for the header part of a response: sequence numbers, error code, type, the
 * raw header text, the response status text, and content length and type. Every field is a String,
 * so nothing is parsed or validated here, and callers convert values if they need them as numbers.
 */
package com.example.datapipelibrary.beans;

import java.io.Serializable;

public class ResHeaderBean implements Serializable {

    private String sequenceNo;
    private String sequenceSubNo;
    private String errorCode;
    private String type;
    private String headerResponse;
    private String httpResponse;
    /**
     * Kept as text, e.g. "1024" stays "1024", and nothing here compares it with any body size.
     */
    private String contentLength;
    private String contentType;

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

    public void setHeaderResponse(String headerResponse) {
        this.headerResponse = headerResponse;
    }

    public void setHttpResponse(String httpResponse) {
        this.httpResponse = httpResponse;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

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

    public String getHeaderResponse() {
        return headerResponse;
    }

    public String getHttpResponse() {
        return httpResponse;
    }

    public String getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    @Override
    public String toString() {
        // For headerResponse and contentType the text shows a length before the value. The
        // conditional yields an Integer or null, so a missing field prints null instead of
        // throwing; a headerResponse of "HTTP/1.1 200 OK" prints length 15.
        return "\n[ResHeaderBean],\n"+
                " sequenceNo ： "+sequenceNo+",\n"+
                " sequenceSubNo ： "+sequenceSubNo+",\n"+
                " errorCode ： "+errorCode+",\n"+
                " type ： "+type+",\n"+
                " headerResponseLength ： "+(headerResponse!=null?headerResponse.length():null)+",\n"+
                " headerResponse ： "+headerResponse+",\n"+
                " httpResponse ： "+ httpResponse+",\n"+
                " contentLength ： "+contentLength+",\n"+
                " contentTypeLength ： "+(contentType!=null?contentType.length():null)+",\n"+
                " contentType ： "+contentType+"\n"+
                "/---------------------------------------------------/\n";
    }
}

/*
 * Serializable holder for a whole response, header strings plus body bytes, under one sequence
 * number. bodyLength is its own field, changed only through setBodyLength, and nothing ties it to
 * bodyResponse.length or to the contentLength text. toString logs the header text as a side effect
 * and returns a summary that includes the body decoded as text.
 */
package com.example.datapipelibrary.beans;

import com.example.datapipelibrary.utils.LogUtils;

import java.io.Serializable;

public class ResponseBean implements Serializable {
    private String sequenceNo ;
    private String httpResponse ;
    private String errorCode;
    private String contentLength;
    private String contentType;
    private String headerResponse ;

    /**
     * Starts at 0, so a bean whose length was never set reads as empty; toString does not print
     * it.
     */
    private long bodyLength = 0;
    private byte[] bodyResponse;

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
    public void setHttpResponse(String httpResponse) {
        this.httpResponse = httpResponse;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public void setHeaderResponse(String headerResponse) {
        this.headerResponse = headerResponse;
    }
    public void setBodyLength(long bodyLength) {
        this.bodyLength = bodyLength;
    }
    public void setBodyResponse(byte[] bodyResponse) {
        this.bodyResponse = bodyResponse;
    }
    public String getSequenceNo() {
        return sequenceNo;
    }
    public String getHttpResponse() {
        return httpResponse;
    }
    public String getErrorCode() {
        return errorCode;
    }
    public String getContentLength() {
        return contentLength;
    }
    public String getContentType() {
        return contentType;
    }
    public String getHeaderResponse() {
        return headerResponse;
    }
    public long getBodyLength() {
        return bodyLength;
    }
    public byte[] getBodyResponse() {
        return bodyResponse;
    }

    /**
     * 需要日志.
     */
    @Override
    public String toString() {
        // Runs on every toString call, including implicit ones from string concatenation, so the
        // header text is logged each time the bean is printed.
        LogUtils.d(headerResponse);
        // new String(bytes) decodes the body with the platform default charset, so bytes that are
        // not valid text in it print as replacement characters; a null body prints null for both
        // its length and its content.
        return "\n[ResponseBean],\n"+
                " sequenceNo ： " +sequenceNo+",\n"+
                " httpResponse ： "+ httpResponse + ",\n" +
                " errorCode ： "+errorCode+",\n"+
                " contentLength ： "+contentLength+",\n"+
                " contentTypeLength ： "+(contentType!=null?contentType.length():null)+",\n"+
                " contentType ： "+contentType+",\n"+
                " headerResponseLength ： "+(headerResponse!=null ? headerResponse.length() : null)+",\n"+
                " headerResponse ： "+headerResponse+",\n"+
                " bodyResponseLength ： "+ (bodyResponse!=null ? bodyResponse.length : null) +",\n"+
                " bodyResponse ： "+ (bodyResponse!=null ? (new String(bodyResponse)) : null) +"\n"+
                "/---------------------------------------------------/\n";
    }
}

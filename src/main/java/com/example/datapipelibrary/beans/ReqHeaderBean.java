/*
 * Mutable, serializable holder for the settings of one outgoing request: sequence numbers, request
 * kind codes, redirect and SSL flags, timeouts, speed limits, a size cap and several header
 * strings. Callers fill it through the setters and read it back through the getters. No method
 * checks a value or links one field to another, so any combination can be stored. Each field keeps
 * Java's default (0, false or null) until its setter runs, and toString prints every field for
 * logging.
 */
package com.example.datapipelibrary.beans;

import java.io.Serializable;

public class ReqHeaderBean implements Serializable{


   /**
    * These first five fields get the same plain get and set as the rest, with no range check, so
    * zero or negative values pass through unchanged.
    */
   private  int redirectMax ;
   /**
    * Held as a long while its partner lowSpeedTime is an int; neither setter relates the two
    * values.
    */
   private  long lowSpeedLimit ;
   private  int lowSpeedTime ;
   private  int timeoutMs ;
   private  String headerOption ;

   /**
    * dataType, type and reqType are three separate int codes; the class defines no constants for
    * them, so their meaning is set by the callers.
    */
   private  int dataType;
   private  String sequenceNo;
   private  String sequenceSubNo;
   private  String partType;
   private  int type;
   private  int reqType;
   /**
    * The four booleans default to false, so a bean whose setters never ran reports redirect, both
    * SSL checks and caInfo as off.
    */
   private  boolean redirect ;
   private  boolean sslVerifyPeer ;
   private  boolean caInfo ;
   private  boolean sslVerifyHost ;
   private  String httpVersion ;
   private  int httpAuth ;
   /**
    * Only size limit held here; it reads 0 when setMaxFileSize was never called.
    */
   private  long maxFileSize ;


   private  String acceptEncoding;
   private  String userAgent;

   private  String url;
   private  String range;
   private  String contentType;


    public void setSequenceSubNo(String sequenceSubNo) {
        this.sequenceSubNo = sequenceSubNo;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Each one-line setter assigns the argument as given; strings are kept by reference and may be
     * null.
     */
    public void setLowSpeedLimit(long lowSpeedLimit) {this.lowSpeedLimit = lowSpeedLimit;}
    public void setLowSpeedTime(int lowSpeedTime) {this.lowSpeedTime = lowSpeedTime;}
    public void setHeaderOption(String headerOption) {this.headerOption = headerOption;}
    public void setRedirect(boolean redirect) {this.redirect = redirect;}
    public void setRedirectMax(int redirectMax) {this.redirectMax = redirectMax;}
    public void setSslVerifyPeer(boolean sslVerifyPeer) {this.sslVerifyPeer = sslVerifyPeer;}
    public void setCaInfo(boolean caInfo) {this.caInfo = caInfo;}
    public void setSslVerifyHost(boolean sslVerifyHost) {this.sslVerifyHost = sslVerifyHost;}
    public void setHttpVersion(String httpVersion) {this.httpVersion = httpVersion;}
    public void setHttpAuth(int httpAuth) {this.httpAuth = httpAuth;}
    public void setMaxFileSize(long maxFileSize) {this.maxFileSize = maxFileSize;}
    public void setTimeoutMs(int timeoutMs) {this.timeoutMs = timeoutMs;}
    public void setRange(String range) {this.range = range;}
    public void setContentType(String contentType) {this.contentType = contentType;}

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public long getLowSpeedLimit() {
        return lowSpeedLimit;
    }

    public int getLowSpeedTime() { return lowSpeedTime; }

    public String getHeaderOption() {
        return headerOption;
    }

    public int getDataType() {
        return dataType;
    }

    public void setSequenceNo(String sequenceNo) {
        this.sequenceNo = sequenceNo;
    }
    public void setReqType(int reqType) {
        this.reqType = reqType;
    }
    public void setAcceptEncoding(String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

   public boolean isRedirect() {
        return redirect;
   }
    public int getRedirectMax() {
        return redirectMax;
    }
    public boolean isSslVerifyPeer() { return sslVerifyPeer; }
    public boolean isCaInfo() {return caInfo;}
    public boolean isSslVerifyHost() { return sslVerifyHost; }
    public String getHttpVersion() { return httpVersion; }
    public int getHttpAuth() { return httpAuth; }
    public long getMaxFileSize() { return maxFileSize; }
    public int getTimeoutMs() { return timeoutMs; }
    public String getRange() { return range; }
    public String getContentType() { return contentType; }
   public String getSequenceNo() {return sequenceNo; }
    public int getReqType() { return reqType; }
    public String getAcceptEncoding() { return acceptEncoding; }
    public String getUserAgent() { return userAgent; }
    public String getUrl() { return url; }
    public String getSequenceSubNo() { return sequenceSubNo; }
    public String getPartType() { return partType; }
    public int getType() { return type; }

    @Override
    public String toString() {
        // Builds the log text by concatenation, one field per line with a full-width colon, null
        // strings printed as the word null, and a dashed line at the end. The print order differs
        // from the declaration order, so a newly added field appears in logs only if it is also
        // added here.
        return "\n[ReqHeaderBean]\n" +
                " dataType ： "+dataType+",\n"+
                " sequenceNo ： "+sequenceNo+",\n"+
                " sequenceSubNo ： "+sequenceSubNo+",\n"+
                " partType ： "+partType+",\n"+
                " type ： "+type+",\n"+
                " reqType ： "+ reqType+",\n"+
                " redirect ： "+redirect+",\n"+
                " redirectMax ： "+redirectMax+",\n"+
                " sslVerifyPeer ： "+sslVerifyPeer+",\n"+
                " caInfo ： "+caInfo+",\n"+
                " sslVerifyHost ： "+sslVerifyHost+",\n"+
                " httpVersion ： "+httpVersion+",\n"+
                " httpAuth ： "+httpAuth+",\n"+
                " maxFileSize ： "+maxFileSize+",\n"+
                " timeoutMs ： "+timeoutMs+",\n"+
                " lowSpeedLimit ： "+lowSpeedLimit+",\n"+
                " lowSpeedTime ： "+lowSpeedTime+",\n"+
                " acceptEncoding ： "+ acceptEncoding+",\n"+
                " userAgent ： "+ userAgent+",\n"+
                " contentType ： "+contentType+",\n"+
                " headerOption ： "+headerOption+",\n"+
                " url ： "+url+",\n"+
                " range ： "+range+"\n/---------------------------------------------------/\n";
    }
}

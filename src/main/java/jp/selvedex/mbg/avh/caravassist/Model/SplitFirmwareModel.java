/*
 * Holds one piece of a split firmware as one stored row, along with its download and transfer
 * status codes. createRequestParameter turns the piece's name, serial, split number, size and CRC
 * into the query string of the head-unit request, and toString is for logs. Both status values are
 * plain ints; no codes are defined here.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.net.Uri;

/**
 * one split file of a firmware: one row of downloaddata_detail_info
 */
public class SplitFirmwareModel {

    private int firmwareId;
    private String firmwareName;
    private String splitName;
    private int serial;
    private int splitNumber;
    private int splitSize;
    private String splitCrc;
    private String downloadUrl;
    private int downloadStuts;
    private int transferStatus;

    public void setFirmwareId(int firmwareId) {
        this.firmwareId = firmwareId;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getSplitName() {
        return splitName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public int getSplitNumber() {
        return splitNumber;
    }

    public void setSplitNumber(int splitNumber) {
        this.splitNumber = splitNumber;
    }

    public int getSplitSize() {
        return splitSize;
    }

    public void setSplitSize(int splitSize) {
        this.splitSize = splitSize;
    }

    public String getSplitCrc() {
        return splitCrc;
    }

    public void setSplitCrc(String splitCrc) {
        this.splitCrc = splitCrc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getDownloadStuts() {
        return downloadStuts;
    }

    public void setDownloadStuts(int downloadStuts) {
        this.downloadStuts = downloadStuts;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    /**
     * query of HU API /data_version_detail_info: the split file to be transferred next
     */
    public String createRequestParameter() {
        // The text fields go through Uri.encode so that spaces, '&', '=' or non-ASCII characters
        // in names cannot break the query, while the ints need no escaping. For example,
        // firmwareName "fw a.bin", splitName "p&1", serial 1, splitNumber 3, splitSize 4096 and
        // splitCrc "AB12" give
        // "?file_name=fw%20a.bin&split_name=p%261&serial=1&split_number=3&split_size=4096&split_crc=AB12".
        // The result starts with '?', so append it to a path that has no query yet.
        return "?file_name=" + Uri.encode(firmwareName)
                + "&split_name=" + Uri.encode(splitName)
                + "&serial=" + serial
                + "&split_number=" + splitNumber
                + "&split_size=" + splitSize
                + "&split_crc=" + Uri.encode(splitCrc);
    }

    @Override
    public String toString() {
        // Includes the download URL and both statuses but not firmwareId.
        return "SplitFirmwareModel [firmwareName=" + firmwareName + ", splitName=" + splitName + ", serial=" + serial
                + ", splitNumber=" + splitNumber + ", splitSize=" + splitSize + ", splitCrc=" + splitCrc
                + ", downloadUrl=" + downloadUrl + ", downloadStuts=" + downloadStuts + ", transferStatus=" + transferStatus + "]";
    }
}

/*
 * A Serializable record for one firmware entry, with model number, destination, version range,
 * file name, size and CRC, plus URLs and status strings. createRequestParam builds a query string
 * from six of these fields, and toString prints all fourteen for logging. The other fields are
 * only stored and read back through getters and setters.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import android.net.Uri;

import java.io.Serializable;

/**
 * firmware of a HU: one row of firmware_info (server summary + split-conf file info)
 */
public class FirmwareModel implements Serializable {

    private String modelNumber;
    private String destination;
    /**
     * Versions are doubles, so values compare numerically: 1.10 and 1.1 are the same value, and
     * both print as 1.1.
     */
    private double version;
    private double supportVersionLower;
    private double supportVersionUpper;
    private String fileName;
    /**
     * A long, so file sizes above 2 GiB are held without overflow.
     */
    private long fileSize;
    private String fileCrc;
    private String splitConfigUrl;
    private String noticeUrl;
    private String eulaUrl;
    private String modelName;
    private String serviceStatus;
    private String releaseDate;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public double getSupportVersionLower() {
        return supportVersionLower;
    }

    public void setSupportVersionLower(double supportVersionLower) {
        this.supportVersionLower = supportVersionLower;
    }

    public double getSupportVersionUpper() {
        return supportVersionUpper;
    }

    public void setSupportVersionUpper(double supportVersionUpper) {
        this.supportVersionUpper = supportVersionUpper;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileCrc() {
        return fileCrc;
    }

    public void setFileCrc(String fileCrc) {
        this.fileCrc = fileCrc;
    }

    public String getSplitConfigUrl() {
        return splitConfigUrl;
    }

    public void setSplitConfigUrl(String splitConfigUrl) {
        this.splitConfigUrl = splitConfigUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getEulaUrl() {
        return eulaUrl;
    }

    public void setEulaUrl(String eulaUrl) {
        this.eulaUrl = eulaUrl;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(String serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * query of HU API /data_version_info: the firmware to be transferred
     */
    public String createRequestParam() {
        // The result starts with "?", ready to be appended straight to the endpoint path. The
        // string fields go through Uri.encode while version and fileSize use Java's default number
        // text. For example, model "X 1", destination "JP", version 1.2, file "fw.bin", size 1024
        // and CRC "ab" give
        // ?model_number=X%201&destination=JP&version=1.2&file_name=fw.bin&file_size=1024&file_crc=ab.
        // A whole-number version such as 2 is sent as 2.0.
        return "?model_number=" + Uri.encode(modelNumber)
                + "&destination=" + Uri.encode(destination)
                + "&version=" + version
                + "&file_name=" + Uri.encode(fileName)
                + "&file_size=" + fileSize
                + "&file_crc=" + Uri.encode(fileCrc);
    }

    @Override
    public String toString() {
        // The field order here matches the declaration order, so a log line can be read against
        // the field list.
        return "FirmwareModel [modelNumber=" + modelNumber + ", destination=" + destination + ", version=" + version
                + ", supportVersionLower=" + supportVersionLower + ", supportVersionUpper=" + supportVersionUpper
                + ", fileName=" + fileName + ", fileSize=" + fileSize + ", fileCrc=" + fileCrc
                + ", splitConfigUrl=" + splitConfigUrl + ", noticeUrl=" + noticeUrl + ", eulaUrl=" + eulaUrl
                + ", modelName=" + modelName + ", serviceStatus=" + serviceStatus + ", releaseDate=" + releaseDate + "]";
    }
}

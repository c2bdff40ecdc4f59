/*
 * A Serializable record for a registered head unit, covering its id, model and destination,
 * firmware version, display size, background image ratios and paths, and display traits. It is
 * built either empty and filled through setters, or from an init_head_unit_info_request. The
 * request constructor copies display and background data, and takes the slot and firmware version
 * from BaseApplication's current HU. getDisplayModelNumber asks HuDBHelper for the sold model
 * name.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.io.Serializable;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;

/**
 * A registered head unit (one row of the hu_info table).
 */
public class HuInfoModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps already-serialized instances readable across builds, as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The HU's slot or order; the request constructor copies it from the current HU, and it stays
     * 0 if there is none.
     */
    private int displayOrderId;
    private String hu_id;
    private String destination;
    private String modelNumber;
    private String firmwareVersion;
    private int pixelX;
    private int pixelY;
    private int aspectRatioX;
    private int aspectRatioY;
    /**
     * Background image aspect ratio terms, not pixels, for the HOME and AV images; each pair stays
     * 0 when bgp_info has no entry of that type.
     */
    private int bgpHomeX;
    private int bgpHomeY;
    private int bgpAvX;
    private int bgpAvY;
    private String bgpHomePath;
    private String bgpAvPath;
    // 接続装置のモデル（0:不明 1:WVGA 2:HD）
    private int displayModel;
    private double huInch;
    private boolean isWvga;

    /**
     * An empty instance; every field keeps its default until the setters fill it.
     */
    public HuInfoModel() {
    }

    /**
     * The HU as it reported itself at login (step 1-3). The slot and the firmware version are
     * not in the request: they are kept from the current HU.
     */
    public HuInfoModel(init_head_unit_info_request request) {
        // The HU id is the request's bd_address value.
        hu_id = request.getBd_address();
        destination = request.getDestination();
        modelNumber = request.getModel_number();
        DisplayInfoModel displayInfo = request.getDisplay_info();
        // Without display_info, pixelX, pixelY, aspectRatioX and aspectRatioY stay 0.
        if (displayInfo != null) {
            pixelX = displayInfo.getPixel_x();
            pixelY = displayInfo.getPixel_y();
            aspectRatioX = displayInfo.getAspect_ratio_x();
            aspectRatioY = displayInfo.getAspect_ratio_y();
        }
        if (request.getBgp_info() != null) {
            // Entries are matched by their type string, and unknown types are skipped. If a type
            // repeats, the last entry wins: HOME 16:9 followed by HOME 4:3 leaves bgpHomeX 4 and
            // bgpHomeY 3. Image paths, displayModel, huInch and isWvga are not set here and keep
            // their defaults.
            for (BgpInfoModel bgp : request.getBgp_info()) {
                if (BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType().equals(bgp.getType())) {
                    bgpHomeX = bgp.getAspect_ratio_x();
                    bgpHomeY = bgp.getAspect_ratio_y();
                } else if (BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType().equals(bgp.getType())) {
                    bgpAvX = bgp.getAspect_ratio_x();
                    bgpAvY = bgp.getAspect_ratio_y();
                }
            }
        }
        // With no current HU, displayOrderId stays 0 and firmwareVersion stays null.
        HuInfoModel currentHu = BaseApplication.getHu();
        if (currentHu != null) {
            displayOrderId = currentHu.getDisplayOrderId();
            firmwareVersion = currentHu.getFirmwareVersion();
        }
    }

    /**
     * @return the model name sold for this model number and destination, e.g. "DMH-SZ700"; null if unknown
     */
    public String getDisplayModelNumber() {
        // If either key is null, the lookup is skipped and null is returned; otherwise
        // HuDBHelper's result is passed through as is.
        return modelNumber == null || destination == null ? null : HuDBHelper.getHuDisplayName(modelNumber, destination);
    }

    public int getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(int displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public String getHu_id() {
        return hu_id;
    }

    public void setHu_id(String hu_id) {
        this.hu_id = hu_id;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public int getPixelX() {
        return pixelX;
    }

    public void setPixelX(int pixelX) {
        this.pixelX = pixelX;
    }

    public int getPixelY() {
        return pixelY;
    }

    public void setPixelY(int pixelY) {
        this.pixelY = pixelY;
    }

    public int getAspectRatioX() {
        return aspectRatioX;
    }

    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
    }

    public int getAspectRatioY() {
        return aspectRatioY;
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
    }

    public int getBgpHomeX() {
        return bgpHomeX;
    }

    public void setBgpHomeX(int bgpHomeX) {
        this.bgpHomeX = bgpHomeX;
    }

    public int getBgpHomeY() {
        return bgpHomeY;
    }

    public void setBgpHomeY(int bgpHomeY) {
        this.bgpHomeY = bgpHomeY;
    }

    public int getBgpAvX() {
        return bgpAvX;
    }

    public void setBgpAvX(int bgpAvX) {
        this.bgpAvX = bgpAvX;
    }

    public int getBgpAvY() {
        return bgpAvY;
    }

    public void setBgpAvY(int bgpAvY) {
        this.bgpAvY = bgpAvY;
    }

    public String getBgpHomePath() {
        return bgpHomePath;
    }

    public void setBgpHomePath(String bgpHomePath) {
        this.bgpHomePath = bgpHomePath;
    }

    public String getBgpAvPath() {
        return bgpAvPath;
    }

    public void setBgpAvPath(String bgpAvPath) {
        this.bgpAvPath = bgpAvPath;
    }

    public int getDisplayModel() {
        return displayModel;
    }

    public void setDisplayModel(int displayModel) {
        this.displayModel = displayModel;
    }

    public double getHuInch() {
        return huInch;
    }

    public void setHuInch(double huInch) {
        this.huInch = huInch;
    }

    public boolean isWvga() {
        return isWvga;
    }

    public void setWvga(boolean wvga) {
        isWvga = wvga;
    }
}

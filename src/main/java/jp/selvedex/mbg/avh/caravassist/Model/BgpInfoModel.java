/*
 * A Serializable record for one HU background image, with its type string, path, name, param and
 * aspect ratio. HuInfoModel's request constructor compares type against the BgpType strings and
 * copies the ratio of each HOME or AV entry.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.io.Serializable;

/**
 * HUの背景画像（Home/AV）の情報
 */
public class BgpInfoModel implements Serializable {

    /**
     * 背景の種類、getBgpType() はHUとのプロトコルの "type" の値
     */
    public enum BgpType {
        /**
         * These strings are compared with equals against the type field, so the case must match
         * exactly; any other type is ignored by HuInfoModel.
         */
        BGP_TYPE_HOME("HOME"),
        BGP_TYPE_AV("AV");

        private String bgpType;

        BgpType(String bgpType) {
            this.bgpType = bgpType;
        }

        public String getBgpType() {
            return bgpType;
        }
    }

    private String type;
    private String path;
    private String name;
    private String param;
    /**
     * An aspect ratio as two ints, for example 16 and 9, and not pixel sizes; both stay 0 unless
     * set.
     */
    private int aspect_ratio_x;
    private int aspect_ratio_y;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getAspect_ratio_x() {
        return aspect_ratio_x;
    }

    public void setAspect_ratio_x(int aspect_ratio_x) {
        this.aspect_ratio_x = aspect_ratio_x;
    }

    public int getAspect_ratio_y() {
        return aspect_ratio_y;
    }

    public void setAspect_ratio_y(int aspect_ratio_y) {
        this.aspect_ratio_y = aspect_ratio_y;
    }
}

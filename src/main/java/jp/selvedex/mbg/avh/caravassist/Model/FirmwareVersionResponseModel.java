/*
 * Maps an older firmware version response: a result string and a list of model entries, each with
 * a model number, target, version bounds, URLs, a release date and a size. It is marked
 * @Deprecated; FirmwareCheckResponseModel holds a comparable layout with nested URL objects and a
 * long size. None of its fields has an initializer, so anything absent from the input stays null
 * or 0.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

@Deprecated
public class FirmwareVersionResponseModel {

    /**
     * Kept as a String, unlike the Boolean result in the command models.
     */
    private String result;

    private List<ModelInfoBean> model_info;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<ModelInfoBean> getModel_info() {
        return model_info;
    }

    public void setModel_info(List<ModelInfoBean> model_info) {
        this.model_info = model_info;
    }

    /**
     * The field names here are model_number and target, where the newer bean uses model_name,
     * target_name and shipment_name; JSON keys must match these names to be filled.
     */
    public static class ModelInfoBean {
        private String model_number;
        private String target;
        private double version;
        /**
         * The lower and upper bounds are primitives, so a missing key leaves 0.0, and their
         * getters return double, not Double.
         */
        private double support_version_lower;
        private double support_version_upper;
        private String split_conf_url;
        /**
         * Both URLs are single strings here, whereas the newer model parses them into per-language
         * objects.
         */
        private String notice_url;
        private String eula_url;
        private String release_date;
        /**
         * An int can hold at most Integer.MAX_VALUE (2147483647), so a larger size cannot be
         * stored in this field.
         */
        private int file_size;

        public String getModel_number() {
            return model_number;
        }

        public void setModel_number(String model_number) {
            this.model_number = model_number;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public double getVersion() {
            return version;
        }

        public void setVersion(double version) {
            this.version = version;
        }

        public double getSupport_version_lower() {
            return support_version_lower;
        }

        public void setSupport_version_lower(double support_version_lower) {
            this.support_version_lower = support_version_lower;
        }

        public double getSupport_version_upper() {
            return support_version_upper;
        }

        public void setSupport_version_upper(double support_version_upper) {
            this.support_version_upper = support_version_upper;
        }

        public String getSplit_conf_url() {
            return split_conf_url;
        }

        public void setSplit_conf_url(String split_conf_url) {
            this.split_conf_url = split_conf_url;
        }

        public String getNotice_url() {
            return notice_url;
        }

        public void setNotice_url(String notice_url) {
            this.notice_url = notice_url;
        }

        public String getEula_url() {
            return eula_url;
        }

        public void setEula_url(String eula_url) {
            this.eula_url = eula_url;
        }

        public String getRelease_date() {
            return release_date;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        public int getFile_size() {
            return file_size;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }
    }
}

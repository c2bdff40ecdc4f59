/*
 * Maps a firmware check response into plain beans: a list of delivery entries and a list of model
 * entries. Each model entry carries versions, dates, a size, a split configuration URL and nested
 * notice and EULA URL objects. The nested URL beans use @JSONField names on their setters so that
 * fastjson can fill them from JSON keys that are not valid Java identifiers. The only setter that
 * changes its input is setShipment_name, which rewrites "EU".
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FirmwareCheckResponseModel {

    /**
     * Neither list has an initializer, so each stays null when its key is absent; check before
     * iterating.
     */
    private List<ModelDeliveryInfoBean> model_delivery_info;
    private List<ModelInfoBean> model_info;

    public List<ModelDeliveryInfoBean> getModel_delivery_info() {
        return model_delivery_info;
    }

    public void setModel_delivery_info(List<ModelDeliveryInfoBean> model_delivery_info) {
        this.model_delivery_info = model_delivery_info;
    }

    public List<ModelInfoBean> getModel_info() {
        return model_info;
    }

    public void setModel_info(List<ModelInfoBean> model_info) {
        this.model_info = model_info;
    }

    /**
     * A name paired with a delivery status string, both kept exactly as given.
     */
    public static class ModelDeliveryInfoBean {

        private String name;
        private String deliver_status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDeliver_status() {
            return deliver_status;
        }

        public void setDeliver_status(String deliver_status) {
            this.deliver_status = deliver_status;
        }
    }

    /**
     * This bean has the same role as the deprecated FirmwareVersionResponseModel bean. Here
     * file_size is a long, the model and target fields have other names, and notice_url and
     * eula_url are objects, not strings.
     */
    public static class ModelInfoBean {

        private String model_name;
        private String shipment_name;
        private String target_name;
        /**
         * The three version numbers are primitives, so a missing key leaves 0.0 rather than null.
         */
        private double version;
        private double support_version_lower;
        private double support_version_upper;
        private String release_date;
        /**
         * A long keeps sizes above Integer.MAX_VALUE, which the int field in the deprecated model
         * cannot hold.
         */
        private long file_size;
        private String split_conf_url;
        /**
         * These two fields are parsed into NoticeUrlBean and EulaUrlBean below; each stays null if
         * its object is missing.
         */
        private NoticeUrlBean notice_url;
        private String service_status;
        private EulaUrlBean eula_url;

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getTarget_name() {
            return target_name;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }

        public String getShipment_name() {
            return shipment_name;
        }

        /**
         * Only the exact value "EU" is replaced: "EU" is stored as "EW5", while "US" or "eu" is
         * stored unchanged. dest must be non-null, since equals is called on it.
         */
        public void setShipment_name(String dest) {
            this.shipment_name = dest.equals("EU")?"EW5":dest;
        }

        public String getService_status() {
            return service_status;
        }

        public void setService_status(String service_status) {
            this.service_status = service_status;
        }

        public double getVersion() {
            return version;
        }

        public void setVersion(double version) {
            this.version = version;
        }

        /**
         * The getter boxes the primitive into a Double, so it never returns null; an unset bound
         * reads as 0.0.
         */
        public Double getSupport_version_lower() {
            return support_version_lower;
        }

        public void setSupport_version_lower(double support_version_lower) {
            this.support_version_lower = support_version_lower;
        }

        /**
         * Boxed in the same way as the lower bound, so it also never returns null.
         */
        public Double getSupport_version_upper() {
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

        public NoticeUrlBean getNotice_url() {
            return notice_url;
        }

        public void setNotice_url(NoticeUrlBean notice_url) {
            this.notice_url = notice_url;
        }

        public EulaUrlBean getEula_url() {
            return eula_url;
        }

        public void setEula_url(EulaUrlBean eula_url) {
            this.eula_url = eula_url;
        }

        public String getRelease_date() {
            return release_date;
        }

        public void setRelease_date(String release_date) {
            this.release_date = release_date;
        }

        public long getFile_size() {
            return file_size;
        }

        public void setFile_size(long file_size) {
            this.file_size = file_size;
        }

        /**
         * Holds one notice URL per language key. The getters are plain and unannotated; the JSON
         * names sit only on the setters, which is how fastjson is told which key goes into which
         * field.
         */
        public static class NoticeUrlBean {

            private String noticeUS;
            private String noticeUK;
            private String noticeRU;
            private String noticeES;
            private String noticeMX;
            private String noticePT;
            private String noticeBR;
            private String noticeFR;
            private String noticeCA;
            private String noticeDE;
            private String noticeIT;
            private String noticeNL;
            private String noticeTR;
            private String noticeSE;
            private String noticeDK;
            private String noticeNO;
            private String noticePL;
            private String noticeGR;
            private String noticeFI;
            private String noticeCZ;
            private String noticeHU;
            private String noticeRO;
            private String noticeJP;
            private String noticeTW;
            private String noticeCN;
            private String noticeID;
            private String noticeTH;
            private String noticeAE;
            private String noticeIR;
            private String noticeIL;


            /**
             * Each getter returns the value its paired setter stored, or null if that key never
             * appeared in the parsed object.
             */
            public String getNoticeUS() {
                return noticeUS;
            }

            public String getNoticeUK() {
                return noticeUK;
            }

            public String getNoticeRU() {
                return noticeRU;
            }

            public String getNoticeES() {
                return noticeES;
            }

            public String getNoticeMX() {
                return noticeMX;
            }

            public String getNoticePT() {
                return noticePT;
            }

            public String getNoticeBR() {
                return noticeBR;
            }

            public String getNoticeFR() {
                return noticeFR;
            }

            public String getNoticeCA() {
                return noticeCA;
            }

            public String getNoticeDE() {
                return noticeDE;
            }

            public String getNoticeIT() {
                return noticeIT;
            }

            public String getNoticeNL() {
                return noticeNL;
            }

            public String getNoticeTR() {
                return noticeTR;
            }

            public String getNoticeSE() {
                return noticeSE;
            }

            public String getNoticeDK() {
                return noticeDK;
            }

            public String getNoticeNO() {
                return noticeNO;
            }

            public String getNoticePL() {
                return noticePL;
            }

            public String getNoticeGR() {
                return noticeGR;
            }

            public String getNoticeFI() {
                return noticeFI;
            }

            public String getNoticeCZ() {
                return noticeCZ;
            }

            public String getNoticeHU() {
                return noticeHU;
            }

            public String getNoticeRO() {
                return noticeRO;
            }

            public String getNoticeCN() {
                return noticeCN;
            }

            public String getNoticeTW() {
                return noticeTW;
            }

            public String getNoticeTH() {
                return noticeTH;
            }

            public String getNoticeID() {
                return noticeID;
            }

            public String getNoticeJP() {
                return noticeJP;
            }

            public String getNoticeAE() {
                return noticeAE;
            }

            public String getNoticeIR() {
                return noticeIR;
            }

            public String getNoticeIL() {
                return noticeIL;
            }

            /**
             * A key such as "English(US)" contains parentheses, so it cannot be a Java name and
             * has to be given by annotation. The key must match exactly, including case and
             * spacing, or the field stays null.
             */
            @JSONField(name = "English(US)")
            public void setNoticeUS(String noticeUS) {
                this.noticeUS = noticeUS;
            }

            /**
             * The UK key differs from the US key only in the text inside the parentheses, and the
             * two land in separate fields.
             */
            @JSONField(name = "English(UK)")
            public void setNoticeUK(String noticeUK) {
                this.noticeUK = noticeUK;
            }

            @JSONField(name = "Russian")
            public void setNoticeRU(String noticeRU) {
                this.noticeRU = noticeRU;
            }

            /**
             * The EU and Mexico keys for Spanish fill separate fields; neither falls back to the
             * other when one is missing.
             */
            @JSONField(name = "Spanish(EU)")
            public void setNoticeES(String noticeES) {
                this.noticeES = noticeES;
            }

            @JSONField(name = "Spanish(Mexico)")
            public void setNoticeMX(String noticeMX) {
                this.noticeMX = noticeMX;
            }

            /**
             * The Portuguese keys split in the same way, into noticePT and noticeBR.
             */
            @JSONField(name = "Portuguese(EU)")
            public void setNoticePT(String noticePT) {
                this.noticePT = noticePT;
            }

            @JSONField(name = "Portuguese(Brazil)")
            public void setNoticeBR(String noticeBR) {
                this.noticeBR = noticeBR;
            }

            /**
             * The French keys split in the same way, with "French(CA)" going to noticeCA.
             */
            @JSONField(name = "French(EU)")
            public void setNoticeFR(String noticeFR) {
                this.noticeFR = noticeFR;
            }

            @JSONField(name = "French(CA)")
            public void setNoticeCA(String noticeCA) {
                this.noticeCA = noticeCA;
            }

            @JSONField(name = "German")
            public void setNoticeDE(String noticeDE) {
                this.noticeDE = noticeDE;
            }

            /**
             * The key here is "Italy", unlike the language names used by the other setters, and it
             * must be matched as written.
             */
            @JSONField(name = "Italy")
            public void setNoticeIT(String noticeIT) {
                this.noticeIT = noticeIT;
            }

            @JSONField(name = "Dutch")
            public void setNoticeNL(String noticeNL) {
                this.noticeNL = noticeNL;
            }

            @JSONField(name = "Turkish")
            public void setNoticeTR(String noticeTR) {
                this.noticeTR = noticeTR;
            }

            @JSONField(name = "Swedish")
            public void setNoticeSE(String noticeSE) {
                this.noticeSE = noticeSE;
            }

            @JSONField(name = "Danish")
            public void setNoticeDK(String noticeDK) {
                this.noticeDK = noticeDK;
            }

            @JSONField(name = "Norwegian")
            public void setNoticeNO(String noticeNO) {
                this.noticeNO = noticeNO;
            }

            @JSONField(name = "Polish")
            public void setNoticePL(String noticePL) {
                this.noticePL = noticePL;
            }

            @JSONField(name = "Greek")
            public void setNoticeGR(String noticeGR) {
                this.noticeGR = noticeGR;
            }

            @JSONField(name = "Finnish")
            public void setNoticeFI(String noticeFI) {
                this.noticeFI = noticeFI;
            }

            @JSONField(name = "Czech")
            public void setNoticeCZ(String noticeCZ) {
                this.noticeCZ = noticeCZ;
            }

            @JSONField(name = "Hungarian")
            public void setNoticeHU(String noticeHU) {
                this.noticeHU = noticeHU;
            }

            @JSONField(name = "Romanian")
            public void setNoticeRO(String noticeRO) {
                this.noticeRO = noticeRO;
            }


            /**
             * The two Chinese keys feed noticeCN and noticeTW, and each must match its
             * parenthesised form exactly.
             */
            @JSONField(name = "Chinese(Simplify)")
            public void setNoticeCN(String noticeCN) {
                this.noticeCN = noticeCN;
            }

            @JSONField(name = "Chinese(Traditional)")
            public void setNoticeTW(String noticeTW) {
                this.noticeTW = noticeTW;
            }

            @JSONField(name = "Thai")
            public void setNoticeTH(String noticeTH) {
                this.noticeTH = noticeTH;
            }

            /**
             * This key contains a space, so it can only be matched through the annotation.
             */
            @JSONField(name = "Bahasa Indonesia")
            public void setNoticeID(String noticeID) {
                this.noticeID = noticeID;
            }


            /**
             * From this setter on, each key is a single word, and each maps to one field with the
             * same kind of suffix as the others.
             */
            @JSONField(name = "Japanese")
            public void setNoticeJP(String noticeJP) {
                this.noticeJP = noticeJP;
            }

            @JSONField(name = "Arabic")
            public void setNoticeAE(String noticeAE) {
                this.noticeAE = noticeAE;
            }


            @JSONField(name = "Persian")
            public void setNoticeIR(String noticeIR) {
                this.noticeIR = noticeIR;
            }

            @JSONField(name = "Hebrew")
            public void setNoticeIL(String noticeIL) {
                this.noticeIL = noticeIL;
            }

        }

        /**
         * Reads only the "English(US)" entry of the eula_url object; any other key there has no
         * setter in this bean and is not kept.
         */
        public static class EulaUrlBean {

            private String eulaEnglish;

            public String getEulaEnglish() {
                return eulaEnglish;
            }

            /**
             * This uses the same key string as NoticeUrlBean's US setter, but it fills a separate
             * field in a separate bean.
             */
            @JSONField(name = "English(US)")
            public void setEulaEnglish(String eulaEnglish) {
                this.eulaEnglish = eulaEnglish;
            }
        }
    }
}

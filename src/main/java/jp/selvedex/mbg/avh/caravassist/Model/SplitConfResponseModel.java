/*
 * Mirrors a split-conf document as nested beans: DOCUMENT holds a HEADER with a root path and a
 * FILE with the whole file's name, CRC, size and split count, plus one SplitFile entry per piece.
 * The beans only carry values and check none of them. The whole file's size and count arrive as
 * strings and must be parsed by the caller, while each piece's serial and size are ints. Each
 * piece entry carries the same name, serial, size and CRC that SplitFirmwareModel holds for one
 * piece.
 */
package jp.selvedex.mbg.avh.caravassist.Model;

import java.util.List;

/**
 * split-conf JSON of a firmware on the server (split_conf_url)
 */
public class SplitConfResponseModel {

    /**
     * Accessors are named getDOCUMENT and setDOCUMENT so that a bean-mapping JSON parser binds the
     * upper-case key; the field is null until set.
     */
    private DOCUMENTBean DOCUMENT;

    public DOCUMENTBean getDOCUMENT() {
        return DOCUMENT;
    }

    public void setDOCUMENT(DOCUMENTBean DOCUMENT) {
        this.DOCUMENT = DOCUMENT;
    }

    public static class DOCUMENTBean {

        private HEADERBean HEADER;
        private FILEBean FILE;

        public HEADERBean getHEADER() {
            return HEADER;
        }

        public void setHEADER(HEADERBean HEADER) {
            this.HEADER = HEADER;
        }

        public FILEBean getFILE() {
            return FILE;
        }

        public void setFILE(FILEBean FILE) {
            this.FILE = FILE;
        }

        public static class HEADERBean {

            /**
             * Kept as an unparsed string; nothing here joins it with the file names.
             */
            private String ROOT_PATH;

            public String getROOT_PATH() {
                return ROOT_PATH;
            }

            public void setROOT_PATH(String ROOT_PATH) {
                this.ROOT_PATH = ROOT_PATH;
            }
        }

        public static class FILEBean {

            private String FILE_NAME;
            private String CRC;
            /**
             * FILE_SIZE and SPLIT_FILE_NUM are strings, so a value such as "12345" must be parsed
             * before any arithmetic, and a non-numeric value fails at that parse, not here.
             */
            private String FILE_SIZE;
            private String SPLIT_FILE_NUM;
            /**
             * Each entry carries its own serial, separate from its position in the list, and the
             * list keeps whatever order the parser produced.
             */
            private List<SplitFileBean> SplitFile;

            public String getFILE_NAME() {
                return FILE_NAME;
            }

            public void setFILE_NAME(String FILE_NAME) {
                this.FILE_NAME = FILE_NAME;
            }

            public String getCRC() {
                return CRC;
            }

            public void setCRC(String CRC) {
                this.CRC = CRC;
            }

            public String getFILE_SIZE() {
                return FILE_SIZE;
            }

            public void setFILE_SIZE(String FILE_SIZE) {
                this.FILE_SIZE = FILE_SIZE;
            }

            public String getSPLIT_FILE_NUM() {
                return SPLIT_FILE_NUM;
            }

            public void setSPLIT_FILE_NUM(String SPLIT_FILE_NUM) {
                this.SPLIT_FILE_NUM = SPLIT_FILE_NUM;
            }

            public List<SplitFileBean> getSplitFile() {
                return SplitFile;
            }

            public void setSplitFile(List<SplitFileBean> SplitFile) {
                this.SplitFile = SplitFile;
            }

            public static class SplitFileBean {

                private String split_file_name;
                /**
                 * Defaults to 0 when the entry gives no serial.
                 */
                private int serial;
                /**
                 * An int, so one piece is limited to Integer.MAX_VALUE bytes (about 2 GiB).
                 */
                private int split_file_size;
                private String split_file_crc;

                public String getSplit_file_name() {
                    return split_file_name;
                }

                public void setSplit_file_name(String split_file_name) {
                    this.split_file_name = split_file_name;
                }

                public int getSerial() {
                    return serial;
                }

                public void setSerial(int serial) {
                    this.serial = serial;
                }

                public int getSplit_file_size() {
                    return split_file_size;
                }

                public void setSplit_file_size(int split_file_size) {
                    this.split_file_size = split_file_size;
                }

                public String getSplit_file_crc() {
                    return split_file_crc;
                }

                public void setSplit_file_crc(String split_file_crc) {
                    this.split_file_crc = split_file_crc;
                }
            }
        }
    }
}
